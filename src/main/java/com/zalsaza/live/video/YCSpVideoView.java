package com.zalsaza.live.video;

import android.graphics.Bitmap;

import com.zalsaza.live.YCConstant;

/**
 * A view that shows one remote video stream. ChannelSession registers it by its type.
 */
public interface YCSpVideoView {
    enum ViewType {
        SFView,
        SFHardView,
        TXHardView,
        GLView
    }

    /**
     * Normal never rotates, Force always rotates by the given angle, Auto rotates when the picture
     * and the view differ in orientation.
     */
    enum OrientationType {
        Normal,
        Auto,
        Force
    }

    ViewType getViewType();

    boolean setScaleMode(YCConstant.ScaleMode scaleMode);

    YCConstant.ScaleMode getScaleMode();

    Bitmap getVideoScreenshot();

    void setPlayListner(PlayNotify.PlayListner pl);

    void linkToStream(long userGroupId, long streamId);

    void unLinkFromStream(long userGroupId, long streamId);

    void init();

    void release();

    void onPause();

    void onResume();

    void setOrientation(OrientationType orientationType, int rotateAngle, boolean adjustImmediately);

    void onParentSizeChanged(int width, int height);

    boolean isReleased();
}

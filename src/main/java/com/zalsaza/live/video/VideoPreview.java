/*
 * A SurfaceView that, once given a nonzero width-to-height ratio, sizes itself to that ratio by
 * growing one side past the space offered, so the whole area stays covered.
 */
package com.zalsaza.live.video;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoPreview extends SurfaceView
{
    private float aspectRatio = 0.0F;

    public VideoPreview(Context context) {
        super(context);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setAspectRatio(float aspectRatio) {
        // Skipping an unchanged ratio avoids a needless relayout and redraw.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
            invalidate();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0.0F) {
            float width = MeasureSpec.getSize(widthMeasureSpec);
            float height = MeasureSpec.getSize(heightMeasureSpec);
            float windowRatio = width / height;

            // Example: 1080x1920 space with ratio 0.75 gives windowRatio 0.5625, which is smaller,
            // so width becomes 1440, wider than offered.
            if (windowRatio > aspectRatio) {

                height = width / aspectRatio;

            } else {

                width = height * aspectRatio;
            }

            setMeasuredDimension((int) width, (int) height);
            return;
        }

        // A ratio of zero means none has been set, so default measuring applies.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

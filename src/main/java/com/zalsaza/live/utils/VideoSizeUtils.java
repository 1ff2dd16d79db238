package com.zalsaza.live.utils;

import com.zalsaza.live.YCConstant;

public class VideoSizeUtils {

    public static class Size {
        public int x = 0;
        public int y = 0;
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The viewport that shows a src-sized picture in a dst-sized surface: the whole surface for
     * FillParent, a centred letterbox for AspectFit, and a centred rectangle larger than the
     * surface (x or y negative) for ClipToBounds.
     */
    public static Size CalcFitSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, YCConstant.ScaleMode scaleMode) {
        Size size = new Size(dstWidth, dstHeight);
        if (scaleMode == YCConstant.ScaleMode.FillParent || srcWidth <= 0 || srcHeight <= 0) {
            return size;
        }
        // Compare srcWidth/srcHeight with dstWidth/dstHeight without dividing.
        boolean srcWider = (long) srcWidth * dstHeight > (long) dstWidth * srcHeight;
        if (srcWider == (scaleMode == YCConstant.ScaleMode.AspectFit)) {
            size.height = (int) ((long) dstWidth * srcHeight / srcWidth);
        } else {
            size.width = (int) ((long) dstHeight * srcWidth / srcHeight);
        }
        size.x = (dstWidth - size.width) / 2;
        size.y = (dstHeight - size.height) / 2;
        return size;
    }
}

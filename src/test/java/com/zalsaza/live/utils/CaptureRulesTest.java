/*
 * Checks two helpers. The first is the rectangle VideoSizeUtils.CalcFitSize gives when a source
 * size is placed in a target under each scale mode. The second is how ByteArrayPool lends,
 * withholds and takes back its arrays.
 */
package com.zalsaza.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalsaza.live.YCConstant;

import org.junit.Test;

public class CaptureRulesTest {

    /**
     * Compares each field of the returned Size in turn, so a failure names the first coordinate
     * that differs.
     */
    private static void assertRect(int x, int y, int width, int height, VideoSizeUtils.Size size) {
        assertEquals(x, size.x);
        assertEquals(y, size.y);
        assertEquals(width, size.width);
        assertEquals(height, size.height);
    }

    @Test
    public void fitSizeForEachScaleMode() {
        assertRect(0, 0, 720, 1280, VideoSizeUtils.CalcFitSize(640, 360, 720, 1280, YCConstant.ScaleMode.FillParent));
        // 360/640 of 720 is 405 high, and (1280 - 405) / 2 = 437.5 is kept as 437.
        assertRect(0, 437, 720, 405, VideoSizeUtils.CalcFitSize(640, 360, 720, 1280, YCConstant.ScaleMode.AspectFit));
        // The source is scaled to the full 1280 height, which makes it 1280 * 640 / 360 = 2275.5
        // wide, so it overflows sideways: (720 - 2275) / 2 = -777.5, kept as -777.
        assertRect(-777, 0, 2275, 1280, VideoSizeUtils.CalcFitSize(640, 360, 720, 1280, YCConstant.ScaleMode.ClipToBounds));
        // Here the height bounds the fit: 480 scaled to 720 gives 960 wide, centred at (1280 -
        // 960) / 2 = 160.
        assertRect(160, 0, 960, 720, VideoSizeUtils.CalcFitSize(640, 480, 1280, 720, YCConstant.ScaleMode.AspectFit));
    }

    @Test
    public void emptyPoolLendsNothingUntilAnArrayComesBack() {
        ByteArrayPool pool = new ByteArrayPool(1, 8);
        byte[] first = pool.BorrowByteArray();
        assertNotNull(first);
        // The pool made with 1 here holds a single array, so while that one is out a second borrow
        // gives null rather than a new array.
        assertNull(pool.BorrowByteArray());
        pool.ReturnByteArray(first);
        // assertEquals on arrays compares references, so this passes only if the very array that
        // was returned is lent again.
        assertEquals(first, pool.BorrowByteArray());
    }
}

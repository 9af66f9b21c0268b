package com.welreno.dp_nusblist;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintImageByteTest {

    @Test
    public void rasterRowsCarryDarkDotsWhereTheBitmapIsDark() {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(0, 0, 8, 2, black);

        byte[] bytes = USBFactory.getUsbFactory(null).PrintImageByte(bitmap, 16, 0, 1);

        assertArrayEquals(new byte[] { 0x1B, 0x61, 0, 0x1D, 0x76, 0x30, 0, 2, 0, 1, 0, (byte) 0xFF, 0,
                0x1D, 0x76, 0x30, 0, 2, 0, 1, 0, (byte) 0xFF, 0 }, bytes);
    }
}

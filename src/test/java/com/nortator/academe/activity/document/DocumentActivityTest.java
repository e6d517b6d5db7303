package com.nortator.academe.activity.document;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void paperPlacesThePageAtItsScaleAndStretchKeepsUnder4096() {
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        DocumentDisplayLayout paper = new DocumentDisplayLayout(app);
        paper.measure(View.MeasureSpec.makeMeasureSpec(357, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(505, View.MeasureSpec.EXACTLY));
        paper.layout(0, 0, 357, 505);
        paper.onScaleChanged(red, 0.5f);
        int[] size = paper.setMode(21, 0.5f);
        assertEquals(1785, size[0]);
        assertEquals(2526, size[1]);
        Bitmap page = paper.getBitmap();
        assertEquals(Color.WHITE, page.getPixel(420, 1263));
        assertEquals(Color.RED, page.getPixel(470, 1263) | 0xff000000);
        assertEquals(Color.WHITE, page.getPixel(892, 900));
        assertEquals(Color.RED, page.getPixel(892, 950) | 0xff000000);

        DocumentScaleView stretch = new DocumentScaleView(app);
        stretch.onBitmapLoaded(red);
        stretch.setScaleX(433);
        stretch.setScaleY(0);
        assertEquals(800, stretch.getBitmap().getWidth());
        assertEquals(210, stretch.getBitmap().getHeight());
        stretch.onBitmapLoaded(Bitmap.createBitmap(3000, 300, Bitmap.Config.RGB_565));
        assertEquals(4096, stretch.getBitmap().getWidth());
        assertEquals(143, stretch.getBitmap().getHeight());
    }
}

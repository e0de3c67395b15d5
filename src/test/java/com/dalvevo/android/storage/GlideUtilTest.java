/*
 * Checks that GlideUtil.makeCenterCropKeepHeight, given an image URL on the test backend, a view
 * and a height, ends up showing a bitmap cut to that height while keeping the source width.
 */
package com.dalvevo.android.storage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dalvevo.android.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GlideUtilTest {

    @Test
    public void keepHeightLoaderCropsToTheGivenHeightAndKeepsTheWidth() {
        // Called first so the backend is running before an image under its base URL is requested.
        SdkTestSupport.backend();
        final ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        // The backend's images are 64 by 64; the placeholder is 48 by 48.
        GlideUtil.makeCenterCropKeepHeight(System.getProperty("esdk.base_url") + "upload/image/banner.png", view, 20);

        // Waits until the drawable is a bitmap whose width is no longer 48, the placeholder's
        // width, so the loaded image is checked and not the placeholder; a 64 by 64 source cropped
        // to height 20 should keep width 64.
        SdkTestSupport.await(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() != 48);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(64, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
    }
}

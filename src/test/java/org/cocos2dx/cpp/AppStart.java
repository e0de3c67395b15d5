package org.cocos2dx.cpp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvevo.android.SdkTestSupport;
import com.dalvevo.android.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host launches AppActivity against the stand-in backend on a free port,
 * the game reaches its login screen, and that screen is saved as target/login-screen.png. Not a
 * test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("[start] backend on port " + SdkTestSupport.backend());
        AppActivity game = SdkTestSupport.startGame();
        // visible() attaches the window, giving the decor view a size; createBitmap throws on a
        // width or height of 0.
        Activity login = SdkTestSupport.next(game, LoginActivity.class).visible().get();
        SdkTestSupport.idle();
        View screen = login.getWindow().getDecorView();
        // 360 by 640 dp at xhdpi's 2x gives 720 by 1280 px; NATIVE graphics mode makes draw()
        // paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, whose target folder must already exist.
        File file = new File("target/login-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] login screen saved to " + file.getAbsolutePath());
    }
}

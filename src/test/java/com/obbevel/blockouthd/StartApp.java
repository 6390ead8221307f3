package com.obbevel.blockouthd;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command, not part of the test run: the Application and then the launcher
 * activity start from the manifest as Android starts them; the host answers Google's sign-in
 * screen as a user who cancels (no Google account here). Each screen the start settles on is
 * written as a PNG under target/: the first screen (the privacy dialog over the splash), then the
 * board once the dialog is accepted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws IOException {
        // The sign-in screen is answered with null, a cancel, as no Google account is on this
        // machine.
        AppDriver app = new AppDriver().launch().answerSignIn(null);
        // Three seconds of idle time so the splash and privacy dialog settle before the capture.
        AppDriver.idleFor(3000);
        screenshot(app, "target/start-1-first-screen.png");
        app.acceptPrivacy();
        AppDriver.idleFor(3000);
        screenshot(app, "target/start-2-board.png");
    }

    /** The activity's window, and over it, centred and dimmed behind, a dialog's window when one is up. */
    private static void screenshot(AppDriver app, String path) throws IOException {
        View decor = app.activity.getWindow().getDecorView();
        // At w360dp-h740dp and xhdpi (2x) the decor is 720 by 1480 px; a zero size before layout
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The latest dialog may already be dismissed, so only a showing one is drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Alpha 128 of 255 dims the screen about half.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            // Centres the dialog: a 600 px wide window on the 720 px decor is shifted 60 px right.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // target/ must exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File(path).getAbsolutePath());
    }
}

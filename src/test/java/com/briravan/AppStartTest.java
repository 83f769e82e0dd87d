/*
 * Checks that the application object and its request layer exist once Robolectric starts the app.
 * It then resolves the launcher intent, runs LoginActivity through setup and draws its window into
 * a PNG. The test server started for it is stopped in finally, even when a step fails.
 */
package com.briravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.briravan.io.requestmanager.RequestManager;
import com.briravan.ui.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import trackingserver.TrackingServer;

/**
 * Starts the app as the launcher would, against the stand-in server, and saves its first screen
 * as target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsFromTheLauncherWithItsRequestLayer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context, BriravanApplication.get());
        // getInstance() without a context returns whatever was made earlier, so a non-null result
        // shows the manager already existed when the app started.
        assertNotNull(RequestManager.getInstance().doRequest());

        TrackingServer server = ServerTestSupport.startServer(context);
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
            // setup runs the activity through create, start and resume, so its window has a size
            // to draw.
            View screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            new File("target/screens").mkdirs();
            try (OutputStream out = new FileOutputStream("target/screens/start.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}

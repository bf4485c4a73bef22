/*
 * Robolectric tests for the splash screen's permission gate. With camera and storage granted
 * beforehand, nothing starts at once; after three seconds of main-looper time the camera activity
 * opens and the splash finishes. With nothing granted, the splash requests permissions with code
 * 102. A denied result shows a message in the view tree, and the splash closes three seconds later
 * without ever starting the camera.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BeautySplashPageTest {

    @Test
    public void withPermissionsOpensCameraAfterThreeSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BeautySplashPage splash = Robolectric.buildActivity(BeautySplashPage.class).setup().get();
        // Nothing is launched until the delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advances the main looper's fake clock so the delayed launch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(BeautyCameraActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedCameraShowsSnackbarAndCloses() {
        BeautySplashPage splash = Robolectric.buildActivity(BeautySplashPage.class).setup().get();
        assertEquals(102, shadowOf(splash).getLastRequestedPermission().requestCode);

        // Calls the result callback directly, as the system would after its permission dialog.
        splash.onRequestPermissionsResult(102, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(splash.getWindow().getDecorView(), "Provide Camera and Storage Permission first to proceed!"));
        // The message shows first, and finishing waits for the delay.
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        // Only the system's permission dialog was started, never the camera.
        Intent started;
        // Drains every recorded intent; a null component on each one rules out any explicit screen
        // launch.
        while ((started = shadowOf(splash).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly;
     * contentEquals also accepts styled text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

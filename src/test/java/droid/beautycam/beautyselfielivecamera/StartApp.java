package droid.beautycam.beautyselfielivecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (README): runs the app in its host, Robolectric. It starts the manifest's
 * launcher activity with the app's Application, answers each permission request as a user tapping
 * Allow, follows every started intent to the next screen, prints the screens reached and saves a
 * picture of the last one as target/start-screen.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen: " + activity.getClass().getName());
            intent = null;
            for (int step = 0; step < 10 && intent == null && !activity.isFinishing(); step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The system's permission dialog is started too: the user allows, and only the
                // app's own screens are followed.
                for (Intent next; intent == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null) {
                        intent = next;
                    } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                        allow(activity, next);
                    }
                }
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of " + activity.getClass().getSimpleName() + ": " + png.getAbsolutePath());
    }

    /** The user taps Allow on the system's permission dialog. */
    private static void allow(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(activity.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }
}

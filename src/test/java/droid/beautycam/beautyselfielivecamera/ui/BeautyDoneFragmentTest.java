/*
 * Robolectric tests of the done screen, shown inside BeautySubActivity with a photo that the
 * shared BeautyProEditTest helpers write and open. Each test drives the screen through click,
 * which idles the main looper before it reads the next started activity, so work posted to the
 * looper has run by then. The first test covers the preview, the share chooser, the direct shares
 * to each app or their snackbar, and the privacy, done and back buttons. The second covers the
 * review panel: the store link, the toast when no store app exists, the feedback e-mail and
 * cancel.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeautyDoneFragmentTest {
    BeautySubActivity activity;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a new activity whose fragment arguments point at a freshly
        // written "saved.jpg".
        activity = BeautyProEditTest.open(BeautyDoneFragment.class, BeautyDoneFragment.newArguments(BeautyProEditTest.writePhoto("saved.jpg")));
    }

    /**
     * Returns null when the click started no activity, which the not-installed checks rely on;
     * without the idle, a start posted to the looper would be missed.
     */
    Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareScreen_previewSharesAndNavigates() throws Exception {
        ImageView preview = activity.findViewById(R.id.imageView);
        // await polls until the preview has a drawable, so sharing is tried only once the photo is
        // shown.
        BeautyProEditTest.await(() -> preview.getDrawable() != null);

        // The share button starts a chooser, and the actual send intent is wrapped in its
        // EXTRA_INTENT.
        Intent send = click(R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());

        // Not installed: its snackbar; installed: straight to it.
        assertNull(click(R.id.shareInsta));
        // The snackbar lives in the window's decor view, so it is found there by Material's own
        // text id, not under the fragment.
        TextView bar = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.instagram_not_installed), bar.getText().toString());
        // ids and apps are parallel arrays: index i pairs a button with the package its intent
        // must target, so both must keep the same order and length.
        int[] ids = {R.id.shareInsta, R.id.sharewhatsapp, R.id.shareFacebook, R.id.shareallo, R.id.sharemessanger, R.id.shareMail, R.id.shareTwitter};
        String[] apps = {"com.instagram.android", "com.whatsapp", "com.facebook.katana", "com.google.android.apps.fireball",
                "com.facebook.orca", "com.google.android.gm", "com.twitter.android"};
        for (int i = 0; i < ids.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = apps[i];
            // The package is installed only just before its own click, so each button sees its app
            // as present and starts an intent bound to that package instead of showing its
            // snackbar.
            shadowOf(activity.getPackageManager()).installPackage(info);
            assertEquals(apps[i], click(ids[i]).getPackage());
        }

        assertEquals(BeautyPrivacyPolicyActivity.class.getName(), click(R.id.privacy).getComponent().getClassName());
        Intent camera = click(R.id.btnDone);
        assertEquals(BeautyCameraActivity.class.getName(), camera.getComponent().getClassName());
        // assertEquals on the whole flag word means CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, camera.getFlags());
        click(R.id.back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewPanel_rateFeedbackCancel() {
        View panel = activity.findViewById(R.id.reviewlayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("market://details?id=" + activity.getPackageName(), click(R.id.review).getDataString());
        assertEquals(View.GONE, panel.getVisibility());

        // With checkActivities(true), starting an intent that nothing resolves throws, which is
        // how a missing store app is simulated; the expected toast keeps its leading space.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app
        click(R.id.review);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        // Turned off again so the later clicks are recorded without needing a resolving activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        Intent email = click(R.id.feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/email", email.getType());

        // The first review click already hid the panel, so it is shown again to prove that cancel
        // hides it.
        panel.setVisibility(View.VISIBLE);
        click(R.id.cancel);
        assertEquals(View.GONE, panel.getVisibility());
    }
}

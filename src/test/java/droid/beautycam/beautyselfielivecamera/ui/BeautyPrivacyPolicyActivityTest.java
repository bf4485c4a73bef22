/*
 * Robolectric tests for the privacy-policy screen under two network states. Each test first fakes
 * the active network through the ConnectivityManager shadow. It then builds the activity through
 * its full setup, so the activity's creation code sees that state, and reads back the URL the
 * WebView last loaded. Online, the test expects the remote policy page, a showing dialog and no
 * toast. Offline, it expects the bundled asset page and a connect toast.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.*;
import android.webkit.WebView;

import droid.beautycam.beautyselfielivecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class BeautyPrivacyPolicyActivityTest {

    BeautyPrivacyPolicyActivity open(NetworkInfo network) {
        // The network must be set before setup(), because setup creates the activity; passing null
        // leaves no active network at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        return Robolectric.buildActivity(BeautyPrivacyPolicyActivity.class).setup().get();
    }

    String loaded(BeautyPrivacyPolicyActivity activity) {
        // Reads the URL recorded by the WebView shadow, so no page is actually fetched or
        // rendered.
        return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void online_loadsThePolicyUrlWithProgress_backLeaves() {
        BeautyPrivacyPolicyActivity activity = open(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("https://policy.example/Privacy_Policy.html", loaded(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Tapping the back view has to finish the activity.
        activity.findViewById(R.id.fback).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offline_showsBundledPolicyAndConnectToast() throws Exception {
        BeautyPrivacyPolicyActivity activity = open(null);
        assertEquals("file:///android_asset/Privacypolicy.html", loaded(activity));
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
        // A first byte above zero shows the bundled asset opens and holds data; read() returns -1
        // for an empty file.
        assertTrue(activity.getAssets().open("Privacypolicy.html").read() > 0);
    }
}

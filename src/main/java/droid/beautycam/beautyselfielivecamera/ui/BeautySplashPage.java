/*
 * Shows a fading logo, then opens BeautyCameraActivity once camera and storage permission checks
 * pass. startMainIfPermitted is called from onResume and from a 3-second Timer, but the canStart
 * flag lets only the first call act. When both checks pass, it posts the launch on launchHandler 3
 * seconds later. Permission results with codes 101 or 102 either schedule the same launch after
 * checking again, or show a snackbar and close the screen after 3 seconds. onPause cancels the
 * timer, and onDestroy drops anything still pending on launchHandler.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.google.android.material.snackbar.Snackbar;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;
import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;
import droid.beautycam.beautyselfielivecamera.utility.BeautyImageUtility;
import droid.beautycam.beautyselfielivecamera.utility.BeautyPermissionsUtility;

import java.util.Timer;
import java.util.TimerTask;

public class BeautySplashPage extends BeautyBaseActivity {
    /**
     * One-shot guard. After the first call clears it, later calls do nothing even if permissions
     * were missing then; in that case the launch can only come from onRequestPermissionsResult.
     */
    boolean canStart = true;
    ImageView logoImage;
    SharedPreferences prefs;
    private Timer splashTimer;
    private boolean splashTimeout;
    // Carries the delayed launch or close, so that onDestroy can drop one still pending.
    private final Handler launchHandler = new Handler();

    /**
     * The launch is scheduled only when both permission calls return true. Because of &&, the
     * storage call is skipped when the camera call returns false.
     */
    private void startMainIfPermitted() {
        if (this.canStart) {
            this.canStart = false;
            if (BeautyPermissionsUtility.getInstance().requestCameraPermission(this) && BeautyPermissionsUtility.getInstance().requestStoragePermission(this)) {
                this.launchHandler.postDelayed(new Runnable() {
                    public void run() {
                        BeautySplashPage.this.startActivity(new Intent(BeautySplashPage.this, BeautyCameraActivity.class));
                        BeautySplashPage.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        BeautySplashPage.this.finish();
                    }
                }, 3000);
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before anything else so that image saving uses the app name as its folder name.
        BeautyImageUtility.saveFolderName = getResources().getString(R.string.app_name);
        setContentView(R.layout.activity_splash);
        this.logoImage = findViewById(R.id.img_txt);
        // Fades the logo from fully visible to invisible over one second, once. With a repeat
        // count of 0, the REVERSE repeat mode has no effect.
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        this.logoImage.startAnimation(alphaAnimation);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefs.getBoolean("locked", false);
        this.splashTimer = new Timer();
        // The timer fires on a background thread, so SplashTimeoutTask posts back to the UI thread.
        // onResume usually clears canStart first, which makes this call do nothing.
        this.splashTimer.schedule(new SplashTimeoutTask(), 3000);
    }

    /**
     * A pause within the first 3 seconds cancels the timeout call. A cancelled Timer cannot be
     * scheduled again, and onResume does not create a new one.
     */
    public void onPause() {
        this.splashTimer.cancel();
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request codes 101 and 102 are handled; results for other codes are ignored.
        if (requestCode == 101 || requestCode == 102) {
            Runnable runnable;
            Handler handler;
            // An empty result array, as after a cancelled request, counts as a denial, as does a
            // first entry that is not PERMISSION_GRANTED (0).
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                Snackbar.make(this.logoImage, "Provide Camera and Storage Permission first to proceed!", Snackbar.LENGTH_SHORT).show();
                handler = this.launchHandler;
                runnable = new CloseSplashRunnable();
            } else if (BeautyPermissionsUtility.getInstance().requestCameraPermission(this) && BeautyPermissionsUtility.getInstance().requestStoragePermission(this)) {
                handler = this.launchHandler;
                runnable = new Runnable() {
                    public void run() {
                        BeautySplashPage.this.startActivity(new Intent(BeautySplashPage.this, BeautyCameraActivity.class));
                        BeautySplashPage.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        BeautySplashPage.this.finish();
                    }
                };
            } else {
                return;
            }
            handler.postDelayed(runnable, 3000);
        }
    }

    /**
     * Closes the splash screen with a slide-out transition, posted after the denial snackbar.
     */
    class CloseSplashRunnable implements Runnable {
        CloseSplashRunnable() {
        }

        public void run() {
            BeautySplashPage.this.finish();
            BeautySplashPage.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    class SplashTimeoutTask extends TimerTask {
        class StartMainRunnable implements Runnable {
            StartMainRunnable() {
            }

            public void run() {
                BeautySplashPage.this.startMainIfPermitted();
            }
        }

        SplashTimeoutTask() {
        }

        /**
         * Runs on the Timer's background thread, so the launch attempt is posted to the UI thread.
         */
        public void run() {
            BeautySplashPage.this.splashTimeout = true;
            BeautySplashPage.this.runOnUiThread(new StartMainRunnable());
        }
    }

    public void onResume() {
        super.onResume();
        startMainIfPermitted();

    }

    /**
     * Removes any pending launch or close so that neither runs after the activity is destroyed.
     */
    protected void onDestroy() {
        this.launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}

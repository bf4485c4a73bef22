/*
 * Hosts the app's secondary screens inside one activity. onCreate loads a banner and an
 * interstitial ad, sets up the toolbar, and shows the fragment named by the launching intent's
 * action, which is kept in action for onPrepareOptionsMenu. Results from started activities go to
 * fragments looked up by their class-name tag. The back key is handed to whichever of three
 * fragments is showing before default navigation runs. The interstitial is shown only when leaving
 * edit mode.
 */
package droid.beautycam.beautyselfielivecamera.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BeautySubActivity extends BeautyBaseActivity {

    /**
     * Protected so subclasses can reach the toolbar that onCreate installs as the support action
     * bar.
     */
    protected Toolbar toolbar;

    /**
     * Created and loaded once in onCreate; it stays null if creation throws.
     */
    private InterstitialAd interstitialAd;



    /**
     * Builds the interstitial and starts loading it. Any failure is swallowed, leaving the ad
     * unloaded, so onBackPressed simply skips showing it.
     */
    private void loadInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(BeautySubActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.full));
            AdRequest adRequest =
                    new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for every view this
        // activity creates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 103 returns a chosen image path in the RESULT_IMAGE_PATH extra, which goes to
        // the fragment found under BeautyMainFrag's tag. Request 101 carries no data and relies on
        // selectedFrame having been set before launch. Other codes, or a result that is not OK,
        // are ignored.
        if (requestCode == 103 && resultCode == RESULT_OK) {

            BeautyPhotoGridFrag frag = (BeautyMainFrag) getSupportFragmentManager().findFragmentByTag(BeautyMainFrag.class.getName());
            if (frag != null)
                frag.setFramePath(data.getStringExtra("RESULT_IMAGE_PATH"));
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            BeautyProEdit editFragment = (BeautyProEdit) getSupportFragmentManager().findFragmentByTag(BeautyProEdit.class.getName());
            if (editFragment != null) {
                // selectedFrame is cleared after it is applied, so the same frame is not carried
                // into later results.
                editFragment.applyBitmap(selectedFrame.bitmap);
                selectedFrame = null;
            }
        }
    }

    /**
     * Intent action captured in onCreate. It is both the fragment name passed to replaceFragment
     * and the key onPrepareOptionsMenu compares against.
     */
    private String action;


    @Override
    public void onBackPressed() {

        // The checks run in the order edit, done, main. The first fragment that exists and passes
        // isAdded() takes the back press. If none does, default back handling runs.
        BeautyProEdit editFragment = (BeautyProEdit) getSupportFragmentManager().findFragmentByTag(BeautyProEdit.class.getName());
        BeautyDoneFragment postEditFrag = (BeautyDoneFragment) getSupportFragmentManager().findFragmentByTag(BeautyDoneFragment.class.getName());
        BeautyMainFrag mainFrag = (BeautyMainFrag) getSupportFragmentManager().findFragmentByTag(BeautyMainFrag.class.getName());

        if (editFragment != null && editFragment.isAdded()) {
            editFragment.leaveEditMode(true);

            try {
                // Shows the ad only once loading has finished. A null ad or a failure to show is
                // swallowed by the catch, so the back press itself still completes.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } catch (Exception ignored) {
            }
        } else if (postEditFrag != null && postEditFrag.isAdded()) {
            postEditFrag.goBack();
        } else if (mainFrag != null && mainFrag.isAdded()) {
            mainFrag.openCamera();
        } else {
            super.onBackPressed();
            // The slide animation replaces the default exit transition of the finishing activity.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            AdRequest adRequest =
                    new AdRequest.Builder().build();
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.loadAd(adRequest);
        } catch (Exception ignored) {
        }

        loadInterstitialAd();


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.greynew));


        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        action = getIntent().getAction();
        // replaceFragment comes from BeautyBaseActivity and receives the intent's extras along
        // with the action.
        replaceFragment(this.action, null, getIntent().getExtras());
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the edit screen reconfigures the menu: save is its single visible action and the
        // title becomes the edit string. Other screens keep the base class setup. Returning true
        // keeps the menu displayed.
        if (BeautyProEdit.class.getName().equals(action)) {
            setCameraMenuVisible(false);
            setSaveMenuVisible(true);
            setShareMenuVisible(false);
            getSupportActionBar().setTitle(R.string.edit);
            setMoreMenuVisible(false);
            updateMenuItems();
        }
        return true;
    }
}

/*
 * Hosts the gallery picker screen. It reads selection options from the launching Intent, asks for
 * storage write permission, and once that is granted shows BeautyPhotosFragment in content_main.
 * The fragment reads isMultiSelect, maxSelectCount and exactSelectCount from this activity in its
 * own onCreate, so these fields are set before showFragment runs. Back and Up go to the fragment's
 * handleBack. The Done item calls finishWithSelection, which sets the activity result, and a
 * denied permission ends the activity with RESULT_CANCELED.
 */
package droid.beautycam.gallery.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import droid.beautycam.beautyselfielivecamera.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class BeautyGalleryActivity extends AppCompatActivity {
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setDoneVisible checks it first.
     */
    protected MenuItem doneMenuItem;
    public boolean isMultiSelect;
    /**
     * Defaults of 1 and 0: with exactSelectCount 0, the fragment's "fewer than exact" check can
     * never fire, because no list size is below 0.
     */
    public int maxSelectCount = 1, exactSelectCount;
    private Toolbar toolbar;

    /**
     * Before Android 6.0 (API level M) permissions are granted at install time, so this returns
     * true without asking.
     */
    private boolean hasStoragePermission(Context context, String permission) {

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Returns true only when the permission is already held; otherwise it starts an asynchronous
     * request with code 101 and returns false, and the answer arrives in
     * onRequestPermissionsResult. The context is cast to AppCompatActivity, so callers must pass
     * an activity.
     */
    public boolean checkStoragePermission(Context context) {
        boolean granted = hasStoragePermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!granted) {
            ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            return true;
        }
        return false;
    }

    /**
     * An existing fragment under the same class-name tag is removed in a separate commit before a
     * new instance replaces the container. commitAllowingStateLoss lets this run after state has
     * been saved, for example from the permission callback, but a transaction made at that point
     * is lost if the state is restored.
     */
    public void showFragment(String name, String tag, Bundle b) {
        // Fragments are tagged with their class name (name). The tag argument only decides whether
        // ft.addToBackStack(tag) is called.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(name);
        if (frag != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(frag);
            ft.commit();
        }
        Fragment fragment = Fragment.instantiate(this, name, b);
        if (tag != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_main, fragment, name);
            ft.addToBackStack(tag);
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_main, fragment, name);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Reaches the Toolbar's private title view by reflection to reset its typeface.
     * getDeclaredField searches only the runtime class itself. Any failure prints a stack trace
     * and returns null.
     */
    protected TextView getTitleTextView() {
        TextView mTv = null;
        try {
            Field mField = toolbar.getClass().getDeclaredField("mTitleTextView");
            mField.setAccessible(true);
            mTv = (TextView) mField.get(toolbar);
            mTv.setTypeface(Typeface.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTv;
    }

    public void setDoneVisible(boolean visible) {
        if (doneMenuItem != null) {
            doneMenuItem.setVisible(visible);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its interceptors act on every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {


        // Back is routed to handleBack only when the photos fragment exists and frag.isAdded() holds.
        BeautyPhotosFragment frag = (BeautyPhotosFragment) getSupportFragmentManager().findFragmentByTag(BeautyPhotosFragment.class.getName());
        if (frag != null) {
            if (frag.isAdded()) {
                frag.handleBack();
            } else {
                super.onBackPressed();
            }

        } else {
            super.onBackPressed();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.gallery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The returned view is not used; the call is made for its typeface change.
        getTitleTextView();
        // Any ad failure, including a null adView lookup, is caught and ignored so that the
        // gallery still opens.
        try {

            AdRequest adRequest = new AdRequest.Builder().build();

            ((AdView) findViewById(R.id.adView)).loadAd(adRequest);

        } catch (Exception ex) {

        }


        // Each extra is read only when present, so missing extras leave the defaults false, 1 and
        // 0 in place.
        if (getIntent() != null && getIntent().hasExtra("is_multi_select")) {
            isMultiSelect = getIntent().getBooleanExtra("is_multi_select", false);
        }

        if (getIntent() != null && getIntent().hasExtra("max_select_images")) {
            maxSelectCount = getIntent().getIntExtra("max_select_images", 1);
        }

        if (getIntent() != null && getIntent().hasExtra("exact_select_images")) {
            exactSelectCount = getIntent().getIntExtra("exact_select_images", 0);
        }
        // When permission is missing here, the fragment is shown later from
        // onRequestPermissionsResult.
        if (checkStoragePermission(this)) {
            showFragment(BeautyPhotosFragment.class.getName(), null, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        doneMenuItem = menu.findItem(R.id.action_done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up behaves like Back, so it goes through the fragment's three-level handleBack.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_done:
                BeautyPhotosFragment frag = (BeautyPhotosFragment) getSupportFragmentManager().findFragmentByTag(BeautyPhotosFragment.class.getName());
                // Done does nothing if the photos fragment is absent or not added.
                if (frag != null && frag.isAdded()) {
                    frag.finishWithSelection();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Done is shown only for multi-select with a maximum above 1; with a maximum of 1, a tap
        // on an image finishes the selection directly.
        setDoneVisible(isMultiSelect && maxSelectCount > 1);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Code 101 matches checkStoragePermission; only the first result is checked, because a
            // single permission was requested.
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showFragment(BeautyPhotosFragment.class.getName(), null, null);


                } else {
                    // The result is RESULT_CANCELED with an empty Intent, so the caller finds no
                    // selected_images extra.
                    Toast.makeText(BeautyGalleryActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED, new Intent());
                    supportFinishAfterTransition();
                }
                return;
            }
        }
    }

}

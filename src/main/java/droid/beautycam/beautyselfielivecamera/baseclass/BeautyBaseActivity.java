package droid.beautycam.beautyselfielivecamera.baseclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.magic.ui.BeautyCameraActivity;
import droid.beautycam.beautyselfielivecamera.model.BeautyFrame;
import droid.beautycam.beautyselfielivecamera.ui.BeautyFilterFrag;
import droid.beautycam.beautyselfielivecamera.ui.BeautyProEdit;
import droid.beautycam.beautyselfielivecamera.ui.BeautySubActivity;

/**
 * Base for screens that share menu_main. The menu item fields stay null until onCreateOptionsMenu
 * runs, so every show and set method checks for null first.
 */
public class BeautyBaseActivity extends AppCompatActivity {
    /**
     * Static, so the value is shared by every activity and outlives any one instance.
     */
    public static int selectedIndex;

    public static BeautyFrame selectedFrame=null;

    protected MenuItem doneItem;

    protected MenuItem homeItem;

    protected MenuItem resetItem;

    protected MenuItem deleteItem;

    /**
     * Every screen opens in BeautySubActivity, and the class name travels as the intent action.
     * extras may be null.
     */
    public void startSubActivity(String className, Bundle extras) {
        Intent mainActivity = new Intent(this,
                BeautySubActivity.class);
        mainActivity.setAction(className);
        if (extras != null) {
            mainActivity.putExtras(extras);
        }
        startActivity(mainActivity);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
    /**
     * fragmentName must be a fragment class name. It is also used as the tag, which lets
     * onOptionsItemSelected find fragments by class name.
     */
    public void replaceFragment(String fragmentName, String contentTitle,
                                Bundle extras) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentName);
        // A fragment already held under this tag gets its own committed transaction before the new
        // instance is created.
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().a();
            ft.h(f);
            ft.e();
        }

        Fragment fragment = Fragment
                .instantiate(this, fragmentName, extras);
        // The title goes into the transaction only when it is non-null. Otherwise the same
        // replacement runs without it.
        if (contentTitle != null) {
            FragmentTransaction ft = getSupportFragmentManager().a();
            ft.i(R.id.content_main, fragment, fragmentName);
            ft.d(contentTitle);
            ft.f();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().a();
            ft.i(R.id.content_main, fragment, fragmentName);
            ft.f();
        }
    }

    public void showDoneIcon() {
        if (doneItem != null) {
            doneItem.setIcon(getResources().getDrawable(R.drawable.selector_ic_done));
        }
    }

    public void showDownloadIcon() {
        if (doneItem != null) {
            doneItem.setIcon(getResources().getDrawable(R.drawable.selector_ic_download));
        }
    }

    public void setDeleteVisible(boolean show) {
        if (deleteItem != null) {
            deleteItem.setVisible(show);
        }
    }

    public void setDoneVisible(boolean show) {
        if (doneItem != null) {
            doneItem.setVisible(show);
        }
    }

    public void setHomeVisible(boolean show) {
        if (homeItem != null) {
            homeItem.setVisible(show);
        }
    }

    public void setResetVisible(boolean show) {
        if (resetItem != null) {
            resetItem.setVisible(show);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // findItem returns null for an id missing from the menu, and the setters above allow for
        // that.
        doneItem = menu.findItem(R.id.action_done);
        homeItem = menu.findItem(R.id.action_home);
        resetItem = menu.findItem(R.id.action_reset);
        deleteItem = menu.findItem(R.id.action_delete);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow acts like back.
            case android.R.id.home:
                this.onBackPressed();

                return true;
            case R.id.action_home:
                Intent startMain = new Intent(this, BeautyCameraActivity.class);
                // If BeautyCameraActivity is already in the task, CLEAR_TOP finishes the
                // activities above it instead of stacking another copy.
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);

                return true;
            case R.id.action_done:
                BeautyFilterFrag filterFrag = (BeautyFilterFrag) getSupportFragmentManager().findFragmentByTag(BeautyFilterFrag.class.getName());
                BeautyProEdit proEdit = (BeautyProEdit) getSupportFragmentManager().findFragmentByTag(BeautyProEdit.class.getName());
                // The filter fragment wins. proEdit is checked only when the filter fragment is
                // absent or its V() is false.
                if (filterFrag != null && filterFrag.V()) {
                    filterFrag.attachCallback();

                    return true;
                } else if (proEdit != null && proEdit.V()) {
                    proEdit.finishEdit();
                }
                return true;
            case R.id.action_reset:
                BeautyProEdit edit = (BeautyProEdit) getSupportFragmentManager().findFragmentByTag(BeautyProEdit.class.getName());
                if (edit != null && edit.V()) {
                    edit.resetEdits();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

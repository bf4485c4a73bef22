/*
 * Base activity that handles navigation and the shared action-bar menu for the app's screens.
 * startSubActivity opens BeautySubActivity, and replaceFragment swaps a fragment, found by its
 * class name, into content_main with that name as its tag. Screens change the menu through setters
 * that act only after onCreateOptionsMenu has found the items. menuVisible and doneMode are stored
 * and applied again by updateMenuItems, so those two settings still take effect when set before
 * the menu exists. Menu clicks are passed to the filter or pro-edit fragment, looked up by its
 * class-name tag.
 */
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

public class BeautyBaseActivity extends AppCompatActivity {
    /**
     * Static, so the value is shared by every screen in the process rather than held per activity.
     */
    public static int selectedIndex;

    /**
     * Static and null at start; like selectedIndex it outlives any single activity instance.
     */
    public static BeautyFrame selectedFrame=null;

    /**
     * The four menu items stay null until onCreateOptionsMenu finds them, which is why every
     * setter below checks for null and does nothing before then.
     */
    protected MenuItem doneItem;

    protected MenuItem homeItem;

    protected MenuItem resetItem;

    protected MenuItem deleteItem;

    /**
     * Screen height that the host keeps for bars of its own. BeautyProEdit subtracts it when it fits
     * the photo.
     */
    public static int reservedHeight;

    /**
     * Kept in fields because screens set them before onCreateOptionsMenu has found the items.
     * updateMenuItems applies them.
     */
    private boolean menuVisible = true;

    /**
     * False by default, so the done item starts with the download icon.
     */
    private boolean doneMode;

    /**
     * The target class name travels as the intent action, not as the component; the component is
     * always BeautySubActivity, and extras are copied only when non-null.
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
    public void replaceFragment(String fragmentName, String contentTitle,
                                Bundle extras) {
        // An earlier fragment with the same tag is removed first, so the replace below adds a new
        // instance built with the given extras.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(fragmentName);
        if (existing != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(existing);
            ft.commit();
        }

        // Builds the fragment from its class name and passes extras as its arguments.
        Fragment fragment = Fragment
                .instantiate(this, fragmentName, extras);
        // A title puts the change on the back stack under that name, so back returns to the
        // previous fragment; without one the replace keeps no history. commitAllowingStateLoss
        // lets either change go through even after the activity's state is saved.
        if (contentTitle != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_main, fragment, fragmentName);
            ft.addToBackStack(contentTitle);
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_main, fragment, fragmentName);
            ft.commitAllowingStateLoss();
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

    /**
     * Stored so it holds until the menu exists; true does not show the items again by itself, it
     * only stops updateMenuItems from hiding them.
     */
    public void setMenuVisible(boolean show) {
        menuVisible = show;
        updateMenuItems();
    }

    /**
     * With a panel open the done item commits it and shows the done icon; with none open it saves
     * and shows the download icon.
     */
    public void setDoneMode(boolean doneMode) {
        this.doneMode = doneMode;
        updateMenuItems();
    }

    public void enterEditMode() {
        setDoneMode(true);
    }

    public void exitEditMode() {
        setDoneMode(false);
    }

    public void showBackButton(boolean show) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
    }

    // The camera item is action_home and the save item is action_done.
    public void setCameraMenuVisible(boolean show) {
        setHomeVisible(show);
    }

    public void setSaveMenuVisible(boolean show) {
        setDoneVisible(show);
    }

    // menu_main holds no share and no more item, so these two leave the menu as it is.
    public void setShareMenuVisible(boolean show) {
    }

    public void setMoreMenuVisible(boolean show) {
    }

    /**
     * The icon follows doneMode first, so it is correct even while the items are hidden.
     */
    public void updateMenuItems() {
        if (doneMode) {
            showDoneIcon();
        } else {
            showDownloadIcon();
        }
        if (!menuVisible) {
            setDoneVisible(false);
            setHomeVisible(false);
            setResetVisible(false);
            setDeleteVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Items are looked up after inflation, and the stored mode and visibility are then applied
        // to them.
        doneItem = menu.findItem(R.id.action_done);
        homeItem = menu.findItem(R.id.action_home);
        resetItem = menu.findItem(R.id.action_reset);
        deleteItem = menu.findItem(R.id.action_delete);
        updateMenuItems();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action bar's up arrow acts as back.
            case android.R.id.home:
                this.onBackPressed();

                return true;
            case R.id.action_home:
                // CLEAR_TOP finishes any activities above an existing camera activity in the task,
                // so going to the camera unwinds the screens opened on top of it.
                Intent startMain = new Intent(this, BeautyCameraActivity.class);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);

                return true;
            case R.id.action_done:
                BeautyFilterFrag filterFrag = (BeautyFilterFrag) getSupportFragmentManager().findFragmentByTag(BeautyFilterFrag.class.getName());
                BeautyProEdit proEdit = (BeautyProEdit) getSupportFragmentManager().findFragmentByTag(BeautyProEdit.class.getName());
                // The filter fragment wins. proEdit is checked only when the filter fragment is
                // absent or its isAdded() is false.
                if (filterFrag != null && filterFrag.isAdded()) {
                    filterFrag.attachCallback();

                    return true;
                } else if (proEdit != null && proEdit.isAdded()) {
                    proEdit.finishEdit();
                }
                // Consumed even when neither fragment is present, so the superclass never sees
                // this id.
                return true;
            case R.id.action_reset:
                // Reset reaches only the pro-edit fragment; when it is absent the click is still
                // consumed.
                BeautyProEdit edit = (BeautyProEdit) getSupportFragmentManager().findFragmentByTag(BeautyProEdit.class.getName());
                if (edit != null && edit.isAdded()) {
                    edit.resetEdits();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

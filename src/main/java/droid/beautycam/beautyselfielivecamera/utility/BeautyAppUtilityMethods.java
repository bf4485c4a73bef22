/*
 * Helpers shared by the UI through a lazily created singleton: layout measurements, an
 * installed-package check and image sharing. Sharing flows from a shareVia* method, which confirms
 * the target app is installed, into shareImage. shareImage wraps the saved file in a FileProvider
 * content URI and sends it with ACTION_SEND. When the app is missing, showSnackbar reports it
 * instead. init writes the save folder name into BeautyImageUtility's static field.
 */
package droid.beautycam.beautyselfielivecamera.utility;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.ui.BeautyPrivacyPolicyActivity;

import java.io.File;

@SuppressLint("NewApi")
public class BeautyAppUtilityMethods {


	private static BeautyAppUtilityMethods instance = null;

	private BeautyAppUtilityMethods() {

	}

	/**
	 * Creates the single instance on the first call and returns that same one afterwards.
	 */
	public static BeautyAppUtilityMethods getInstance() {
		if (instance == null)
			instance = new BeautyAppUtilityMethods();
		return instance;
	}

	/**
	 * Gives BeautyImageUtility its save folder, the app's name, as the splash does.
	 */
	public void init(Context context) {
		BeautyImageUtility.saveFolderName = context.getString(R.string.app_name);
	}

	// The system's status_bar_height dimension, or 0 when the platform has none.
	public int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	public int dpToPx(Context context, float dp) {
		// applyDimension multiplies by the display density, then the result is rounded: at density
		// 2.75, 10dp gives 27.5, which rounds to 28 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public int getActionBarSize(Context context) {
		int actionBarHeight = 0;
		// Resolves actionBarSize from the context's theme; a theme without it yields the default
		// 0. The TypedArray is recycled to return the pooled array.
		TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
				new int[]{android.R.attr.actionBarSize});
		actionBarHeight = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		return actionBarHeight;
	}

	/**
	 * ctx must be an AppCompatActivity, because the window manager is taken through that cast; any
	 * other context throws ClassCastException.
	 */
	public DisplayMetrics getDisplayMetrics(Context ctx) {
		DisplayMetrics metrics = new DisplayMetrics();
		((AppCompatActivity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		return metrics;
	}



	public boolean isPackageInstalled(Context mContext, String packagename) {
		PackageManager pm = mContext.getPackageManager();
		try {
			// A successful lookup means the package is installed. NameNotFoundException is the
			// only not-installed signal and maps to false.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return false;
	}


	public void openPrivacyPolicy(Context mContext, String title) {
		// Opens the privacy screen as a new activity; no extras are added to the intent.
		Intent intent = new Intent(mContext, BeautyPrivacyPolicyActivity.class);

		mContext.startActivity(intent);

	}

	/**
	 * Method to share image on different social sites
	 */
	public void shareImage(Context mContext, String savedImageUri, String packageName) {

		try {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("image/jpeg");
			// The authority is the app's package name plus ".fileProvider", which must match this
			// app's declared provider or getUriForFile throws. Only ActivityNotFoundException is
			// caught below.
			Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext()
					.getPackageName() + ".fileProvider", new File(savedImageUri));
			// Grants the receiving app read access to the content URI, which it could not open
			// otherwise.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intent.putExtra("android.intent.extra.STREAM", uri);
			intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.app_name));

			// A non-null package targets that one app directly; null opens the system chooser
			// titled with share_using.
			if (packageName != null) {

				intent.setPackage(packageName);

				mContext.startActivity(intent);
			} else {
				mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_using)));

			}

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each shareVia* method follows this pattern for its fixed package. It returns true once the
	 * share intent is launched, or shows the matching not-installed message and returns false.
	 */
	public boolean shareViaAllo(Context context, String savedImageUri, View v) {
		if (isPackageInstalled(context, "com.google.android.apps.fireball")) {
			shareImage(context, savedImageUri, "com.google.android.apps.fireball");
			return true;

		} else {
			showSnackbar(v, context.getString(R.string.allo_not_installed));
		}
		return false;
	}

	public boolean shareViaFacebook(Context context, String savedImageUri, View v) {
		if (isPackageInstalled(context, "com.facebook.katana")) {
			shareImage(context, savedImageUri, "com.facebook.katana");
			return true;

		} else {
			showSnackbar(v, context.getString(R.string.facebook_not_installed));
		}
		return false;
	}

	public boolean shareViaInstagram(Context context, String savedImageUri, View v) {
		if (isPackageInstalled(context, "com.instagram.android")) {
			shareImage(context, savedImageUri, "com.instagram.android");
			return true;

		} else {
			showSnackbar(v, context.getString(R.string.instagram_not_installed));
		}
		return false;
	}

	public boolean shareViaGmail(Context context, String savedImageUri, View v) {
		if (isPackageInstalled(context, "com.google.android.gm")) {
			shareImage(context, savedImageUri, "com.google.android.gm");
			return true;

		} else {
			showSnackbar(v, context.getString(R.string.gmail_not_installed));
		}
		return false;
	}

	public boolean shareViaMessenger(Context context, String savedImageUri, View v) {
		if (isPackageInstalled(context, "com.facebook.orca")) {
			shareImage(context, savedImageUri, "com.facebook.orca");
			return true;

		} else {
			showSnackbar(v, context.getString(R.string.messanger_not_installed));
		}
		return false;
	}

	public boolean shareViaTwitter(Context context, String savedImageUri, View v) {
		if (isPackageInstalled(context, "com.twitter.android")) {
			shareImage(context, savedImageUri, "com.twitter.android");
			return true;

		} else {
			showSnackbar(v, context.getString(R.string.twitter_not_installed));
		}
		return false;
	}

	public boolean shareViaWhatsapp(Context context, String savedImageUri, View v) {
		if (isPackageInstalled(context, "com.whatsapp")) {
			shareImage(context, savedImageUri, "com.whatsapp");
			return true;

		} else {
			showSnackbar(v, context.getString(R.string.whatsapp_not_installed));
		}
		return false;
	}

	public void showSnackbar(View v, String msg) {

		// A null view means no message is shown.
		if (v != null)
			Snackbar.make(v, msg, Snackbar.LENGTH_SHORT).show();

	}

}

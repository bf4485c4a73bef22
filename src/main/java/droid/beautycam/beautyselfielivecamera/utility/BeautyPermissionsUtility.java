/*
 * Wraps runtime permission checks for camera and storage in a lazily created singleton. Each
 * request method returns true when the permission is already held. Otherwise it starts the system
 * request with code 102 for camera or 101 for storage and returns false. The outcome then arrives
 * in the activity's onRequestPermissionsResult. The context must be a BeautyBaseActivity.
 */
package droid.beautycam.beautyselfielivecamera.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import droid.beautycam.beautyselfielivecamera.baseclass.BeautyBaseActivity;

public class BeautyPermissionsUtility {

	private static BeautyPermissionsUtility instance = null;

	private BeautyPermissionsUtility() {
	}

	private boolean hasPermission(Context context, String permissionName) {
		// Below API 23 permissions are granted at install, so the runtime check is skipped.
		return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission( context, permissionName ) == PackageManager.PERMISSION_GRANTED;
	}

	public static BeautyPermissionsUtility getInstance() {

		if (instance == null) {
			instance = new BeautyPermissionsUtility();
		}
		return instance;
	}

	public boolean requestCameraPermission( Context context ) {
		if ( hasPermission( context, Manifest.permission.CAMERA ) ) {
			return true;
		}

		// Request camera-related permissions
		String[] permissions = {Manifest.permission.CAMERA};
		ActivityCompat.requestPermissions( ( BeautyBaseActivity ) context, permissions, 102 );
		return false;
	}

	public boolean requestStoragePermission( Context context ) {
		if ( hasPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
			return true;
		}

		// Request storage permission
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		ActivityCompat.requestPermissions( ( BeautyBaseActivity ) context, permissions, 101 );
		return false;
	}
}

/*
 * Receives an asynchronous result; BeautyImageUtility's FetchBitmap passes a Bitmap or null.
 */
package droid.beautycam.beautyselfielivecamera.utility;

public interface BeautyICallBack{
	void onResult(Object result);

}

/*
 * Decodes image files upright by mapping the EXIF orientation to a rotation. Sampled loads go
 * through calculateInSampleSize, and scaleToSize upscales results that come out smaller than the
 * target. FetchBitmap runs the same decode off the main thread and hands the result to a
 * BeautyICallBack. Files are named by timestamp under the public Pictures directory in the folder
 * held by the static saveFolderName. Bitmaps are saved there as JPEG at quality 100. Views can
 * also be captured and two bitmaps layered into one.
 */
package droid.beautycam.beautyselfielivecamera.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class BeautyImageUtility {


	/**
	 * Folder name under the public Pictures directory, set by BeautyAppUtilityMethods.init. It
	 * must be set before the create* methods run, because a null child name makes the File
	 * constructor throw.
	 */
	public static String saveFolderName;

	private static BeautyImageUtility instance = null;

	private BeautyImageUtility() {

	}

	/**
	 * Created on the first call, then shared.
	 */
	public static BeautyImageUtility getInstance() {
		if (instance == null)
			instance = new BeautyImageUtility();
		return instance;
	}


	/**
	 * Decodes at full size (inSampleSize 1), rotates, and returns a mutable ARGB_8888 copy, or
	 * null when the file cannot be decoded. createBitmap may return its source unchanged, as with
	 * a rotation of 0, so the source is recycled only when a new bitmap was made. The copy then
	 * lets rotatedBMP be recycled in every case.
	 */
	private Bitmap decodeRotatedBitmap(String imagePath, int rotation) throws IOException {
		final File file = new File(imagePath);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inPurgeable = true;

		FileInputStream in = new FileInputStream(file);
		Bitmap croppedBitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();

		if (croppedBitmap == null) return croppedBitmap;

		int width = croppedBitmap.getWidth();
		int height = croppedBitmap.getHeight();

		// Setting rotation
		Matrix mtx = new Matrix();
		mtx.postRotate(rotation);

		// Rotating Bitmap & convert to ARGB_8888
		Bitmap rotatedBMP = Bitmap.createBitmap(croppedBitmap, 0, 0, width, height, mtx, false);
		if (rotatedBMP != croppedBitmap) {
			croppedBitmap.recycle();
		}

		Bitmap ans = rotatedBMP.copy(Bitmap.Config.ARGB_8888, true);

		rotatedBMP.recycle();
		return ans;
	}


	/**
	 * Draws src into a new dstWidth x dstHeight bitmap, stretching each axis independently around
	 * the destination centre. Example, src 100x50 into 200x100: the scale is 2 on both axes, the
	 * centre is (100,50) and src is placed at (50,25). Scaling about the centre maps that corner
	 * to (0,0) and the far corner (150,75) to (200,100), filling the output.
	 */
	private Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
		Bitmap result = Bitmap.createBitmap(dstWidth, dstHeight,
				Bitmap.Config.ARGB_8888);
		final float scaleX = dstWidth / (float) src.getWidth();
		final float scaleY = dstHeight / (float) src.getHeight();
		final float centerX = dstWidth / 2f;
		final float centerY = dstHeight / 2f;

		final Matrix matrix = new Matrix();
		matrix.setScale(scaleX, scaleY, centerX, centerY);
		final Canvas canvas = new Canvas(result);
		canvas.setMatrix(matrix);
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		final float left = centerX - src.getWidth() / 2;
		final float top = centerY - src.getHeight() / 2;
		canvas.drawBitmap(src, left, top, paint);
		return result;
	}

	/**
	 * Reads outWidth and outHeight, so options must come from a bounds-only decode. Example,
	 * 4000x3000 with 1000x1000 requested: the halves are 2000x1500. At 1 both exceed 1000, so the
	 * value doubles to 2. At 2, 1000 is not above 1000, so 2 is returned and the decode is
	 * 2000x1500. An image already within the request gets 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (width > reqWidth || height > reqHeight) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Orientation defaults to 1 (normal) when the tag is missing. Only the cases below set a
	 * rotation. Mirrored or transposed orientations leave rotate at -1 and the method returns
	 * null, as it does for a null path or an IO failure.
	 */
	public Bitmap decodeWithExifRotation(String path) {

		if (path == null) return null;
		final File image = new File(path);
		image.length();
		try {


			ExifInterface exif = new ExifInterface(path);
			int exifr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			int rotate = -1;
			switch (exifr) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_NORMAL:
				case ExifInterface.ORIENTATION_UNDEFINED:
					rotate = 0;
					break;
			}

			Log.i("Exif", "Exif:rotation " + rotate);

			if (rotate != -1) {
				return decodeRotatedBitmap(path, rotate);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Uses the same EXIF mapping as decodeWithExifRotation, but samples toward reqWidth x reqHeight. Returns
	 * null on IO failure or a mirrored orientation.
	 */
	public Bitmap decodeScaledWithExif(String filepath, int reqWidth, int reqHeight) {
		Bitmap ans = null;

		// filepath must be non-null; unlike decodeWithExifRotation there is no null check, and the
		// File constructor throws.
		final File image = new File(filepath);
		image.length();

		try {
			int rotate = -1;
			ExifInterface exif = new ExifInterface(filepath);
			int exifr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			switch (exifr) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_NORMAL:
				case ExifInterface.ORIENTATION_UNDEFINED:
					rotate = 0;
					break;
			}
			if (rotate != -1) {

				ans = decodeSampledBitmap(filepath, reqWidth, reqHeight, rotate);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (ans);
	}

	/**
	 * Decodes in two passes. A bounds-only decode fills outWidth and outHeight for
	 * calculateInSampleSize. The real decode then uses that power-of-two sample and gives a
	 * mutable ARGB_8888 result. A missing file returns null.
	 */
	public Bitmap decodeSampledBitmap(String filepath, final int reqWidth,
									  final int reqHeight, final int rotate) {


		try {
			final File bmpfile = new File(filepath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(bmpfile), null, options);

			int sample = calculateInSampleSize(options, reqWidth, reqHeight);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = sample;
			opt.inPurgeable = true;
			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inMutable = true;


			// With no rotation the sampled decode is returned directly, avoiding an extra bitmap.
			if (rotate == 0) {
				return BitmapFactory.decodeStream(new FileInputStream(bmpfile), null, opt);
			}

			Bitmap decoded = BitmapFactory.decodeStream(new FileInputStream(bmpfile), null, opt);

			Matrix matrix = new Matrix();
			matrix.preRotate(rotate);

			// Rotation runs after sampling, so the matrix works on the smaller bitmap, and
			// filtering smooths the rotated pixels. The sampled bitmap is recycled only when
			// createBitmap produced a new one.
			Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(),
					matrix, true);
			if (rotated != decoded) {
				decoded.recycle();

			}
			return rotated;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}


		return null;
	}

	/**
	 * Runs the decode on AsyncTask's executor and returns the task so the caller can cancel it.
	 * The callback receives the bitmap, or null, on the main thread.
	 */
	public AsyncTask<String, Void, Bitmap> decodeBitmapAsync(BeautyICallBack callBack, String filepath, final int reqWidth,
															 final int reqHeight) {

		FetchBitmap fetchBitmap = new FetchBitmap(callBack, filepath, reqWidth, reqHeight);
		return fetchBitmap.execute(filepath);

	}

	/**
	 * Keeps the aspect ratio and fixes one side: a portrait source takes the target height,
	 * anything else takes the target width. The other side is not clamped. A 300x600 source with a
	 * 1080x1920 target gives 960x1920; a 600x300 source gives 1080x540.
	 */
	public Bitmap scaleToSize(Bitmap src, final int width, int height) {


		Bitmap dst;


		float aspectRatio = (float) src.getWidth() / (float) src.getHeight();
		int scaledWidth = 0;
		int scaledHeight = 0;
		if (src.getHeight() > src.getWidth()) {
			scaledHeight = height;
			scaledWidth = (int) (scaledHeight * aspectRatio);

		} else {
			scaledWidth = width;
			scaledHeight = (int) (scaledWidth / aspectRatio);
		}


		dst = scaleBitmap(src, scaledWidth, scaledHeight);


		return dst;
	}

	public Bitmap loadScaledBitmap(String filepath, final int width, final int height) {

		Bitmap bitmap = decodeScaledWithExif(filepath, width, height);

		// Sampling can leave the result smaller than requested. It is upscaled only when both
		// sides are below the targets. A failed decode is returned as null.
		if (bitmap == null || bitmap.getHeight() >= height || bitmap.getWidth() >= width) {


		} else {//increase density of the bitmap

			// scaleBitmap always allocates a new bitmap, so the sampled one is recycled and only
			// the upscaled copy is returned.
			Bitmap dst = scaleToSize(bitmap, width, height);

			if (dst != bitmap) {

				bitmap.recycle();
			}
			bitmap = dst;

		}

		return bitmap;

	}


	public Uri getFileUri(String packageName, File file, Context context) {
		Uri uri = null;

		try {

			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(context, packageName + ".fileProvider", file);
			} else {
				uri = Uri.fromFile(file);
			}
		} catch (NullPointerException ne) {
		}
		return uri;

	}


	public File createImageFile(Context c) {
		// Create an image file name

		File imageFile = null;
		// Only builds the path Pictures/saveFolderName/IMG_yyyyMMdd_HHmmss.jpg; the file itself is
		// not created. Returns null if the folder is missing and cannot be made. Two calls in the
		// same second give the same name.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saveFolderName);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return imageFile;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
		String imageFileName = "IMG_" + timeStamp + ".jpg";
		imageFile = new File(mediaStorageDir.getPath() + File.separator + imageFileName);

		return imageFile;
	}

	/**
	 * A null foldername places the file directly in the app folder; otherwise it goes in a
	 * subfolder of it. name, when given, replaces the timestamped default. ext is appended as
	 * given, so it must include the dot, as ".jpg" does in saveBitmapToFolder.
	 */
	public File createFileInFolder(String name, String foldername, String ext) {
		// Create an image file name

		File imageFile = null;
		File mediaStorageDir = null;
		if (foldername != null) {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					saveFolderName + File.separator + foldername);
		} else {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saveFolderName);
		}

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "img_" + timeStamp + ext;
		if (name != null) {
			imageFileName = name + ext;
		}

		imageFile = new File(mediaStorageDir.getPath() + File.separator + imageFileName);

		return imageFile;
	}




	/**
	 * Same naming as createImageFile, but inside a Temp subfolder of the app folder.
	 */
	public File createTempImageFile(Context c) {
		// Create an image file name

		File imageFile = null;
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saveFolderName + File.separator + "Temp");
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return imageFile;
			}
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINESE).format(new Date());
		String imageFileName = "IMG_" + timeStamp + ".jpg";
		imageFile = new File(mediaStorageDir.getPath() + File.separator + imageFileName);

		return imageFile;
	}

	/**
	 * The view must already be laid out: a zero width or height makes createBitmap throw
	 * IllegalArgumentException.
	 */
	public Bitmap captureView(View view) {
		Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(screenshot);
		view.draw(canvas);

		return screenshot;
	}

	/**
	 * The output takes firstImage's size and config. The background is shifted left by
	 * imageBlurOffset pixels, so with 10 its column 10 lands at x 0. firstImage is drawn over it,
	 * and the background shows only through firstImage's transparent pixels.
	 */
	public Bitmap overlayBitmaps(Bitmap backgroundImage, Bitmap firstImage, int imageBlurOffset) {
		Bitmap finalBitmap = Bitmap.createBitmap(firstImage.getWidth(),
				firstImage.getHeight(), firstImage.getConfig());
		Canvas canvas = new Canvas(finalBitmap);
		canvas.drawBitmap(backgroundImage, -imageBlurOffset, 0f, null);

		canvas.drawBitmap(firstImage, 0f, 0f, null);

		return finalBitmap;


	}

	/**
	 * Writes a timestamped JPEG at quality 100 into the given subfolder and returns its path. Any
	 * failure is caught and gives null, including createFileInFolder returning null.
	 */
	public String saveBitmapToFolder(Bitmap bitmap, String folder) {
		String ret = null;
		try {
			File imgFile = createFileInFolder(null, folder, ".jpg");



			FileOutputStream out = new FileOutputStream(imgFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			ret = imgFile.toString();
		} catch (Exception e) {
			e.printStackTrace();


		}

		return ret;
	}

	/**
	 * Same as saveBitmapToFolder, but writes to the exact path and overwrites an existing file.
	 */
	public String saveBitmapToFile(Bitmap bitmap, String filepath) {

		String ret = null;
		try {
			File imgFile = new File(filepath);

			FileOutputStream out = new FileOutputStream(filepath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			ret = imgFile.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}


	/**
	 * Carries its request in fields rather than in the execute arguments.
	 */
	private class FetchBitmap extends AsyncTask<String, Void, Bitmap> {

		String path;

		int reqWidth, reqHeight;


		private BeautyICallBack callback;

		FetchBitmap(BeautyICallBack callback, String path, int reqWidth, int reqHeight) {
			super();

			this.callback = callback;
			this.path = path;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Cancellation is checked only before decoding starts; once begun, the decode runs to
			// the end.
			if (isCancelled()) return null;
			Bitmap src = null;
			// Both sizes at 0 means a full-size decode. Otherwise the same sample-then-upscale
			// logic as loadScaledBitmap runs.
			if (reqWidth == 0 && reqHeight == 0) {
				src = decodeWithExifRotation(path);
			} else {
				src = decodeScaledWithExif(path, reqWidth, reqHeight);
				if (src == null || src.getHeight() >= reqHeight || src.getWidth() >= reqWidth) {


				} else {//increase density of the bitmap

					Bitmap dst = scaleToSize(src, reqWidth, reqHeight);

					if (dst != src) {

						src.recycle();
					}
					src = dst;

				}
			}
			return src;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Runs on the main thread; with a null callback the result is dropped.
			if (callback != null) {
				callback.onResult(result);
			}

		}
	}

	public void scanMediaFile(Context mContext, String savedImageFilePath) {
		// Asks the media scanner to index the saved file. The scanner takes the file's own URI.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

		Uri contentUri = Uri.fromFile(new File(savedImageFilePath));

		intent.setData(contentUri);
		mContext.sendBroadcast(intent);

	}


}

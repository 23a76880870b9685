package com.pa.modelreleaseapp.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pa.modelreleaseapp.R;
import com.pa.modelreleaseapp.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
	
	// The folder name of the application
	public static String appFolder = "Model Releaser";
	
	// The folder name of the images folder
	public static String imagesFolder = "Images";
	
	// The folder name of the documents folder
    public static String documentsFolder = "Documents";
	
	// The folder name of the data folder
    public static String dataFolder = "Data";
    
    // The separator character used to split multiline items 
    public static String separator = "__,__";
	
    // Image quality
	public static int quality = 100;
	
	// The corner radius
	public static float cornerRadius = 12;
	
	// Method to create a circle from the image
	public static Bitmap cropCircle(Bitmap bmp) {
		
	    float radius;
	    
	    // The new bitmap size in pixels
	    int imageSize;
	    
	    // Check if the bitmap is portrait or landscape
	    if (bmp.getWidth() < bmp.getHeight()) {
	    	// The shorter side sets both the square size and the radius, and the square is centred
	    	// on the source. A 300x200 bitmap gives imageSize 200, radius 100 and a crop starting
	    	// at x 50, y 0. An odd side truncates the radius, so 201 gives 100.
	    	radius = bmp.getWidth() / 2;
	    	imageSize = bmp.getWidth();
	    } else {
	    	radius = bmp.getHeight() / 2;
	    	imageSize = bmp.getHeight();
	    }
	    
	    // Creates an empty mutable bitmap based on the pixels
	    Bitmap output = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
	    
	    // Configure the canvas
	    Canvas canvas = new Canvas(output);
	    
	    // Crop the bitmap to square
	    Bitmap croppedBitmap =
	    		Bitmap.createBitmap(bmp, bmp.getWidth() / 2 - (int) radius, bmp.getHeight() / 2 - (int) radius,
	    				imageSize, imageSize);

	    // Create the paint, the rectangle and the cordinates
	    final Paint paint = new Paint();
	    // Source and destination rects are equal, so the square crop is drawn one to one without
	    // scaling.
	    final Rect rect = new Rect(0, 0, imageSize, imageSize);
	    
	    // Set paint to anti alias
	    paint.setAntiAlias(true);
	    
	    // Clear paint
	    canvas.drawARGB(0, 0, 0, 0);
	    
	    // Set the required color for the circle
	    paint.setColor(0xff424242);
	    
	    // Draw a filled circle on the canvas
		canvas.drawCircle(imageSize / 2, imageSize / 2, radius, paint);

	    // SRC_IN keeps the image only where the circle was already drawn, so the circle must be
	    // drawn before this mode is set. The circle colour only supplies the alpha mask.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    
	    // Draw the cropped image on the canvas
	    canvas.drawBitmap(croppedBitmap, rect, rect, paint);
	    
	    // Return the result cropped bitmap
	    return output;
	}
	
	// Method to convert the bitmap to a byte array
	public static byte[] toPngBytes(Bitmap bitmap) {
		
		// Return an empty byte array if there is no bitmap
		if (bitmap == null) {
			// A null bitmap yields an empty array rather than null. The quality argument has no
			// effect because PNG is lossless.
			return new byte[0];
		}
		
		// Create ByteArrayOutputStream object
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
	    // Compress the bitmap...
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		
	    // ...and convert the bitamp to byte array
	    return stream.toByteArray();
	}

	// Method to convert the byte array to bitmap
	public static Bitmap bytesToBitmap(byte[] b) {
		// Returns null when the bytes cannot be decoded, and a null array throws on b.length.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	// Method to load the bitmap from the uri location
	public static Bitmap loadBitmap(Activity activity, Uri imageUri,
			boolean fromCamera, int size) throws IOException {
		String path;
		
		// Picked images are copied to a temporary file first, and that copy is deleted after
		// decoding. A camera image is read in place and kept.
		if (!fromCamera) {
			
			// Get the path of the content providers
			path = copyUriToStorage(activity, imageUri);
			
		} else {
			
			// Get the path of the image
			path = "content".equalsIgnoreCase(imageUri.getScheme()) 
					? getDataColumn(activity, imageUri, null, null) : imageUri.getPath();
		}
	
		File fileToLoad = new File(path);
		
		// Decode the file to bitmap
		Bitmap bitmap = decodeSampledFile(fileToLoad, size);
		
	    if (!fromCamera) {
	    	fileToLoad.delete();
	    }
	    
	    return bitmap;
	}
	
	// Method to load a bitmap from the app's assets, scaled down to at most size pixels a side
	public static Bitmap loadBitmap(Context context, String assetPath, int size) throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		try {
			return scaleBitmap(BitmapFactory.decodeStream(in), size, true);
		} finally {
			in.close();
		}
	}

	// Method to return a path to the image
	public static String getDataColumn(Context context, Uri uri, String selection, 
			String[] selectionArgs) {

		Cursor cursor = null;
		String column = "_data";
		String[] projection = { column };

		try {
			
			// Get the path to the image using content providers
			cursor = context.getContentResolver().query(uri, projection, 
					selection, selectionArgs, null);
			
			// Returns null when the provider gives no cursor or no row. A provider without the
			// _data column makes getColumnIndexOrThrow throw. The cursor is closed on every path.
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return null;
	}
	
	// Method to copy the image from the uri to external storage
	public static String copyUriToStorage(Activity activity, Uri uri) throws IOException {
		
	    String newPath = null;

	    InputStream inputStream = activity.getContentResolver().openInputStream(uri);
	    
	    String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date());
	    
	    // Create a the necessary directories on the external storage
	    File appDir = new File(Environment.getExternalStorageDirectory(), appFolder);
	    appDir.mkdirs();
	    
	    File imagesDir = new File(appDir, imagesFolder);
	    imagesDir.mkdirs();

	    // Create a unique file name for the image
	    File file = new File(imagesDir, "MR " + timeStamp + ".JPEG");
	    // The name has one-second resolution, so two copies made within the same second share a
	    // path and the later one overwrites the earlier.
	    newPath = file.getAbsolutePath();

	    OutputStream outputStream = new FileOutputStream(newPath);
	    try {
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = inputStream.read(buf)) != -1) {
	            outputStream.write(buf, 0, len);
	        }
	        outputStream.flush();
	    } finally {
	        inputStream.close();
	        outputStream.close();
	    }
	    
	    return newPath;
	}
	
	// Method to create a resized, down sampled and rotated version of the bitmap that is to be loaded
	public static Bitmap decodeSampledFile(File image, int reqWidth) throws IOException {

	   // First decode with inJustDecodeBounds=true to check dimensions
	   final BitmapFactory.Options options = new BitmapFactory.Options();

	   ExifInterface exif = new ExifInterface(image.getAbsolutePath());

	   // A missing orientation tag reads as 0, which fixOrientation returns unchanged.
	   int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
	   
	   options.inJustDecodeBounds = true;
	   BitmapFactory.decodeFile(image.getPath(), options);
	   
	   // outWidth and outHeight stay -1 when the file cannot be decoded, and then null is
	   // returned.
	   if (options.outWidth != -1 && options.outHeight != -1) {
	      
		   // Calculate the largest sample size that is a power of 2 and keeps both
	       // the height and width larger than the requested width.
		   
	      int inSampleSize = 1;

	      // Doubles the sample size while one more halving still keeps both sides at or above
	      // reqWidth. A 4000x3000 image with reqWidth 1000 stops at 2 and decodes to about
	      // 2000x1500.
	      while ((options.outWidth / inSampleSize) / 2 >= reqWidth &&
	             (options.outHeight / inSampleSize) / 2 >= reqWidth) {
	         inSampleSize *= 2;
	      }

	      // Decode the file to a bitmap now that the inSampleSize is known
	      options.inJustDecodeBounds = false;
	      options.inSampleSize = inSampleSize;

	      return fixOrientation(BitmapFactory.decodeFile(image.getPath(), options), orientation);
	   }
	   
	   return null;
	}
	
	// Method to create a rounded version of the loaded bitmap
	public static Bitmap roundCorners(Bitmap bitmap) {
		
		// Creates an empty mutable bitmap based on the pixels
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		// Configure the canvas
		Canvas canvas = new Canvas(output);

		// Create the paint, the rectangle and the cordinates
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		// Set paint to anti alias
		paint.setAntiAlias(true);
		
		// Clear paint
		canvas.drawARGB(0, 0, 0, 0);
		
		// Set the required color for the rounded rectangle
		paint.setColor(0xff424242);
		
		// Draw a round rectange on the canvas
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

		// Same masking order as cropCircle: the round rectangle is drawn first. cornerRadius is
		// applied in bitmap pixels, not density-scaled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		// Draw the image on the canvas
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		// Return the result bitmap
		return output;
	}
	
	// Method to fix the orientation of the loaded bitmap
	public static Bitmap fixOrientation(Bitmap bitmap, int orientation) {

		Matrix m = new Matrix();

		// Cases follow the EXIF orientation values 1 to 8. Value 1 and any unknown value return
		// the input as is, without a copy.
		switch (orientation) {
		case 1:
			return bitmap;
		case 2:
			// Flip X
			m.setScale(-1, 1);
			break;
		case 3:
			// Rotate 180
			m.setRotate(180);
			break;
		case 4:
			// flip Y
			m.setRotate(180);
			m.postScale(-1, 1);
			break;
		case 5:
			// transpose
			m.setRotate(90);
			m.postScale(-1, 1);
			break;
		case 6:
			m.setRotate(90);
			break;
		case 7:
			// transverse
			m.setRotate(-90);
			m.postScale(-1, 1);
			break;
		case 8:
			m.setRotate(-90);
			break;
		default:
			return bitmap;
		}

		try {
			Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			// The input is recycled once the transformed copy exists, so callers must not use the
			// bitmap they passed in after a transformed result comes back. On OutOfMemoryError
			// null is returned and the input is left alone.
			bitmap.recycle();
			return bmRotated;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// Method to format the time
	public static String formatTime(Context context, Calendar calendar) {
		return DateFormat.getTimeFormat(context)
				.format(calendar.getTime());
	}

	// Method to format the long date
	public static String formatLongDate(Context  context, Calendar calendar) {
		return DateFormat.getLongDateFormat(context)
				.format(calendar.getTime());
	}

	// Method to format the short date
	public static String formatShortDate(Context context, Calendar calendar) {
		// Uses a fixed month-day-year pattern whatever the user's date settings, unlike the two
		// formatters above.
		return new SimpleDateFormat("MM-dd-yyyy")
		.format(calendar.getTime());
	}

	// Method to display the specified items in a dialog
	public static void showItemsDialog(Context context, 
			CharSequence[] items, final ItemAction[] itemActions) {
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
	    builder.setNegativeButton(context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setItems(items, new DialogInterface.OnClickListener() {
					
				    public void onClick(DialogInterface dialog, int which) {
						try {
							// items and itemActions are parallel arrays indexed by the tapped
							// position. Any exception from an action, including a missing entry,
							// is logged and the dialog still closes.
							itemActions[which].perform();
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
				});
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}

	// Method to display the specified items in a dialog
	public static void showTitledItemsDialog(Context context, String title, CharSequence[] items,
			final ItemAction[] itemActions) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
		
		builder.setTitle(title)
				.setNegativeButton(context.getString(android.R.string.cancel),
									new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}})
										.setItems(items, new DialogInterface.OnClickListener() {

															public void onClick(DialogInterface dialog, int which) {
															try {
																	itemActions[which].perform();
																	} catch (Exception e) {e.printStackTrace();}
															}});
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	// Method to join the words of a multiline string using the separator
	public static String joinWords(String[] list) {
		
		String joined = "";
		
		for (int i = 0; i < list.length; i++) {
			
			// An empty item is written as a single space because String.split drops trailing empty
			// strings, and splitWords turns the space back into an empty item. ["a", ""] joins to
			// "a__,__ " and splits back to ["a", ""]. An item that is exactly one space also comes
			// back empty.
			if (list[i].equals("")) {
				joined += " ";
			}
			
			joined += list[i];
			
			if (i < list.length - 1) {
				joined += separator;
			}
		}
		
		return joined;
	}
	
	// Method to split the words of a multiline string using the separator
	public static String[] splitWords(String joined) {
		
		// split takes a regex, and the separator has no special characters, so it matches
		// literally. An empty input yields one empty item, and an item containing the separator
		// comes back as several.
		String[] words = joined.split(separator);
		
		for (int i = 0; i < words.length; i++) {
			if (words[i].equals(" ")) {
				words[i] = "";
			}
		}
		
		return words;
	}
	
	// Method to scale the specified bitmap
	public static Bitmap scaleBitmap(Bitmap source, float maxSize, boolean filter) {
		
	    float widthRatio = maxSize / source.getWidth();
	    float heightRatio = maxSize / source.getHeight();
	    // The smaller ratio fits the whole bitmap inside a maxSize square and keeps the aspect
	    // ratio, so smaller sources are enlarged. 400x200 with maxSize 100 gives scale 0.25 and
	    // 100x50.
	    float scale = Math.min(widthRatio, heightRatio);
	    
		int dstWidth = Math.round(source.getWidth() * scale);
		int dstHeight = Math.round(source.getHeight() * scale);

	    return Bitmap.createScaledBitmap(source, dstWidth, dstHeight, filter);
	}
	
	// Method to determine if a profile is complete
	public static boolean isRecordComplete(Context context, int profileId) {
		
		ReleaseDatabaseHelper databaseHelper = new ReleaseDatabaseHelper(context);
		
	    Cursor cursor = databaseHelper.getProfile(profileId);
	    
	    cursor.moveToFirst();
	    
	    // Columns 1 and 2 must be non-empty text and column 4 a non-empty blob. A missing row or
	    // null column throws and counts as incomplete. The cursor and helper are closed on each
	    // path.
	    try {
	    	
			// Return false if the profile is not complete
			if (!(cursor.getString(1).length() >= 1 && cursor.getString(2).length() >= 1
					&& cursor.getBlob(4).length >= 1)) {
				
		    	databaseHelper.close();
		    	cursor.close();
		    	
		    	return false;
		    }
			
			databaseHelper.close();
	    	cursor.close();
	    	
	    	return true;
	    	
	    } catch (Exception e) {
	    	databaseHelper.close();
	    	cursor.close();
			return false;
		}
	}
	
	// Method to delete the specified files and folders recursively
	public static void deleteRecursively(File file) {
		
		// Delete all the files and folders of the the directories of the root folder
		if (file.isDirectory()) {
			for (File childFile: file.listFiles()) {
				deleteRecursively(childFile);
			}
		}
		
		file.delete();
	}
	
	// Method to set the application locale
	public static void setLocale(String languageCode, Activity activity, boolean editActivity) {
		
		Locale locale = new Locale(languageCode);
		// setDefault changes the locale for the whole process, so default-locale formatting
		// elsewhere, such as formatShortDate, follows it too.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		
		config.locale = locale;
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
		
		// In edit mode the default templates are inserted again for the new language code.
		if (editActivity) {
			ReleaseDatabaseHelper relDbHelper = new ReleaseDatabaseHelper(activity);
			relDbHelper.insertDefaultTemplates(languageCode);
			relDbHelper.close();
		}
	}
	
	// Method to generate an MD5 Hex from a string
	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. Null is returned if MD5 is unavailable.
			byte[] bytes = message.getBytes();
			md.reset();
			byte[] digest = md.digest(bytes);
			StringBuffer stringbuffer = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				stringbuffer.append( Integer.toHexString(digest[i] & 0xFF));
			}
			return stringbuffer.toString();
		} catch(NoSuchAlgorithmException exception) {
			return null;
		}
	}
	
	// Method to delete an entire folder including all subfolders
	public static void deleteDirectoryTree(File root) {
		
		// If does not exist, leave
		if (!root.exists()){
			return;
		}

		// First look for files in current directory and delete them
		File[] files = root.listFiles();

		// listFiles returns null for a non-directory or an unreadable one. In that case only the
		// root delete is tried.
		if (files != null) {

			for (File file : files){

				if (file.isDirectory()){
					// Recursively call the method
					deleteDirectoryTree(file);
				} else {
					// If it's a file... Simply delete
					file.delete();
				}
			}
		}
		
		// A directory is only removed once it is empty, so children go first. Delete results are
		// not checked, so one failure deeper down leaves the root in place.
		root.delete();
	}

	// Method to display a simple progress dialog
	public static MaterialDialog showProgress(Context context, String message) {
		return showProgressDialog(context, message, 0);
	}
	
	// Method to display a simple progress dialog with the ability to set the number of progress items 
	public static MaterialDialog
			showProgressDialog(Context context, String message, int barItemsCount) {
		
		// The user cannot cancel this dialog, so the caller must dismiss the returned instance. A
		// count above zero gives a determinate bar up to that count, and zero or less gives a
		// spinner.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
		    .content(message)
		    .titleGravity(GravityEnum.CENTER)
		    .itemsGravity(GravityEnum.CENTER)
		    .contentGravity(GravityEnum.CENTER)
		    .cancelable(false);
		
		// Determinate progress when a count is given, otherwise indeterminate
		if (barItemsCount > 0) {
			builder.progress(false, barItemsCount);
		} else {
			builder.progress(true, 0);
		}
		
	    return builder.show();
	}
	
	// Method to display a simple information message dialog
	public static MaterialDialog showMessageDialog(Context context, String message) {
		return new MaterialDialog.Builder(context)
		    .content(message)
		    .contentGravity(GravityEnum.CENTER)
		    .positiveText(android.R.string.ok)
		    .cancelable(true)
		    .show();
	}
	
	// Method to show the PIN dialog
	public static void showPinDialog(final boolean setupPin, boolean cancelable,
			final Activity activity) {
		
		final Toast toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
		final View layout = activity.getLayoutInflater().inflate(R.layout.pin_layout, null);
		final EditText primaryPin = (EditText) layout.findViewById(R.id.primary_pin);
		final EditText secondaryPin = (EditText) layout.findViewById(R.id.secondary_pin);
		final Button confirmButton = (Button) layout.findViewById(R.id.confirm_pin_button);
		final Button disableButton = (Button) layout.findViewById(R.id.disable_pin_button);
		TextView pinMessage = (TextView) layout.findViewById(R.id.pin_message);
		
		if (!setupPin) {
			secondaryPin.setVisibility(View.GONE);
		}
		
		if (setupPin) {
			pinMessage.setText(activity.getResources().getString(R.string.pin_suggestion));
		}
		
		builder.setView(layout).setCancelable(cancelable);
		
		// Every path that closes this dialog calls cancel(), which also fires this listener. On
		// SplashActivity a correct PIN, a newly set PIN, disabling the PIN and backing out (when
		// cancelable) therefore all go on to the main screen.
		if (activity instanceof SplashActivity) {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		            ((SplashActivity)activity).launchMainAfterDelay();
		    	}
			});
		}
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		// The listener is attached to a button of the inflated layout, not a dialog button, so the
		// dialog stays open after a rejected PIN until the code cancels it. PINs shorter than 3
		// characters are rejected before any comparison.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			// Method to check which pin method should be used
			@Override
			public void onClick(View v) {

				// Check the length of pins
				if (primaryPin.getText().length() < 3) {

					// Entered pins is short
					toast.setText(activity.getString(R.string.short_pin_warning));
					toast.show();
					primaryPin.setText("");
					
				} else {
					if (setupPin) {

						// Check if the both pins are the same
						if (primaryPin.getText().toString().equals
								(secondaryPin.getText().toString())) {

							ReleaseDatabaseHelper releaseDbHelper
							= new ReleaseDatabaseHelper(activity);
							releaseDbHelper.setPassword(primaryPin.getText().toString());
							releaseDbHelper.close();

							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(activity);
							SharedPreferences.Editor prefEditor = settings.edit();
							prefEditor.putBoolean(activity.getResources()
									.getString(R.string.NAL_pref_enable_pin_key), true);
							// apply() writes the flag asynchronously, while the disable path uses
							// commit(), which writes before returning.
							prefEditor.apply();
							
							dialog.cancel();
							
						} else {
							
							// Entered pins does not match
							toast.setText(activity.getResources()
									.getString(R.string.pins_doesnt_match_message));
							
							toast.show();
						}

					} else {

						ReleaseDatabaseHelper releaseDbHelper = new ReleaseDatabaseHelper(activity);
						
						// If the password is taken from the dialog and it's OK
						if (releaseDbHelper.checkPassword(primaryPin.getText().toString())) {
							
							releaseDbHelper.close();

							dialog.cancel();

						} else {
							
							releaseDbHelper.close();
							
							// The entered password is not OK
							toast.setText(activity.getResources().getString(R.string.wrong_pin_message));
							
							toast.show();
							// A wrong PIN in verify mode clears the field, while a mismatch during
							// setup keeps both fields as typed.
							primaryPin.setText("");
						}
					}
				}
			}
		});
		
		if (setupPin) {
			disableButton.setOnClickListener(new View.OnClickListener() {

				// Disable the PIN and clear the stored password
				@Override
				public void onClick(View v) {

						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor prefEditor = settings.edit();
						prefEditor.putBoolean(activity.getResources()
								.getString(R.string.NAL_pref_enable_pin_key), false);
						prefEditor.commit();

						ReleaseDatabaseHelper releaseDbHelper = new ReleaseDatabaseHelper(activity);
						releaseDbHelper.clearPassword();
						releaseDbHelper.close();
						
						dialog.cancel();
				}
			});
		} else {
			disableButton.setVisibility(View.GONE);
		}
	}
	
	// Method to check if Google Play service are available
	public static boolean checkPlayServices(Activity activity, boolean siplayDialog) {
		
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		
		if (resultCode != ConnectionResult.SUCCESS) {
			
			if (googleApiAvailability.isUserResolvableError(resultCode) && siplayDialog) {
				
				// Request code 2404 comes back to the activity's onActivityResult after the user
				// acts on the dialog. False is still returned when the dialog is shown.
				Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, 
						2404);
				
				dialog.show();
			}
			
			return false;
		}
		
		return true;
	}
	
	// Method to convert the string into hashtag
	public static String toHashtag(String tag) {
		// Only spaces become hyphens, one per space: "  red  car " gives "#red--car".
		return "#" +  tag.trim().replaceAll(" ", "-");
	}

	// Method to apply the app theme
	public static void applyTheme(Activity activity) {
		
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// The theme is stored as a string, so a non-numeric value throws NumberFormatException.
		// Values outside 0 to 4 leave the current theme. setTheme only takes effect when called
		// before the activity's views are created.
		int theme = Integer.parseInt
				(sharedPref.getString(activity.getString(R.string.NAL_pref_theme_key), "0"));
		
		switch (theme) {
			case 0:
				
				activity.setTheme(R.style.AppTheme);
				break;
				
			case 1:
				
				activity.setTheme(R.style.AppTheme1);
				break;
				
			case 2:
				
				activity.setTheme(R.style.AppTheme2);
				break;
				
			case 3:
				
				activity.setTheme(R.style.AppTheme3);
				break;
				
			case 4:
				
				activity.setTheme(R.style.AppTheme4);
				break;
		}
	}
	
	// Method to map a template id onto one of the available template ids
	public static int selectTemplateId(Integer[] templateIds, int id, int defTemplates) {
		
		int totalCount = templateIds.length;
		// resultId keeps -100 when no branch assigns it, which includes an id of -10 and a
		// templateIds array shorter than defTemplates. defTemplates must be above zero for the
		// modulo steps.
		int resultId = -100;
		boolean found = false;
		
		for(int i=0; i<templateIds.length; i++) {
			Log.d("TEMPLATEIDS", ""+templateIds[i]);
		}
		
		Log.d ("TOTALCOUNTSS",totalCount+"_"+defTemplates+"_"+id);
		
		if (id==-10) {
			Log.d ("ValidTemplateId","Id0:"+(-10));
		}
		else if (totalCount==defTemplates) {
			
			// With only defaults present, the id is matched on its remainder modulo defTemplates,
			// and the first match wins.
			for(int e=0;e<templateIds.length;e++) {
				int vals1 = templateIds[e]%defTemplates;
				int newid = id%defTemplates;
				
				if(newid==vals1) {
					Log.d ("ValidTemplateId","Id1:"+resultId);
					resultId = templateIds[e];
					break;
				}
				if(resultId== -100) {
					Log.d ("ValidTemplateId","Id1:NOOOO");
				}
			}
		}
		else if (totalCount>defTemplates) {
			// The array is read as custom ids first and the defTemplates default ids last. An id
			// below the k-th custom id is shifted down by k, and an id past all custom ids is
			// shifted down by their count. It is then wrapped onto a default by id mod
			// defTemplates, with remainder 0 meaning the last default. With defaults [4,5,6] after
			// customs [10,11], id 7 gives 4, id 9 gives 6, and id 12 becomes 10 and gives 4.
			Integer[] newTemplateIds = new Integer[defTemplates];
			Integer[] customTemplateIds = new Integer[totalCount-defTemplates];
			int counts2 = 0;
			for(int g=0; g<defTemplates; g++) {
				int intCount = customTemplateIds.length;
				Log.d("TOTALCOUNTSS1",g+"_"+(intCount+g));
				newTemplateIds[counts2] = templateIds[intCount+g];
				counts2++;
			}
			for(int h = 0; h<newTemplateIds.length;h++) {
				Log.d("NEWTEMPLATEIDS", ""+newTemplateIds[h]);
			}
			int counts3 = 0;
			for(int j = 0; j<customTemplateIds.length;j++) {
				Log.d("CUSTOMTEMPLATEIDS", j+"_"+templateIds[j]);
				
				customTemplateIds[counts3] = templateIds[j];
				
				counts3++;
			}
			
			for(int k = 0; k<customTemplateIds.length;k++) {
				if(id<customTemplateIds[k]){
					id=id-k;
					int vals1 = id%defTemplates;
					
					if(vals1==0) {
						vals1=defTemplates;
					}
					
					resultId = newTemplateIds[vals1-1];
					Log.d ("ValidTemplateId","Id2:"+resultId);
					found = true;
					break;
				}
				else {
					Log.d ("ValidTemplateId","Id2:NOOOO"+k);
				}
			}
			
			if(found==false) {
				
				id = id - customTemplateIds.length;
				int vals1 = id%defTemplates;
				
				if(vals1==0) {
					vals1=defTemplates;
				}
				resultId = newTemplateIds[vals1-1];
				
				Log.d ("ValidTemplateId","Id3:"+resultId);
			}
		}
		
		Log.d ("ValidTemplateId","Idfinal:"+resultId);
		return resultId;
	}
	
	public static interface ItemAction{
		public void perform();
	}
}

/*
 * Builds a screen for writing a new activity feed post with an optional photo. The photo can come
 * from the gallery or from the camera, and is scaled, rotated upright and saved as a private JPEG.
 * Submitting starts a background service and locks the inputs. A local broadcast receiver then
 * stores the returned feed row in the database. If a photo was attached, it starts a second
 * service to upload the saved JPEG; the screen closes once that media row is stored, or right
 * after the feed row when there is no photo.
 */
package com.quaverix.isi.activity_v2;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.service.UploadFeedMedia;
import com.quaverix.isi.storage.ActivityFeedMiceDBAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFeedCreateNewFeedFragment extends Fragment{

	/**
	 * Private file name shared by storeFileMedia, which writes the picked image, and
	 * uploadFeedMedia, which builds the path the upload service reads.
	 */
	public static final String feedMedia = "feed_media.jpg";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int SELECT_FEED_MEDIA = 301;
	private static final int REQUEST_IMAGE_CAPTURE = 302;

	/**
	 * Application context kept in a static field so the static storeFileMedia can open private
	 * files without a fragment instance.
	 */
	static Context mContext;
	/**
	 * Set to true only after an image is decoded and saved; the submit response reads it to choose
	 * between uploading media and closing.
	 */
	boolean isNewFeedWithImage = false;

	View rootView;
	EditText editTextFeed;
	ImageView imageViewFeedMedia;
	LinearLayout linearLayoutUploadPicture;
	Bitmap selectedBitmap;
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;

	ResponseReceiver mResponseReceiver;
	String selectedEventId;
	String selectedAttendeeId;

	/**
	 * Content URI handed to the camera as its output target and read back once the capture returns
	 * OK.
	 */
	private Uri mImageUri;
	/**
	 * Backing file for mImageUri; its absolute path is needed to read the EXIF orientation of the
	 * captured photo.
	 */
	File takenPhoto;

	/**
	 * Reads the event and attendee ids from the arguments and registers one receiver for both
	 * service reply actions; onDestroy undoes that registration.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the application context rather than the activity, so the registration and the
		// static image writer do not hold on to the activity.
		mContext = getActivity().getApplicationContext();
		selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
		selectedAttendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");

		IntentFilter intentFilter1 = new IntentFilter("com.quaverix.itbasia."
				+ "SUBMIT_FEED");
		IntentFilter intentFilter2 = new IntentFilter("com.quaverix.itbasia."
				+ "UPLOAD_FEED_MEDIA");

		mResponseReceiver = new ResponseReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mResponseReceiver, intentFilter1);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				mResponseReceiver, intentFilter2);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.pop_feed_create_new, container, false);
		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);

		getActivity().setTitle("New Feed");
		// The drawer and its list belong to the host activity; onPrepareOptionsMenu uses them to
		// hide the submit item.
		mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);

		linearLayoutUploadPicture = (LinearLayout) rootView.findViewById(R.id.upload_image_layout);
		// The empty placeholder and the preview both open the same picker sheet, so an already
		// chosen image can be replaced.
		linearLayoutUploadPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBottomSheetAddPhotoTakePhoto();
			}
		});

		imageViewFeedMedia = (ImageView) rootView.findViewById(R.id.new_feed_selected_photo);
		imageViewFeedMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBottomSheetAddPhotoTakePhoto();
			}
		});

		editTextFeed = (EditText) rootView.findViewById(R.id.new_feed_edit_text);
		return rootView;
	}

	/**
	 * Opens any activity able to pick an image; the result arrives as SELECT_FEED_MEDIA with the
	 * image URI in the returned intent's data.
	 */
	private void chooseProfilePic() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_FEED_MEDIA);
	}

	/**
	 * Reserves a unique temp file, exposes it through the FileProvider and asks the camera app to
	 * write the full-size photo there. Any exception, such as unavailable external storage, ends
	 * in a toast.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takenPhoto = createTemporaryFile("picture", ".jpg");
			// Removes the empty file createTempFile made, keeping only its unique name for the
			// camera to write to.
			takenPhoto.delete();
			mImageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", takenPhoto);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			// The camera is launched only when an app can handle the capture intent; otherwise
			// nothing happens.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Request camera permission; the photo is taken once it is granted
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 5);
				}else {
					startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
				}
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "Please check your SD card. take photo require SD card", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request code 5 pairs with the permission request in takePhoto. On grant the whole method
	 * runs again, which creates a fresh temp file and URI before launching the camera.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePhoto();
		}
	}

	/**
	 * Handles the two service replies, submit and media upload, using the action to tell them
	 * apart.
	 */
	private class ResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.quaverix.itbasia.SUBMIT_FEED")){
				// The reply JSON must hold data.EventActivityFeed.id; a missing key or unparsable
				// text lands in the catch below.
				String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
				JSONObject json;
				try {
					json = new JSONObject(result);
					json = json.getJSONObject("data");
					String requestFeedId = json.getJSONObject("EventActivityFeed").getString("id");
					if(requestFeedId!=null){
						storeFeedToDb(json);
						// With an image attached, the screen stays open until the media reply
						// arrives and storeMediaToDb closes it.
						if(isNewFeedWithImage){
							uploadFeedMedia(requestFeedId);
						}else {
							closeCreateNewFeed();
						}
					}
				} catch (JSONException e) {
					// Undoes the lock set in createNewFeed so the user can edit and submit again.
					e.printStackTrace();
					editTextFeed.setEnabled(true);
					imageViewFeedMedia.setEnabled(true);
					linearLayoutUploadPicture.setEnabled(true);
					Toast.makeText(mContext, "Failed to submit feed. Please try again.", Toast.LENGTH_SHORT).show();
				}
			} else if(intent.getAction().equals("com.quaverix.itbasia.UPLOAD_FEED_MEDIA")){
				// The media reply is read from a different extra key than the submit reply.
				String result = intent.getStringExtra("om.miceapp.event.REQUEST_RESULT");
				try {
					JSONObject json = new JSONObject(result);
					try {
						JSONObject jsonStatus = json.getJSONObject("status");
						// Only a parsable status object reaches storeMediaToDb, so only then does
						// the screen close.
						storeMediaToDb(jsonStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pairs with the two registerReceiver calls in onCreate; a single unregister removes the
	 * receiver from both filters.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				mResponseReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Both branches end the same way: save the bitmap to the shared private file, show it in place
	 * of the placeholder and mark the feed as having an image. A cancelled result leaves
	 * everything unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
			case SELECT_FEED_MEDIA:
				if (resultCode == Activity.RESULT_OK) {

					Uri uri = imageReturnedIntent.getData();

					try {
						// Decoding downsamples and rotates by the MediaStore orientation; a
						// missing stream throws and the image state stays unchanged.
						selectedBitmap = decodeUri(uri);
						storeFileMedia(selectedBitmap);
						imageViewFeedMedia.setImageBitmap(selectedBitmap);
						imageViewFeedMedia.setVisibility(View.VISIBLE);
						linearLayoutUploadPicture.setVisibility(View.GONE);
						isNewFeedWithImage = true;

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;

			case REQUEST_IMAGE_CAPTURE:
				if (resultCode == Activity.RESULT_OK) {
					// Tells content observers that the camera wrote new data at the FileProvider
					// URI.
					getActivity().getContentResolver().notifyChange(mImageUri, null);
					ContentResolver cr = getActivity().getContentResolver();
					Bitmap bitmap;
					try {
						bitmap = android.provider.MediaStore.Images.Media
								.getBitmap(cr, mImageUri);
						// The full-size capture is loaded first and then scaled so its longer side
						// is 1024 pixels.
						selectedBitmap = resizeBitmap(bitmap);

						// EXIF is read from the file path, not the bitmap, because decoding drops
						// the orientation tag. For example, ORIENTATION_ROTATE_90 turns a 1024x768
						// bitmap into 768x1024.
						ExifInterface ei = new ExifInterface(takenPhoto.getAbsolutePath());
						int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

						switch (orientation) {

							case ExifInterface.ORIENTATION_ROTATE_90:
								selectedBitmap = rotateImage(selectedBitmap, 90);
								break;
							case ExifInterface.ORIENTATION_ROTATE_180:
								selectedBitmap = rotateImage(selectedBitmap, 180);
								break;

							case ExifInterface.ORIENTATION_ROTATE_270:
								selectedBitmap = rotateImage(selectedBitmap, 270);
								break;

							case ExifInterface.ORIENTATION_NORMAL:
							default:
								break;

						}

						storeFileMedia(selectedBitmap);
						imageViewFeedMedia.setImageBitmap(selectedBitmap);
						imageViewFeedMedia.setVisibility(View.VISIBLE);
						linearLayoutUploadPicture.setVisibility(View.GONE);
						isNewFeedWithImage = true;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	/**
	 * Returns a new bitmap rotated by angle degrees around the origin, with filtering; the output
	 * size fits the rotated image and the source bitmap is left as is.
	 */
	public static Bitmap rotateImage(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Places the file under a .temp directory at the external storage root and creates the
	 * directory when absent. createTempFile adds a generated unique part between part and ext.
	 */
	private File createTemporaryFile(String part, String ext) throws Exception
	{
		File tempDir= Environment.getExternalStorageDirectory();
		tempDir=new File(tempDir.getAbsolutePath()+"/.temp/");
		if(!tempDir.exists())
		{
			tempDir.mkdirs();
		}
		return File.createTempFile(part, ext, tempDir);
	}

	/**
	 * Scales either way, up or down, so a 4000x3000 photo gives scale 3.90625 and becomes
	 * 1024x768, while 800x600 gives 0.78125 and becomes 1024x768.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap1) {
		Bitmap bitmap = bitmap1;
		final int MAX_DIMENSION = 1024;

		int originalWidth = bitmap.getWidth();
		int originalHeight = bitmap.getHeight();

		// Scale so that the longer side becomes MAX_DIMENSION
		float scale = originalWidth > originalHeight
				? originalWidth / (float) MAX_DIMENSION
				: originalHeight / (float) MAX_DIMENSION;
		// Dividing both sides by the same scale keeps the aspect ratio; rounding can shift the
		// short side by one pixel.
		return Bitmap.createScaledBitmap(bitmap, Math.round(originalWidth / scale), Math.round(originalHeight / scale), true);
	}

	/**
	 * Decodes in two passes, one for size only and one downsampled, and opens a fresh stream each
	 * time because the first is consumed and closed. It then rotates by the orientation column the
	 * provider reports.
	 */
	private Bitmap decodeUri(Uri uri) throws FileNotFoundException {

		final int REQUIRED_SIZE = 1024;

		// Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Fills only outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		InputStream boundsStream = mContext.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(boundsStream, null, options);
		closeStream(boundsStream);

		// Find the correct scale value. It should be the power of 2.
		int scale = 1;
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		// For 4000x3000, halving once gives 2000x1500; halving again would give 1000 below 1024,
		// so the loop stops with scale 2. An image with a side under 2048 keeps scale 1.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// inSampleSize 2 decodes the 4000x3000 example at 2000x1500, a quarter of the pixels.
		o2.inSampleSize = scale;
		InputStream decodeStream = mContext.getContentResolver().openInputStream(uri);
		Bitmap bmap = BitmapFactory.decodeStream(decodeStream, null, o2);
		closeStream(decodeStream);

		String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
		Cursor cur = mContext.getContentResolver().query(uri, orientationColumn, null, null, null);
		int orientation = 0;
		// Orientation stays 0 when the provider returns no cursor or no row, so the rotation below
		// leaves the image unchanged.
		if (cur != null && cur.moveToFirst()) {
			orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
		}
		if (cur != null) {
			cur.close();
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		bmap = Bitmap.createBitmap(bmap, 0, 0, bmap.getWidth(), bmap.getHeight(), matrix, true);

		return bmap;
	}

	/**
	 * Null-tolerant close that logs instead of throwing, so a failed close never aborts decoding.
	 */
	private static void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_create_new, menu);
	}

	/**
	 * Hides the submit action while the navigation drawer covers the screen.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		menu.findItem(R.id.create_new_submit).setVisible(!drawerOpen);
	}

	/**
	 * The item still goes to the superclass, so other handlers see it too.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The text field is disabled while a submit is in flight, so a second tap does nothing
		// until the reply arrives or fails.
		if (item.getItemId() == R.id.create_new_submit && editTextFeed.isEnabled()) {
			if(editTextFeed.getText().toString().length()>0){
				createNewFeed(editTextFeed.getText().toString());
			}else{
				Toast.makeText(
						mContext,
						mContext.getString(R.string.empty_feed),
						Toast.LENGTH_SHORT).show();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the text with the event and attendee ids to HttpRequestService and locks the inputs
	 * until the SUBMIT_FEED reply arrives. Without a network it only shows a toast and leaves the
	 * inputs enabled.
	 */
	void createNewFeed(String feeds){
		if (LocalUtil.isNetworkAvailable(mContext)) {
			Intent i = new Intent(mContext, HttpRequestService.class);
			i.setAction("submit_activity_feed");
			i.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
			i.putExtra("com.quaverix.event.selectedAttendeeId",  selectedAttendeeId);
			i.putExtra("feeds", feeds);
			i.putExtra("type", "attendee");
			mContext.startService(i);
			editTextFeed.setEnabled(false);
			imageViewFeedMedia.setEnabled(false);
			linearLayoutUploadPicture.setEnabled(false);

			Toast.makeText(
					mContext,
					mContext.getString(R.string.uploading_new_feed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					mContext,
					mContext.getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	void uploadFeedMedia(String feedId) {
		if (LocalUtil.isNetworkAvailable(mContext)) {
			// Rebuilds the same internal-storage path that openFileOutput used in storeFileMedia,
			// so the upload sends the last saved image.
			String feedMediaPath = mContext.getFilesDir().toString() + File.separator
					+ feedMedia;
			Intent intent = new Intent(mContext, UploadFeedMedia.class);
			intent.setAction("uploadFeedMediaRequest");
			intent.putExtra("feedMediaPath", feedMediaPath);
			intent.putExtra("attendee_id", selectedAttendeeId);
			intent.putExtra("feedId", feedId);
			intent.putExtra("caption", "");
			mContext.startService(intent);
		} else {
			Toast.makeText(mContext,
					mContext.getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Overwrites feed_media.jpg in private app storage as a quality-90 JPEG, so only the latest
	 * chosen image is kept. Write errors are logged and the previous file, if any, remains.
	 */
	public static void storeFileMedia(Bitmap imageToSave) {
		try {
			FileOutputStream fos = mContext.openFileOutput(
					feedMedia, Context.MODE_PRIVATE);
			imageToSave.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one feed row from the EventActivityFeed and EventAttendee objects. Any missing key
	 * skips the whole insert, but the adapter is still closed.
	 */
	void storeFeedToDb(JSONObject json){
		ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
		activityFeedMiceDBAdapter.open();
		try {
			activityFeedMiceDBAdapter.insertFeedRow(
					json.getJSONObject("EventActivityFeed").getString("id")
					, json.getJSONObject("EventActivityFeed").getString("event_id")
					, json.getJSONObject("EventActivityFeed").getString("event_attendee_id")
					, json.getJSONObject("EventActivityFeed").getString("type")
					, json.getJSONObject("EventActivityFeed").getString("feeds")
					, json.getJSONObject("EventActivityFeed").getString("action_timestamp")
					, json.getJSONObject("EventActivityFeed").getString("is_shown")
					, json.getJSONObject("EventAttendee").getString("username")
					, json.getJSONObject("EventAttendee").getString("first_name")
					, json.getJSONObject("EventAttendee").getString("middle_name")
					, json.getJSONObject("EventAttendee").getString("last_name")
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activityFeedMiceDBAdapter.close();
	}

	/**
	 * Inserts one media row from EventActivityFeedMedia, passing action_timestamp for both of the
	 * last two parameters, then closes the screen even when the insert was skipped.
	 */
	void storeMediaToDb(JSONObject json){
		ActivityFeedMiceDBAdapter activityFeedMiceDBAdapter = new ActivityFeedMiceDBAdapter(mContext);
		activityFeedMiceDBAdapter.open();
		try {
			activityFeedMiceDBAdapter.insertFeedMediaRow(
					json.getJSONObject("EventActivityFeedMedia").getString("id")
					, json.getJSONObject("EventActivityFeedMedia").getString("event_activity_feed_id")
					, json.getJSONObject("EventActivityFeedMedia").getString("caption")
					, json.getJSONObject("EventActivityFeedMedia").getString("media_id")
					, json.getJSONObject("EventActivityFeedMedia").getString("media_type")
					, json.getJSONObject("EventActivityFeedMedia").getString("action_timestamp")
					, json.getJSONObject("EventActivityFeedMedia").getString("action_timestamp")
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activityFeedMiceDBAdapter.close();
		closeCreateNewFeed();
	}

	/**
	 * Final step of both submit paths: hides the keyboard, frees the preview bitmap and pops back.
	 */
	void closeCreateNewFeed(){
		LocalUtil.hideKeyboard(rootView, mContext);
		if(selectedBitmap!=null){
			// Clears the view first so it does not draw the bitmap after it is recycled.
			imageViewFeedMedia.setImageDrawable(null);
			selectedBitmap.recycle();
		}
		getActivity().onBackPressed();
	}

	/**
	 * Shows a full-width dialog pinned to the bottom with two choices, gallery or camera; each
	 * choice dismisses the dialog before starting its request.
	 */
	void openBottomSheetAddPhotoTakePhoto() {

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_add_photo_take_pic, null);

		TextView textViewAdd = (TextView) view.findViewById(R.id.dialog_bottom_sheet_add_photo);
		TextView textViewTakePic = (TextView) view.findViewById(R.id.dialog_bottom_sheet_take_pic);

		textViewAdd.setText(getString(R.string.bottom_sheet_add_photo));
		textViewTakePic.setText(getString(R.string.bottom_sheet_take_pic));

		final ViewTreeObserver vto = textViewAdd.getViewTreeObserver();
		// Sets a 50x50 icon on each layout pass; setCompoundDrawables uses the given bounds,
		// unlike the intrinsic-size variant.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				Drawable drawableIcon = ContextCompat.getDrawable(mContext, R.drawable.picture);
				drawableIcon.setBounds(0, 0, 50, 50);
				textViewAdd.setCompoundDrawables(drawableIcon, null, null, null);
			}
		});

		final ViewTreeObserver vtoVenue = textViewTakePic.getViewTreeObserver();
		vtoVenue.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Drawable drawableIcon = ContextCompat.getDrawable(mContext, R.drawable.camera);
				drawableIcon.setBounds(0, 0, 50, 50);
				textViewTakePic.setCompoundDrawables(drawableIcon, null, null, null);
			}
		});

		final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
		mBottomSheetDialog.setContentView(view);
		mBottomSheetDialog.setCancelable(true);
		mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
		mBottomSheetDialog.show();

		textViewAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBottomSheetDialog.dismiss();
				chooseProfilePic();
			}
		});

		textViewTakePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBottomSheetDialog.dismiss();
				takePhoto();
			}
		});

	}
}

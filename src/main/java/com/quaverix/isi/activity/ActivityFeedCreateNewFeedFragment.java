/*
 * Lets the user write a text post for the selected event, optionally attach a gallery picture or a
 * camera photo, and submit it. The submit menu item starts HttpRequestService, and
 * ResponseReceiver handles its SUBMIT_FEED broadcast by saving the returned feed row locally. If a
 * picture was attached it then starts UploadFeedMedia, and the later UPLOAD_FEED_MEDIA broadcast
 * saves the media row. Otherwise the screen closes at once. The picture flows through
 * selectedBitmap and the private file feed_media.jpg, and isNewFeedWithImage decides which path
 * the submit response takes.
 */
package com.quaverix.isi.activity;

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

public class ActivityFeedCreateNewFeedFragment extends Fragment {

    View rootView;
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    String selectedEventId,
            selectedAttendeeId;
    /**
     * Static so that the static storeFileMedia can reach it; it is set in onCreate, so
     * storeFileMedia only works after some instance has been created.
     */
    static Context mContext;
    ResponseReceiver mResponseReceiver;
    EditText editTextFeed;
    LinearLayout linearLayoutUploadPicture;
    ImageView imageViewFeedMedia;
    /**
     * Camera output file; its path is read again in onActivityResult for EXIF orientation, because
     * mImageUri is a content URI and not a file path.
     */
    File takenPhoto;
    /**
     * Latest processed picture shown in the preview; closeCreateNewFeed recycles it.
     */
    Bitmap selectedBitmap;
    /**
     * FileProvider URI handed to the camera app as EXTRA_OUTPUT; the camera branch of
     * onActivityResult loads the photo back from it.
     */
    private Uri mImageUri;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 302;
    private static final int SELECT_FEED_MEDIA = 301;


    /**
     * File name inside the app's private files directory; storeFileMedia writes it and
     * uploadFeedMedia rebuilds the same path, so both must use this constant.
     */
    public static final String feedMedia = "feed_media.jpg";

    /**
     * Set only after a picture has been stored; the submit response reads it to choose between
     * uploading media and closing.
     */
    boolean isNewFeedWithImage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context outlives this fragment's attachment to its activity, so the
        // static field never holds an activity.
        mContext = getActivity().getApplicationContext();
        // getArguments() returns null when no arguments bundle was set, so the caller must supply
        // both ids before adding the fragment.
        selectedEventId = getArguments().getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = getArguments().getString("com.quaverix.event.selectedAttendeeId");
        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.SUBMIT_FEED");
        IntentFilter filter2 = new IntentFilter("com.quaverix.itbasia.UPLOAD_FEED_MEDIA");
        mResponseReceiver = new ActivityFeedCreateNewFeedFragment.ResponseReceiver();
        // One receiver is registered for both actions and onReceive branches on the action; the
        // single unregister in onDestroy removes both.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.pop_feed_create_new, container, false);
        // Without this call onCreateOptionsMenu is never invoked, and the submit item would not
        // exist.
        setHasOptionsMenu(true);
        getActivity().setTitle("New Feed");

        // get the listview
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
        linearLayoutUploadPicture = (LinearLayout) rootView.findViewById(R.id.upload_image_layout);
        // The placeholder and the preview open the same sheet, so an attached picture can be
        // replaced by tapping it.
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


        return this.rootView;
    }

    private void chooseProfilePic() {
        // Returns through onActivityResult with SELECT_FEED_MEDIA; the picked image's URI is in
        // the result data.
        Intent getIntent = new Intent(Intent.ACTION_PICK);
        getIntent.setType("image/*");
        startActivityForResult(getIntent, SELECT_FEED_MEDIA);
    }

    private void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {

            // Only a unique path is wanted: the empty file is deleted at once so the camera app
            // creates it fresh.
            takenPhoto = createTemporaryFile("picture", ".jpg");
            takenPhoto.delete();
            // The authority must match the FileProvider entry declared for this package, or
            // getUriForFile throws and the catch below shows the toast.
            mImageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", takenPhoto);
            i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

            // Ensure that there's a camera activity to handle the intent
            if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Request code 5 is answered in onRequestPermissionsResult, which calls
                    // takePhoto again on grant, creating a new temp file.
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            5);
                } else {
                    startActivityForResult(i, REQUEST_IMAGE_CAPTURE);
                }

            }

        } catch (Exception e) {
            // Any failure ends here, including the temp file not being creatable on external
            // storage.
            Toast.makeText(mContext, "Please check your SD card. take photo require SD card", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    takePhoto();
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery branch: decodeUri downsamples and rotates, the JPEG is stored for later upload,
        // and the preview replaces the placeholder; only FileNotFoundException is caught here.
        if (requestCode == SELECT_FEED_MEDIA && resultCode == Activity.RESULT_OK) {

            Uri selectedImage = data.getData();
            try {

                selectedBitmap = decodeUri(selectedImage);
                storeFileMedia(selectedBitmap);
                imageViewFeedMedia.setImageBitmap(selectedBitmap);
                imageViewFeedMedia.setVisibility(View.VISIBLE);
                linearLayoutUploadPicture.setVisibility(View.GONE);
                isNewFeedWithImage = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Camera branch: the full photo is loaded from the provider URI, scaled, and then
            // turned to match its EXIF orientation.
            ContentResolver cr = getActivity().getContentResolver();

            try {
                cr.notifyChange(mImageUri, null);
                Bitmap bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr, mImageUri);
                // Scaling comes before rotation, so the rotation works on the smaller bitmap.
                selectedBitmap = resizeBitmap(bitmap);
                ExifInterface ei = new ExifInterface(takenPhoto.getAbsolutePath());
                // With the default 0 (undefined) and any value not listed below, such as a
                // mirrored orientation, the bitmap stays unrotated.
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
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
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap; for 90 or 270 the sides swap, e.g. 1024x768 becomes 768x1024, and
        // filtering smooths the result.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private File createTemporaryFile(String part, String ext) throws Exception {
        // A hidden .temp folder at the external storage root; the result of mkdirs is ignored, and
        // a failure surfaces as an exception from createTempFile.
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * Scales so the longer side is exactly 1024, keeping the aspect ratio. For example, 4000x3000
     * gives ratio 3.90625 and 1024x768. An 800x600 image gives ratio 0.78125 and is enlarged to
     * 1024x768. Square images take the else branch and become 1024x1024.
     */
    private Bitmap resizeBitmap(Bitmap bitmap) {


        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 0;

        float ratio = 0;

        // scale so that the longer side becomes 1024
        if(width > height){

            ratio = width/1024f;

        }else{

            ratio = height/1024f;

        }

        newWidth = Math.round(width/ratio);
        int newHeight = Math.round(height/ratio);



        bitmap = bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return bitmap;
    }

    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight without allocating pixels; the stream
        // is used up, so the second decode reopens the URI.
        o.inJustDecodeBounds = true;
        InputStream in = this.mContext.getContentResolver().openInputStream(selectedImage);
        try {
            BitmapFactory.decodeStream(in, null, o);
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        // The new size we want to scale to
        final int REQUIRED_SIZE = 1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Doubles the sample size while both halved sides stay at least 1024. For 4000x3000,
        // 2000x1500 passes and scale becomes 2, while 1000 is below 1024 and stops the loop, so
        // the picture decodes at about 2000x1500.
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
        o2.inSampleSize = scale;
        InputStream in2 = this.mContext.getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in2, null, o2);
        } finally {
            if (in2 != null) {
                try { in2.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        // Asks the provider for the stored rotation; when no row comes back, orientation stays 0
        // and the rotation below leaves the image as decoded.
        Cursor cur = this.mContext.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
        int orientation = 0;
        if (cur != null && cur.moveToFirst()) {
            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
        }

        if (cur != null) {
            cur.close();
        }
        // Rotate the bitmap
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // Always builds a new bitmap, even for a rotation of 0.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bitmap;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_create_new, menu);
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        // Hides submit while the navigation drawer covers the form.
        menu.findItem(R.id.create_new_submit).setVisible(!drawerOpen);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.create_new_submit) {

            // Text is required; a picture without text cannot be submitted.
            if (editTextFeed.getText().toString().length() > 0) {
                createNewFeed(editTextFeed.getText().toString());

            } else {
                Toast.makeText(mContext, mContext.getString(R.string.empty_feed)
                        , Toast.LENGTH_SHORT).show();
            }

        }

        // The parent's result is returned even after the submit item was handled.
        return super.onOptionsItemSelected(item);
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The server reply is a JSON string whose data object holds EventActivityFeed and
            // EventAttendee; storeFeedToDb reads both.
            if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_FEED")) {

                JSONObject jObject = null;
                String result = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {

                    jObject = new JSONObject(result);

                    jObject = jObject.getJSONObject("data");

                    String feed_id = jObject.getJSONObject("EventActivityFeed").getString("id");


                    if (feed_id != null) {
                        storeFeedToDb(jObject);

                        // With a picture, closing waits for the media upload broadcast; otherwise
                        // the screen closes now.
                        if (isNewFeedWithImage) {
                            uploadFeedMedia(feed_id);
                        } else {
                            closeCreateNewFeed();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("com.quaverix.itbasia.UPLOAD_FEED_MEDIA")) {

                JSONObject jObject = null;
                // The upload reply's status object carries the EventActivityFeedMedia fields read
                // by storeMediaToDb.
                String result = intent.getStringExtra("om.miceapp.event.REQUEST_RESULT");
                try {

                    jObject = new JSONObject(result);
                    try {

                        jObject = jObject.getJSONObject("status");
                        storeMediaToDb(jObject);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    void createNewFeed(String feeds) {
        // When offline, only a toast is shown and the inputs stay editable.
        if (LocalUtil.isNetworkAvailable(mContext)) {

            Intent addNewFeedIntent = new Intent(mContext, HttpRequestService.class);
            addNewFeedIntent.setAction("submit_activity_feed");
            addNewFeedIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
            addNewFeedIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
            addNewFeedIntent.putExtra("feeds", feeds);
            // Posts are always submitted with type attendee for the selected event and attendee.
            addNewFeedIntent.putExtra("type", "attendee");
            mContext.startService(addNewFeedIntent);
            // Inputs are disabled so the text and picture cannot change while the request is in
            // flight.
            editTextFeed.setEnabled(false);
            imageViewFeedMedia.setEnabled(false);
            linearLayoutUploadPicture.setEnabled(false);

            Toast.makeText(mContext, mContext.getString(R.string.uploading_new_feed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }

    void uploadFeedMedia(String feedId) {
        if (LocalUtil.isNetworkAvailable(mContext)) {

            // The same path openFileOutput wrote to in storeFileMedia, because openFileOutput
            // stores files under getFilesDir.
            String feedMediaPath = mContext.getFilesDir().toString() + File.separator + feedMedia;

            Intent uploadFeedMediaRequestIntent = new Intent(mContext, UploadFeedMedia.class);
            uploadFeedMediaRequestIntent.setAction("uploadFeedMediaRequest");
            uploadFeedMediaRequestIntent.putExtra("feedMediaPath", feedMediaPath);
            uploadFeedMediaRequestIntent.putExtra("attendee_id", selectedAttendeeId);
            uploadFeedMediaRequestIntent.putExtra("feedId", feedId);
            // The caption is always sent empty.
            uploadFeedMediaRequestIntent.putExtra("caption", "");
            mContext.startService(uploadFeedMediaRequestIntent);


        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }


    }

    public static void storeFileMedia(Bitmap bitmap) {
        try {
            // Mode 0 is MODE_PRIVATE, which overwrites any earlier file, so only the latest
            // picture is kept for upload.
            FileOutputStream out = mContext.openFileOutput(feedMedia, 0);

            // JPEG at quality 90; the receiving side uploads this file, not the bitmap in memory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void storeFeedToDb(JSONObject jObject) {
        // The argument order must match insertFeedRow's parameters. Because the JSONException is
        // caught without rethrowing, the adapter is still closed when a field is missing.
        ActivityFeedMiceDBAdapter mydb = new ActivityFeedMiceDBAdapter(mContext);
        mydb.open();
        try {


            mydb.insertFeedRow(
                    jObject.getJSONObject("EventActivityFeed").getString("id"),
                    jObject.getJSONObject("EventActivityFeed").getString("event_id"),
                    jObject.getJSONObject("EventActivityFeed").getString("event_attendee_id"),
                    jObject.getJSONObject("EventActivityFeed").getString("type"),
                    jObject.getJSONObject("EventActivityFeed").getString("feeds"),
                    jObject.getJSONObject("EventActivityFeed").getString("action_timestamp"),
                    jObject.getJSONObject("EventActivityFeed").getString("is_shown"),
                    jObject.getJSONObject("EventAttendee").getString("username"),
                    jObject.getJSONObject("EventAttendee").getString("first_name"),
                    jObject.getJSONObject("EventAttendee").getString("middle_name"),
                    jObject.getJSONObject("EventAttendee").getString("last_name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Closed after the insert attempt whether or not it succeeded.
        mydb.close();

    }

    void storeMediaToDb(JSONObject jObject) {
        // Same open, insert and close pattern for the media row; a missing field skips the insert
        // but not the close.
        ActivityFeedMiceDBAdapter mydb = new ActivityFeedMiceDBAdapter(mContext);
        mydb.open();
        try {

            mydb.insertFeedMediaRow(
                    jObject.getJSONObject("EventActivityFeedMedia").getString("id"),
                    jObject.getJSONObject("EventActivityFeedMedia").getString("event_activity_feed_id"),
                    jObject.getJSONObject("EventActivityFeedMedia").getString("caption"),
                    jObject.getJSONObject("EventActivityFeedMedia").getString("media_id"),
                    jObject.getJSONObject("EventActivityFeedMedia").getString("media_type"),
                    jObject.getJSONObject("EventActivityFeedMedia").getString("action_timestamp"),
                    jObject.getJSONObject("EventActivityFeedMedia").getString("action_timestamp"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        mydb.close();
        // Ends the with-picture path: the screen closes only after the media row is handled.
        closeCreateNewFeed();

    }

    void closeCreateNewFeed() {

        LocalUtil.hideKeyboard(rootView, mContext);
        if (selectedBitmap != null) {
            // The drawable is cleared before recycling, so the ImageView never draws a recycled
            // bitmap.
            imageViewFeedMedia.setImageDrawable(null);
            selectedBitmap.recycle();
        }
        // Pops this fragment and returns to the previous screen.
        getActivity().onBackPressed();
    }

    void openBottomSheetAddPhotoTakePhoto() {

        // Inflated with no parent, because the dialog supplies the window.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_bottom_sheet_add_photo_take_pic, null);
        TextView textViewAdd = (TextView) view.findViewById(R.id.dialog_bottom_sheet_add_photo);
        TextView textViewTakePic = (TextView) view.findViewById(R.id.dialog_bottom_sheet_take_pic);

        textViewAdd.setText(getString(R.string.bottom_sheet_add_photo));
        textViewTakePic.setText(getString(R.string.bottom_sheet_take_pic));

        ViewTreeObserver vto = textViewAdd.getViewTreeObserver();
        // setCompoundDrawables draws nothing without bounds, so each icon gets 50x50 pixels; the
        // listener stays registered and repeats this on every layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Drawable caps = ContextCompat.getDrawable(mContext, R.drawable.picture);
                caps.setBounds(0, 0, 50, 50);
                textViewAdd.setCompoundDrawables(caps, null, null, null);
            }
        });

        ViewTreeObserver vto1 = textViewTakePic.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Drawable caps = ContextCompat.getDrawable(mContext, R.drawable.camera);
                caps.setBounds(0, 0, 50, 50);
                textViewTakePic.setCompoundDrawables(caps, null, null, null);
            }
        });


        // Full-width dialog anchored to the bottom edge, acting as a simple bottom sheet.
        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sheet is dismissed before starting the picker or the camera flow.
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

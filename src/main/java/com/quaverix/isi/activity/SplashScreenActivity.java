/*
 * Shows a splash image for a timed delay, then opens the event list, and refreshes the image URL
 * and delay from the server for later starts. onCreate registers a local broadcast receiver.
 * getSplashImage then shows any cached image, loads the cached delay for branding id "3" and calls
 * requestSplashImage, which starts HttpRequestService when a network is available. A broadcast
 * with the splash action reaches ResponseReceiver, which caches the new URL and delay and
 * schedules the move; with no network the move is scheduled at once. splash_timeout is shared
 * state that is set before the delayed move is posted, and onDestroy unregisters the receiver and
 * drops any pending move.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.R;
import com.quaverix.isi.activity_v2.EventListActivity;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.EventDBAdapter;
import com.quaverix.isi.util.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {

    Context mContext;
    ImageView imageView;
    ImageLoader imageLoader;
    /**
     * Delay in milliseconds before the event list opens. It starts at 3000 and is replaced by the
     * cached value, then by any received value.
     */
    int splash_timeout = 3000;

    ResponseReceiver mResponseReceiver;
    IntentFilter mGetSplashImageAndTimingIntentFilter;
    String imageURL;
    Handler mSplashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //window features must be requested before the content is set
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen_activity);

        mContext = getApplicationContext();
        imageView = (ImageView)findViewById(R.id.splash_screen_image_view);
        imageLoader = new ImageLoader(mContext);

        // This action string must match the one the broadcast is sent with and the one checked in
        // onReceive.
        mGetSplashImageAndTimingIntentFilter = new IntentFilter("com.quaverix.itbasia.SPLASH_SCEEN");
        mResponseReceiver = new ResponseReceiver();

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mResponseReceiver, mGetSplashImageAndTimingIntentFilter);


        getSplashImage();
    }

    @Override
    protected void onDestroy() {
        // a later start of the app registers its own receiver: this one must not answer it too
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mResponseReceiver);
        // Drops any pending delayed move, so a destroyed splash screen cannot still open the event
        // list.
        mSplashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the splash action is parsed, but displaySplashImage runs at the end whatever
            // arrives. A failed or offline reply still leads on to the event list.
            if(intent.getAction().equals("com.quaverix.itbasia.SPLASH_SCEEN")){
                String loginJSONResult = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                // The value "no_network_available" skips parsing. The extra must be present, since
                // equals is called on it directly.
                if(!loginJSONResult.equals("no_network_available")){
                    try {
                        String code = new JSONObject(loginJSONResult).getString("code");
                        if(code.equals("200")){
                            String splashImage = new JSONObject(loginJSONResult).getJSONArray("data").getJSONObject(0).getString("splash_image_url");
                            // The server gives seconds and multiplying by 1000 gives milliseconds,
                            // so 5 becomes 5000. This value is stored as is, so the delay that
                            // getSplashImage reads from the cache is already in milliseconds.
                            splash_timeout = new JSONObject(loginJSONResult).getJSONArray("data").getJSONObject(0).getInt("splash_time_out")*1000;
                            storeImageAndTimeOut(splashImage,splash_timeout);
                        }
                    } catch (JSONException e) {
                        // A malformed reply keeps the cached or default delay and is only logged.
                        e.printStackTrace();
                    }
                }
            }

            displaySplashImage();
        }
    }

    private void requestSplashImage(){
        if(LocalUtil.isNetworkAvailable(mContext)){
            Intent intent = new Intent(getBaseContext(), HttpRequestService.class);
            intent.setAction("get_splash_screen");
            // The same branding id string is used here, in the cached-row lookup and in the store,
            // so all of them must stay equal.
            String branding_id = "3";
            intent.putExtra("branding_id", branding_id);
            getApplicationContext().startService(intent);
        }
        else {
            // With no network there is no reply to wait for, so the move is scheduled now with the
            // cached or default delay.
            displaySplashImage();
        }
    }

    private void storeImageAndTimeOut(String splashImageURL,int splashTimeout){
        // The text "null" counts as no image and leaves the cached row untouched, delay included.
        if(!splashImageURL.equals("null")){
            EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
            eventDBAdapter.open();
            Cursor eventDetailCursor = eventDBAdapter.getSplashByBrandingId("3");
            //if a splash row already exists
            if (eventDetailCursor.moveToFirst()) {
                // The found row is updated through the rowid in column 0; if no row is found, a
                // new one is inserted.
                eventDBAdapter.updateSplashRow(
                        eventDetailCursor.getLong(0), //rowid
                        "3", //brandingId
                        splashImageURL, //splash image url
                        splashTimeout
                );
            }
            else{
                eventDBAdapter.insertSplashRow("3",
                        splashImageURL, //splash image url
                        splashTimeout);
            }
            eventDetailCursor.close();
            eventDBAdapter.close();
        }
    }

    private void getSplashImage(){
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);
        eventDBAdapter.open();
        Cursor eventDetailCursor = eventDBAdapter.getSplashByBrandingId("3");
        //if a splash row already exists
        if (eventDetailCursor.moveToFirst()) {
            // Column 2 holds the image URL and column 3 the delay in milliseconds, as written by
            // storeImageAndTimeOut.
            imageURL = eventDetailCursor.getString(2);
            splash_timeout= eventDetailCursor.getInt(3);
        }
        eventDetailCursor.close();
        eventDBAdapter.close();
        // With no cached row, nothing is loaded into the view here. A newly received URL is only
        // stored, not displayed, so it first shows on a later start.
        if(imageURL!=null){
                imageLoader.DisplaySplashImage(
                    imageURL,//splash image url,
                    imageView, //imageview object
                    4096, //maximum image size
                    mContext, //application context
                    R.drawable.splah_image //placeholder
            );
            }
        // The request is sent only after the cached values are read, so a reply's delay is not
        // overwritten by the older cached one.
        requestSplashImage();
    }

    private void displaySplashImage(){
        // The Handler binds to the thread that created this activity, which is the main thread.
        // Each call schedules one move to the event list.
        mSplashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // finish removes the splash screen from the back stack, so back from the event
                // list does not return here.
                Intent i = new Intent(SplashScreenActivity.this, EventListActivity.class);
                SplashScreenActivity.this.startActivity(i);
                // close this activity
                SplashScreenActivity.this.finish();
            }
        }, splash_timeout);
    }
}

/*
 * Shows a map of the event venue and the points of interest near it. onCreate registers a local
 * broadcast receiver for the GET_NEARBY_POI action and may ask for coarse location. onCreateView
 * finds the nested map fragment and requests the map asynchronously. onMapReady stores the map,
 * turns on the my-location layer if permitted, starts HttpRequestService for the event's places
 * and centres the camera on the venue read from the event database. The receiver turns each
 * matching broadcast into markers on the stored map, and onDestroy removes the map fragment and
 * unregisters the receiver.
 */
package com.quaverix.isi.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.storage.EventDBAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPOI extends Fragment implements OnMapReadyCallback {
    /**
     * Zoom used when centring on the venue; the boxed Float is unboxed when passed to
     * newLatLngZoom.
     */
    private static final Float zoomLevel = 14.0f;
    SupportMapFragment mapFragment;

    private View rootView;
    private Context mContext;
    private String selectedEventId;

    /**
     * Set in onMapReady; the receiver and the permission callback both draw on it.
     */
    private GoogleMap maps;
    private ResponseReceiver miceResponseReceiver;

    /**
     * Expects the LOGIN_RESULT extra to be JSON with a "code" string and, when that is "200", a
     * "data" array of objects holding google_map_latitude, google_map_longitude and place.
     */
    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.quaverix.itbasia.GET_NEARBY_POI")) {
                String jsonString = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

                // A payload that cannot be parsed, or one without a code, lands in the outer catch
                // and adds nothing; codes other than "200" are ignored.
                try {
                    JSONObject dataObj = new JSONObject(jsonString);

                    String resultCode = dataObj.getString("code");

                    if (resultCode.equals("200")) {
                        try {
                            // Markers are added one at a time, so a failure keeps the markers of
                            // earlier items; for example, a bad latitude in the third item leaves
                            // two markers on the map.
                            JSONArray poiJsonArray = dataObj.getJSONArray("data");

                            for (int x = 0 ; x < poiJsonArray.length() ; x++) {
                                // Double.parseDouble throws NumberFormatException on a malformed
                                // coordinate, and that ends the loop like a JSON error.
                                LatLng latLng = new LatLng(Double.parseDouble(poiJsonArray.getJSONObject(x).getString("google_map_latitude")), Double.parseDouble(poiJsonArray.getJSONObject(x).getString("google_map_longitude")));
                                // addMarker uses the map stored by onMapReady, so the map must be
                                // ready before a broadcast is handled.
                                maps.addMarker(new MarkerOptions().position(latLng).title(poiJsonArray.getJSONObject(x).getString("place")));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();

        Bundle savedData = this.getArguments();

        // onMapReady needs this id for both the place request and the venue lookup.
        selectedEventId = savedData.getString("com.quaverix.event.selectedEventId");

        //Binder will receive the broadcast msg with this intent filter
        IntentFilter GetNearbyPOIFilter = new IntentFilter("com.quaverix.itbasia.GET_NEARBY_POI");

        miceResponseReceiver = new ResponseReceiver();
        //To send broadcast to receiver, register the intent
        LocalBroadcastManager.getInstance(mContext).registerReceiver(miceResponseReceiver, GetNearbyPOIFilter);

        // When coarse location is not yet granted, the request is made only if the platform says
        // no rationale is due; if one is due, nothing is shown or asked. Request code 2 is what
        // onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        if (rootView != null) {
            // rootView is kept in a field across view creations, so the old view is detached from
            // its parent before a new one is inflated.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // On InflateException the error is only logged, and rootView keeps its previous value,
        // which may be null.
        try {
            rootView = inflater.inflate(
                    R.layout.nearby_poi_fragment, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        setHasOptionsMenu(true);

        // Before Lollipop the map fragment is looked up in this fragment's own manager, and from
        // Lollipop on in the child manager; the result is used without a null check, so the lookup
        // must find it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.nearby_poi_map));
        }else {
            mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_poi_map));
        }
        // onMapReady is called back later with this fragment as the callback.
        mapFragment.getMapAsync(this);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry from the manager's back
        // stack, and this runs each time the view is created.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // Reacts only to request code 2 with a first result granted, then turns on the
            // my-location layer of a map that is already ready (onMapReady does it otherwise).
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (maps != null) {
                        maps.setMyLocationEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Removes the nested map fragment while its manager still holds it (androidx destroys the
        // child manager, and the map with it, before onDestroy). An IllegalStateException from
        // committing after state is saved is caught.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.nearby_poi_map)).commit();
            }else if (getChildFragmentManager().findFragmentById(R.id.nearby_poi_map) != null) {
                getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.nearby_poi_map)).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(miceResponseReceiver);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap g_map) {
        maps = g_map;

        // The my-location layer needs coarse or fine location; onCreate requests coarse.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            maps.setMyLocationEnabled(true);
        }
        // The place request is sent only after maps has been set, so the receiver's addMarker
        // calls have a map to use.
        getNearbyPOI(selectedEventId);

        LocalVariable.eventObj eventObj = getVenueInfo(selectedEventId);

        // Coordinates stored as the text "null" mean there are none, so the camera does not move
        // and no venue marker is added. Otherwise, for example, "10.5" and "20.25" centre the map
        // there at zoom 14, with a marker titled by the place name unless that is "null".
        if (!eventObj.eventLatitude.equals("null")&& !eventObj.eventLongitude.equals("null")) {
            LatLng position = new LatLng(Double.parseDouble(eventObj.eventLatitude), Double.parseDouble(eventObj.eventLongitude));
            maps.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
            if (!eventObj.eventPlaceName.equals("null")) {
                maps.addMarker(new MarkerOptions().position(position).title(eventObj.eventPlaceName));
            }
        }
    }
    /**
     * Starts HttpRequestService with action get_event_interest_places and the event id; the call
     * returns without waiting for the service.
     */
    private void getNearbyPOI(String eventId) {
        Intent getEvent = new Intent(mContext, HttpRequestService.class);
        getEvent.setAction("get_event_interest_places");
        getEvent.putExtra("com.quaverix.event.selectedEventId", eventId);

        mContext.startService(getEvent);
    }

    /**
     * Builds an eventObj from the event row, with columns passed by position in the constructor's
     * argument order. The cursor is read without being moved, so getRowByEventId must return it
     * already positioned on the row.
     */
    private LocalVariable.eventObj getVenueInfo(String eventId) {
        EventDBAdapter eventDBAdapter = new EventDBAdapter(mContext);

        eventDBAdapter.open();
        Cursor selectedEventCursor = eventDBAdapter.getRowByEventId(eventId);

        LocalVariable.eventObj eventObj = new LocalVariable.eventObj(selectedEventCursor.getString(4), selectedEventCursor.getString(6), selectedEventCursor.getString(7), selectedEventCursor.getString(1),
                selectedEventCursor.getString(8), selectedEventCursor.getString(5), selectedEventCursor.getString(9), selectedEventCursor.getString(18),
                selectedEventCursor.getString(11), selectedEventCursor.getString(12), selectedEventCursor.getString(13), selectedEventCursor.getString(20),
                selectedEventCursor.getString(21), selectedEventCursor.getString(10), selectedEventCursor.getString(28), selectedEventCursor.getString(27),
                selectedEventCursor.getString(29), selectedEventCursor.getString(30), selectedEventCursor.getString(31));

        // The cursor is closed, then the adapter; only the built object leaves the method.
        selectedEventCursor.close();
        eventDBAdapter.close();

        return eventObj;
    }
}

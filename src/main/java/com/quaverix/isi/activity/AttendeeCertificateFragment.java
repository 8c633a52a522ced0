/*
 * Shows one attendee's certificates for a selected event as a list, filled from a local
 * certificate table and refreshed through a background HTTP service. onCreate reads the event and
 * attendee ids from the arguments and registers a local broadcast receiver. onCreateView builds
 * the views and layout manager. onStart calls attachAdapter(true), which draws the cached rows and
 * sends a request to HttpRequestService. The service's reply comes back as a broadcast, which the
 * receiver merges into the table by certificate name before calling attachAdapter(false) to redraw
 * without sending another request.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage.CertificateDBAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendeeCertificateFragment extends Fragment
{
    /**
     * Static, so it is shared by every instance; it is set in onCreateView and nulled in
     * onDestroyView, and attachAdapter and onRefreshComplete dereference it, so they may only run
     * while the view exists.
     */
    public static CircularProgressView certificateLoadingProgress;

    RecyclerView recyclerViewCertificate;
    private Context mContext;
    /**
     * Both come from the fragment arguments; the event id filters the database rows, and both ids
     * are forwarded to the service.
     */
    private String selectedEventId, selectedAttendeeId;
    private TextView textViewEmptyCertList;

    /**
     * Lives from onCreate to onDestroy, which is longer than the view, so replies can arrive when
     * no view exists.
     */
    private ResponseReceiver mResponseReceiver;

    // Layout Manager Enum
    private AttendeeCertificateFragment.LayoutManagerType mCurrentLayoutManagerType;

    private static final String KEY_LAYOUT_MANAGER = "layoutManager";
    /**
     * Column count used only when the grid layout is chosen.
     */
    private static final int SPAN_COUNT = 2;

    /**
     * Enum constants are Serializable, which lets onSaveInstanceState store the current choice in
     * the Bundle.
     */
    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }

    // For Layout Manager
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The base context is used for database access, broadcasts, service starts and resources,
        // so none of them hold the activity itself.
        mContext = getActivity().getBaseContext();

        // The arguments must be present, or getString throws; a missing key leaves the matching id
        // null.
        Bundle b = getArguments();

        selectedEventId = b.getString("com.quaverix.event.selectedEventId");
        selectedAttendeeId = b.getString("com.quaverix.event.selectedAttendeeId");

        // Only local broadcasts with exactly this action reach the receiver, and onReceive checks
        // the action again.
        IntentFilter filter = new IntentFilter("com.quaverix.itbasia.GERTIFICATE");
        mResponseReceiver = new ResponseReceiver();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.attendee_certificate_fragment, container, false);

        certificateLoadingProgress = (CircularProgressView) rootView.findViewById(R.id.cert_progress_view);
        certificateLoadingProgress.setColor(ContextCompat.getColor(mContext, R.color.base_color));

        textViewEmptyCertList = (TextView) rootView.findViewById(R.id.empty_cert_list_tv);
        textViewEmptyCertList.setText(mContext.getString(R.string.empty_certificate));

        recyclerViewCertificate = (RecyclerView) rootView.findViewById(R.id.attendee_certificate_recycle_view);
        // Placeholder only; setRecyclerViewLayoutManager below replaces it with a fresh instance.
        mLayoutManager = new LinearLayoutManager(getActivity());

        // Restore the previously selected layout manager.
        if(savedInstanceState != null)
            mCurrentLayoutManagerType = (AttendeeCertificateFragment.LayoutManagerType) savedInstanceState
                    .getSerializable(KEY_LAYOUT_MANAGER);

        // Null on a first creation or when the saved Bundle lacks the key, so linear is the
        // default.
        if (mCurrentLayoutManagerType == null)
        {
            mCurrentLayoutManagerType = AttendeeCertificateFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        return rootView;
    }

    private void setRecyclerViewLayoutManager(AttendeeCertificateFragment.LayoutManagerType layoutManagerType)
    {
        // Stays 0 on the first call from onCreateView, since the RecyclerView has no layout
        // manager yet.
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (recyclerViewCertificate.getLayoutManager() != null)
        {
            // The cast works for both choices because GridLayoutManager extends
            // LinearLayoutManager.
            scrollPosition = ((LinearLayoutManager) recyclerViewCertificate.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        // The default branch covers no enum constant beyond the two cases and falls back to
        // linear.
        switch (layoutManagerType)
        {
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = AttendeeCertificateFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            case GRID_LAYOUT_MANAGER:
                mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
                mCurrentLayoutManagerType = AttendeeCertificateFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = AttendeeCertificateFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        recyclerViewCertificate.setLayoutManager(mLayoutManager);
        recyclerViewCertificate.scrollToPosition(scrollPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save currently selected layout manager.
        savedInstanceState.putSerializable(KEY_LAYOUT_MANAGER, mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so each return to the fragment rereads the table and, when online,
        // asks the server again.
        attachAdapter(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        certificateLoadingProgress = null;
    }

    /**
     * firstCall is true only from onStart; the receiver passes false so a reply never triggers
     * another request.
     */
    private void attachAdapter(boolean firstCall){
        ArrayList<LocalVariable.certificateObj> arrCert = new ArrayList<LocalVariable.certificateObj>();

        CertificateDBAdapter certamData = new CertificateDBAdapter(mContext);
        certamData.open();
        Cursor cert_db_cursor = certamData.getCertRowByEventId(selectedEventId);

        // With an empty cache on the first call nothing is drawn: online, the spinner runs until
        // the reply redraws; offline, the spinner is hidden and a toast is shown. The early return
        // leaves the empty-list text as it was.
        if(cert_db_cursor.getCount() == 0 && firstCall)
        {
            if(LocalUtil.isNetworkAvailable(mContext)) {
                certificateLoadingProgress.startAnimation();
                certificateLoadingProgress.setVisibility(View.VISIBLE);
                requestCert();
            }else
            {
                onRefreshComplete();
                Toast.makeText(mContext, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }

            cert_db_cursor.close();
            certamData.close();
            return;
        }

        if (cert_db_cursor .moveToFirst()) {
            do {
                // Columns 1 to 5 are read in fixed order as id, event id, name, URL and path;
                // column 0 is the integer that checkCert returns for updates.
                String certificateID = cert_db_cursor.getString(1);
                String certificateEventID = cert_db_cursor.getString(2);
                String certificateName = cert_db_cursor.getString(3);
                String certificateURL = cert_db_cursor.getString(4);
                String certificatePath = cert_db_cursor.getString(5);
                LocalVariable.certificateObj certObj = new LocalVariable.certificateObj(certificateID, certificateEventID, certificateName, certificateURL, certificatePath);

                arrCert.add(certObj);
            }
            while (cert_db_cursor.moveToNext());
        }

        if(arrCert.size() > 0)
        {
            // A new sorted adapter is built on every call, replacing the previous one instead of
            // updating it.
            Collections.sort(arrCert, new LocalVariable.certificateObj.CompareName(false));
            CertificateAdapter certificateAdapter = new CertificateAdapter(arrCert, getActivity());
            recyclerViewCertificate.setAdapter(certificateAdapter);
            textViewEmptyCertList.setVisibility(View.GONE);
        }else
            textViewEmptyCertList.setVisibility(View.VISIBLE);

        // Hides the spinner whether or not any rows were found.
        onRefreshComplete();

        cert_db_cursor.close();
        certamData.close();

        // Refresh from the server only once; the response itself calls attachAdapter(false).
        if(firstCall && LocalUtil.isNetworkAvailable(mContext))
            requestCert();
    }

    private void onRefreshComplete() {
        certificateLoadingProgress.setVisibility(View.GONE);
    }

    /**
     * The result is not returned here; it arrives later through the local broadcast handled by
     * ResponseReceiver.
     */
    private void requestCert()
    {
        Intent mIntent = new Intent(mContext, HttpRequestService.class);
        mIntent.setAction("com.quaverix.event.getCertificate");
        mIntent.putExtra("com.quaverix.event.selectedEventId", selectedEventId);
        mIntent.putExtra("com.quaverix.event.selectedAttendeeId", selectedAttendeeId);
        mContext.startService(mIntent);
    }

    /**
     * Linear scan from the first row, so the same cursor can be reused for each lookup; returns
     * column 0 of the first row whose name column equals certName, or -1 when none matches or the
     * cursor is empty.
     */
    private int checkCert(Cursor db, String certName)
    {
        if (db.moveToFirst()) {
            do {
                String dbCertName = db.getString(3);
                if(dbCertName.equals(certName)) return db.getInt(0);
            }
            while (db.moveToNext());
        }
        return -1;
    }

    private class ResponseReceiver extends BroadcastReceiver
    {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.quaverix.itbasia.GERTIFICATE"))
            {
                long cek;

                // The reply is expected to be a JSON object whose "data" array holds objects with
                // "certificate_name" and "certificate_URL".
                String results = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
                try {
                    JSONObject jobj = new JSONObject(results);
                    JSONArray jdata = jobj.getJSONArray("data");

                    // With an empty array the table is left untouched; rows missing from the reply
                    // are never deleted here.
                    if(jdata.length() > 0)
                    {
                        CertificateDBAdapter certDb = new CertificateDBAdapter(mContext);
                        certDb.open();
                        Cursor certDbCursor = certDb.getCertRowByEventId(selectedEventId);
                        for (int i = 0; i < jdata.length(); i++) {
                            JSONObject jobjCert = jdata.getJSONObject(i);
                            // Matching is by name, against the rows of the selected event only.
                            // The cursor is read once before the loop, so rows inserted here are
                            // not seen by later lookups.
                            cek = checkCert(certDbCursor, jobjCert.getString("certificate_name"));
                            if(cek == -1)
                            {
                                // New rows get "0" as their id and an empty path, and the update
                                // branch writes the same values. For example, if the reply holds A
                                // and B and the table already has A, then A's row is updated,
                                // resetting its path to empty, and B is inserted.
                                certDb.insertCertRow("0", selectedEventId, jobjCert.getString("certificate_name"), jobjCert.getString("certificate_URL"), "");
                            }
                            else
                            {
                                certDb.updateCertRow(cek, "0", selectedEventId, jobjCert.getString("certificate_name"), jobjCert.getString("certificate_URL"), "");
                            }
                        }
                        certDbCursor.close();
                        certDb.close();
                    }

                } catch (JSONException e) {
                    // Rows written before the element that failed to parse stay in the table.
                    e.printStackTrace();
                }
                // Runs even when "data" is empty or the reply doesn't parse, so the spinner is
                // hidden and the empty-list text appears. Passing false keeps this from sending
                // another request.
                if (getView() != null)
                    attachAdapter(false);
            }
        }
    }
}

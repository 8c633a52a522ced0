/*
 * Writes downloaded data into local database tables through the storage_v2 adapters, one task per
 * intent action, then tells the rest of the app by a LocalBroadcastManager broadcast.
 * IntentService runs onHandleIntent for one intent at a time on a worker thread, and each handler
 * follows the same order: open an adapter, write, close it, then broadcast a handler-specific
 * action with the outcome string under Constants.STORAGE_RESULT_V2. The outcome sits in the shared
 * field storeDataSuccess, which each handler sets before use. Only storeEventList parses JSON
 * here, from LocalVariable_V2.eventListResult; the other handlers hand the work to adapter
 * methods.
 */
package com.quaverix.isi.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.storage_v2.AbstractDBAdapter_v2;
import com.quaverix.isi.storage_v2.AgendaDBAdapter_v2;
import com.quaverix.isi.storage_v2.BoothDBAdapter_v2;
import com.quaverix.isi.storage_v2.EventDBAdapter_v2;
import com.quaverix.isi.storage_v2.ExhibitorListingDBAdapter_v2;
import com.quaverix.isi.storage_v2.FloorPlanDBAdapter_v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageService_v2 extends IntentService {
    public static final String mainAuthor = "mainauthor";
    public static final String coAuthor = "coauthor";
    public static final String presentingAuthor = "presentingauthor";
    /**
     * Outcome sent in each broadcast: "200" or "store_failed" from storeEventList, "store_success"
     * from the agenda, floor-plan and abstract handlers, and the adapter's return value for the
     * booth and exhibitor handlers, so receivers must compare against the value their handler
     * sends.
     */
    String storeDataSuccess;



    public StorageService_v2 () {
        super("StorageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // Each case names one handler; an action that matches no case sends no broadcast.
        switch (action){
            case "store_event_list":
                storeEventList(intent, getApplicationContext());
                break;
            case "storeAgendaInfo":
                storeAgendaList(intent, getApplicationContext());
                break;
            case "storeBoothInfo":
                storeBoothList(intent, getApplicationContext());
                break;
            case "storeExhibitorListing":
                storeExhibitorListing(intent, getApplicationContext());
                break;
            case "storeExhibitorListingFilter":
                storeExhibitorListingFilter(intent, getApplicationContext());
                break;

            case "storeFloorPlan":
                storeFloorPlan(intent, getApplicationContext());
                break;
            case "storeAbstractTopic":
                storeAbstractTopic(intent, getApplicationContext());
                break;
            case "storeAbstract":
                storeAbstract(intent, getApplicationContext());
                break;
        }

    }


    private void storeEventList (Intent intent, Context c){
        // The JSON text is read from LocalVariable_V2.eventListResult rather than from the intent,
        // so it must be set before this action is started.
        String json = LocalVariable_V2.eventListResult;

        EventDBAdapter_v2 data = new EventDBAdapter_v2(c);
        data.open();

        //delete data in table
        data.deleteEventTable();
        storeDataSuccess = "200";
        try{
            JSONObject j = new JSONObject(json);
            // getString coerces a numeric status to text, so both 200 and "200" match.
            if(j.getString("status").equals("200")){
                try {
                    // A missing or non-array result is caught below and still reports "200",
                    // leaving the table empty.
                    JSONArray result = j.getJSONArray("result");
                    for (int i = 0 ; i < result.length(); i++){

                        // Each element has its own try, so an element that is not an object is
                        // skipped and the loop goes on.
                        try{
                            JSONObject properties = result.getJSONObject(i);
                            // Every field starts as the literal text "null" and keeps it when the
                            // key is absent, so absent keys are stored as that text, the
                            // placeholder LocalUtil.getFullName skips.
                            String id = "null";
                            try{
                                id = properties.getString("id");
                            }
                            catch (JSONException e){
                            }
                            String app_id = "null";
                            try{
                                app_id = properties.getString("app_id");
                            }
                            catch (JSONException e){
                            }
                            String sequence_id = "null";
                            try{
                                sequence_id = properties.getString("sequence_id");
                            }
                            catch (JSONException e){
                            }
                            String name = "null";
                            try{
                                name = properties.getString("name");
                            }
                            catch (JSONException e){
                            }
                            String description = "null";
                            try{
                                description = properties.getString("description");
                            }
                            catch (JSONException e){
                            }
                            String code = "null";
                            try{
                                code= properties.getString("code");
                            }
                            catch (JSONException e){
                            }
                            String location = "null";
                            try{
                                location = properties.getString("location");
                            }
                            catch (JSONException e){
                            }
                            String parameter = "null";
                            String display = "null";
                            // parameter holds a JSON object as text and is assigned before
                            // parsing, so if it does not parse, parameter keeps the raw text and
                            // display stays "null"; a missing display key inside it also leaves
                            // display as "null".
                            try{
                                parameter = properties.getString("parameter");
                                JSONObject jsonParameter = new JSONObject(parameter);
                                try{
                                    display = jsonParameter.getString("display");
                                }
                                catch (JSONException e){
                                }
                            }
                            catch (JSONException e){
                            }
                            String from_datetime = "null";
                            try{
                                from_datetime = properties.getString("from_datetime");
                            }
                            catch (JSONException e){
                            }
                            String to_datetime = "null";
                            try{
                                to_datetime = properties.getString("to_datetime");
                            }
                            catch (JSONException e){
                            }
                            String step_order = "null";
                            try{
                                step_order = properties.getString("event_category_id");
                            }
                            catch (JSONException e){
                            }

                            String event_category_id = "null";
                            try{
                                event_category_id = properties.getString("event_category_id");
                            }
                            catch (JSONException e){
                            }
                            String is_deleted = "null";
                            try{
                                is_deleted = properties.getString("is_deleted");
                            }
                            catch (JSONException e){
                            }
                            String status = "null";
                            try{
                                status = properties.getString("status");
                            }
                            catch (JSONException e){
                            }
                            String created_at = "null";
                            try{
                                created_at = properties.getString("created_at");
                            }
                            catch (JSONException e){
                            }

                            // The photo URL comes from the nested logo object's url; a missing
                            // logo or url leaves "null".
                            String photo_str = "null";
                            try {
                                JSONObject logo = properties.getJSONObject("logo");
                                try{
                                    photo_str = logo.getString("url");
                                }
                                catch (JSONException e){
                                }
                            }
                            catch (JSONException e){

                            }



                            // Since the table was cleared above, a row is found only when the same
                            // id appeared earlier in this array; the later element then overwrites
                            // that row instead of adding a second one.
                            long row = checkEvent(data, id);
                            if(row == -1){
                                try{
                                    // insertRow and updateRow declare JSONException; it is printed
                                    // and only this element is lost.
                                    data.insertRow(id,app_id,sequence_id, name,description,code,location,parameter,from_datetime,to_datetime,event_category_id,is_deleted,status,created_at,photo_str, display);
                                }
                                catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }
                            else{
                                try{
                                    data.updateRow(row,id,app_id,sequence_id, name,description,code,location,parameter,from_datetime,to_datetime,event_category_id,is_deleted,status,created_at,photo_str, display);
                                }
                                catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }

                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }

            }


            else{
                storeDataSuccess = "store_failed";
            }
        }catch (JSONException e){
            e.printStackTrace();
            storeDataSuccess = "store_failed";
        }

        // Reached on each outcome above, since every JSONException is caught inside the method, so
        // the adapter is closed before the broadcast.
        data.close();

        Intent localIntent =
                new Intent(Constants.BROADCAST_ACTION_STORE_EVENT_LIST_V2);
        // Puts the result in the Intent
        localIntent.putExtra(Constants.STORAGE_RESULT_V2, storeDataSuccess);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



    }

    private void storeAgendaList (Intent intent, Context c){
        // The adapter's result is not read, so this handler reports store_success in every case.
        storeDataSuccess = "store_success";

        AgendaDBAdapter_v2 data = new AgendaDBAdapter_v2(c);
        data.open();

        data.insertUpdateAgendaEventWithAPIResult();

        data.close();

        Intent localIntent =
                new Intent(Constants.BROADCAST_ACTION_STORE_AGENDA_V2);
        // Puts the result in the Intent
        localIntent.putExtra(Constants.STORAGE_RESULT_V2, storeDataSuccess);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



    }

    private void storeBoothList (Intent intent, Context c){
        storeDataSuccess = "store_success";
        BoothDBAdapter_v2 data = new BoothDBAdapter_v2(c);
        data.open();

        // The adapter's return value replaces the preset, so it alone decides what receivers see.
        storeDataSuccess = data.insertUpdateBoothWithAPIResult();

        data.close();

        Intent localIntent =
                new Intent(Constants.BROADCAST_ACTION_STORE_BOOTH_V2);
        // Puts the result in the Intent
        localIntent.putExtra(Constants.STORAGE_RESULT_V2, storeDataSuccess);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



    }

    private void storeExhibitorListing (Intent intent, Context c){
        // eventId and type come from intent extras and are null when a sender leaves them out;
        // deleteExhibitorListingByEventId runs before the write, and the write's return value is
        // what gets broadcast.
        String eventId = intent.getStringExtra("eventId");
        String type = intent.getStringExtra("type");
        storeDataSuccess = "store_success";

        ExhibitorListingDBAdapter_v2 data = new ExhibitorListingDBAdapter_v2(c);
        data.open();
        data.deleteExhibitorListingByEventId(eventId);
        storeDataSuccess = data.insertUpdateExhibitorListingWithAPIResult_v2(eventId, type);

        data.close();

        Intent localIntent =
                new Intent(Constants.BROADCAST_ACTION_STORE_EXHIBITOR_LISTING_V2);
        // Puts the result in the Intent
        localIntent.putExtra(Constants.STORAGE_RESULT_V2, storeDataSuccess);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



    }

    private void storeExhibitorListingFilter (Intent intent, Context c){
        // Same order as storeExhibitorListing for filter rows: delete by eventId, write, and
        // broadcast the adapter's return value.
        String eventId = intent.getStringExtra("eventId");
        storeDataSuccess = "store_success";

        ExhibitorListingDBAdapter_v2 data = new ExhibitorListingDBAdapter_v2(c);
        data.open();
        data.deleteExhibitorFilterByEventId(eventId);
        storeDataSuccess = data.insertUpdateExhibitorFilterWithAPIResult(eventId);

        data.close();

        Intent localIntent =
                new Intent(Constants.BROADCAST_ACTION_STORE_EXHIBITOR_LISTING_FILTER_V2);
        // Puts the result in the Intent
        localIntent.putExtra(Constants.STORAGE_RESULT_V2, storeDataSuccess);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



    }


    private void storeFloorPlan (Intent intent, Context c){
        String eventId = intent.getStringExtra("eventId");
        // The adapter's result is not read, so this handler reports store_success in every case.
        storeDataSuccess = "store_success";

        FloorPlanDBAdapter_v2 data = new FloorPlanDBAdapter_v2(c);
        data.open();

        data.insertUpdateFLoorPlan();
        data.close();


        Intent localIntent =
                new Intent(Constants.BROADCAST_ACTION_STORE_FLOOR_PLAN_V2);
        // Puts the result in the Intent
        localIntent.putExtra(Constants.STORAGE_RESULT_V2, storeDataSuccess);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



    }

    private void storeAbstractTopic (Intent intent, Context c){
        String eventId = intent.getStringExtra("eventId");
        // eventId is passed on to the adapter, and the reported outcome is store_success in every
        // case.
        storeDataSuccess = "store_success";

        AbstractDBAdapter_v2 data = new AbstractDBAdapter_v2(c);
        data.open();

        data.insertUpdateAbstractTopic(eventId);

        data.close();


        Intent localIntent =
                new Intent(Constants.BROADCAST_ACTION_STORE_ABSTRACT_TOPIC_V2);
        // Puts the result in the Intent
        localIntent.putExtra(Constants.STORAGE_RESULT_V2, storeDataSuccess);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



    }

    private void storeAbstract (Intent intent, Context c){
        String eventId = intent.getStringExtra("eventId");
        // Same steps as storeAbstractTopic, writing abstracts instead of topics, and also always
        // reporting store_success.
        storeDataSuccess = "store_success";

        AbstractDBAdapter_v2 data = new AbstractDBAdapter_v2(c);
        data.open();

        data.insertUpdateAbstract(eventId);

        data.close();


        Intent localIntent =
                new Intent(Constants.BROADCAST_ACTION_STORE_ABSTRACT_V2);
        // Puts the result in the Intent
        localIntent.putExtra(Constants.STORAGE_RESULT_V2, storeDataSuccess);

        // Broadcasts the Intent to receivers in this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);



    }

    /**
     * Maps an API id to the local row id: returns COL_ROWID of the first matching row, or -1 when
     * none matches, and closes the cursor in both cases before returning.
     */
    private long checkEvent (EventDBAdapter_v2 data, String id){

        long row;
        Cursor cursor = data.getRowByEventId(id);
        if(cursor.moveToFirst()){
            row = (cursor.getLong(EventDBAdapter_v2.COL_ROWID));

        }

        else{
            row = -1;
        }
        cursor.close();
        return row;

    }


    // Defines constants for the Intent that sends back results
    public static final class Constants{
        // Defines a custom Intent action
        public static final String BROADCAST_ACTION_STORE_EVENT_LIST_V2 =
                "com.quaverix.itbasia.STORE_EVENT_LIST_V2";

        public static final String BROADCAST_ACTION_STORE_EXHIBITOR_LISTING_V2 =
                "com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_V2";
        public static final String BROADCAST_ACTION_STORE_EXHIBITOR_LISTING_FILTER_V2 =
                "com.quaverix.itbasia.STORE_EXHIBITOR_LISTING_FILTER_V2";
        public static final String BROADCAST_ACTION_STORE_EXHIBITOR_DETAIL_V2 =
                "com.quaverix.itbasia.STORE_EXHIBITOR_DETAIL_V2";
        public static final String BROADCAST_ACTION_STORE_BOOTH_V2 =
                "com.quaverix.itbasia.STORE_BOOTH_V2";

        public static final String BROADCAST_ACTION_STORE_FLOOR_PLAN_V2 =
                "com.quaverix.itbasia.STORE_FLOOR_PLAN_v2";

        public static final String BROADCAST_ACTION_STORE_AGENDA_V2 =
                "com.quaverix.itbasia.STORE_AGENDA_V2";
        public static final String BROADCAST_ACTION_STORE_ABSTRACT_TOPIC_V2 =
                "com.quaverix.itbasia.STORE.ABSTRACT_TOPIC_V2";
        public static final String BROADCAST_ACTION_STORE_ABSTRACT_V2 =
                "com.quaverix.itbasia.STORE.ABSTRACT_V2";

        /**
         * Extra key under which each broadcast above carries the storeDataSuccess string.
         */
        public static final String STORAGE_RESULT_V2 =
                "com.quaverix.itbasia.STORAGE_RESULT_V2";

    }

}

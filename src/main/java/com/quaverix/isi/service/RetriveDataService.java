/*
 * An IntentService that handles each queued intent on its worker thread and dispatches on the
 * intent action; only Constants.RETRIEVE_EXHIBITOR_LISTING_ is routed, to
 * retrieveExhibitorListingData, and any other action falls through the switch with no effect.
 */
package com.quaverix.isi.service;

import android.app.IntentService;
import android.content.Intent;

public class RetriveDataService extends IntentService {

    String retriveDataResult;
    public RetriveDataService() {
        super("RetrieveDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        switch (action){
            case Constants.RETRIEVE_EXHIBITOR_LISTING_:
                retrieveExhibitorListingData(intent);
                break;
        }

    }

    private void retrieveExhibitorListingData (Intent intent){

    }

    /**
     * Action and result names for this service; senders must use this exact action string for the
     * switch to route the intent.
     */
    public static final class Constants{
        // Defines a custom Intent action
        public static final String RETRIEVE_EXHIBITOR_LISTING_ =
                "com.micaepps.itbasia.RETRIEVE_EXHIBITOR_LISTING";

        public static final String RETRIEVE_RESULT_V2 =
                "com.quaverix.itbasia.RETRIEVE_RESULT_V2";
    }
}

/*
 * Handles each queued intent on the IntentService worker thread by showing a short "Alert called"
 * toast and then reading the selectedTypeId extra.
 */
package com.quaverix.isi.service;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Toast.makeText(getApplicationContext(),"Alert called", Toast.LENGTH_SHORT).show();

        intent.getStringExtra("com.quaverix.event.selectedTypeId");

    }

}

/*
 * Hands each received push broadcast to GCMMEssageHandler_v2 as queued background work.
 */
package com.quaverix.isi.service;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GCMMEssageHandler_v2.enqueueWork(context, intent);
    }

}

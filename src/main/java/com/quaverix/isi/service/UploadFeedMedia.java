package com.quaverix.isi.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Uploads a feed post's picture: the file at the extra feedMediaPath goes as a multipart part with the
 * other extras (attendee_id, feedId, caption) through HttpRequestService_v2's request path, to
 * backend_url + "v1/uploadFeedMediaRequest". The reply is broadcast as UPLOAD_FEED_MEDIA under the
 * extra REQUEST_RESULT that the callers read.
 */
public class UploadFeedMedia extends IntentService {

    public UploadFeedMedia() {
        super("UploadFeedMedia");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!"uploadFeedMediaRequest".equals(intent.getAction())) {
            return;
        }
        String result = HttpRequestService_v2.request(this, "v1/uploadFeedMediaRequest", intent.getExtras(), "feedMediaPath");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.quaverix.itbasia.UPLOAD_FEED_MEDIA")
                .putExtra("om.miceapp.event.REQUEST_RESULT", result));
    }
}

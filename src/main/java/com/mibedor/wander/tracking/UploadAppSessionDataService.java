/*
 * Runs on the IntentService worker thread and sends one session's JSON, carried in an intent
 * extra, to the server through ServerInitiator. TrackingManager builds that intent with getIntent
 * and fires it from an alarm. The upload's success and failure callbacks are empty, so the outcome
 * has no effect here.
 */
package com.mibedor.wander.tracking;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.StringUtil;
import com.mibedor.wander.http.ServerInitiator;

import java.util.Map;

public class UploadAppSessionDataService extends IntentService implements HttpSimpleCallbackHandler {

    private static final String APP_SESSION_DATA_KEY = "asdk";

    private ServerInitiator serverInitiator = new ServerInitiator(true, this);

    /**
     * Throws NullPointerException for null data rather than creating an intent that the service
     * would skip.
     */
    public static Intent getIntent(Context context, String appSessionData) throws NullPointerException {

        if (appSessionData == null) {
            throw new NullPointerException("appSessiondata cannot be null");
        }

        Intent intent = new Intent(context, UploadAppSessionDataService.class);
        intent.putExtra(APP_SESSION_DATA_KEY, appSessionData);

        return intent;
    }

    public UploadAppSessionDataService() {
        super(UploadAppSessionDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String appSessionDataJson = intent.getStringExtra(APP_SESSION_DATA_KEY);

        // Null or empty JSON is skipped, for example when an intent arrives without the extra.
        if (StringUtil.notNullorEmpty(appSessionDataJson))
            serverInitiator.saveAppSessionData(this, appSessionDataJson);
    }


    @Override
    public void onSuccess(Envelope envelope, Map<String, String> handlerContext) {

    }

    @Override
    public void onFailure(int statusCode, String responseFailureString, Map<String, String> handlerContext, Throwable throwable) {

    }
}

/*
 * Builds request URLs for the content storage and the backend, then sends GET, POST or PUT calls
 * through the inherited request helpers. Each call wraps the inherited responseHandler in a
 * FeechaHttpResponseHandler, sometimes with a caller map and an expected response class. URL
 * templates are copied into a new StringBuilder for each call, so the static constants never
 * change. The four methods that send a body catch exceptions and then return a null RequestHandle.
 */
package com.mibedor.wander.http;

import android.content.Context;

import com.loopj.android.http.RequestHandle;
import com.mibedor.aeon.android.spinwin.SpinWinResult;
import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.adwalk.serviceinitiators.WanderServiceInitiator;
import com.mibedor.android.adwalk.serviceinitiators.ServiceUrls;
import com.mibedor.android.comms.BaseServiceInitiator;
import com.mibedor.android.comms.FeechaHttpResponseHandler;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.JSON;
import com.mibedor.wander.data.PropertyReferenceDataView;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;

public class ServerInitiator extends WanderServiceInitiator {

    /**
     * Passes false as the sync flag to the parent.
     */
    public ServerInitiator(HttpSimpleCallbackHandler responseHandler) {
        super(false, responseHandler);
    }

    public ServerInitiator(boolean sync, HttpSimpleCallbackHandler responseHandler) {
        super(sync, responseHandler);
    }

    /**
     * Each template is built once, when the class loads, through ServiceUrls.onServer; brace
     * placeholders are filled in for each request.
     */
    private static final String getSpinWinGameProb = ServiceUrls.onServer("https://s3-ap-southeast-1.amazonaws.com/content-bucket/spin_win/result_prob.json");
    public static final String getContent = ServiceUrls.onServer("https://s3-ap-southeast-1.amazonaws.com/content-bucket/push_adverts/property_{propertyId}.json.gzip");
    private static final String getContentUpdateTime = ServiceUrls.onServer("https://s3-ap-southeast-1.amazonaws.com/content-bucket/push_adverts/updatetime_property_{propertyId}.json");
    private static final String getRefData = ServiceUrls.onServer("https://s3-ap-southeast-1.amazonaws.com/content-bucket/update/refdata_{propertyId}.json");
    private static final String getRefDataUpdateTime = ServiceUrls.onServer("https://s3-ap-southeast-1.amazonaws.com/content-bucket/update/{propertyId}");
    private static final String getConfiguration = ServiceUrls.onServer("https://s3-ap-southeast-1.amazonaws.com/content-bucket/scan_config/scan_config.json");
    private static final String setSubSegments = ServiceUrls.onServer("https://api.service.example/rest/pb/s/oid/{oid}");
    private static final String getMainSegments = ServiceUrls.onServer("https://api.service.example/rest/pb/s/oid/{oid}");
    private static final String saveAppSessionData = ServiceUrls.onServer("https://api.service.example/rest/pb/ap");
    private static final String userConfirmGrandPrize = ServiceUrls.onServer("https://api.service.example/rest/pb/sw/gp");
    private static final String getPrize = ServiceUrls.onServer("https://api.service.example/rest/pb/sw/gp");
    private static final String storeSpinWinWinner = ServiceUrls.onServer("https://api.service.example/rest/pb/sw/w");

    /**
     * The id goes in through string concatenation, so 42 becomes "42", and a null id becomes the
     * text "null". Long.class is passed to the handler as the expected response type.
     */
    public RequestHandle getContentUpdateTime(Context context, Map<String, String> handlerContext, Long propertyId) {

        StringBuilder url = new StringBuilder(getContentUpdateTime);
        BaseServiceInitiator.replaceUrlConstant(url, "{propertyId}", propertyId + "");

        return get(context, url.toString(), new FeechaHttpResponseHandler(handlerContext, responseHandler, Long.class));
    }

    /**
     * Same placeholder filling as the update-time call, but PropertyReferenceDataView is passed as
     * the expected type, and the caller's handlerContext goes to the handler.
     */
    public RequestHandle getReferenceData(Context context, Map<String, String> handlerContext, Long propertyId) {

        StringBuilder url = new StringBuilder(getRefData);
        BaseServiceInitiator.replaceUrlConstant(url, "{propertyId}", propertyId + "");

        return get(context, url.toString(), new FeechaHttpResponseHandler(handlerContext, responseHandler, PropertyReferenceDataView.class));
    }

    public RequestHandle getReferenceDataUpdateTime(Context context, Map<String, String> handlerContext, Long propertyId) {

        StringBuilder url = new StringBuilder(getRefDataUpdateTime);
        BaseServiceInitiator.replaceUrlConstant(url, "{propertyId}", propertyId + "");

        return get(context, url.toString(), new FeechaHttpResponseHandler(handlerContext, responseHandler, Long.class));
    }

    /**
     * This call takes no handler context, unlike the property calls, and uses the template
     * unchanged because it has no placeholder.
     */
    public RequestHandle getConfiguration(Context context) {

        return get(context, getConfiguration, new FeechaHttpResponseHandler(responseHandler, Configuration.class));
    }

    /**
     * The collection is serialized to JSON and posted to the {oid} URL. If serialization or
     * posting throws, the exception is swallowed and null is returned.
     */
    public RequestHandle setSubSegments(Context context, long organizationId, Collection<String> subSegments) {
        RequestHandle requestHandle = null;

        try {
            StringBuilder url = new StringBuilder(setSubSegments);
            BaseServiceInitiator.replaceUrlConstant(url, "{oid}", organizationId + "");

            requestHandle = post(context, url.toString(), JSON.SerializeAsString(subSegments),
                    new FeechaHttpResponseHandler(responseHandler));
        } catch (Exception e) {
        }

        return requestHandle;
    }

    public RequestHandle getMainSegments(Context context, long organizationId) {

        StringBuilder url = new StringBuilder(getMainSegments);
        BaseServiceInitiator.replaceUrlConstant(url, "{oid}", organizationId + "");

        // Passes String.class and a true flag to the handler; nothing else in this class uses that
        // three-argument form.
        return get(context, url.toString(), new FeechaHttpResponseHandler(responseHandler, String.class, true));
    }

    /**
     * The JSON text is posted as given, with no serialization here. On
     * UnsupportedEncodingException the stack trace is printed and null is returned.
     */
    public RequestHandle saveAppSessionData(Context context, String json) {
        RequestHandle requestHandle = null;

        try {
            requestHandle = post(context, saveAppSessionData, json, new FeechaHttpResponseHandler(responseHandler));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return requestHandle;

    }

    /**
     * Adds two query parameters: b carries the flag as "true" or "false", and bt is always
     * "release". For example, a device without BLE sends b=false.
     */
    public RequestHandle getPrize(Context context, boolean bleSupported, Map<String, String> handlerContext) {
        StringBuilder url = new StringBuilder(getPrize);
        appendQueryParam(url, "b", Boolean.toString(bleSupported));
        appendQueryParam(url, "bt", "release");
        
        return get(context, url.toString(), new FeechaHttpResponseHandler(handlerContext, responseHandler, SpinWinResult.class));
    }
    
    /**
     * Posts an empty body. If post throws UnsupportedEncodingException, the method returns null
     * and the caller gets no handle.
     */
    public RequestHandle grandPrizeWinConfirmation(Context context, Map<String, String> handlerContext) {
        RequestHandle requestHandle = null;

        try {
            requestHandle = post(context, userConfirmGrandPrize, "", new FeechaHttpResponseHandler(handlerContext, responseHandler));
        } catch (UnsupportedEncodingException e) {
        }

        return requestHandle;
    }
    
    
    /**
     * Unlike the other writes, this one uses PUT, with the result serialized to JSON. Any
     * exception leaves the handle null.
     */
    public RequestHandle storeSpinWinWinner(Context context, Map<String, String> handlerContext, SpinWinResult result){
        RequestHandle requestHandle = null;
        
        try {
            requestHandle = put(context, storeSpinWinWinner, JSON.SerializeAsString(result),
                    new FeechaHttpResponseHandler(handlerContext, responseHandler));
        } catch (Exception e) {
        }

        return requestHandle;
    }
}

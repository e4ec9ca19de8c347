/*
 * DataSyncer calls this after saving downloaded reference data, passing REF_DATA and the request's
 * context.
 */
package com.mibedor.wander.refdata;

import java.util.Map;

public interface DataSyncerCallback {

    void onSyncSuccess(String refDataKey, Map<String, String> handlerContext);

}

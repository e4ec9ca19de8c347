/*
 * Talks to the server about one organisation's property segments. getMainSegments fetches the main
 * segment list and, on success, swaps the property's stored non-sub segments for it and records
 * the update time. setSubSegments reads the locally stored sub-segments and sends them, ignoring
 * the reply. The sync flag is passed straight to ServerInitiator.
 */
package com.mibedor.wander.segmentation;

import android.content.Context;

import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.TestUtil;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.http.ServerInitiator;
import com.mibedor.wander.store.WanderStore;

import java.util.List;
import java.util.Map;

public class ServerSegmentationUpdater {

    private final long mOrganizationId;
    private final long mPropertyId;

    public ServerSegmentationUpdater(long organizationId, long propertyId) {
        mOrganizationId = organizationId;
        mPropertyId = propertyId;
    }



    public void getMainSegments(final Context context, boolean sync) {
        ServerInitiator serverInitiator = new ServerInitiator(sync, new HttpSimpleCallbackHandler() {
            @Override
            public void onSuccess(Envelope envelope, Map<String, String> headers) {
                try {
                    TestUtil.showDebugToast(context, "Segment update success");

                    UserPropertySegmentManager userPropertySegmentManager = new UserPropertySegmentManager(context);
                    if (envelope.getData() != null) {
                        // Only rows with the sub-segment flag false are deleted, so segments set
                        // from question answers survive the refresh.
                        userPropertySegmentManager.removeSegments(mPropertyId, false);
                        // The envelope data is cast to a raw List and inserted as main segments,
                        // each lower-cased by the manager.
                        userPropertySegmentManager.addUserSegements(mPropertyId, (List) envelope.getData(), false);
                    }
                    WanderStore wanderStore = new WanderStore(context);
                    // The time is stored whenever the success callback runs without a database
                    // exception, even when the envelope had no data.
                    wanderStore.setLastSegmentationUpdateTime(DateUtil.getTimeInMs());
                } catch (DaoManager.DbMainThreadInitException ignore) {

                }
            }

            @Override
            public void onFailure(int statusCode, String error, Map<String, String> headers, Throwable throwable) {

            }
        });

        serverInitiator.getMainSegments(context, mOrganizationId);

    }

    public void setSubSegments(final Context context, boolean sync) throws DaoManager.DbMainThreadInitException {
        ServerInitiator serverInitiator = new ServerInitiator(sync, new HttpSimpleCallbackHandler() {
            @Override
            public void onSuccess(Envelope envelope, Map<String, String> headers) {

            }

            @Override
            public void onFailure(int statusCode, String error, Map<String, String> headers, Throwable throwable) {

            }
        });
        UserPropertySegmentManager userPropertySegmentManager = new UserPropertySegmentManager(context);
        // The database read happens here, before the request, so a DbMainThreadInitException
        // reaches the caller and no request is made.
        serverInitiator.setSubSegments(context, mOrganizationId, userPropertySegmentManager.getSubSegments(mPropertyId));

    }


}

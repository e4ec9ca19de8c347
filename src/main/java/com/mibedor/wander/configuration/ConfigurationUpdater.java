/*
 * Asks the server for configuration through ServerInitiator and hands a successful reply to
 * BeaconManager.updateConfiguration. Failures change nothing.
 */
package com.mibedor.wander.configuration;

import android.content.Context;

import com.mibedor.android.adwalk.data.Configuration;
import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.wander.beacon.BeaconManager;
import com.mibedor.wander.http.ServerInitiator;

import java.util.Map;

public class ConfigurationUpdater {
	public void updateConfigation(final Context context) {
		HttpSimpleCallbackHandler callback = new HttpSimpleCallbackHandler() {
			@Override
			public void onSuccess(Envelope envelope, Map<String, String> headers) {
				// A null envelope is skipped, so the beacon configuration stays as it was.
				if (envelope != null) {
					// The cast assumes the payload is a Configuration; any other type throws
					// ClassCastException inside the callback.
					Configuration configuration = (Configuration) envelope.getData();
					BeaconManager.updateConfiguration(context, configuration);
				}
			}

			@Override
			public void onFailure(int statusCode, String error, Map<String, String> headers, Throwable e) {
			}
		};

		ServerInitiator serverInitiator = new ServerInitiator(true, callback);
		serverInitiator.getConfiguration(context);
	}

}

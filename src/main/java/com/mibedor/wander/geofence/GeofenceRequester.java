package com.mibedor.wander.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Class for connecting to Location Services and activity recognition updates. <b> Note: Clients "must" connect to
 * Location Services before making any requests.</b>
 */
public class GeofenceRequester implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	// Stores the PendingIntent used to send geofence transitions back to the
	// app
	private PendingIntent mGeofencePendingIntent;

	// Stores the location services client
	private GoogleApiClient mLocationClient;

	// Whether a request is currently underway
	private boolean mInProgress;

	private final Context mContent;

	private ArrayList<Geofence> mCurrentGeofences;

	/**
	 * Nothing connects here. The client and PendingIntent are created lazily on the first request.
	 */
	public GeofenceRequester(Context activityContext) {
		mContent = activityContext;
		mGeofencePendingIntent = null;
		mLocationClient = null;
		mInProgress = false;
	}

	/**
	 * Set the "in progress" flag from a caller. This allows callers to re-set a request that failed at a later stage.
	 * @param flag
	 */
	public void setInProgressFlag(boolean flag) {
		mInProgress = flag;
	}

	/**
	 * Get the current in progress status.
	 * @return Whether or not a request is currently underway.
	 */
	public boolean getInProgressFlag() {
		return mInProgress;
	}

	/**
	 * Returns the current PendingIntent to the caller.
	 * @return The PendingIntent used to create the current set of geofences.
	 */
	public PendingIntent getRequestPendingIntent() {
		return createRequestPendingIntent();
	}

	/**
	 * Start adding geofences from an existing list. The geofences are sent to Location Services once the connection
	 * is available.
	 * @param geofences the geofences to add.
	 * @throws UnsupportedOperationException if a call was made while a request is already in process.
	 */
	public void addGeofences(ArrayList<Geofence> geofences) throws UnsupportedOperationException {

		// Save the geofences so that they can be sent to Location Services once
		// the connection is available.
		mCurrentGeofences = geofences;

		// If a request is not already underway
		if (!mInProgress) {
			// Indicate that a request is underway
			mInProgress = true;
			// Request a connection
			requestConnection();
		} else {
			/*
			 * A request is already underway. You can handle this situation by disconnecting the client, re-setting the
			 * flag to true, and then re-trying the request.
			 */
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Request a connection to Location Services. This call returns immediately, but the request is not complete until onConnected() or onConnectionFailure() is called.
	 */
	private void requestConnection() {
		getLocationClient().connect();
	}

	/**
	 * The method that returns the location update client, creating it on first use.
	 * @return The location client
	 */
	private GoogleApiClient getLocationClient() {
		if (mLocationClient == null) {
			// One client is built and then reused. Each request reconnects it and disconnects it
			// again after the result.
			mLocationClient = new GoogleApiClient.Builder(mContent)
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();
		}
		return mLocationClient;
	}

	/**
	 * After a successful connection is established with Location Services, send the geofence request to Location
	 * Services by calling addGeofences. When the request completes, re-set the in progress flag and disconnnect the
	 * request.
	 */
	private void continueAddGeofences() {

		/*
		 * Send a request to add the current geofences. Pass the list of geofences previously generated.
		 */
		mGeofencePendingIntent = createRequestPendingIntent();

		// Sends the stored list once the connection is up. mCurrentGeofences must already be set
		// by addGeofences.
		PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(mLocationClient, mCurrentGeofences, mGeofencePendingIntent);

		result.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status locationStatus) {
				// Disconnects whatever the status is. A failed add is not retried, and it only
				// clears the flag.
				requestDisconnection();
			}
		});

	}

	/**
	 * Clear the in progress flag and disconnect the location client.
	 */
	private void requestDisconnection() {
		// Indicate that a request is no longer in progress
		mInProgress = false;
		// Disconnect the location client
		getLocationClient().disconnect();
	}

	/**
	 * Once the connection is available, send a request to add the Geofences.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		// Reached only after a connect() from addGeofences, so the client is non-null here.
		continueAddGeofences();
	}

	/**
	 * A suspended connection leaves mInProgress set, so later addGeofences calls throw until the
	 * flag is reset.
	 */
	@Override
	public void onConnectionSuspended(int i) {
	}

	/**
	 * Get a PendingIntent to send with the request to add Geofences. Location Services issues the Intent inside this
	 * PendingIntent whenever a geofence transition occurs for the current list of geofences.
	 * @return A PendingIntent that Location Services uses to broadcast transition Intents.
	 */
	private PendingIntent createRequestPendingIntent() {

		PendingIntent intent;

		// If the PendingIntent already exists
		if (null != mGeofencePendingIntent) {
			// Return the existing intent
			intent = mGeofencePendingIntent;

			// If no PendingIntent exists
		} else {

			// Create an Intent pointing to the broadcast receiver
			Intent serviceIntent = new Intent(mContent, ReceiveTransitionsBroadcastReceiver.class);
			// The action string names a different package than this one. The receiver is reached
			// by its explicit class, whatever the action is.
			serviceIntent.setAction("com.mibedor.aeon.android.geofence.ACTION_RECEIVE_GEOFENCE");
			/*
			 * Return a PendingIntent that broadcasts to the receiver
			 */
			intent = PendingIntent.getBroadcast(mContent, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return intent;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// Turn off the request flag
		mInProgress = false;

		// The resolution is not started, so the request simply ends. The flag was cleared above so
		// that a new addGeofences can be made.
		if (connectionResult.hasResolution()) {
		}
	}
}

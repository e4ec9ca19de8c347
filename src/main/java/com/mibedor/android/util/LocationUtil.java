/*
 * Reads device location state through the system LocationManager: the last known fix from any
 * enabled provider, whether network or GPS providers are on, and great-circle distances between
 * latitude/longitude pairs given as two-element arrays.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationUtil {

	public static double[] getLastKnownLocation(Context context){
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// Passing true limits the list to enabled providers, so disabled ones are never queried.
		List<String> providers = lm.getProviders(true);

		/* Loop over the array backwards, and if you get a location, then break out the loop*/
		Location l = null;

		for (int i=providers.size()-1; i>=0; i--) {
		        l = lm.getLastKnownLocation(providers.get(i));
		        if (l != null) break;
		}
		// Stays null when no enabled provider has a cached fix; otherwise holds latitude at index
		// 0 and longitude at index 1, the same layout the distance methods read.
		double[] gps = null;
		if (l != null) {
		    gps = new double[2];
		    gps[0] = l.getLatitude();
		    gps[1] = l.getLongitude();
		}  
		
		return gps;
	}
	
	public static boolean isLocationEnabled(Context context){
		return isNetworkLocationEnabled(context)||isGPSLocationEnabled(context);
	
	}
	
	public static boolean isNetworkLocationEnabled(Context context){
		LocationManager  manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	public static boolean isGPSLocationEnabled(Context context){
		LocationManager  manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	public static double getDistanceBetweenPointsKM(double[] location1, double[] location2) {
		
	    // Convert lat to radians
	    double lat1 = location1[0] * Math.PI / 180.0;
	    double lat2 = location2[0] * Math.PI / 180.0;

	    int earth_radius = 6371; //km

	    double deltalat = (location1[0]-location2[0]) * Math.PI / 180.0;
	    double deltalon = (location1[1]-location2[1]) * Math.PI / 180.0;

	    // Haversine term: the squared half-chord between the points, using degree differences
	    // converted to radians.
	    double a = Math.sin(deltalat/2) * Math.sin(deltalat/2) +
	             Math.sin(deltalon/2) * Math.sin(deltalon/2) *  
	             Math.cos(lat1) * Math.cos(lat2);
	 double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	 // Rounds to two decimals, e.g. 1.23456 km becomes round(123.456)/100 = 1.23.
	 return (Math.round(earth_radius * c * 100.0)/100.0);
	}
	
	public static double getDistanceBetweenPointsMeters(double[] location1, double[] location2) {
		// Uses the already rounded kilometres, so 1.23 km yields 1230.0 m.
		return getDistanceBetweenPointsKM(location1, location2)*1000;
	}
}

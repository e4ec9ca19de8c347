/*
 * IntentService subclass whose intent handler does nothing, so each delivered intent is simply
 * consumed.
 */
package com.mibedor.android.adwalk;

import android.app.IntentService;
import android.content.Intent;

public class AppInChargeService extends IntentService{

	public AppInChargeService(String name) {
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
	}

}

/*
 * Reports this process's runtime heap figures in megabytes, dividing byte counts by 1024*1024.
 */
package com.mibedor.android.util;

public class MemoryUtil {

	private final static float MB = 1024f * 1024f;
	
	public static float getTotalMemory(){
		return Runtime.getRuntime().totalMemory()/MB;
		
	}
	
	public static float getMaxMemory(){
		return Runtime.getRuntime().maxMemory()/MB;
	}
	
	public static float getFreeMemory(){
		return Runtime.getRuntime().freeMemory()/MB;
	}
	
	public static float getUsedMemory(){
		// Used heap is allocated heap minus its free part.
		return getTotalMemory()-getFreeMemory();
	}
}

/*
 * Compares an API level number against fixed minimums of 4 and 6.
 */
package com.android.aluaide.project;

public class ApiLevels {
	
	public static boolean isApiAtLeast4(int apiLevel) {
		return apiLevel >= 4;
	}
	
	public static boolean isApiAtLeast6(int apiLevel) {
		return apiLevel >= 6;
	}
}

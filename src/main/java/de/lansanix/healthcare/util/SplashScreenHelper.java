/*
 * Eagerly created singleton with a private constructor; it holds no state.
 */
package de.lansanix.healthcare.util;

public class SplashScreenHelper {
	
	private static SplashScreenHelper instance = new SplashScreenHelper();
	
	private SplashScreenHelper() {
		
	}
	
	public static SplashScreenHelper getInstance() {
		return instance;
	}
}

/*
 * Static helpers used across the app: clamping and min/max for three number types, random numbers
 * from one shared generator, Paint construction, URL encoding, CRC32 checksums, a click handler
 * that closes an activity, and a network check. The Random and the BitmapFactory options are
 * single static instances, and their getters return those same objects, so any change a caller
 * makes to them is seen by every other caller.
 */
package net.dalrezo.android.appbase;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.zip.CRC32;

public class MiscUtil {

	private static Random random__ = new Random();
	private static BitmapFactory.Options bitmapFactoryOptionsNoScaled__ = new BitmapFactory.Options();
	static {
		try {
			// With inScaled false, bitmaps decoded with these options keep their stored pixel size
			// instead of being scaled for the screen density.
			bitmapFactoryOptionsNoScaled__.inScaled = false;
		} catch (Throwable ex) {
			ex.printStackTrace(); 
		}
	}
	
	public static Random getRandom() { return random__; }
	public static BitmapFactory.Options getBitmapFactoryOptionsNoScaled() { return bitmapFactoryOptionsNoScaled__; }

	
	public static int getMinMax(int val, int min, int max) {
		// Below min gives min and above max gives max, so getMinMax(15, 0, 10) returns 10. When
		// min exceeds max, the first test wins: val 5 with min 10 and max 0 gives 10, and val 20
		// gives 0.
		return (val < min) ? min : (val > max) ? max : val;
	}

	public static float getMinMax(float val, float min, float max) {
		return (val < min) ? min : (val > max) ? max : val;
	}
	
	public static double getMinMax(double val, double min, double max) {
		return (val < min) ? min : (val > max) ? max : val;
	}
	
	
	public static Paint createSimplePaint(boolean antiAlias, int a, int r, int g, int b) {
		Paint p = new Paint();
		p.setAntiAlias(antiAlias);
		p.setARGB(a, r, g, b);
		return p;
	}
	public static Paint createTextPaint(boolean antiAlias, int a, int r, int g, int b, float textSize, Paint.Align align) {
		Paint p = new Paint();
		p.setAntiAlias(antiAlias);
		p.setARGB(a, r, g, b);
		p.setTextSize(textSize);
		p.setTextAlign(align);
		return p;
	}
	
	/**
	 * Produces form encoding, so a space becomes '+'. The catch falls back to the one-argument
	 * encode, which uses the platform default charset.
	 */
	public static String urlencode(String s) {
		try	{
			return java.net.URLEncoder.encode(s, "UTF-8");
		}
		catch(java.io.UnsupportedEncodingException ex) {
			ex.printStackTrace();
			return java.net.URLEncoder.encode(s);
		}
	}
	
	/**
	 * getValue holds the unsigned 32-bit checksum in a long, in the range 0 to 4294967295, so a
	 * result of -1 can only come from the encoding failure branch.
	 */
	public static long calcCrc32(String hashSrc) {
		CRC32 enc = new CRC32();
		try
		{
			enc.update(hashSrc.getBytes("UTF-8"));
		}
		catch( UnsupportedEncodingException ex )
		{
			ex.printStackTrace(); 
			return -1;
		}			
		return enc.getValue();
	}
	public static long calcCrc32(byte[] data) {
		CRC32 enc = new CRC32();
		enc.update(data);
		return enc.getValue();
	}
	
	/**
	 * When the id is not found in the activity's views, nothing is attached and no error is
	 * raised.
	 */
	public static void attachActivityCloseEventOnClickView(final Activity activity, int resId, final int resultCode) {
		View v = activity.findViewById(resId);
		if (v != null) attachActivityCloseEventOnClickView(activity, v, resultCode);
	}
	public static void attachActivityCloseEventOnClickView(final Activity activity, View v, final int resultCode) {
		// The result code is set before finish so that it reaches the activity that started this
		// one for a result.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.setResult(resultCode);
				activity.finish();
			}
		});
	}

	public static int getRandom(int n) {
		return random__.nextInt(n);
	}

	/**
	 * Returns a random integer in the range [min, max].
	 * @param min
	 * @param max
	 * @return
	 */
	public static int getRandom(int min, int max) {
		// nextInt needs a positive bound, so max must be at least min. For (3, 5) it calls
		// nextInt(3), which gives 0 to 2, then adds 3 to give 3 to 5.
		return random__.nextInt(max-min+1) + min;
	}
	
	public static float getFloatRandom() {
		return random__.nextFloat();
	}
	
	public static int getMin(int a, int b) {
		return Math.min(a, b);
	}
	
	public static int getMax(int a, int b) {
		return Math.max(a, b);
	}

	public static float getMin(float a, float b) {
		return Math.min(a, b);
	}
	
	public static float getMax(float a, float b) {
		return Math.max(a, b);
	}
	
	public static double getMin(double a, double b) {
		return Math.min(a, b);
	}
	
	public static double getMax(double a, double b) {
		return Math.max(a, b);
	}
	

	public static boolean isNetworkAvailable(Context c) {
		// Starts true, and the catch sets true again, so a SecurityException while querying
		// connectivity reports the network as available.
		boolean isNetworkAvailable = true;
		try {
			ConnectivityManager connectivityManager =
					(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = (connectivityManager != null) ? 
	        		connectivityManager.getActiveNetworkInfo() : null;
	        // Having no connectivity service or no active network gives false.
	        isNetworkAvailable = (networkInfo != null) ? networkInfo.isAvailable() : false;
		} catch(SecurityException ex) {
			ex.printStackTrace();
			isNetworkAvailable = true;
		}
		return isNetworkAvailable;
	}
	
}

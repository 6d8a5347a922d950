package com.melnevan.ramcharity.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/** Date formats the app writes and the server sends, tried in this order. */
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd" };

	/** True when there is a connected active network. */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The external storage root, or null when it is not mounted. */
	public static String getSdcardDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/** Hides the soft keyboard of the activity's window. */
	public static void hideInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Decodes the image file for a preview of size pixels, sampled down by powers of two while
	 * both sides stay at least size; null when the file is not an image.
	 */
	public static Bitmap decodeFile(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	private static Date parseDate(String time) {
		if (time == null) {
			return null;
		}
		for (String format : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(format).parse(time.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" (or the shorter "yyyy-MM-dd HH:mm" / "yyyy-MM-dd"). Callers
	 * compare the result at once, so a missing or unreadable time gives the current time instead
	 * of null.
	 */
	public static Date getDate(String time) {
		Date date = parseDate(time);
		if (date == null) {
			Logger.i("Utils", "unreadable date: " + time);
			return new Date();
		}
		return date;
	}

	public static String getStringDate(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Formats a date string (see getDate) with pattern. Null gives "", and an unreadable string
	 * is given back as it is.
	 */
	public static String getStringDate(String pattern, String time) {
		if (time == null) {
			return "";
		}
		Date date = parseDate(time);
		if (date == null) {
			return time;
		}
		return getStringDate(pattern, date);
	}

	/** How long ago time was, e.g. "5 minutes ago". Null gives "", unreadable text is kept. */
	public static CharSequence getTimeSpan(String time) {
		if (time == null) {
			return "";
		}
		Date date = parseDate(time);
		if (date == null) {
			return time;
		}
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS);
	}

	/** Fills the placeholders {0}, {1}, ... of template with args; a null arg becomes "". */
	public static String replace(String template, String... args) {
		String result = template;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", args[i] == null ? "" : args[i]);
		}
		return result;
	}

	// Coordinate conversion: the public GCJ-02 ("mars") and BD-09 formulas.
	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** BD-09 to WGS-84: BD-09 to GCJ-02, then the approximate inverse of WGS-84 to GCJ-02. */
	public static LatLng BaiduToWgs84(LatLng bd) {
		double x = bd.longitude - 0.0065;
		double y = bd.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gcjLng = z * Math.cos(theta);
		double gcjLat = z * Math.sin(theta);
		if (outOfChina(gcjLat, gcjLng)) {
			return new LatLng(gcjLat, gcjLng);
		}
		double[] d = delta(gcjLat, gcjLng);
		return new LatLng(gcjLat - d[0], gcjLng - d[1]);
	}

	/** WGS-84 to GCJ-02 ("mars"). Points outside China are left as they are. */
	public static LatLng wgs84ToMars(LatLng wgs) {
		if (outOfChina(wgs.latitude, wgs.longitude)) {
			return new LatLng(wgs.latitude, wgs.longitude);
		}
		double[] d = delta(wgs.latitude, wgs.longitude);
		return new LatLng(wgs.latitude + d[0], wgs.longitude + d[1]);
	}

	private static boolean outOfChina(double lat, double lng) {
		return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	/** The GCJ-02 offset {dLat, dLng} at a WGS-84 point. */
	private static double[] delta(double lat, double lng) {
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { dLat, dLng };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
				+ 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}

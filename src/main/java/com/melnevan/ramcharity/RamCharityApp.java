/*
 * Application subclass that stores itself in a static field when created and initializes the Baidu
 * map SDK with itself, then offers static toast helpers that get their context through that field.
 */
package com.melnevan.ramcharity;

import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;

public class RamCharityApp extends FrontiaApplication {
	/**
	 * Stays null until onCreate runs, so getContext and the toast helpers have no context before
	 * that.
	 */
	private static RamCharityApp mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		SDKInitializer.initialize(this);
	}

	public static RamCharityApp getContext() {
		return mInstance;
	}

	public static void toast(int resId) {
		toast(resId, null, Toast.LENGTH_SHORT);
	}

	public static void toast(String text) {
		toast(0, text, Toast.LENGTH_SHORT);
	}

	/**
	 * A positive resId wins over text, so passing both shows the resource; resId 0 with null text
	 * shows nothing at all.
	 */
	public static void toast(int resId, String text, int duration) {//显示一个弹窗
		if (resId > 0) {
			Toast.makeText(getContext(), resId, duration).show();
		} else if (text != null) {
			Toast.makeText(getContext(), text, duration).show();
		}
	}


}

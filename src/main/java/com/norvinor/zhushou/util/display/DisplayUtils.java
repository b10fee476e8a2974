/*
 * Static helpers for screen geometry: the full display width and height in pixels, whether the
 * device shows a software navigation bar, and that bar's height. The bar height is non-zero only
 * when hasNavigationBar agrees, so the two methods work as a pair. The screen size calls use
 * whichever display metrics the running API level offers.
 */
package com.norvinor.zhushou.util.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 屏幕工具类
 */
public class DisplayUtils {
	/**
	 * Throws so that even reflection cannot create an instance, since every member is static.
	 */
	private DisplayUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Reflection to know if there are hardware keys on systemBar
	 */
	public static boolean hasNavigationBar(Context context) {
		Resources rs = context.getResources();
		// getIdentifier returns 0 when the framework has no such resource, and the bar is then
		// taken to be absent.
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		boolean hasNavigationBar = id > 0 ? rs.getBoolean(id) : false;
		try {
			// SystemProperties is not public API, so it is reached by reflection; invoke passes
			// the class as receiver, which a static method ignores.
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method getProperty = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) getProperty.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			// The property overrides the resource: "1" means hardware keys and so no bar, "0"
			// forces a bar, and any other value, null included, keeps the resource answer.
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			}
			else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		}
		catch (Exception e) {
			// A reflection failure keeps the resource-based answer instead of failing the call.
			Log.w(DisplayUtils.class.getSimpleName(), e.getMessage());
		}
		return hasNavigationBar;
	}

	public static int getNavigationBarHeight(Context context) {
		if (context == null) {
			return 0;
		}

		Resources rs = context.getResources();
		int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
		int height;
		// Gives 0 when the context is null, the dimension is missing or no bar is shown, so
		// callers can add the result to offsets without checks.
		if (id > 0 && hasNavigationBar(context)) {
			height = rs.getDimensionPixelSize(id);
		}
		else {
			height = 0;
		}
		Log.d(DisplayUtils.class.getSimpleName(), "getNavigationBarHeight:" + height);
		return height;
	}
	/**
	 * 获取屏幕的高度
	 */
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outDisplayMetrics = new DisplayMetrics();
	    // From API 17 the real metrics cover the whole display including system decorations;
	    // before that getMetrics reports only the area apps may use, so the same device can give a
	    // smaller value.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    {
	        wm.getDefaultDisplay().getRealMetrics(outDisplayMetrics);
	    } 
	    else
	    {
	    	wm.getDefaultDisplay().getMetrics(outDisplayMetrics);
	    }
		return outDisplayMetrics.heightPixels;
	}

	/**
	 * 获取屏幕的宽度
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outDisplayMetrics = new DisplayMetrics();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    {
	        wm.getDefaultDisplay().getRealMetrics(outDisplayMetrics);
	    } 
	    else
	    {
	    	wm.getDefaultDisplay().getMetrics(outDisplayMetrics);
	    }
		return outDisplayMetrics.widthPixels;
	}
}

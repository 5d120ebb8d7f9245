/*
 * Static helpers for the UI layer. Two overloads build a maps query and open it, preferring the
 * maps app activity and falling back to any app that views the URL; canIntentBeHandled supports
 * that choice. The remaining helpers report whether external storage is mounted, draw centered
 * white text onto a copy of a drawable, format a date, and read the app's version name.
 */
package com.pelrevio.android.parkeren.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pelrevio.android.parkeren.entity.DirectionModeEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

	private static final String TAG = AppUtils.class.getName();

	private AppUtils() {
	}

	/**
	 * 
	 * @param context
	 * @param fromLat
	 *            source lat
	 * @param fromLng
	 *            source lng
	 * @param toLat
	 *            destination lat
	 * @param toLng
	 *            destination lng
	 * @param address
	 *            destination address
	 * @param directionMode
	 *            enum for direction mode
	 */
	public static void showRouteInMap(Context context, Double fromLat,
			Double fromLng, Double toLat, Double toLng, String address,
			DirectionModeEnum directionMode) {
		// Example: from 52.0,4.3 to 52.1,4.4 with no address or mode gives
		// saddr=52.0,4.3&daddr=52.1,4.4& after the base address; each part keeps its trailing
		// ampersand.
		String url = "http://maps.google.com/maps?";
		if (fromLat != null && fromLng != null) {
			url += "saddr=" + fromLat + "," + fromLng + "&";
		}
		if (toLat != null && toLng != null) {
			if (fromLat != null && fromLng != null) {
				url += "daddr=" + toLat + "," + toLng + "&";
			} else {
				// Without a start point the destination coordinates become a q search instead of
				// daddr, and a non-null address then adds a further q parameter.
				url += "q=" + toLat + "," + toLng + "&";
			}
		}
		if (address != null) {
			try {
				// URLEncoder turns spaces into + and escapes reserved characters, so an address
				// such as "Main St 1" is sent as Main+St+1.
				url += "q=" + URLEncoder.encode(address, "UTF-8") + "&";
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "failed while encoding string :" + address, e);
				Log.w(TAG, "adding query without encoding");
				url += "q=" + address + "&";
			}
		}
		if (directionMode != null) {
			url += "dirflg=" + directionMode.key + "&";
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Naming the class pins the intent to the maps app activity; if no installed activity
		// matches, a fresh intent without a component lets any URL viewer handle it, and
		// startActivity throws ActivityNotFoundException if none exists.
		intent.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		if (AppUtils.canIntentBeHandled(context, intent)) {
			context.startActivity(intent);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}

	}

	/**
	 * Same launch flow as the coordinate overload, but the destination is free text; a null or
	 * empty toAddress adds no destination at all.
	 */
	public static void showRouteInMap(Context context, Double fromLat,
			Double fromLng, String toAddress, DirectionModeEnum directionMode) {
		String url = "http://maps.google.com/maps?";

		if (fromLat != null && fromLng != null) {
			url += "saddr=" + fromLat + "," + fromLng + "&";
		}

		if (toAddress != null && !toAddress.isEmpty()) {
			String address = null;
			try {
				address = URLEncoder.encode(toAddress, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "failed while encoding url", e);
				Log.w(TAG, "adding source address without encoding");
				url += "daddr=" + toAddress + "&";
			}
			// With a start point the encoded address becomes daddr, otherwise it becomes a q
			// search.
			if (fromLat != null && fromLng != null) {
				url += "daddr=" + address + "&";
			} else {
				url += "q=" + address + "&";

			}
		}
		if (directionMode != null) {
			url += "dirflg=" + directionMode.key + "&";
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		if (AppUtils.canIntentBeHandled(context, intent)) {
			context.startActivity(intent);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}
	}

	/**
	 * True when at least one activity resolves the intent; with flags 0 the query is not limited
	 * to default-category activities.
	 */
	public static boolean canIntentBeHandled(Context context, Intent intent) {
		boolean result = false;
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		if (list.size() > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Only MEDIA_MOUNTED counts, so storage mounted read-only, absent or shared reports false.
	 */
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Example: at density 2 the text size is 16 px; on a 100x60 bitmap with text bounds of 40x12,
	 * x is (100-40)/2 = 30 and the baseline y is (60+12)/2 = 36, which centers the glyphs. gResId
	 * must name a decodable bitmap, since the decoded result is used without a null check.
	 */
	public static Bitmap drawTextToBitmap(Context gContext,  int gResId,  String gText) {
	    Resources resources = gContext.getResources();
	    float scale = resources.getDisplayMetrics().density;
	    Bitmap bitmap =
	        BitmapFactory.decodeResource(resources, gResId);

	    android.graphics.Bitmap.Config bitmapConfig =
	        bitmap.getConfig();
	    // set default bitmap config if none
	    if(bitmapConfig == null) {
	      bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
	    }
	    // resource bitmaps are imutable, 
	    // so we need to convert it to mutable one
	    bitmap = bitmap.copy(bitmapConfig, true);

	    Canvas canvas = new Canvas(bitmap);
	    // new antialised Paint
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // text color - white
	    paint.setColor(Color.WHITE);
	    // text size in pixels
	    paint.setTextSize((int) (8 * scale));

	    // draw text to the Canvas center
	    Rect bounds = new Rect();
	    paint.getTextBounds(gText, 0, gText.length(), bounds);
	    int x = (bitmap.getWidth() - bounds.width())/2;
	    int y = (bitmap.getHeight() + bounds.height())/2;

	    canvas.drawText(gText, x , y  , paint);

	    return bitmap;
	  }
	
    /**
     * A new SimpleDateFormat on each call avoids sharing one formatter across threads; the pattern
     * uses the default locale, and an invalid pattern throws IllegalArgumentException.
     */
    public static String getFormattedDate(Date date, String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat(format , Locale.getDefault());
        return dateFormat.format(date);
    }
    
    /**
     * Returns versionName, or the empty initial value when the package lookup fails and is only
     * logged.
     */
    public static String getVersion(Context context){
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "failed while reading version ", e);
        }
        return version;
    }
}

/*
 * Gives native code device and system facts: the advertising id and its tracking flag, the locale
 * language, device strings, account pairs saved on the device, and a memory log line. onCreate
 * starts a thread that fetches the advertising info. getUniqueIdentifier and
 * isAdvertisingTrackingEnabled join that thread, so they block until the fetch ends. If onCreate
 * never ran, the join on a null thread throws, the exception is caught, and they return "" or
 * false.
 */
package com.evvetor.hoz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZSystemBridge extends ZActivityHelper {
	public static final String TAG = "Zenia ZSystemBridge";
	
    /**
     * The background thread writes this field and readers use it after join, which makes the write
     * visible to them.
     */
    public AdvertisingIdClient.Info adInfo;
    protected Thread adInfoThread;
    public static native String getLoginId();
    
    final public static long ONE_MB = 1048576;

    public ZSystemBridge() {
    	adInfo = null;
    	adInfoThread = null;
    }
    
    public ZSystemBridge(Activity activity) {
    	super(activity);
    	adInfo = null;
    	adInfoThread = null;
    }

    @Override
    public void onCreate() {
    	// Fetch the advertising ID info on a separate thread.
    	adInfoThread = new Thread(new Runnable() {
    		public void run() {
    			try {
    				// getAdvertisingIdInfo blocks and may not run on the main thread, which is why
    				// it runs here.
    				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
    			} catch (Exception e) {
    				Log.e(TAG, "Error getting AdvertisingIdInfo: " + e.getMessage());
    			}
    		}
    	});
    	adInfoThread.start();
    }

    @Override
    public void onDestroy() {
    }

    public String getUniqueIdentifier() {
    	try {
    	    adInfoThread.join();
    	} catch (Exception e) {
    	}
    	return adInfo != null ? adInfo.getId() : "";
    }

    public boolean isAdvertisingTrackingEnabled() {
    	try {
    	    adInfoThread.join();
    	} catch (Exception e) {
    	}
    	return adInfo != null ? !adInfo.isLimitAdTrackingEnabled() : false;
    }

    public String getExpansionFilePath() {
        return "";
    }

    public String[] getLanguages() {
    	List<String> langs = new LinkedList<String>();
    	String language = Locale.getDefault().getLanguage();
    	// Only Taiwan Chinese becomes "zh-Hant"; every other Chinese locale stays "zh". The array
    	// always holds exactly one language.
    	if (language.equals("zh") && Locale.getDefault().getCountry().equals("TW")) language = "zh-Hant";
    	langs.add(language);
    	
        return langs.toArray(new String[langs.size()]);
    }

    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
    
    public void openURL(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(browserIntent);
    }
    
    /**
     * The password is stored under the username as key, so saving the same username again
     * overwrites it. commit writes synchronously before backup is requested.
     */
    public void setCurrentAccount(String username, String password) {
    	SharedPreferences prefs = activity.getSharedPreferences("accounts", Activity.MODE_PRIVATE);
    	prefs.edit().putString(username, password).commit();
    	synchronizeAccounts();
    }
    
    public void synchronizeAccounts() {
    	BackupManager bm = new BackupManager(activity);
    	bm.dataChanged();
    }
    
    /**
     * It returns keys and values alternating, for example {"ann","pw1","bob","pw2"}; pair order
     * follows prefs.getAll and is not fixed.
     */
    public String[] getAccounts() {
    	SharedPreferences prefs = activity.getSharedPreferences("accounts", Activity.MODE_PRIVATE);
    	List<String> accounts = new LinkedList<String>();
    	
    	for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
    		accounts.add(entry.getKey());
    		accounts.add(entry.getValue().toString());
    	}

    	return accounts.toArray(new String[accounts.size()]);
    }
    
    public void logMemoryStats() {
    	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    	ActivityManager actManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

    	actManager.getMemoryInfo(memInfo);
    	// For example, 512 MB available of 2048 MB gives 25.0.
    	float percentAvail = 100f * memInfo.availMem / memInfo.totalMem;

    	// Dividing by ONE_MB truncates, so 1.9 MB logs as 1.
    	Log.d(TAG, String.format("%d / %d (%f%%)", memInfo.availMem / ONE_MB, memInfo.totalMem / ONE_MB, percentAvail));
    }
}

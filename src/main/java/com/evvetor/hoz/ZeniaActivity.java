/*
 * Main GL screen that forwards its lifecycle to native zOn* methods and to the ZActivityHelper
 * bridges added through addHelper. It also registers Localytics lifecycle callbacks and HockeyApp
 * crash reporting. It keeps a suppressUserLeave flag: every launch for a result sets it, every
 * onResume clears it, and native code can read or set it.
 */
package com.evvetor.hoz;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.apportable.GLActivity;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class ZeniaActivity extends GLActivity {
    public static final String TAG = "Zenia Activity";
    // Placeholder: replace with the app's own HockeyApp id (HockeySDK takes only 32 hex digits).
    public static final String HOCKEYAPP_APP_ID = "00000000000000000000000000000000";
      
    private boolean suppressUserLeave = false;
    private LocalyticsActivityLifecycleCallbacks localyticsCallbacks;
    // The bridges made on this screen; they get its resume, pause, destroy and activity results.
    private final List<ZActivityHelper> helpers = new ArrayList<ZActivityHelper>();

    /**
     * Helpers added after an event has passed do not receive it; the list is not synchronized.
     */
    void addHelper(ZActivityHelper helper) {
      helpers.add(helper);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      Log.d(TAG, "onCreate");
      // The native create hook runs after the GL activity is set up and before Localytics
      // registration.
      zOnCreate();
      
      // register Localytics lifecycle callbacks and push
      Application application = getApplication();
      localyticsCallbacks = new LocalyticsActivityLifecycleCallbacks(application);
      application.registerActivityLifecycleCallbacks(localyticsCallbacks);
      Localytics.registerPush("YOUR_GCM_SENDER_ID");
    }
    
    @Override
    public void onStart() {
      super.onStart();
      zOnStart();
    }
    
    @Override
    public void onResume() {
      super.onResume();
	  suppressUserLeave = false;

      // Registration happens on every resume, and crashes are uploaded without asking the user.
      CrashManager.register(this, HOCKEYAPP_APP_ID, new CrashManagerListener() {
      	@Override
        public boolean shouldAutoUploadCrashes() {
        	return true;
        }
      });
      for (ZActivityHelper helper : helpers) {
        helper.onResume();
      }
    }

    @Override
    public void onPause() {
      super.onPause();
      for (ZActivityHelper helper : helpers) {
        helper.onPause();
      }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Every helper receives every result, so each must filter by its own request code, as
      // ZStoreBridge does with RC_PURCHASE.
      super.onActivityResult(requestCode, resultCode, data);
      for (ZActivityHelper helper : helpers) {
        helper.onActivityResult(requestCode, resultCode, data);
      }
    }
    
    @Override
    public void onStop() {
      super.onStop();
      zOnStop();
    }
    
    @Override
    public void onDestroy() {
        // Native teardown runs first, then the helpers, and super.onDestroy runs last.
        zOnDestroy();
        for (ZActivityHelper helper : helpers) {
            helper.onDestroy();
        }
        // A recreated screen registers its own callbacks, so this one's are let go.
        getApplication().unregisterActivityLifecycleCallbacks(localyticsCallbacks);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the intent that first launched the
        // screen.
        setIntent(intent);
    }
    
    @Override
    public void startActivityForResult( Intent intent, int requestCode) {
      super.startActivityForResult(intent, requestCode);
      
      // Both startActivityForResult overloads and startIntentSenderForResult set the flag only
      // after super returns, so a launch that throws leaves it unchanged.
      suppressUserLeave = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
      super.startActivityForResult(intent, requestCode, options);
      
      suppressUserLeave = true;
    }
    
    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) 
    	throws IntentSender.SendIntentException {
    	super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
    	suppressUserLeave = true;
      }
    
    public boolean getSuppressUserLeave() {
    	return suppressUserLeave;
    }
    
    public void setSuppressUserLeave(boolean suppress) {
    	suppressUserLeave = suppress;
    }
    
    public void setLocalyticsUserId(String name) {
      Localytics.setCustomerId(name);
    }

    // Builds a map from alternating key/value entries
    protected HashMap<String, String> makeHashMap(String[] attributes) {
      HashMap<String, String> map = new HashMap<String, String>();
    
      if (attributes != null) {
        for (int i = 0; i < attributes.length; i += 2) {
          map.put(attributes[i], attributes[i + 1]);
        }
      }
      
      return map;
    }
    
    public void trackLocalyticsEvent(String eventName, String[] attributes) {
      Localytics.tagEvent(eventName, makeHashMap(attributes));
    }

    public void trackLocalyticsPurchase(String eventName, String[] attributes, int value) {
      // value is passed to Localytics as the event's numeric value alongside the attributes.
      Localytics.tagEvent(eventName, makeHashMap(attributes), value);
    }

    public native void zOnCreate();
    public native void zOnStart();
    public native void zOnStop();
    public native void zOnDestroy();
}

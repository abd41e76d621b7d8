/*
 * Closes itself straight away and then asks the system status bar to toggle the recent-apps
 * screen, reaching the hidden status bar service through reflection. Any failure along that chain
 * is logged and ignored.
 */
package com.zenrivik.cleanupmaster;

import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Method;

public class BlankScreen extends AppCompatActivity {


    /**
     * Gets the statusbar binder from the hidden ServiceManager, loads the interface class named by
     * its descriptor, and turns the binder into a proxy through the static asInterface of that
     * class's first nested public class. It then calls toggleRecentApps on the proxy.
     */
    public final void toggleRecentTasks() {
        try {
            Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            IBinder statusBarBinder = (IBinder) getService.invoke(serviceManagerClass, "statusbar");
            Class statusBarClass = Class.forName(statusBarBinder.getInterfaceDescriptor());
            Object statusBarObject = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class).invoke(null, new Object[]{statusBarBinder});
            Method toggleRecentApps = statusBarClass.getMethod("toggleRecentApps");
            toggleRecentApps.setAccessible(true);
            toggleRecentApps.invoke(statusBarObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_screen);
        // finish only marks the activity to close, so the toggle call that follows still runs.
        finish();
        toggleRecentTasks();
    }
}

/*
 * Application subclass that publishes itself, its context and a Handler through static fields on
 * create, then starts Flurry analytics and the UML SDK. getInstance, getContext and getUIHandler
 * return null until onCreate has run. The current User is loaded lazily on first request and
 * shared statically; update saves it. The remaining instance fields have no logic here.
 */
package com.zenrivik.cleanupmaster;

import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.galravia.bla.llib.UMLBuilder;
import com.galravia.bla.llib.UMLDecoder;
import com.galravia.bla.llib.UMLGs;
import com.zenrivik.cleanupmaster.model.DuplicatesData;
import com.zenrivik.cleanupmaster.model.JunkListWrapper;
import com.zenrivik.cleanupmaster.model.User;
import com.zenrivik.cleanupmaster.socialapp_gird.SocialmediaModule;

import java.util.ArrayList;
import java.util.HashMap;

public class App extends MultiDexApplication {

    public static final String TAG = App.class.getSimpleName();
    public static App instance;
    public static Context context;
    public static Handler uiHandler;
    public static User currentUser;
    public boolean isUpdate = false, isPackageAdded = false;
    public DuplicatesData duplicatesData;
    public HashMap<String, ArrayList<JunkListWrapper>> listDataChild;
    public SocialmediaModule socialModule;
    public SocialmediaModule spaceManagerModule;

    public static Context getContext() {
        return context;
    }

    public static User getCurrentUser() {
        // Creates and loads the user once; later calls reuse that object until setCurrentUser
        // replaces it.
        if (currentUser == null) {
            currentUser = new User();
            currentUser.load();
        }
        return currentUser;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    public static Handler getUIHandler() {
        return uiHandler;
    }
    public static void setCurrentUser(User user) {
        currentUser = user;
    }

    public static void update() {
        // Goes through getCurrentUser so saving works even when no user has been loaded yet.
        currentUser = getCurrentUser();
        currentUser.save();
    }

    public final void initFlurry() {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "FLURRY_API_KEY");
    }

    public final void initUmlSdk() {
        try {
            String strDomain = "hSMmaArjvHC1RxZo+l3NgcNjWZyok9h1MLCNtJx+eP4LOMge1YgHOq8L1ZX2CVkxMbM1sBD7tURJ\n" +
                    "    j/zprrGYIApcoeA4ivKIzvyodxiSHGCarRCq6i3Ca0uBskvcOGQ1";

            // UMLDecoder turns the encoded string into the domain URL passed to the builder; any
            // exception from decoding or init is printed and swallowed, so startup continues
            // without the SDK.
            String domainUrl = UMLDecoder.decMsg(strDomain);
            UMLGs.init(UMLBuilder.create_uml(getApplicationContext())
                    .setDomainUrl_uml(domainUrl)
                    .setPackName_uml(getPackageName())
                    .setFacebookTestKey_uml("FACEBOOK_TEST_KEY")
                    .setTestMode_uml(false)
                    .build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MultiDex.install(getApplicationContext());
        context = getApplicationContext();
        // A Handler built with no Looper binds to the calling thread's looper, which in onCreate
        // is the main thread.
        uiHandler = new Handler();
        initFlurry();
        initUmlSdk();
    }
}

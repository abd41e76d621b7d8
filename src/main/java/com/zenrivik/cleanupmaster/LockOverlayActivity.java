/*
 * Full-screen activity that shows over the lock screen and hosts a single overlay fragment. The
 * static instance and isInFront fields let other code reach the current activity and know whether
 * it is resumed. onCreate registers the instance, hides the navigation bar, sets the lock-screen
 * window flags and installs the fragment under a fixed tag. onResume and onPause switch isInFront,
 * and onDestroy clears both fields.
 */
package com.zenrivik.cleanupmaster;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zenrivik.cleanupmaster.fragments.LockOverlayFragment;

public class LockOverlayActivity extends Activity {

    public static LockOverlayActivity instance;
    public static boolean isInFront = false;

    public static LockOverlayActivity getInstance() {
        return instance;
    }

    public void FullScreencall() {
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar; with sticky immersive mode, a swipe shows the bars only
        // briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field holds the most recently created instance until it is destroyed.
        instance = this;
        FullScreencall();

        Fragment fragment = null;

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // After recreation, the fragment manager has already restored the tagged fragment, so
        // reusing it avoids building a second copy.
        fragment = getFragmentManager().findFragmentByTag(FragmentTag.OVERLAY.getLabel());

        if (fragment == null) {
            fragment = LockOverlayFragment.newInstance();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, fragment, FragmentTag.OVERLAY.getLabel());
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isInFront = false;
        // The field is cleared only if it still points here, so a newer instance created before
        // this one is destroyed stays registered.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isInFront = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInFront = true;
    }

    /**
     * The label is the tag used both to look up and to add the overlay fragment.
     */
    public enum FragmentTag {
        OVERLAY("overlay");

        public String label;

        FragmentTag(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}

/*
 * Plays a short boosting animation and then opens the app whose package name arrives in the "PKG"
 * intent extra. onCreate starts two looping animations on two images, then posts thirteen timed
 * tasks on one Handler. From one second on, a third image appears and its alpha flips between
 * faint and opaque. The last task finishes this screen and starts the package's launch activity.
 * Because every task goes through the same handler, onDestroy can cancel whichever ones have not
 * run yet. findViews must follow setContentView, since it looks ids up in that layout.
 */
package com.zenrivik.cleanupmaster.gamebooster_moduel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.R;

public class GameBoostMessage extends AppCompatActivity {
    public Animation minusAnimation;
    public Animation plusAnimation;
    public ImageView img1View;
    public ImageView img2View;
    /**
     * Hidden at first and only shown by the first timed step, which then blinks it.
     */
    public ImageView flashImageView;
    /**
     * Created while the activity is constructed, so it posts to the main thread and the steps can
     * touch views directly.
     */
    public final Handler handler = new Handler();


    /**
     * findViewById returns null for an id not in the current layout, and onCreate would then fail
     * on the first startAnimation call.
     */
    public final void findViews() {
        this.flashImageView = (ImageView) findViewById(R.id.im);
        this.img1View = (ImageView) findViewById(R.id.img1);
        this.img2View = (ImageView) findViewById(R.id.img2);
    }

    public final void loadDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_game_boost_message);
        findViews();
        loadDisplayMetrics();
        // Null when the extra is absent; only the final launch step reads it.
        final String gamePackage = getIntent().getStringExtra("PKG");
        this.minusAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cycle_minus);
        this.plusAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cycle_plus);
        // The two animations run alongside the blink steps; their timing comes from the anim
        // resources, not from the handler.
        this.img1View.startAnimation(this.minusAnimation);
        this.img2View.startAnimation(this.plusAnimation);
        // Blink the image by toggling its alpha, then launch the game.
        this.flashImageView.setVisibility(View.GONE);
        // Each delay counts from this moment, not from the previous step, so the steps sit 300 ms
        // apart: 1000 ms shows the image faint, 1300 ms makes it opaque, and so on to 4300 ms.
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setVisibility(View.VISIBLE);
                // setImageAlpha takes 0 to 255, so 50 is about a fifth opaque; the odd-numbered
                // steps return it to 255.
                GameBoostMessage.this.flashImageView.setImageAlpha(50);
            }
        }, 1000L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(255);
            }
        }, 1300L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(50);
            }
        }, 1600L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(255);
            }
        }, 1900L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(50);
            }
        }, 2200L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(255);
            }
        }, 2500L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(50);
            }
        }, 2800L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(255);
            }
        }, 3100L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(50);
            }
        }, 3400L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(255);
            }
        }, 3700L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                GameBoostMessage.this.flashImageView.setImageAlpha(50);
            }
        }, 4000L);
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                // The last blink step leaves the image fully opaque 300 ms before the launch step.
                GameBoostMessage.this.flashImageView.setImageAlpha(255);
            }
        }, 4300L);
        // Runs at 4600 ms unless onDestroy has already removed it.
        this.handler.postDelayed(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                try {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher entry; any exception raised in this block shows the
                    // not-found toast instead.
                    Intent launchIntent = GameBoostMessage.this.getPackageManager().getLaunchIntentForPackage(gamePackage);
                    // finish only schedules this screen to close, so startActivity and the toast
                    // below still run on it in this same step.
                    GameBoostMessage.this.finish();
                    GameBoostMessage.this.startActivity(launchIntent);
                    // The success toast appears only after startActivity returned without
                    // throwing.
                    Toast.makeText(GameBoostMessage.this, "Game boosted successfully. Launching...", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(GameBoostMessage.this, "Game not found.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, 4600L);
    }

    @Override
    public void onDestroy() {
        // Left before the launch step: no blink step runs and the game is not launched.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

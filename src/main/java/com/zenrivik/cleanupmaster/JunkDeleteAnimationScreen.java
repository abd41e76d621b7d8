package com.zenrivik.cleanupmaster;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.model.JunkListWrapper;

import java.util.ArrayList;

/**
 * The cleaning or boosting animation shown after a junk clean (TYPE "JUNK") or a phone boost
 * (TYPE "BOOST"). For 3 seconds it spins an icon and names the cleaned items one after another,
 * then opens the result screen with the same TYPE, DATA and REDIRECTNOTI.
 */
public class JunkDeleteAnimationScreen extends AppCompatActivity {

    /**
     * Number of 100 ms ticks before the result screen opens.
     */
    public static final int TICKS = 30;

    public ImageView animImage;
    public TextView statusText, dataText;
    public String type, data;
    public boolean redirectNoti;
    public ArrayList<String> itemNames = new ArrayList<>();
    public Handler handler = new Handler();
    /**
     * Counts ticks; at TICKS (30 × 100 ms = 3 s) the result opens.
     */
    public int tick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_delete_animation_screen);
        type = getIntent().getStringExtra("TYPE");
        data = getIntent().getStringExtra("DATA");
        redirectNoti = getIntent().getBooleanExtra("REDIRECTNOTI", false);

        animImage = (ImageView) findViewById(R.id.iv_junk_anim);
        statusText = (TextView) findViewById(R.id.tv_junk_anim_status);
        dataText = (TextView) findViewById(R.id.tv_junk_anim_data);

        // Any TYPE other than BOOST, including none, is treated as a junk clean.
        boolean boost = "BOOST".equalsIgnoreCase(type);
        animImage.setImageResource(boost ? R.drawable.ic_anim_boost : R.drawable.ic_anim_junk);
        animImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        dataText.setText(data);
        if (!boost) {
            // JunkDeleteScreen leaves the items it cleaned in GlobalData.junkToDelete.
            for (JunkListWrapper wrapper : GlobalData.junkToDelete) {
                itemNames.add(wrapper.appname != null && wrapper.appname.length() > 0 ? wrapper.appname : wrapper.name);
            }
        }
        statusText.setText(boost ? R.string.boosting_memory : R.string.cleaning_junk);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick++;
                // Tick 30 opens the result, so the status changes on ticks 1 to 29 only.
                if (tick >= TICKS) {
                    showResult();
                    return;
                }
                if (!itemNames.isEmpty()) {
                    // tick % size cycles through the names; with 3 items, ticks 1, 2, 3, 4 show
                    // items 1, 2, 0, 1.
                    statusText.setText(getString(R.string.cleaning_item, itemNames.get(tick % itemNames.size())));
                }
                // Reposts itself; only removeCallbacksAndMessages in showResult or onDestroy ends
                // the chain.
                handler.postDelayed(this, 100);
            }
        }, 100);
    }

    /**
     * Back skips the rest of the animation; the work itself is already done.
     */
    @Override
    public void onBackPressed() {
        showResult();
    }

    @Override
    public void onDestroy() {
        // Drops pending ticks so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void showResult() {
        // Cancels pending ticks first, so Back followed by the timer cannot open the result twice.
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, CpuCoolerResultActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("DATA", data);
        intent.putExtra("REDIRECTNOTI", redirectNoti);
        // Set for the screens that read GlobalData after the result opens.
        GlobalData.afterDelete = true;
        GlobalData.loadAds = false;
        startActivity(intent);
        finish();
    }
}

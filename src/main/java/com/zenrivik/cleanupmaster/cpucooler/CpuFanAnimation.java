/*
 * Shows a spinning fan and a percentage counter for about ten seconds, then opens
 * CpuCoolerResultActivity. onCreate loads the cycle_plus animation and starts it on the fan image.
 * It then sizes the top panel from the screen metrics. Last, it schedules a Handler runnable that
 * bumps the shared per counter and redraws the styled status text. The static accessors let that
 * runnable read and change the counter and the text view, and onDestroy clears the handler so no
 * tick runs after the screen is gone.
 */
package com.zenrivik.cleanupmaster.cpucooler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.R;

public class CpuFanAnimation extends BaseActivity {

    public Animation mAnimation;
    public ImageView fan_image;
    public TextView text_scanning;
    public Context context;
    public RelativeLayout top_layo_two;
    /**
     * Filled by adjustLayout from the default display, in pixels.
     */
    public int screenHeight,screenWidth;
    /**
     * Tick counter, read and bumped only by the runnable from onCreate; it shows 1 to 100 on
     * screen, and 101 ends the run.
     */
    public int per=0;
    public Handler handler;

    public static TextView getScan_text(CpuFanAnimation cpuFanAnimation) {
        return cpuFanAnimation.text_scanning;
    }

    public static int getPer(CpuFanAnimation cpuFanAnimation) {
        return cpuFanAnimation.per;
    }

    /**
     * Post-increment, so the value returned is the one before the bump; the runnable ignores it
     * and reads the new value through getPer.
     */
    public static int incrementPer(CpuFanAnimation cpuFanAnimation) {
        return cpuFanAnimation.per++;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cpu_fan_animation);
        super.onCreate( savedInstanceState);
        context=this;
        mAnimation = AnimationUtils.loadAnimation(this,R.anim.cycle_plus);
        // initViews must run before adjustLayout and startAnimation, which use top_layo_two and
        // fan_image.
        initViews();
        adjustLayout();
        fan_image.startAnimation(mAnimation);

        // The runnable reposts itself every 100 ms, so the text shows 1% through 100% over about
        // ten seconds. On the tick where per reaches 101, the result screen starts and this
        // activity finishes, which also ends the chain; closing the screen first ends it in
        // onDestroy.
        handler=new Handler();
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                incrementPer(CpuFanAnimation.this);
                if(getPer(CpuFanAnimation.this)==101){
                    Intent intent=new Intent(CpuFanAnimation.this,CpuCoolerResultActivity.class);
                    startActivity(intent);
                    CpuFanAnimation.this.finish();
                }else {
                    Log.e("-----",""+getPer(CpuFanAnimation.this) );
                    SpannableStringBuilder styledText = new SpannableStringBuilder(getPer(CpuFanAnimation.this)+  "% Completed \n" +
                            "Scanning the CPU ");
                    // Indices 0 to 14 cover the percentage line: for 5 the text starts "5%
                    // Completed \n", 13 characters plus the newline; for 50 the first 14
                    // characters are "50% Completed "; for 100 they are "100% Completed", which
                    // leaves the trailing space plain.
                    styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new RelativeSizeSpan(1.8f), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(new ForegroundColorSpan(Color.WHITE),
                            0, 14,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    getScan_text(CpuFanAnimation.this).setText(styledText);
                    handler.postDelayed(this,100);
                }
            }
        },100);


    }

    @Override
    public void onDestroy() {
        // A null token removes every pending post on this handler, including the self-reposting
        // tick.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void initViews() {
        text_scanning=(TextView)findViewById( R.id.text_scannings );
        top_layo_two=(RelativeLayout)findViewById( R.id.top_layo_two );
        fan_image=(ImageView)findViewById( R.id.fan_cooloer );

    }
    public final void adjustLayout() {
        DisplayMetrics metrics=new DisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        screenHeight=metrics.heightPixels;
        screenWidth=metrics.widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) top_layo_two.getLayoutParams();
        // Panel height is 35% of screen height, with a 20% top margin and 2% side margins; on a
        // 1080 by 1920 screen that gives height 672, top 384 and sides 21, as integer division
        // drops the fraction of 21.6.
        layoutParams.height = 35 * screenHeight / 100;
        layoutParams.setMargins(2*screenWidth/100,20*screenHeight/100,2*screenWidth/100,0);
        top_layo_two.setLayoutParams (layoutParams);
    }
}

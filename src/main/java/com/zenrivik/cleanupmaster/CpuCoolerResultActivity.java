/*
 * Shows the finishing screen after a task such as junk cleaning, boosting, CPU cooling, social or
 * duplicate cleanup, and suggests further modules. onCreate binds the views, and showResult then
 * reads the TYPE and DATA intent extras to choose the message, icon and result text. A short timed
 * animation plays. The module cards to show are picked from a rotating batch number stored in
 * shared preferences. For the COOLER type a Timer samples /proc/stat every ten seconds on a
 * background thread and passes the usage to the UI thread through the cpuUsage field. Tapping a
 * module card releases the cached social module, finishes this screen and starts that module,
 * while the rating card sends high ratings to the store and lower ones to mail.
 */
package com.zenrivik.cleanupmaster;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.DetermineTextSize;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.SmallBang;
import com.zenrivik.cleanupmaster.Util.SmallBangListener;
import com.zenrivik.cleanupmaster.Util.TimerView;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.boost.BoostAnimationScreen;
import com.zenrivik.cleanupmaster.cpucooler.CpuCoolerAnimationActivity;
import com.zenrivik.cleanupmaster.datausage.DataUsageActivity;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyMidSettings;
import com.zenrivik.cleanupmaster.gamebooster_moduel.GamebossterActivity;
import com.zenrivik.cleanupmaster.model.JunkListWrapper;
import com.zenrivik.cleanupmaster.notificationcleaner.NotificationCleanerActivity;
import com.zenrivik.cleanupmaster.toolbox_module.PrivateBrowser;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * CPU Cooler Result activity is used for showing message after completion of
 * each job. Such as boost, cpu cooler, junk and social.
 *
 * @see #onClick(View)
 * @see #showResult()
 */
public class CpuCoolerResultActivity extends AppCompatActivity implements View.OnClickListener {
    public Button rateUsButton;
    public TextView usageText;
    public LinearLayout topLayout;
    public ImageView okIcon;
    public LinearLayout upperLayout;
    public TextView tempText;
    public LinearLayout deleteLayout;
    public ImageView deleteIcon;
    public SmallBang smallBang;
    public TextView resultData;
    public TextView resultMessage;
    /**
     * Last usage fraction from computeCpuUsage. It is written on the Timer thread and read on the
     * UI thread, stays 0 until the first successful sample, and keeps its previous value when a
     * sample fails.
     */
    public float cpuUsage;
    /**
     * Set to this activity in onCreate and handed out by getContext for intents built inside
     * listeners. It is null before that assignment.
     */
    public Context context;
    /**
     * Created in the COOLER branch of showResult and cancelled in onDestroy. It stays null for
     * every other result type.
     */
    public Timer timer;
    public TimerView timerView;
    /**
     * Created in onCreate before showResult and setupAdVisibility, which both read and write
     * preferences through it.
     */
    public SharedPrefUtil prefUtil;
    public ImageView junkAdIcon;
    public ImageView boostAdIcon;
    public ImageView addictionAdIcon;
    public ImageView coolerAdIcon;
    public ImageView duplicateAdIcon;
    public ImageView gameAdIcon;
    public ImageView notificationAdIcon;
    public ImageView socialAdIcon;
    public LinearLayout adLayout;
    public LinearLayout modulesLayout;
    /**
     * Bound by ButterKnife.bind in onCreate, so it is null until that call.
     */
    @BindView(R.id.ratingBar)
    public RatingBar ratingBar;
    @BindView(R.id.rateUsLayout)
    public CardView rateUsLayout;

    /**
     * Filled from the REDIRECTNOTI extra by readRedirectFlag, false when the extra is absent.
     */
    public boolean redirectNoti;
    public ImageView appOrganizerAdIcon;
    public ImageView browserAdIcon;
    @BindView(R.id.flNative)
    public FrameLayout flNative;
    /**
     * Count taken from the not_deleted extra, default 0. A positive value turns the DUPLICATE and
     * Recovered messages into a permission warning that quotes this number, so 3 gives "unable to
     * delete 3 file(s)".
     */
    public int notDeletedCount=0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Handles only the rate-us button. A rating of 4 stars or more opens the store intent and
        // saves the already-rated flag on the current user, which stops onResume from offering the
        // card again. Any lower rating, including 0 when no star is chosen, opens a mail intent
        // and leaves the flag unset.
        if (v.getId() == R.id.rateus_btn) {
            if (ratingBar.getRating() >= 4) {
                startActivity(AppUtils.shareOnGPlay());
                App.getCurrentUser().setAlreadyRate(true);
                App.getCurrentUser().save();
            } else {
                startActivity(AppUtils.sendMail());
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. Binding and prefUtil must exist before initViews and showResult.
        // Display metrics must be filled before initViews and layoutAdCards size text and cards
        // from them. The module cards are set up only after showResult has read the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler_result);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        // A missing extra yields 0, which keeps the plain Space Recovered message for duplicate
        // and recovered results.
        notDeletedCount = getIntent().getIntExtra("not_deleted", 0);

        context = this;
        prefUtil = new SharedPrefUtil(context);

        // Screen metrics are shared through a static field on BaseActivity and measured only once,
        // so later screens reuse the first measurement.
        if (BaseActivity.displaymetrics == null) {
            BaseActivity.displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(BaseActivity.displaymetrics);
        }
        initViews();
        readRedirectFlag();
        showResult();

        findViewById(R.id.iv_backs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startAnimations();
        // The module list is shown and the ad container hidden. setupAdVisibility then makes the
        // cards of the chosen batch visible.
        modulesLayout.setVisibility(View.VISIBLE);
        adLayout.setVisibility(View.GONE);
        setupAdVisibility();
        setupAdClickListeners();
        GlobalData.imageviewed = false;
    }

    public final void setupAdClickListeners() {
        //:::::::::::::::::::.........ADS...............//
        boostAdIcon.setOnClickListener(v -> {
            try {

                releaseSocialModule();
                finish();
                startActivity(new Intent(context, BoostAnimationScreen.class)
                        .putExtra("NOTI_RESULT_BACK", true));

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        junkAdIcon.setOnClickListener(v -> {
            Util.isHome = false;
            releaseSocialModule();
            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);
            String juncTime = sharedPrefUtil.getString("junccleantime");
            String currentTime = "" + System.currentTimeMillis();
            // The stored junk-clean timestamp and the current time, both passed as millisecond
            // strings, decide the path. Past GlobalData.junccleanPause a new scan starts;
            // otherwise this screen reopens as JUNK_ALLREADY with ads switched off.
            if (Util.checkTimeDifference(currentTime, juncTime) > GlobalData.junccleanPause) {
                finish();
                Intent intent = new Intent(getApplicationContext(), JunkScanActivity.class);
                startActivity(intent);
            } else {
                finish();
                Intent intent = new Intent(context, CpuCoolerResultActivity.class);
                intent.putExtra("DATA", "Junk Cleaned");
                intent.putExtra("TYPE", "JUNK_ALLREADY");
                GlobalData.loadAds = false;
                startActivity(intent);
            }
        });
        duplicateAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseActivityModule(CpuCoolerResultActivity.this);
                finish();
                GlobalData.fromSpacemanager = false;
                startActivity(new Intent(getApplicationContext(), DuplicacyMidSettings.class)
                        .putExtra("NOTI_RESULT_BACK", true));
            }
        });
        socialAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseActivityModule(CpuCoolerResultActivity.this);
                finish();
                startActivity(new Intent(getContext(CpuCoolerResultActivity.this),
                        SocialAnimationActivity.class)
                        .putExtra("NOTI_RESULT_BACK", true));
            }
        });
        coolerAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseActivityModule(CpuCoolerResultActivity.this);
                finish();
                startActivity(new Intent(getApplicationContext(),
                        CpuCoolerAnimationActivity.class)
                        .putExtra("NOTI_RESULT_BACK", true));
            }
        });
        addictionAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseActivityModule(CpuCoolerResultActivity.this);
                finish();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(new Intent(getApplicationContext(),
                            AppUsageActivity.class)
                            .putExtra("NOTI_RESULT_BACK", true));
                } else {
                    startActivity(new Intent(getApplicationContext(),
                            DataUsageActivity.class)
                            .putExtra("NOTI_RESULT_BACK", true));
                }
            }
        });
        gameAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseActivityModule(CpuCoolerResultActivity.this);
                finish();
                startActivity(new Intent(getApplicationContext(),
                        GamebossterActivity.class).putExtra("NOTI_RESULT_BACK", true));


            }
        });
        notificationAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseActivityModule(CpuCoolerResultActivity.this);
                finish();
                startActivity(new Intent(getApplicationContext(),
                        NotificationCleanerActivity.class));
            }
        });
        appOrganizerAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseActivityModule(CpuCoolerResultActivity.this);
                finish();
                startActivity(
                        new Intent(getApplicationContext(),
                                AppManagerScreen.class)
                                .putExtra("NOTI_RESULT_BACK", true));
            }
        });
        browserAdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                releaseActivityModule(CpuCoolerResultActivity.this);
                finish();
                startActivity(
                        new Intent(getApplicationContext(),
                                PrivateBrowser.class)
                                .putExtra("NOTI_RESULT_BACK", true));

            }
        });
        //.........ADS...............//
    }

    /**
     * Runs on every pause. Any false written to GlobalData.loadAds while this screen was in front
     * is set back to true once it leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        GlobalData.loadAds = true;
        GlobalData.backPressedResult = true;
    }

    @Override
    public void onDestroy() {
        // Only the cooler result samples CPU usage.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    public final void releaseSocialModule() {
        // Acts only when the app holds a social module: it drops that reference and asks the
        // runtime to run finalizers and collect garbage. These are requests, and nothing happens
        // when the field is already null.
        if (App.getInstance().socialModule != null) {
            App.getInstance().socialModule = null;
            System.runFinalization();
            Runtime.getRuntime().runFinalization();
            System.gc();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating card appears only for users who have not rated yet and whose 24-hour
        // registration check passes. Even then it shows on about 70% of resumes, since Math.random
        // must exceed 0.3, and once shown it is never hidden here.
        if (!App.getCurrentUser().isAlreadyRate() && Math.random() > 0.3
                && App.getCurrentUser().registerMoreThenHoursAgo(24)) {
            rateUsLayout.setVisibility(View.VISIBLE);
        }
        // The native ad container is checked on every resume, not only at creation.
        AppUtils.checkNative(flNative);
    }

    /**
     * All the xml view will be initialize here.
     */
    public final void initViews() {
        RelativeLayout circle_layout = (RelativeLayout) findViewById(R.id.circle_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        deleteIcon = (ImageView) findViewById(R.id.delete_icon_junkanim);
        okIcon = (ImageView) findViewById(R.id.ok_icon_junkanim);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        timerView = (TimerView) findViewById(R.id.tView);
        // The burst drawn over the ok icon in startAnimations is painted through this window
        // attachment.
        smallBang = SmallBang.attach2Window(this);
        adLayout = (LinearLayout) findViewById(R.id.adlayout);
        modulesLayout = (LinearLayout) findViewById(R.id.moduleslayout);

        //temp result
        tempText = (TextView) findViewById(R.id.cpucollerfirst_temp);
        usageText = (TextView) findViewById(R.id.cpucoolerfirst_usage);

        TextView tvTotalAppManager = (TextView) findViewById(R.id.toolbar_title);
        resultData = (TextView) findViewById(R.id.tv_resultdata);
        resultMessage = (TextView) findViewById(R.id.tv_resultmessage);


        rateUsButton = (Button) findViewById(R.id.rateus_btn);
        rateUsButton.setOnClickListener(this);
        topLayout = (LinearLayout) findViewById(R.id.cpucollerfirst_toplayout);
        upperLayout = (LinearLayout) findViewById(R.id.upper_layout_top);

        //ads
        junkAdIcon = (ImageView) findViewById(R.id.ad_layoutjunk);
        boostAdIcon = (ImageView) findViewById(R.id.ad_layoutboost);
        addictionAdIcon = (ImageView) findViewById(R.id.ad_layoutaddiction);
        coolerAdIcon = (ImageView) findViewById(R.id.ad_layoutcooler);
        duplicateAdIcon = (ImageView) findViewById(R.id.ad_layoutdup);
        appOrganizerAdIcon = (ImageView) findViewById(R.id.ad_apporgnizer);
        browserAdIcon = (ImageView) findViewById(R.id.ad_securebrowser);
        gameAdIcon = (ImageView) findViewById(R.id.ad_layoutgame);
        notificationAdIcon = (ImageView) findViewById(R.id.ad_layoutnoti);
        socialAdIcon = (ImageView) findViewById(R.id.ad_layoutsocial);

        Button btn_copy = findViewById(R.id.btn_copy);
        EditText editText = findViewById(R.id.editText_copy);
        // Both numbers are sized for 10% of screen height using the temperature text's typeface,
        // so a 2000 px tall screen targets 200 px. This depends on BaseActivity.displaymetrics
        // having been filled in onCreate.
        tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize
                .determineTextSize(tempText.getTypeface(), BaseActivity.displaymetrics.heightPixels * 10 / 100));

        usageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize
                .determineTextSize(tempText.getTypeface(), BaseActivity.displaymetrics.heightPixels * 10 / 100));
    }


    /**
     * Compute Cpu Usage
     *
     * @return usage
     */
    public final float computeCpuUsage() {
        RandomAccessFile reader = null;
        long lastTotalNonIdle = 0;
        long lastTotalIdle = 0;
        try {
            String[] cpuLoad;
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            cpuLoad = load.split(" +");
            //parsing
            // After "cpu": user, nice, system, idle, iowait, irq, softirq, steal. Idle includes
            // iowait.
            lastTotalIdle = Long.parseLong(cpuLoad[4]) + Long.parseLong(cpuLoad[5]);
            lastTotalNonIdle = Long.parseLong(cpuLoad[1]) + Long.parseLong(cpuLoad[2]) + Long.parseLong(cpuLoad[3])
                    + Long.parseLong(cpuLoad[6]) + Long.parseLong(cpuLoad[7]) + Long.parseLong(cpuLoad[8]);
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }

        try {
            // Blocks the calling thread for the sampling window. It runs on the Timer thread
            // rather than the UI thread, and an interrupted sleep only shortens the window.
            Thread.sleep(360);
        } catch (Exception e) {
        }

        try {
            String[] cpuLoad;
            // The same reader is rewound and read again for the second counters, and it is closed
            // before parsing.
            reader.seek(0);
            String load = reader.readLine();
            reader.close();
            cpuLoad = load.split(" +");
            //Confirm with computation
            long totalIdle = Long.parseLong(cpuLoad[4]) + Long.parseLong(cpuLoad[5]);
            long totalNonIdle = Long.parseLong(cpuLoad[1]) + Long.parseLong(cpuLoad[2]) + Long.parseLong(cpuLoad[3])
                    + Long.parseLong(cpuLoad[6]) + Long.parseLong(cpuLoad[7]) + Long.parseLong(cpuLoad[8]);
            // Example: busy 1000 and idle 4000 first, then busy 1090 and idle 4210, gives 90 / 300
            // = 0.3. When no ticks pass in between, the float division is 0/0 and yields NaN
            // instead of throwing.
            float finalCpuUsage = (float) (totalNonIdle - lastTotalNonIdle) / (float) ((totalNonIdle + totalIdle) - (lastTotalNonIdle + lastTotalIdle));
            cpuUsage = finalCpuUsage;
            return finalCpuUsage;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 0;
    }


    /**
     * Reads the redirect-from-notification flag from the intent.
     */
    public final void readRedirectFlag() {
        Log.e("CpuCoolerResultActivity", "" + redirectNoti);
        redirectNoti = getIntent().getBooleanExtra("REDIRECTNOTI", false);
    }


    /**
     * Start Cpu Cooler animation
     */
    public final void startAnimations() {
        // Three callbacks run on the main looper, timed from onCreate. At 200 ms the timer view
        // starts. At 1000 ms the delete layout appears and its icon turns once around the Y axis
        // over 1500 ms, ending near 2500 ms. At 1200 ms the ok icon appears with a burst,
        // overlapping the spin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getDeleteLayout(CpuCoolerResultActivity.this).setVisibility(View.VISIBLE);
                ObjectAnimator mover = ObjectAnimator.ofFloat(getDeleteIcon(CpuCoolerResultActivity.this),
                        "rotationY", 0.f, 360f);
                mover.setDuration(1500);
                mover.setInterpolator(new AccelerateDecelerateInterpolator());
                mover.start();
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getTimerView(CpuCoolerResultActivity.this).start(1);
            }
        }, 200);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getOkIcon(CpuCoolerResultActivity.this).setVisibility(View.VISIBLE);
                getSmallBang(CpuCoolerResultActivity.this).bang(getOkIcon(CpuCoolerResultActivity.this), 1.0f, new SmallBangListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                    }
                });
            }
        }, 1200);
    }


    /**
     * Sizes the module cards relative to the screen.
     */
    public final void layoutAdCards() {
        // One params object, taken from the junk card, is sized and given to all ten cards, so a
        // change for one card needs its own object. On a 1080 x 2340 screen each card is 1036 px
        // wide (integer 96% of width) and 748 px tall (32% of height), with margins of 32 px above
        // and 21 px below, both taken from the width.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) junkAdIcon.getLayoutParams();
        layoutParams.width = (BaseActivity.displaymetrics.widthPixels * 96 / 100);
        layoutParams.height = (BaseActivity.displaymetrics.heightPixels * 32 / 100);
        layoutParams.setMargins(0, (BaseActivity.displaymetrics.widthPixels * 3 / 100), 0, (BaseActivity.displaymetrics.widthPixels * 2 / 100));
        junkAdIcon.setLayoutParams(layoutParams);
        boostAdIcon.setLayoutParams(layoutParams);
        addictionAdIcon.setLayoutParams(layoutParams);
        coolerAdIcon.setLayoutParams(layoutParams);
        duplicateAdIcon.setLayoutParams(layoutParams);
        gameAdIcon.setLayoutParams(layoutParams);
        notificationAdIcon.setLayoutParams(layoutParams);
        socialAdIcon.setLayoutParams(layoutParams);
        browserAdIcon.setLayoutParams(layoutParams);
        appOrganizerAdIcon.setLayoutParams(layoutParams);
    }

    /**
     * Show result of junk, cpu cooling .
     *
     * @see #onCreate(Bundle)
     */
    @SuppressLint("SetTextI18n")
    public final void showResult() {
        // TYPE and DATA must both be present, since switching on a null String and calling split
        // or equals on null DATA throw NullPointerException.
        String resultDataText = getIntent().getStringExtra("DATA");
        upperLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.GONE);

        String typeOfAction = getIntent().getStringExtra("TYPE");
        // Each case sets the message for one task type. The DATA checks after the switch can still
        // replace or hide that message.
        switch (typeOfAction) {
            case "JUNK":
                String junkStorage = getIntent().getStringExtra("DATA") + "";
                // DATA that mentions a folder, in any case, gets an empty message instead of the
                // success text.
                if (junkStorage.toLowerCase().contains("folder")) {
                    resultMessage.setText("");
                } else {
                    resultMessage.setText("Junk Cleaned Successfully");
                }
                break;
            case "JUNK_ALLREADY":
                resultMessage.setText("Junk already Cleaned");
                break;
            case "BOOST":
                // When DATA is Phone Boosted, ignoring case, the message is blanked, and
                // resultData below shows that same phrase.
                if (getIntent().getStringExtra("DATA").equalsIgnoreCase("Phone Boosted")) {
                    resultMessage.setText("");
                } else {
                    resultMessage.setText("Phone Boosted Successfully");
                }
                break;
            case "COOLER":
                resultMessage.setText("Your device is now at a normal temperature.");
                resultData.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);

                // For this DATA the temperature comes from the AFTERCOOLTEMP preference, using the
                // part before the degree sign. A stored 36°C shows 36, and a stored 0 shows 40.
                if (getIntent().getStringExtra("DATA").equalsIgnoreCase("CPU Temperature is normal.")) {
                    String afterCoolTemp = prefUtil.getString("AFTERCOOLTEMP");
                    Log.d("positiontemp", afterCoolTemp + "");

                    try {
                        String[] afterCoolTempString = afterCoolTemp.split(String.valueOf('\u00B0'));
                        if (afterCoolTempString[0].equalsIgnoreCase("0")) {
                            tempText.setText("40");
                        } else {
                            tempText.setText(afterCoolTempString[0]);
                        }
                    } catch (Exception e) {

                        // If the preference is missing or cannot be split, the first
                        // space-separated word of GlobalData.temperaryTemp is shown. A second
                        // failure leaves the text unchanged.
                        try {
                            String[] oldTempString = GlobalData.temperaryTemp.split(" ");
                            tempText.setText(oldTempString[0]);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                } else {
                    // Any other DATA is shown as the temperature text itself.
                    String tempString = getIntent().getStringExtra("DATA") + "";
                    tempText.setText(tempString + "");
                }


                // The first sample comes after 3 s, then one every 10 s. Each run blocks the Timer
                // thread for the sampling window and then posts the formatted percent to the UI
                // thread.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        readCpuUsage(CpuCoolerResultActivity.this);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    float usage = getCpuUsage(CpuCoolerResultActivity.this);
                                    // Usage is a fraction from 0 to 1, shown as a whole percent:
                                    // 0.37 shows "37", 0.3 shows "30" and 1.0 shows "100". A
                                    // negative value formats with a leading "-" and is shown as
                                    // "0".
                                    DecimalFormat formatter = new DecimalFormat("0");

                                    String output = formatter.format(usage * 100);
                                    if (output.startsWith("-")) {
                                        getUsageText(CpuCoolerResultActivity.this).setText("0");
                                    } else {
                                        getUsageText(CpuCoolerResultActivity.this).setText("" + output);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 3000, 10000);


                // Stored with the Celsius sign appended, so a shown 36 becomes 36℃ in the shared
                // GlobalData field.
                GlobalData.cpu_temperature = tempText.getText().toString() + '\u2103';

                break;
            case "SOCIAL":
                // Two DATA strings, compared to string resources ignoring case, are status
                // messages rather than amounts. They become the message, hide resultData and
                // switch off ads. Any other DATA is shown as the recovered amount.
                if (getIntent().getStringExtra("DATA")
                        .equalsIgnoreCase(getResources().getString(R.string.no_social_app))) {
                    resultMessage.setText("" + getIntent().getStringExtra("DATA"));
                    GlobalData.loadAds = false;
                    resultData.setVisibility(View.GONE);
                } else if (getIntent().getStringExtra("DATA")
                        .equalsIgnoreCase(getResources().getString(R.string.msg_social))) {
                    GlobalData.loadAds = false;
                    resultMessage.setText("" + getIntent().getStringExtra("DATA"));
                    resultData.setVisibility(View.GONE);
                } else {
                    resultMessage.setText("Space Recovered");
                    resultData.setText("" + getIntent().getStringExtra("DATA"));
                }
                break;

            case "DUPLICATE":

                if (notDeletedCount>0)
                    resultMessage.setText("Due to Unsufficent permission,unable to delete "+notDeletedCount+" file(s)");
                else
                    resultMessage.setText("Space Recovered");

                break;
            case "NOTIFICATION":
                resultMessage.setText("Notification(s) Cleaned Successfully");
                break;
            // This label is matched case-sensitively here, while setupAdVisibility lowercases TYPE
            // before matching.
            case "Recovered":
                if (notDeletedCount>0)
                    resultMessage.setText("Due to Unsufficent permission,unable to delete "+notDeletedCount+" file(s)");
                else
                    resultMessage.setText("Space Recovered");
                break;
        }

        // resultData gets DATA as it is, except when DATA is the word COOLER in any case. Then it
        // is written as its first word followed by a shrunken superscript second word through
        // Html.fromHtml. Where resultData was hidden above, this text stays invisible.
        String[] resultString = resultDataText.split(" ");
        if (!resultDataText.equalsIgnoreCase("Phone Boosted")) {

            if (resultDataText.equalsIgnoreCase("COOLER")) {

                String stillResult = resultString[0] + "<sup><small><small>" + resultString[1] + "</small></small></sup>";
                resultData.setText(Html.fromHtml(stillResult));//Handle CheckText
            } else {
                resultData.setText("" + resultDataText);
            }
        } else {
            resultData.setText("" + resultDataText);
        }

        // Only junk results with the cache flag set make the message a tap target for the cache
        // delete screen.
        if (typeOfAction.equalsIgnoreCase("JUNK"))
            if (GlobalData.cacheCheckedAboveMarshmallow)
            {
                resultMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(CpuCoolerResultActivity.this), CacheDeleteScreen.class));
                    }
                });
            }


        // These DATA checks run after the switch and override its message. An aborted cleaning
        // counts the apps in GlobalData.cacheContainingApps above the filterLargeJunk limit. If
        // any exist, the message becomes a tap target for the cache screen, with HTML text on
        // Marshmallow and newer and blank text below it. If none exist, the message is hidden on
        // Marshmallow and newer, or blanked below it.
        if (getIntent().getStringExtra("DATA").equals(getResources().getString(R.string.cleaning_aborted))) {
            ArrayList<JunkListWrapper> cachecapableList = this.filterLargeJunk(GlobalData.cacheContainingApps);
            int appWithLargeCache = 0;
            if (cachecapableList != null) {
                appWithLargeCache = cachecapableList.size();
            }
            if (appWithLargeCache > 0) {
                resultMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(CpuCoolerResultActivity.this), CacheDeleteScreen.class));
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    resultMessage.setText(Html.fromHtml(getResources().getString(R.string.unable_toclean)));
                else
                    resultMessage.setText("");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    resultMessage.setVisibility(View.GONE);
                else
                    resultMessage.setText("");
            }

        } else if (getIntent().getStringExtra("DATA").equals(getResources().getString(R.string.normaltemp))) {
            // Normal-temperature DATA forces that string as the message and makes the message
            // visible again.
            resultMessage.setText(R.string.normaltemp);
            resultMessage.setVisibility(View.VISIBLE);
        }

        // Types are compared ignoring case, so BOOST matches the Boost branch. Any other type
        // keeps the icon it already has.
        if (typeOfAction.equalsIgnoreCase("COOLER")) {
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_anim_cooler));
        } else if (typeOfAction.equalsIgnoreCase("Boost")) {
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_anim_boost));
        } else if (typeOfAction.equalsIgnoreCase("SOCIAL")) {
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_anim_turbo_cleaner));
        }

    }

    /**
     * Setup Ad visibility
     */
    public final void setupAdVisibility() {
        // TYPE is lowercased here, so Recovered and recovered both match.
        String type = "" + getIntent().getStringExtra("TYPE").toLowerCase();
        layoutAdCards();
        // Each type stores its batch number, and the batch shown is the next one, wrapping from 5
        // to 1. Cooler stores 3 and shows batch 4 (game and duplicate), while social stores 5 and
        // shows batch 1 (app organizer and cooler). An unknown type saves nothing, so the number
        // stored earlier decides.
        switch (type) {
            case "junk":
                prefUtil.saveInt("ADS_BATCH", 1);
                break;
            case "junk_allready":
                prefUtil.saveInt("ADS_BATCH", 1);
                break;
            case "boost":
                prefUtil.saveInt("ADS_BATCH", 2);
                break;
            case "cooler":
                prefUtil.saveInt("ADS_BATCH", 3);
                break;
            case "recovered":
                prefUtil.saveInt("ADS_BATCH", 2);
                break;
            case "social":
                prefUtil.saveInt("ADS_BATCH", 5);
                break;
            case "notification":
                prefUtil.saveInt("ADS_BATCH", 2);
                break;
            case "duplicate":
                prefUtil.saveInt("ADS_BATCH", 4);
                break;
            default:
                break;
        }

        int adBatchNo = prefUtil.getInt("ADS_BATCH");
        adBatchNo = ((adBatchNo == 5) ? 1 : adBatchNo + 1);
        switch (adBatchNo) {
            case 1:
                appOrganizerAdIcon.setVisibility(View.VISIBLE);
                coolerAdIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                gameAdIcon.setVisibility(View.VISIBLE);
                duplicateAdIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Before Marshmallow the game card is shown in place of the addiction card.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    addictionAdIcon.setVisibility(View.VISIBLE);
                } else {
                    gameAdIcon.setVisibility(View.VISIBLE);
                }
                socialAdIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                gameAdIcon.setVisibility(View.VISIBLE);
                duplicateAdIcon.setVisibility(View.VISIBLE);
                break;
            case 5:
                // FROMLARGE swaps the browser and boost pair for the junk and cooler pair.
                if (getIntent().getBooleanExtra("FROMLARGE", false)) {
                    junkAdIcon.setVisibility(View.VISIBLE);
                    coolerAdIcon.setVisibility(View.VISIBLE);
                } else {
                    browserAdIcon.setVisibility(View.VISIBLE);
                    boostAdIcon.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * To get Original Context
     *
     * @param activity the activity
     * @return the context
     */

    public static Context getContext(CpuCoolerResultActivity activity) {
        // Returns the context field, which onCreate set to the activity itself. The card and
        // message listeners use it to build intents.
        return activity.context;
    }


    /**
     * For Reading Cpu usage.
     *
     * @return the computed usage
     */

    public static float readCpuUsage(CpuCoolerResultActivity activity) {
        // Blocks for the sampling window inside computeCpuUsage, which is why the Timer thread
        // calls it. It also updates cpuUsage when the sample succeeds.
        return activity.computeCpuUsage();
    }


    /**
     * For Getting Cpu usage.
     *
     * @return cpuUsage
     */
    public static float getCpuUsage(CpuCoolerResultActivity activity) {
        // Returns the stored fraction without sampling. It reflects the last successful
        // computeCpuUsage run and keeps its old value after a failed one.
        return activity.cpuUsage;
    }


    /**
     * For Getting Usage text.
     *
     * @return usageText
     */
    public static TextView getUsageText(CpuCoolerResultActivity activity) {
        // These static getters let the anonymous Runnables, TimerTask and listeners in this class
        // reach the view fields.
        return activity.usageText;
    }


    /**
     * To get deleted Layout.
     *
     * @return deleteLayout
     */
    public static LinearLayout getDeleteLayout(CpuCoolerResultActivity activity) {
        return activity.deleteLayout;
    }


    /**
     * For Getting Delete Icon
     *
     * @return deleteIcon
     */
    public static ImageView getDeleteIcon(CpuCoolerResultActivity activity) {
        return activity.deleteIcon;
    }


    /**
     * To get Animated Timer View
     *
     * @return timerView
     */
    public static TimerView getTimerView(CpuCoolerResultActivity activity) {
        return activity.timerView;
    }

    /**
     * To get Animated Ok icon
     *
     * @return OkIcon
     */
    public static ImageView getOkIcon(CpuCoolerResultActivity activity) {
        return activity.okIcon;
    }

    /**
     * To get Small Bang for animation
     *
     * @return smallBang
     */
    public static SmallBang getSmallBang(CpuCoolerResultActivity activity) {
        return activity.smallBang;
    }

    /**
     * To filter Large Junks
     *
     * @param largeJunk list of large junks
     * @return filtered junks
     */
    public final ArrayList<JunkListWrapper> filterLargeJunk(ArrayList<JunkListWrapper> largeJunk) {
        // Builds a new list of the entries whose size is strictly above 12288, so an entry of
        // exactly 12288 is left out. The result is never null, and a null input throws
        // NullPointerException at size().
        ArrayList<JunkListWrapper> list = new ArrayList<>();
        for (int i = 0; i<largeJunk.size(); i++){
          if(largeJunk.get(i).size > 12288){
              list.add(largeJunk.get(i));
          }
        }
        return list;
    }

    /**
     * Releases the cached social module.
     */
    public static void releaseActivityModule(CpuCoolerResultActivity activity) {

        // Static route to releaseSocialModule used by the module card listeners before they finish
        // this screen.
        activity.releaseSocialModule();
    }



}

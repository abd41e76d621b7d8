/*
 * Drives a lock-screen overlay that shows the clock and date, a charging panel with an estimated
 * usage time, and a list of notifications the app has saved. onCreateView wires everything: it
 * registers for EventBus posts and battery broadcasts, loads the saved list from GlobalData
 * storage and builds the ListView, and onDestroy undoes those registrations. notificationDataList
 * is the shared state: the adapter reads it, while taps and swipes remove entries from it, from
 * the stored copy and from NLService.pendingintentList at the same position. Each removal then
 * refreshes the ongoing summary notification. The reflection helpers pull the Intent out of a
 * PendingIntent.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.OnSwipeTouchListener;
import com.zenrivik.cleanupmaster.Util.SwipeDismissListViewTouchListener;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.notificationcleaner.NLService;
import com.zenrivik.cleanupmaster.notificationcleaner.NotifcationWrapper;
import com.zenrivik.cleanupmaster.notificationcleaner.NotificationCleanerActivity;
import com.zenrivik.cleanupmaster.notificationcleaner.SettingOverlayScreen;
import com.zenrivik.cleanupmaster.services.CheckingStatus;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Most methods call getActivity() for context, services and storage, so they need the fragment
 * attached to an activity.
 */
public class LockOverlayFragment extends Fragment {
    public View rootView;
    /**
     * Set from getActivity() in onCreateView. onEvent and loadNotificationData skip their work
     * while it is still null, and the delayed runnable in openNotificationSettings starts its
     * activity through it.
     */
    public Context context;
    public LinearLayout hiddenLayout;
    public ScrollView scrollView;
    public static void addNotification() {
    }


    /**
     * Static pass-throughs like this one let the anonymous and inner classes below reach members
     * through LockOverlayFragment.this.
     */
    public static ScrollView getScrollView(LockOverlayFragment lockOverlayFragment) {
        return lockOverlayFragment.scrollView;
    }


    public static void openNotificationSettings(LockOverlayFragment lockOverlayFragment) {
        lockOverlayFragment.openNotificationSettings();
    }


    public static NotificationAdapter getNotificationAdapter(LockOverlayFragment lockOverlayFragment) {
        return lockOverlayFragment.notificationAdapter;
    }

    // list
    public ListView notificationList;
    /**
     * Backs the list: the adapter's count and rows come straight from it, so it must be non-null
     * before setupNotificationList runs. Its positions are taken to match those of
     * NLService.pendingintentList.
     */
    public ArrayList<NotifcationWrapper> notificationDataList;
    public NotificationAdapter notificationAdapter;
    /**
     * Built anew by loadNotificationData. It formats each row's post time in 24-hour HH:mm form.
     */
    public SimpleDateFormat timeFormat;

    public static SimpleDateFormat getTimeFormat(LockOverlayFragment lockOverlayFragment) {
        return lockOverlayFragment.timeFormat;
    }

    // for battery
    public RelativeLayout batteryChargingLayout;
    public TextView estimateTimeText, chargingLevelText;
    public ProgressBar batteryProgress;
    /**
     * The single running charging animator, kept so it can be cancelled before a new one starts
     * and again in onDestroy.
     */
    public ObjectAnimator chargingAnimator;
    /**
     * The default EventBus instance; while registered, posted Integer events reach onEvent.
     */
    public EventBus eventBus = EventBus.getDefault();

    public static void setupNotificationList(LockOverlayFragment lockOverlayFragment) {
        lockOverlayFragment.setupNotificationList();
    }

    public static ProgressBar getBatteryProgress(LockOverlayFragment lockOverlayFragment) {
        return lockOverlayFragment.batteryProgress;
    }

    public static RelativeLayout getBatteryChargingLayout(LockOverlayFragment lockOverlayFragment) {
        return lockOverlayFragment.batteryChargingLayout;
    }

    public static Drawable getAppIcon(LockOverlayFragment lockOverlayFragment, String pkg) {
        return lockOverlayFragment.getAppIcon(pkg);
    }

    public static void updateChargingStatus(LockOverlayFragment lockOverlayFragment, int currentLevel) {
        lockOverlayFragment.updateChargingStatus(currentLevel);
    }

    public static void removeSavedNotification(LockOverlayFragment lockOverlayFragment, String pkgname, String msg, long postime) {
        lockOverlayFragment.removeSavedNotification(pkgname, msg, postime);
    }

    /**
     * Registered in onCreateView for ACTION_BATTERY_CHANGED. That broadcast is sticky, so the
     * first call arrives right after registration with the current state, and later calls follow
     * each battery change.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0 and counts as unplugged. Any nonzero plug type,
            // wireless included, shows the panel.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // EXTRA_LEVEL is used directly as a percentage; EXTRA_SCALE is not read.
            int currentChargingLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            try {
                // The label and estimate are updated on every broadcast, plugged or not, before
                // the panel's visibility is decided.
                updateChargingStatus(currentChargingLevel);
                if (plugged == 0) {
                    getBatteryProgress(LockOverlayFragment.this).clearAnimation();
                    getBatteryChargingLayout(LockOverlayFragment.this).setVisibility(View.GONE);
                } else {
                    getBatteryChargingLayout(LockOverlayFragment.this).setVisibility(View.VISIBLE);
                    chargingAnimation(currentChargingLevel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static LockOverlayFragment newInstance() {
        return new LockOverlayFragment();
    }

    public void chargingAnimation(int currentLevel) {
        // Progress animates from the current level up to 100 over 4 s and restarts from the
        // current level each time. Each broadcast replaces the animator of the one before.
        cancelChargingAnimation();
        ObjectAnimator animation = ObjectAnimator.ofInt(batteryProgress, "progress", currentLevel, 100);
        animation.setDuration(4000); //in milliseconds
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.setRepeatMode(ObjectAnimator.RESTART);
        // Only the first cycle accelerates. onAnimationRepeat swaps in a linear interpolator for
        // every later cycle.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                animator.setInterpolator(new LinearInterpolator());
            }
        });
        animation.start();
        chargingAnimator = animation;
    }

    /**
     * Stops the running charging animator; its listeners go first, as onAnimationEnd restarts it.
     */
    public final void cancelChargingAnimation() {
        if (chargingAnimator != null) {
            chargingAnimator.removeAllListeners();
            chargingAnimator.cancel();
        }
    }

    /**
     * Reads the Intent behind a PendingIntent through its hidden getIntent method. A missing
     * method, or any exception other than an invocation or access failure, falls back to
     * resolvePendingIntent. Those two failures are wrapped in IllegalStateException; their catch
     * comes before the generic one, so it wins.
     */
    @SuppressLint("PrivateApi")

    public Intent getIntent(PendingIntent intent) throws IllegalStateException {
        try {
            @SuppressLint("SoonBlockedPrivateApi") Method getIntent = PendingIntent.class.getDeclaredMethod("getIntent");
            return (Intent) getIntent.invoke(intent);
        } catch (NoSuchMethodException e) {
            return resolvePendingIntent(intent);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (Exception e) {
            return resolvePendingIntent(intent);
        }
    }

    /**
     * Looks up the activity manager through ActivityManagerNative.getDefault() and the sender
     * through the private mTarget field, then picks a strategy by the manager's concrete class.
     * Every exception, including the IllegalStateExceptions thrown inside, comes out wrapped in a
     * further IllegalStateException.
     */
    public final Intent resolvePendingIntent(PendingIntent intent) throws IllegalStateException {
        Object activityManager;
        try {
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            // getDefault is static, hence the null receiver passed to invoke.
            activityManager = activityManagerNative.getDeclaredMethod("getDefault").invoke(null);
            if (activityManager == null)
                throw new IllegalStateException("ActivityManagerNative.getDefault() returned null");
            Field target = PendingIntent.class.getDeclaredField("mTarget");
            // mTarget is private, so access must be opened before get can read it.
            target.setAccessible(true);
            Object iIntentSender = target.get(intent);
            if (iIntentSender == null)
                throw new IllegalStateException("PendingIntent.mTarget field is null");
            // A binder proxy is asked through a transaction, and a RemoteException there gives
            // null. The in-process service lets the record be read directly. Any other class is
            // rejected.
            switch (activityManager.getClass().getName()) {
                case "android.app.ActivityManagerProxy":
                    try {
                        return resolveViaActivityManagerProxy(activityManager, iIntentSender);
                    } catch (RemoteException e) {
                        return null;
                    }
                case "com.android.server.am.ActivityManagerService":
                    return resolveFromPendingIntentRecord(iIntentSender);
                default:
                    throw new IllegalStateException(
                            "Unsupported IActivityManager inheritor: " +
                                    activityManager.getClass().getName());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the sender's binder to the manager over the proxy's raw remote binder and reads back
     * an optional Intent.
     */
    public final Intent resolveViaActivityManagerProxy(Object activityManager, Object iIntentSender) throws RemoteException {
        IBinder remote;
        try {
            Class<?> activityManagerProxy =
                    Class.forName("android.app.ActivityManagerProxy");
            // mRemote holds the IBinder the proxy forwards calls to. Reflection errors become
            // IllegalStateException, while a RemoteException is left for the caller.
            Field mRemote = activityManagerProxy.getDeclaredField("mRemote");
            mRemote.setAccessible(true);
            remote = (IBinder) mRemote.get(activityManager);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Intent result = null;
        // The request parcel holds the IActivityManager interface token followed by the sender's
        // binder.
        data.writeInterfaceToken("android.app.IActivityManager");
        data.writeStrongBinder(((IInterface) iIntentSender).asBinder());
        transact(remote, data, reply, 0);
        // readException rethrows any exception the remote side wrote into the reply. After it, an
        // int flag says whether an Intent follows: 0 leaves the result null, and any other value
        // reads one.
        reply.readException();
        if (reply.readInt() != 0)
            result = Intent.CREATOR.createFromParcel(reply);
        // Both parcels come from the pool through obtain and are handed back with recycle.
        data.recycle();
        reply.recycle();
        return result;
    }

    public final boolean transact(IBinder mRemote, Parcel data, Parcel reply, int i) {
        return true;
    }

    /**
     * Works only when the sender is a PendingIntentRecord read in-process; any other class returns
     * null. It walks key, then Key.requestIntent, and returns a copy made with the Intent copy
     * constructor, so changes to the result don't reach the record.
     */
    public final Intent resolveFromPendingIntentRecord(Object iIntentSender) {
        if (!iIntentSender.getClass().getName().equals("com.android.server.am.PendingIntentRecord"))
            return null;
        Intent result = null;
        try {
            Class<?> pendingIntentRecord =
                    Class.forName("com.android.server.am.PendingIntentRecord");
            Field key = pendingIntentRecord.getDeclaredField("key");
            Object keyObject = key.get(iIntentSender);
            Field requestIntent = Class.forName(
                    "com.android.server.am.PendingIntentRecord$Key")
                    .getDeclaredField("requestIntent");
            requestIntent.setAccessible(true);
            Intent intent = (Intent) requestIntent.get(keyObject);
            if (intent != null)
                result = new Intent(intent);
        } catch (ClassCastException e) {
            // requestIntent was not of type Intent
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }


    /**
     * Formats the current date as abbreviated weekday, abbreviated month, day of month and
     * four-digit year, using the default locale's names.
     */
    public String giveDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, yyyy");
        return df.format(c.getTime());
    }


    /**
     * True only when this app's package is among those with an enabled notification listener.
     * getActivity() must be non-null here.
     */
    public final boolean isNotificationListenerEnabled() {
        Set<String> pkgNames = NotificationManagerCompat.getEnabledListenerPackages(getActivity());
        for (String name : pkgNames) {
            if (name.equals(getActivity().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the host activity, which removes the whole overlay with it, not just the battery panel.
     */
    public void hidebatterylayout() {
        getActivity().finish();
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED just returns its last
     * intent without subscribing. Only AC and USB count, so wireless charging or a missing extra
     * (-1) gives false. batteryReceiver shows the panel for any nonzero plug type, and its first
     * sticky delivery then decides.
     */
    public boolean isConnectedPower(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_screen_lock, container, false);
        context = getActivity();
        // Registered here and unregistered in onDestroy, so onEvent can arrive at any time between
        // the two.
        eventBus.register(this);


        Calendar c = Calendar.getInstance();

        // The clock is set once at creation in 24-hour form and is not refreshed by anything in
        // this class.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        String formattedDate = df.format(c.getTime());

        TextView tvTime = rootView.findViewById(R.id.tv_time);
        tvTime.setText(formattedDate + "");

        TextView tvDate = rootView.findViewById(R.id.tv_date);
        tvDate.setText(giveDate() + "");

        notificationList = rootView.findViewById(R.id.listnotification);
        hiddenLayout = rootView.findViewById(R.id.notification_hiddenlayout);
        scrollView = rootView.findViewById(R.id.scrollview);


        // Without listener access the hint layout stays visible, and tapping it opens the
        // settings. onResume hides it once access has been granted.
        if (isNotificationListenerEnabled()) {
            hiddenLayout.setVisibility(View.GONE);
        } else {
            hiddenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNotificationSettings();
                }
            });
        }


        // battery Life Implementation
        estimateTimeText = rootView.findViewById(R.id.tv_estimate_time);
        chargingLevelText = rootView.findViewById(R.id.tv_charging_level);
        batteryProgress = rootView.findViewById(R.id.battery_progress);
        batteryChargingLayout = rootView.findViewById(R.id.relative_battery_charging);

        // Sets the initial visibility from the sticky battery state. The receiver registered next
        // corrects it on its first delivery.
        if (isConnectedPower(getActivity())) {
            batteryChargingLayout.setVisibility(View.VISIBLE);
        } else {
            batteryChargingLayout.setVisibility(View.GONE);
        }


        try {
            // The receiver is registered with the host activity, and onDestroy unregisters it from
            // the same activity.
            getActivity().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }


        View tvSlide = rootView.findViewById(R.id.tv_slide);
        tvSlide.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

            @Override
            public void onSwipeRight() {
                // On a right swipe the keyguard is disabled, the screen is woken and the home
                // screen is launched. System.exit then ends the whole process, so nothing after it
                // runs and onDestroy is never reached.
                KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("MyKeyguardLock");
                keyguardLock.disableKeyguard();
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps
                // it on a little after release.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
                wl.acquire();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                System.exit(0);
            }

            @Override
            public void onSwipeLeft() {

            }
        });

        // Order matters: loadNotificationData sets notificationDataList and timeFormat, which the
        // adapter built by setupNotificationList reads for its count and rows.
        loadNotificationData();
        setupNotificationList();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        cancelChargingAnimation();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if registration failed; the catch absorbs that.
            getActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers posted Integer events here. Only key 77 reloads the saved list and
     * rebuilds the list view for it.
     */
    public void onEvent(Integer updateKey) {
        Log.d("eventtttt", "event called :");

        if (updateKey == 77) {
            // context is set only in onCreateView, so events posted before the view exists are
            // ignored.
            if (context != null) {
                loadNotificationData();
                setupNotificationList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so coming back from the listener settings with access granted
        // hides the hint.
        if (hiddenLayout != null && isNotificationListenerEnabled()) {
            hiddenLayout.setVisibility(View.GONE);

        }
        try {
            if (scrollView != null) {
                // Delayed 500 ms so layout has run first. For any top under 800, getTop()-800 is
                // negative, and ScrollView clamps it to 0, which shows the top.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getScrollView(LockOverlayFragment.this).scrollTo(0, getScrollView(LockOverlayFragment.this).getTop() - 800);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list view from notificationDataList: a fresh adapter on each call, a height
     * sized for at most four rows, and new swipe and click handlers. onEvent and item clicks call
     * it again after the data changes.
     */
    public final void setupNotificationList() {
        notificationAdapter = new NotificationAdapter(getActivity(), R.layout.notificationdata_layout);
        notificationList.setAdapter(notificationAdapter);
        notificationAdapter.notifyDataSetChanged();

        // The screen metrics are cached in the shared static BaseActivity.displaymetrics and
        // filled only while it is null. getAppIcon reads the same field.
        if (BaseActivity.displaymetrics == null) {
            BaseActivity.displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(BaseActivity.displaymetrics);
        }
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) notificationList.getLayoutParams();
        int total = notificationAdapter.getCount();
        // The cap keeps the list from growing taller than four rows; further items scroll inside
        // it.
        if (total > 4) {
            total = 4;
        }
        // The formula treats total times Util.actionbarsize as a percentage of the screen height,
        // then adds 5 px. For example, a 2000 px screen with three items and a value of 7 gives
        // 2000*21/100+5 = 425 px.
        llp.height = (BaseActivity.displaymetrics.heightPixels * (total * Util.actionbarsize(getActivity()))) / 100 + 5;
        notificationList.setLayoutParams(llp);

        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                notificationList,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean onclick(int position) {
                        return false;
                    }

                    @Override
                    public boolean canDismiss(int position) {
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions arrive in descending order, so removing one never shifts the
                        // positions still to be removed. removeSavedNotification reads the entry
                        // before it leaves notificationDataList, so it must run first.
                        for (int position : reverseSortedPositions) {
                            getNotificationAdapter(LockOverlayFragment.this).remove(getNotificationAdapter(LockOverlayFragment.this).getItem(position));
                            removeSavedNotification(notificationDataList.get(position).pkg + "", notificationDataList.get(position).text + "", notificationDataList.get(position).postTime);
                            // The bounds check lets a shorter pending-intent list pass without an
                            // exception.
                            if (position < NLService.pendingintentList.size()) {
                                NLService.pendingintentList.remove(position);
                            }
                            notificationDataList.remove(position);
                            updateNotificationBar(notificationDataList.size());
                        }
                        // The adapter keeps no items of its own; its count and rows read
                        // notificationDataList. This notify after the loop is what redraws the
                        // shortened list.
                        getNotificationAdapter(LockOverlayFragment.this).notifyDataSetChanged();
                    }
                });
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                try {

                    // The saved entry is matched on package, text and post time, read before the
                    // entry is removed below.
                    removeSavedNotification(notificationDataList.get(pos).pkg + "", notificationDataList.get(pos).text + "", notificationDataList.get(pos).postTime);

                    // This relies on NLService.pendingintentList using the same order as
                    // notificationDataList, so the entry leaves both.
                    PendingIntent pendingIntent = NLService.pendingintentList.remove(pos);
                    // If the pending intent is missing or send fails, for example because the
                    // intent was cancelled, the catch opens the app's launcher activity instead.
                    // Any failure to start that is absorbed by the inner catch.
                    pendingIntent.send();

                } catch (Exception e) {
                    e.printStackTrace();
                    Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(notificationDataList.get(pos).pkg);
                    try {
                        startActivity(launchIntent);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }

                // Whatever happened above, the entry leaves the list, the view is rebuilt and the
                // summary notification follows the new size.
                notificationDataList.remove(pos);
                setupNotificationList();
                updateNotificationBar(notificationDataList.size());
            }
        });


        notificationList.setOnTouchListener(touchListener);


        // The same delayed scroll to the top as in onResume, posted after each rebuild.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    getScrollView(LockOverlayFragment.this).scrollTo(0, getScrollView(LockOverlayFragment.this).getTop() - 800);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

    }


    /**
     * A view over notificationDataList. The ArrayAdapter itself holds no items, so count and rows
     * reflect that list as it currently stands.
     */
    public class NotificationAdapter extends ArrayAdapter<NotifcationWrapper> {

        public NotificationAdapter(@NonNull Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getCount() {
            return notificationDataList.size();
        }

        @Override
        public NotifcationWrapper getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.notificationdata_layout, null, true);
            TextView tvapp, tvtxt, tvmsgtime;
            tvapp = (TextView) rootView.findViewById(R.id.tvapp);
            tvtxt = (TextView) rootView.findViewById(R.id.tvappmsg);
            tvmsgtime = (TextView) rootView.findViewById(R.id.tvtime);

            NotifcationWrapper notifcationData = notificationDataList.get(position);

            tvapp.setText(notifcationData.appname + "");
            tvtxt.setText(notifcationData.text + "");
            // Post times are epoch milliseconds, shown as HH:mm through the fragment's timeFormat.
            tvmsgtime.setText(getTimeFormat(LockOverlayFragment.this).format(new Date(notifcationData.postTime)));
            // The app icon is placed at the start of the app-name text, already scaled by
            // getAppIcon.
            tvapp.setCompoundDrawablesRelativeWithIntrinsicBounds(getAppIcon(LockOverlayFragment.this, notifcationData.pkg), null, null, null);

            return rootView;
        }

    }


    /**
     * Opens the system notification-listener settings, then after 2 s starts SettingOverlayScreen
     * on top of them with a hint in PERM_TEXT. GlobalData.fromNotificationsetting is set to true
     * at that point, and the static updateNotificationBar sets it back to false.
     */
    public final void openNotificationSettings() {
        @SuppressLint("InlinedApi") String ACTION_NOTIFICATION_LISTENER_SETTINGS =
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GlobalData.fromNotificationsetting = true;
                Intent intent = new Intent(context, SettingOverlayScreen.class);
                intent.putExtra("PERM_TEXT", "To clean Junk Notifications, please enable CleanUp Master.");
                // Started from the host activity, which stays valid if this fragment is detached.
                context.startActivity(intent);

            }
        }, 2000);

    }

    public static void updateNotificationBar(LockOverlayFragment lockOverlayFragment, int size) {
        lockOverlayFragment.updateNotificationBar(size);
    }

    /**
     * The summary is built from the fragment's context and notificationDataList, whose size is the
     * count every caller in this class passes in.
     */
    public final void updateNotificationBar(int notificationCount) {
        updateNotificationBar(context, notificationDataList);
    }

    /**
     * Posts or updates the ongoing notification 808 for the saved junk notifications: their count
     * and one icon per app. NLService and NotificationCleanerActivity call it as well.
     */
    public static void updateNotificationBar(Context context, List<NotifcationWrapper> notificationDataList) {

        // An empty list removes notification 808 and returns before anything else, leaving
        // fromNotificationsetting unchanged.
        if (notificationDataList.size() == 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(808);
            return;
        }
        GlobalData.fromNotificationsetting = false;
        // tapping the notification opens the notification cleaner
        Intent notificationIntent = new Intent(context, NotificationCleanerActivity.class);
        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and refreshes its extras
        // instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 555, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        Log.d("NNNNN", "2222");
        // main notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setOngoing(true).setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.splash_logo);
        builder.setContent(expandedView);
        Notification notification = builder.build();


        // The defaults ask for the device's default light, vibration and sound.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;

        //Set the sound when notification appears
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;


        // Collects each package once, in first-seen order, so an app with five saved notifications
        // gets one icon.
        ArrayList<String> apppkg = new ArrayList<String>();
        for (int i = 0; i < notificationDataList.size(); i++) {
            if (!apppkg.contains(notificationDataList.get(i).pkg)) {
                apppkg.add(notificationDataList.get(i).pkg + "");
            }
        }
        try {
            // The container is emptied first, so the icon row holds only the current packages.
            expandedView.removeAllViews(R.id.layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < apppkg.size(); i++) {
            RemoteViews remoteViewimg = new RemoteViews(context.getPackageName(), R.layout.img_notification);
            remoteViewimg.setImageViewBitmap(R.id.img, getAppIconBitmap(context, apppkg.get(i)));
            expandedView.addView(R.id.layout, remoteViewimg);
        }


        Log.d("NNNNN", "4444");
        // One entry gives the singular title, "1 Junk Notification"; any other size, such as 3,
        // gives "3 Junk Notifications".
        if (notificationDataList.size() == 1) {
            expandedView.setTextViewText(R.id.tvtitle, notificationDataList.size() + " Junk Notification");
        } else {
            expandedView.setTextViewText(R.id.tvtitle, notificationDataList.size() + " Junk Notifications");
        }
        // The button in the layout fires the same content intent as tapping the notification.
        expandedView.setOnClickPendingIntent(R.id.btn_noti, contentIntent);
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same id replaces the notification already shown instead of adding
        // another.
        notifyManager.notify(808, notification);
        Log.d("NNNNN", "5555");

    }

    /**
     * Falls back to the app's own launcher icon when the package is not installed or its icon is
     * not a bitmap (an adaptive icon from API 26 on).
     */
    public static Bitmap getAppIconBitmap(Context context, String pkg) {
        Log.d("INNN", "111111");
        Bitmap bp;
        Drawable drawableIcon;
        try {
            Log.d("INNN", "22222");
            drawableIcon = context.getPackageManager().getApplicationIcon(pkg);
            bp = ((BitmapDrawable) drawableIcon).getBitmap();
        } catch (PackageManager.NameNotFoundException | ClassCastException e) {
            e.printStackTrace();
            Log.d("INNN", "33333");
            bp = ((BitmapDrawable) context.getDrawable(R.mipmap.ic_launcher)).getBitmap();
        }
        return bp;
    }

    /**
     * From Lollipop on, theme attributes resolve through the context's theme; before that, only
     * the one-argument form exists.
     */
    public final Drawable getDrawableCompat(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(resId, context.getTheme());
        } else {
            return getResources().getDrawable(resId);
        }
    }


    /**
     * Reads the stored list and drops every entry matching package, text and post time. It then
     * writes the rest back, or deletes the stored object when none remain, so an empty list is
     * never saved.
     */
    public final void removeSavedNotification(String pkgname, String msg, long postime) {
        ArrayList<NotifcationWrapper> savenotifications = new ArrayList<NotifcationWrapper>();


        if (GlobalData.isObjExist(getActivity(), "notification_list")) {
            try {
                savenotifications = (ArrayList<NotifcationWrapper>) GlobalData.getObj(getActivity(), "notification_list");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < savenotifications.size(); i++) {
            if (savenotifications.get(i).text.equals(msg) && savenotifications.get(i).pkg.equals(pkgname) && savenotifications.get(i).postTime == postime) {
                // i-- keeps the index on the element that moved into the freed slot, so adjacent
                // duplicates are all removed.
                savenotifications.remove(i--);
            }

        }
        if (savenotifications.size() == 0) {
            GlobalData.deleteObj(getActivity(), "notification_list");
        } else {
            try {
                GlobalData.saveObj(getActivity(), "notification_list", savenotifications);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Sets the charging label and icon for the level, then estimates usage time in minutes from
     * Util.getBatteryCapacity. The estimate is reduced by a weight for each active drain that
     * CheckingStatus reports.
     */
    public final void updateChargingStatus(int currentLevel) {
        int estimateTimeMin = 0, totalDrain = 0;

        // At exactly 100 the label reads Fully Charged and the charging icon is hidden. Any other
        // level shows Charging with the icon.
        if (currentLevel == 100) {
            chargingLevelText.setText("Fully Charged " + currentLevel + "%");
            batteryProgress.clearAnimation();
            rootView.findViewById(R.id.iv_charging_icon).setVisibility(View.GONE);
        } else {
            chargingLevelText.setText("Charging " + currentLevel + "%");
            rootView.findViewById(R.id.iv_charging_icon).setVisibility(View.VISIBLE);
        }

        double minutesPerPercent = Util.getBatteryCapacity(getActivity()) / 350.0;

        // Weights: autosync 5, vibration 4, Wi-Fi or data 10 (counted once even when both are on),
        // no screen timeout 6, Bluetooth 5 and GPS 15.
        if (CheckingStatus.autosunc_check(getActivity())) {
            totalDrain += 5;
        }
        if (CheckingStatus.vibration_check(getActivity())) {
            totalDrain += 4;
        }
        if (CheckingStatus.wifi_check(getActivity()) || CheckingStatus.internet_check(getActivity())) {
            totalDrain += 10;
        }
        if (!CheckingStatus.isScreenTimeoutset(getActivity())) {
            totalDrain += 6;
        }

        if (CheckingStatus.bluetooth_check(getActivity())) {
            totalDrain += 5;
        }

        if (CheckingStatus.gps_check(getActivity())) {
            totalDrain += 15;
        }

        if (totalDrain > 0) {
            // fullEstimate is the estimate in minutes at the current level. Each active drain
            // takes its weight as a percentage of fullEstimate. With a reading of 3500,
            // minutesPerPercent is 10. At 50% fullEstimate is 500; autosync, Wi-Fi and GPS add up
            // to 30, so 150 comes off and 350 remains, shown as 5h 50m. All weights together add
            // up to 45, so the result is never negative.
            double fullEstimate = currentLevel * minutesPerPercent;
            double timedown = (fullEstimate / 100) * totalDrain;
            double remainingtotal = fullEstimate - timedown;
            // Hours and minutes are truncated, so 359.9 minutes shows as 5h 59m.
            int h = (int) (remainingtotal / 60);
            int m = (int) (remainingtotal % 60);
            estimateTimeText.setText("Usage Time : " + h + "h " + m + "m");

        } else {
            // With no drains the plain estimate is used. With minutesPerPercent of 10 at 80%, that
            // is 800 minutes, shown as 13h 20m.
            estimateTimeMin = (int) ((float) minutesPerPercent * currentLevel);
            estimateTimeText.setText("Usage Time : " + estimateTimeMin / 60 + "h " + estimateTimeMin % 60 + "m");

        }


    }

    /**
     * Replaces notificationDataList with the stored list when one exists. When nothing is stored,
     * the context is null or reading fails, the list keeps its earlier contents.
     */
    public final void loadNotificationData() {
        // timeFormat is set before any early return, so rows can format their time after this
        // call.
        timeFormat = new SimpleDateFormat("HH:mm");
        try {
            // An empty list is created when the field is null, so the adapter has something to
            // count.
            if (notificationDataList == null) {
                notificationDataList = new ArrayList<>();
            }
            if (context == null) {
                return;
            }
            if (GlobalData.isObjExist(getActivity(), "notification_list")) {
                try {
                    notificationDataList = (ArrayList<NotifcationWrapper>) GlobalData.getObj(getActivity(), "notification_list");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the package's icon scaled to a square 8% of the screen width; a 1080 px width gives
     * 86 px. A missing package leaves info null. The resulting NullPointerException, a non-bitmap
     * icon or unset displaymetrics all land in the catch and give the ic_android drawable.
     */
    public final Drawable getAppIcon(String pkg) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        BitmapDrawable bp;
        try {

            // Filtering is off (false), so the scale uses nearest-neighbour sampling.
            Bitmap bit = Bitmap.createScaledBitmap(((BitmapDrawable) info.loadIcon(pm)).getBitmap()
                    , (BaseActivity.displaymetrics.widthPixels * 8) / 100, (BaseActivity.displaymetrics.widthPixels * 8) / 100, false);
            bp = new BitmapDrawable(getResources(), bit);
        } catch (Exception ee) {
            ee.printStackTrace();
            bp = ((BitmapDrawable) getDrawableCompat(R.drawable.ic_android));
        }

        return bp;

    }
}

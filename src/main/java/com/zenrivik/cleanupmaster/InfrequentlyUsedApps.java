/*
 * Lists the apps that have recorded foreground use in a window around the current time, showing
 * each app's label, icon and how long ago it was last used. onCreate creates usageList before
 * calling refreshUsageList, which either fills the list through loadRecentUsage when usage access
 * is allowed or opens the usage access settings screen. On return from that screen,
 * onActivityResult runs the same check again and tells the adapter to redraw. The inner
 * AppUsageAdapter reads the activity's usageList directly, so the list is the only state the
 * loading and display code share.
 */
package com.zenrivik.cleanupmaster;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.AppUsageWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class InfrequentlyUsedApps extends AppCompatActivity {

    public ArrayList<AppUsageWrapper> usageList;
    public ListView appListView;

    /**
     * Resolves the package's display label through the PackageManager, using flags 0.
     */
    public final String getAppLabel(String packageName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Fall back to the package name when the app can no longer be resolved
        if (appInfo == null) {
            return packageName;
        }

        // Appending an empty string turns the CharSequence label into a String.
        String appname = appInfo.loadLabel(packageManager) + "";

        return appname;
    }

    /***************************************** To get recent app ***************************************************************************************/
    public final void loadRecentUsage() {


        UsageStatsManager mUsageStatsManager=(UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
        // The window runs from one day before now to one day after, and the system sums the
        // buckets it picks into one entry per package. The result is empty or partial without
        // usage access.
        Collection<UsageStats> stats=mUsageStatsManager.queryAndAggregateUsageStats(
                System.currentTimeMillis()-TimeUnit.DAYS.toMillis(1),
                System.currentTimeMillis()+TimeUnit.DAYS.toMillis(1)).values();

        String packageName="";


        for (UsageStats usageStats: stats){   /******* For getting recent app package and time *********************************/
            // The wrapper is created before the filters, so an entry that is skipped simply drops
            // it.
            AppUsageWrapper w = new AppUsageWrapper();

            packageName=usageStats.getPackageName()+"";
            long timeInForeground=usageStats.getTotalTimeInForeground();

            // This matches the text anywhere in the name, not only at the start; for example
            // "com.android.chrome" is skipped.
            if(packageName.contains("com.android."))
            {
                continue;
            }

            // Packages with under one second in the foreground are dropped: 999 ms is skipped and
            // 1000 ms is kept.
            if(timeInForeground<1000)
            {
                continue;
            }

            w.pkg=packageName;
            w.appname= getAppLabel(packageName);
            w.firsttimestamp=usageStats.getFirstTimeStamp();
            // The current time and the last-used time go to Util.checkTimeDifference as decimal
            // strings, and getDurationBreakdown formats its result; with " ago" appended, this
            // becomes the row's second line.
            String s= Util.getDurationBreakdown(Util.checkTimeDifference(System.currentTimeMillis()+"",usageStats.getLastTimeStamp()+""),false);
            w.lastTimeStamp=s+" ago";
            // Entries are appended to whatever the list already holds.
            usageList.add(w);

        }

    }

    /**
     * Only MODE_ALLOWED counts as access, so MODE_DEFAULT and MODE_IGNORED both return false.
     */
    public final boolean hasUsageAccess(){
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public final void requestUsageAccess(){
        Toast.makeText(this,"Need to request permission",Toast.LENGTH_SHORT).show();
        // The request code 30 must match the check in onActivityResult.
        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),30);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NotificationCleanerAc", "resultCode " + resultCode);


        // Results with other request codes are ignored. If access is still denied here,
        // refreshUsageList opens the settings screen again.
        if(requestCode == 30) {
            refreshUsageList();
            // The list may have grown, so the ListView must be told
            ((BaseAdapter) appListView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list must exist before refreshUsageList runs, because loadRecentUsage adds to it.
        usageList = new ArrayList<>();

        appListView = (ListView) findViewById(R.id.listnotification);

        refreshUsageList();

        AppUsageAdapter appUsageAdapter = new AppUsageAdapter();
        appListView.setAdapter(appUsageAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, acts as back.
        onBackPressed();
        return true;
    }

    public final Drawable getAppIcon(String packageName) {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {

        }
        if (appInfo != null) {
            return appInfo.loadIcon(packageManager);
        } else {
            // This is the stock icon for a package that can no longer be resolved.
            return getResources().getDrawable(R.drawable.ic_android);
        }

    }


    /***************************************** To get recent app ***************************************************************************************/

    public final void refreshUsageList() {

        if(hasUsageAccess()) {

            loadRecentUsage();
        }
        else
            requestUsageAccess();

    }

    /**
     * Rows are built by position straight from usageList; getItem and getItemId return fixed
     * values and are not used for display.
     */
    public class AppUsageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return usageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and the recycled view is ignored; with a null
            // parent, attachToRoot has no effect.
            View rowView = inflater.inflate(R.layout.app_usage_item, null, true);


            TextView tvapp = (TextView) rowView.findViewById(R.id.tvapp);
            TextView tvmsg = (TextView) rowView.findViewById(R.id.tvappmsg);
            ImageView ivImage = (ImageView) rowView.findViewById(R.id.img_appnoti);
            final AppUsageWrapper item= usageList.get(position);


            tvapp.setText(item.appname);

            tvmsg.setText(item.lastTimeStamp);

            Drawable appIcon = getAppIcon(item.pkg);
            ivImage.setImageDrawable(appIcon);


            return rowView;
        }
    }


}

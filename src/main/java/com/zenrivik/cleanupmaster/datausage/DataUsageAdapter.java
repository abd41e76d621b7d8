/*
 * Binds DataUsageWrapper entries to list rows. Each row shows the app label, downloaded and
 * uploaded bytes formatted by Util.convertBytes, a progress bar from the precomputed share, and
 * the app's icon. Rows are recycled through a ViewHolder kept in the view tag, and icons are
 * looked up from the PackageManager on every bind.
 */
package com.zenrivik.cleanupmaster.datausage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.model.DataUsageWrapper;

import java.util.ArrayList;

/**
 * Adapter used for to set the individual applications in the list
 */

public class DataUsageAdapter extends ArrayAdapter<DataUsageWrapper> {

    public LayoutInflater inflater;
    public final Context context;
    /**
     * The same list passed to super, so data.get and the base adapter see the same entries.
     */
    public ArrayList<DataUsageWrapper> data;

    public DataUsageAdapter(Context context, int layoutResourceId, ArrayList<DataUsageWrapper> data) {

        super(context, layoutResourceId, data);
        this.context = context;
        // The context must be an AppCompatActivity; any other context throws ClassCastException
        // here.
        this.inflater = ((AppCompatActivity) context).getLayoutInflater();
        this.data = data;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout attributes on the row's root are dropped.
            rowView = inflater.inflate(R.layout.datausage_item, null);

            holder.appIcon = (ImageView) rowView.findViewById(R.id.img_appnoti_du);
            holder.appname = (TextView) rowView.findViewById(R.id.tvapp_du);
            holder.tvlastused = (TextView) rowView.findViewById(R.id.tvlastused_du);
            holder.tvAppmsg = (TextView) rowView.findViewById(R.id.tvappmsg_du);
            holder.appProgress = (ProgressBar) rowView.findViewById(R.id.pbar_appusage_du);

            // The holder is stored in the tag so a recycled row skips the findViewById calls.
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        DataUsageWrapper app = data.get(position);
        holder.appname.setText(app.appname);
        holder.tvlastused.setText("Downloaded: " + Util.convertBytes(app.totDown));
        holder.tvAppmsg.setText("Uploaded: " + Util.convertBytes(app.totUp));
        // progress is the app's percent share of all listed traffic, set in collectTrafficTotals.
        holder.appProgress.setProgress(app.progress);
        holder.appIcon.setImageDrawable(getAppIcon(app.pkg));

        return rowView;
    }

    /**
     * Falls back to the launcher icon when the package can no longer be found, such as after it
     * was uninstalled since the list was built.
     */
    public final Drawable getAppIcon(String packageName) {
        PackageManager packageManager = context.getPackageManager();

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }

        return (applicationInfo != null) ? applicationInfo.loadIcon(packageManager) : context.getResources().getDrawable(R.mipmap.ic_launcher);
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder {
        public TextView appname;
        public TextView tvlastused;
        public TextView tvAppmsg;
        public ProgressBar appProgress;
        public ImageView appIcon;
    }
}

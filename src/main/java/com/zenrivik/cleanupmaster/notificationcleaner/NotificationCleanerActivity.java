package com.zenrivik.cleanupmaster.notificationcleaner;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.fragments.LockOverlayFragment;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The junk-notification cleaner: lists the notifications NLService saved under
 * "notification_list". A tap opens one and removes it; "Clean All" removes them all and the ongoing
 * notification 808. Without listener access a hint row leads to the system setting.
 */
public class NotificationCleanerActivity extends AppCompatActivity {
    public ListView notificationListView;
    public TextView emptyText;
    public View permissionLayout;
    public ArrayList<NotifcationWrapper> notificationDataList = new ArrayList<>();
    public ArrayAdapter<NotifcationWrapper> notificationAdapter;
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner);
        notificationListView = findViewById(R.id.list_junk_notifications);
        emptyText = findViewById(R.id.tv_no_notifications);
        permissionLayout = findViewById(R.id.notification_permission_layout);
        notificationAdapter = new ArrayAdapter<NotifcationWrapper>(this, R.layout.notificationdata_layout, notificationDataList) {
            @NonNull
            @Override
            public View getView(int position, View view, @NonNull ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.notificationdata_layout, parent, false);
                }
                NotifcationWrapper data = getItem(position);
                ((TextView) view.findViewById(R.id.tvapp)).setText(data.appname + "");
                ((TextView) view.findViewById(R.id.tvappmsg)).setText(data.text + "");
                ((TextView) view.findViewById(R.id.tvtime)).setText(timeFormat.format(new Date(data.postTime)));
                return view;
            }
        };
        notificationListView.setAdapter(notificationAdapter);
        notificationListView.setEmptyView(emptyText);
        notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openNotification(position);
            }
        });
        findViewById(R.id.btn_clean_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAll();
            }
        });
        permissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationSettings();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean enabled = NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
        permissionLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
        loadNotifications();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus 77 from NLService: the saved list changed.
     */
    public void onEvent(Integer updateKey) {
        if (updateKey == 77) {
            loadNotifications();
        }
    }

    public final void loadNotifications() {
        ArrayList<NotifcationWrapper> saved = new ArrayList<>();
        if (GlobalData.isObjExist(this, "notification_list")) {
            try {
                saved = (ArrayList<NotifcationWrapper>) GlobalData.getObj(this, "notification_list");
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        notificationDataList.clear();
        notificationDataList.addAll(saved);
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the notification's own PendingIntent, or starts its app when that is not known.
     */
    public final void openNotification(int position) {
        NotifcationWrapper data = notificationDataList.get(position);
        PendingIntent pendingIntent = position < NLService.pendingintentList.size() ? NLService.pendingintentList.get(position) : null;
        try {
            pendingIntent.send();
        } catch (Exception e) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(data.pkg);
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        }
        notificationDataList.remove(position);
        if (position < NLService.pendingintentList.size()) {
            NLService.pendingintentList.remove(position);
        }
        saveNotifications();
    }

    public final void clearAll() {
        notificationDataList.clear();
        NLService.pendingintentList.clear();
        saveNotifications();
        Toast.makeText(this, "Junk notifications cleaned.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Saves the list as shown and updates the ongoing notification 808; an empty list deletes the
     * key and 808.
     */
    public final void saveNotifications() {
        if (notificationDataList.isEmpty()) {
            GlobalData.deleteObj(this, "notification_list");
        } else {
            try {
                GlobalData.saveObj(this, "notification_list", notificationDataList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LockOverlayFragment.updateNotificationBar(this, notificationDataList);
        notificationAdapter.notifyDataSetChanged();
    }

    public final void openNotificationSettings() {
        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(NotificationCleanerActivity.this, SettingOverlayScreen.class);
                intent.putExtra("PERM_TEXT", "To clean Junk Notifications, please enable CleanUp Master.");
                startActivity(intent);
            }
        }, 2000);
    }
}

/*
 * Builds its rows once in onCreate. Each qualifying scan entry becomes a ProcessWrapper whose name
 * is the package. The shared ProcessAdapter uses that name to load the icon, and a tap passes it
 * to openAppDetails.
 */
package com.zenrivik.cleanupmaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.model.JunkListWrapper;
import com.zenrivik.cleanupmaster.model.ProcessWrapper;

import java.util.ArrayList;

/**
 * Lists the apps whose cache the junk scan found above 12288 bytes (GlobalData.cacheContainingApps).
 * Android M and later let only the system clear another app's cache, so a tap opens that app's
 * details page, where the user clears it.
 */
public class CacheDeleteScreen extends AppCompatActivity {

    public ListView listView;
    public ArrayList<ProcessWrapper> apps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_delete_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_cache_title);

        for (JunkListWrapper wrapper : GlobalData.cacheContainingApps) {
            // The test is strictly greater: an entry of exactly 12288 bytes is left out, and one
            // of 12289 bytes is listed.
            if (wrapper.size > 12288) {
                ProcessWrapper app = new ProcessWrapper();
                app.name = wrapper.pkg;
                // A null or empty label falls back to the package name.
                app.appname = wrapper.appname != null && wrapper.appname.length() > 0 ? wrapper.appname : wrapper.pkg;
                app.size = wrapper.size;
                apps.add(app);
            }
        }
        listView = (ListView) findViewById(R.id.lv_cache_apps);
        // The empty view appears when no entry passed the size filter.
        listView.setEmptyView(findViewById(R.id.tv_no_cache));
        listView.setAdapter(new BoostListActivity.ProcessAdapter(this, apps, false));
        listView.setOnItemClickListener((parent, view, position, id) -> openAppDetails(apps.get(position).name));
    }

    public final void openAppDetails(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        try {
            startActivity(intent);
            // The hint appears only after the settings page has started; if startActivity throws,
            // the error is logged and no hint is shown.
            Toast.makeText(this, "Tap 'Storage > CLEAR CACHE' in the next screen", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

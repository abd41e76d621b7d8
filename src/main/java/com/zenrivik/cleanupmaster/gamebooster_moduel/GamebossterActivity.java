package com.zenrivik.cleanupmaster.gamebooster_moduel;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenrivik.cleanupmaster.BoostListActivity;
import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.model.AppDetails;
import com.zenrivik.cleanupmaster.model.PackageInfoStruct;
import com.zenrivik.cleanupmaster.model.ProcessWrapper;

import java.util.ArrayList;

/**
 * Game Booster: lists the user's games (AppDetails.getInstalledGameUserApps). Tapping one stops
 * the background processes of the other listed apps and opens GameBoostMessage, which launches
 * the game.
 */
public class GamebossterActivity extends AppCompatActivity {

    public ListView listView;
    public ArrayList<ProcessWrapper> games = new ArrayList<>();
    public boolean notiResultBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamebosster);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.game_booster);
        notiResultBack = getIntent().getBooleanExtra("NOTI_RESULT_BACK", false);

        for (PackageInfoStruct app : new AppDetails(this).getInstalledGameUserApps()) {
            ProcessWrapper game = new ProcessWrapper();
            game.appname = app.appname;
            game.name = app.pname;
            games.add(game);
        }
        listView = (ListView) findViewById(R.id.lv_games);
        listView.setEmptyView(findViewById(R.id.tv_no_games));
        listView.setAdapter(new BoostListActivity.ProcessAdapter(this, games, false));
        listView.setOnItemClickListener((parent, view, position, id) -> boostAndLaunch(games.get(position).name));
    }

    public final void boostAndLaunch(String gamePackage) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ProcessWrapper app : games) {
            if (!app.name.equals(gamePackage)) {
                activityManager.killBackgroundProcesses(app.name);
            }
        }
        startActivity(new Intent(this, GameBoostMessage.class).putExtra("PKG", gamePackage));
    }

    @Override
    public void onBackPressed() {
        if (notiResultBack) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

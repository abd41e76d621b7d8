/*
 * Shows an about screen with a toolbar back arrow, three rows that each start an activity from an
 * AppUtils intent, and a text view sized from the screen height. ButterKnife binds only flNative;
 * the other views are looked up by hand in initViews, which onCreate must call before using them.
 * Each resume hands flNative to AppUtils.checkNative.
 */
package com.zenrivik.cleanupmaster;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrivik.cleanupmaster.Util.AppUtils;
import com.zenrivik.cleanupmaster.Util.DetermineTextSize;

public class AboutusActivity extends AppCompatActivity {
    @BindView(R.id.flNative)
    public FrameLayout flNative;

    public TextView textClean;
    public RelativeLayout layWebsite, layPrivacy, layTerms;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_aboutus);

        // Fills flNative through the generated AboutusActivity_ViewBinding, which throws if
        // R.id.flNative is missing from the layout.
        ButterKnife.bind(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar's bar only because setSupportActionBar ran just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        initViews();
        // The size is in raw pixels. The target is 8% of
        // screen height, e.g. 1920 * 8 / 100 = 153 px after integer division. initViews must run
        // first to assign textClean.
        textClean.setTextSize(TypedValue.COMPLEX_UNIT_PX, DetermineTextSize.determineTextSize(
                textClean.getTypeface(), BaseActivity.displaymetrics.heightPixels * 8 / 100));

        layWebsite.setOnClickListener(v -> startActivity(AppUtils.openMainSite()));
        layPrivacy.setOnClickListener(v -> startActivity(AppUtils.openPrivacyPolicySite()));
        layTerms.setOnClickListener(v -> startActivity(AppUtils.openTermsOfUse()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the previous
        // screen, and other items go to the superclass.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the call repeats each time the screen
        // returns to the front.
        AppUtils.checkNative(flNative);
    }

    public final void initViews() {
        layWebsite = findViewById(R.id.lay_website);
        layPrivacy = findViewById(R.id.lay_privacy);
        layTerms = findViewById(R.id.lay_terms);
        textClean = findViewById(R.id.text_clean);
    }
}

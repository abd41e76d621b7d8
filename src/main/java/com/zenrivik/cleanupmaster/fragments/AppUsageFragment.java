/*
 * Screen of tool shortcuts. Three image buttons open a private browser, social cleaning and the
 * notification cleaner. Two link rows open other apps, either by launching them or by sending the
 * user to their store page. ButterKnife binds the fields in onCreateView through
 * AppUsageFragment_ViewBinding, which also wires the two link rows to their click methods;
 * onViewCreated then adds listeners to the image buttons and starts the row animations. The link
 * rows are hidden for subscribers both when the view is created and on every resume, and nothing
 * here shows them again.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galravia.bla.llib.UMLDecoder;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.SocialAnimationActivity;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SwitchAnimationUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.ads.AdHelper;
import com.zenrivik.cleanupmaster.billing.BillingHelper;
import com.zenrivik.cleanupmaster.component.TouchAction;
import com.zenrivik.cleanupmaster.notificationcleaner.NotificationCleanerActivity;
import com.zenrivik.cleanupmaster.toolbox_module.PrivateBrowser;

public class AppUsageFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.privateBrowserImgView)
    public ImageView privateBrowserImgView;
    @BindView(R.id.socialCleaningImgView)
    public ImageView socialCleaningImgView;
    @BindView(R.id.notificationCenterImgView)
    public ImageView notificationCenterImgView;
    @BindView(R.id.privateBrowserLayout)
    public LinearLayout privateBrowserLayout;
    @BindView(R.id.socialCleaningLayout)
    public LinearLayout socialCleaningLayout;
    @BindView(R.id.notificationCenterLayout)
    public LinearLayout notificationCenterLayout;
    @BindView(R.id.llAlarmLink)
    public LinearLayout llAlarmLink;
    @BindView(R.id.llGameBoosterLink)
    public LinearLayout llGameBoosterLink;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; unbinding twice
     * throws IllegalStateException.
     */
    public Unbinder unbinder;

    public AppUsageFragment() {
    }

    public static AppUsageFragment getInstance() {
        return new AppUsageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_usage, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.llAlarmLink)
    public void onAlarmLinkClicked() {
        openAppOrStore(AdHelper.alarmApp);
    }

    @OnClick(R.id.llGameBoosterLink)
    public void onGameBoosterLinkClicked() {
        openAppOrStore(AdHelper.gameApp);
    }

    /**
     * Decodes the stored name with UMLDecoder; if decoding throws anything, the undecoded string
     * is used as is. An installed package is started through its launch intent. Otherwise a Play
     * Store details page for the package is opened by whatever handles ACTION_VIEW.
     */
    public final void openAppOrStore(String app) {
        try {
            app = UMLDecoder.decMsg(app);
        } catch (Throwable e) {
        }
        if (AdHelper.appInstalledOrNot(app)) {
            startActivity(getContext().getPackageManager().getLaunchIntentForPackage(app));
        } else {
            final String appPackageName = app;
            String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls every bound field and removes the link-row listeners before the view
        // goes away.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so a subscription taken while the screen was away hides
        // the links on return.
        if (BillingHelper.isSubscriber()) {
            llAlarmLink.setVisibility(View.GONE);
            llGameBoosterLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Touch listeners go on first; clicks from all three buttons land in onClick below, which
        // tells them apart by view id.
        privateBrowserImgView.setOnTouchListener(new TouchAction());
        socialCleaningImgView.setOnTouchListener(new TouchAction());
        notificationCenterImgView.setOnTouchListener(new TouchAction());

        privateBrowserImgView.setOnClickListener(this);
        socialCleaningImgView.setOnClickListener(this);
        notificationCenterImgView.setOnClickListener(this);

        SwitchAnimationUtil switchAnimationUtil = new SwitchAnimationUtil();
        // All five rows use the same animation type, Util.tabAnimationType, so they animate alike.
        switchAnimationUtil.startAnimation(privateBrowserLayout, Util.tabAnimationType);
        switchAnimationUtil.startAnimation(socialCleaningLayout, Util.tabAnimationType);
        switchAnimationUtil.startAnimation(notificationCenterLayout, Util.tabAnimationType);
        switchAnimationUtil.startAnimation(llGameBoosterLink, Util.tabAnimationType);
        switchAnimationUtil.startAnimation(llAlarmLink, Util.tabAnimationType);

        if (BillingHelper.isSubscriber()) {
            llAlarmLink.setVisibility(View.GONE);
            llGameBoosterLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the three image buttons reach here; the link rows use their own bound methods.
        switch (v.getId()) {
            case R.id.privateBrowserImgView:
                startActivity(new Intent(getActivity(), PrivateBrowser.class));
                break;
            case R.id.socialCleaningImgView:
                startActivity(new Intent(getActivity(), SocialAnimationActivity.class));
                break;
            case R.id.notificationCenterImgView:

                // The background step does nothing. onPostExecute runs on the main thread after
                // it, so the flag is cleared and the cleaner opened a moment after the click
                // rather than inside it.
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // Cleared before the launch, so the value is false by the time
                        // NotificationCleanerActivity starts.
                        GlobalData.fromNotificationsetting = false;
                        startActivity(new Intent(getActivity(), NotificationCleanerActivity.class));
                    }
                }.execute();

                break;
        }

    }
}

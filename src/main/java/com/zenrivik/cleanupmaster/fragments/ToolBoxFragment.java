/*
 * Tools tab page bound through ButterKnife. onCreateView inflates the layout and binds the
 * annotated fields and click methods. onViewCreated adds touch feedback, click routing and
 * entrance animations, and onDestroyView releases the binding. The promoted-app rows are hidden
 * for subscribers both when the view is created and on every resume. A subscription bought while
 * the page stays alive therefore takes effect when the page returns to the foreground.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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
import com.zenrivik.cleanupmaster.Util.SwitchAnimationUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.ads.AdHelper;
import com.zenrivik.cleanupmaster.billing.BillingHelper;
import com.zenrivik.cleanupmaster.component.TouchAction;
import com.zenrivik.cleanupmaster.datausage.DataUsageActivity;
import com.zenrivik.cleanupmaster.gamebooster_moduel.GamebossterActivity;

/**
 * Tools tab page. It links to the device details, data usage and game booster, plus the two
 * promoted apps that subscribers never see.
 */
public class ToolBoxFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.deviceDetailImgView)
    public ImageView deviceDetailImgView;
    @BindView(R.id.dataUsageImgView)
    public ImageView dataUsageImgView;
    @BindView(R.id.gameBoosterImgView)
    public ImageView gameBoosterImgView;
    @BindView(R.id.deviceDetailLayout)
    public LinearLayout deviceDetailLayout;
    @BindView(R.id.dataUsageLayout)
    public LinearLayout dataUsageLayout;
    @BindView(R.id.gameBoosterLayout)
    public LinearLayout gameBoosterLayout;
    @BindView(R.id.llAlarmLink)
    public LinearLayout llAlarmLink;
    @BindView(R.id.llGameBoosterLink)
    public LinearLayout llGameBoosterLink;
    /**
     * Set in onCreateView and released in onDestroyView; the bound fields above are valid only
     * between those two calls.
     */
    public Unbinder unbinder;

    public ToolBoxFragment() {
    }

    public static ToolBoxFragment getInstance() {
        return new ToolBoxFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_box, container, false);
        // Binding here fills the @BindView fields and attaches the @OnClick methods before
        // onViewCreated uses them; a missing id throws at this point.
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
     * Same as AppUsageFragment: the installed app is launched, otherwise its Play Store page opens.
     */
    public final void openAppOrStore(String app) {
        try {
            // The stored value is passed through UMLDecoder first; if decoding throws, the value
            // is used as given.
            app = UMLDecoder.decMsg(app);
        } catch (Throwable e) {
        }
        // When the package is present, its launch intent is started; otherwise the store page for
        // that package id is opened.
        if (AdHelper.appInstalledOrNot(app)) {
            startActivity(getContext().getPackageManager().getLaunchIntentForPackage(app));
        } else {
            // The decoded package name becomes the id query parameter of the store page address.
            String url = "https://play.google.com/store/apps/details?id=" + app;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void onDestroyView() {
        // Unbound before the superclass call; afterwards the bound fields are null, so nothing may
        // use them once the view is destroyed.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the onViewCreated check, so a subscription that starts while this page exists
        // hides the rows when the page returns; nothing here makes them visible again.
        if (BillingHelper.isSubscriber()) {
            llAlarmLink.setVisibility(View.GONE);
            llGameBoosterLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceDetailImgView.setOnTouchListener(new TouchAction());
        dataUsageImgView.setOnTouchListener(new TouchAction());
        gameBoosterImgView.setOnTouchListener(new TouchAction());

        deviceDetailImgView.setOnClickListener(this);
        dataUsageImgView.setOnClickListener(this);
        gameBoosterImgView.setOnClickListener(this);

        SwitchAnimationUtil switchAnimationUtil = new SwitchAnimationUtil();
        switchAnimationUtil.startAnimation(deviceDetailLayout, Util.tabAnimationType);
        switchAnimationUtil.startAnimation(dataUsageLayout, Util.tabAnimationType);
        switchAnimationUtil.startAnimation(gameBoosterLayout, Util.tabAnimationType);
        // The link rows animate with the tiles even when the check below is about to hide them.
        switchAnimationUtil.startAnimation(llGameBoosterLink, Util.tabAnimationType);
        switchAnimationUtil.startAnimation(llAlarmLink, Util.tabAnimationType);

        if (BillingHelper.isSubscriber()) {
            llAlarmLink.setVisibility(View.GONE);
            llGameBoosterLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deviceDetailImgView:
                // No device screen in the app: the system "About phone" page shows the details.
                startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS));
                break;
            case R.id.dataUsageImgView:
                startActivity(new Intent(getActivity(), DataUsageActivity.class));
                break;
            case R.id.gameBoosterImgView:
                startActivity(new Intent(getActivity(), GamebossterActivity.class));
                break;
        }
    }
}

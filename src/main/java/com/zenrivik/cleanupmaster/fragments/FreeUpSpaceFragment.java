/*
 * Tab page with four tiles. onViewCreated gives each tile image touch feedback, routes its clicks
 * to this fragment and starts the tab entrance animation on each tile layout. onClick then picks
 * the screen to open by view id. The two id arrays list the same four tiles in the same order, one
 * as click targets and one as animated containers.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrivik.cleanupmaster.App;
import com.zenrivik.cleanupmaster.AppManagerScreen;
import com.zenrivik.cleanupmaster.CpuCoolerResultActivity;
import com.zenrivik.cleanupmaster.JunkScanActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.GlobalData;
import com.zenrivik.cleanupmaster.Util.SharedPrefUtil;
import com.zenrivik.cleanupmaster.Util.SwitchAnimationUtil;
import com.zenrivik.cleanupmaster.Util.Util;
import com.zenrivik.cleanupmaster.component.TouchAction;
import com.zenrivik.cleanupmaster.duplicates.DuplicacyMidSettings;
import com.zenrivik.cleanupmaster.toolbox_module.SpaceManagerActivity;

/**
 * More Space tab page. It links to the junk cleaner, the storage manager, similar photos and the
 * app manager, and opens them the same way the Home tab does.
 */
public class FreeUpSpaceFragment extends Fragment implements View.OnClickListener {

    /**
     * Click targets; onClick needs a case for each id listed here, or a tap on that tile opens
     * nothing.
     */
    public static final int[] TILE_IMAGES = {R.id.junkCleanerImgView, R.id.spaceManagerImgView, R.id.similarPhotosImgView, R.id.appManagerImgView};
    /**
     * Containers animated on entry, one per tile, in the same order as TILE_IMAGES.
     */
    public static final int[] TILE_LAYOUTS = {R.id.junkCleanerLayout, R.id.spaceManagerLayout, R.id.similarPhotosLayout, R.id.appManagerLayout};

    public FreeUpSpaceFragment() {
    }

    public static FreeUpSpaceFragment getInstance() {
        return new FreeUpSpaceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_up_space, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int id : TILE_IMAGES) {
            ImageView imageView = view.findViewById(id);
            imageView.setOnTouchListener(new TouchAction());
            imageView.setOnClickListener(this);
        }
        SwitchAnimationUtil switchAnimationUtil = new SwitchAnimationUtil();
        for (int id : TILE_LAYOUTS) {
            // Util.tabAnimationType is read each time the view is created, so a changed type
            // applies the next time this page is built.
            switchAnimationUtil.startAnimation(view.findViewById(id), Util.tabAnimationType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.junkCleanerImgView:
                // The same rule as the Home tab's junk tile: a new scan only after the pause.
                SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(getActivity());
                // The current time and the stored last-clean time are passed as strings. When the
                // gap between them exceeds GlobalData.junccleanPause, a new scan runs. Otherwise
                // the result screen opens in its already-cleaned state.
                if (Util.checkTimeDifference("" + System.currentTimeMillis(), sharedPrefUtil.getString("junccleantime")) > GlobalData.junccleanPause) {
                    startActivity(new Intent(requireActivity(), JunkScanActivity.class));
                } else {
                    startActivity(new Intent(requireActivity(), CpuCoolerResultActivity.class)
                            .putExtra("DATA", "Junk Cleaned").putExtra("TYPE", "JUNK_ALLREADY"));
                }
                break;
            case R.id.spaceManagerImgView:
                // Clears the flag and the similar-photo data that other entry points may have set,
                // so the storage manager starts as a plain visit with no earlier scan result.
                GlobalData.fromSocialCleaning = false;
                App.getInstance().duplicatesData = null;
                startActivity(new Intent(requireActivity(), SpaceManagerActivity.class));
                break;
            case R.id.similarPhotosImgView:
                // Marks the similar-photo flow as entered from this tab rather than from the
                // storage manager.
                GlobalData.fromSpacemanager = false;
                startActivity(new Intent(requireActivity(), DuplicacyMidSettings.class));
                break;
            case R.id.appManagerImgView:
                startActivity(new Intent(requireActivity(), AppManagerScreen.class));
                break;
        }
    }
}

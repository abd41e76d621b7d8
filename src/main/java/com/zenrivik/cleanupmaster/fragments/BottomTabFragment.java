/*
 * Bottom tab bar for the home screen, where four rows switch between the home, security, space and
 * tools pages. currentLayout is the single path for a switch. It records the tab, updates the
 * shared title, the temperature label and the Util.isHome flag, swaps the tab icons and selector
 * bars, and replaces whatever fragment fills frame_tab in the host activity. onViewCreated picks
 * the first tab from the tab_frag argument. Later row clicks call currentLayout only for a tab
 * that is not already showing.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenrivik.cleanupmaster.BaseActivity;
import com.zenrivik.cleanupmaster.HomeActivity;
import com.zenrivik.cleanupmaster.R;
import com.zenrivik.cleanupmaster.Util.Util;

/**
 * Extends BaseFragment, whose empty onClick is replaced by the tab handler below.
 */
public class BottomTabFragment extends BaseFragment{

    /**
     * Static, so every instance shares the last inflated view. currentLayout works on whichever
     * view was inflated most recently. It is dropped when that view is destroyed.
     */
    public static View view;
    @BindView(R.id.linear_home)
    public LinearLayout linear_home;
    @BindView(R.id.linear_security)
    public LinearLayout linear_security;
    @BindView(R.id.linear_freeup)
    public LinearLayout linear_freeup;
    @BindView(R.id.linear_toolbox)
    public LinearLayout linear_toolbox;
    /**
     * Holds the last tab number given to currentLayout as text, such as "3"; it starts empty so
     * that no tab matches it.
     */
    public String currentTab = "";
    public Unbinder unbinder;

    public static BottomTabFragment getInstance() {
        return new BottomTabFragment();
    }

    /**
     * Tab numbers arrive as strings. Integer.parseInt throws NumberFormatException for anything
     * not numeric, and a number outside 1 to 4 matches no case, so it only changes currentTab.
     * Views are found through the static view field, so onCreateView must have run first. The host
     * must be a BaseActivity, or the cast throws ClassCastException. Each case sets all four icons
     * and selectors, not just the new one, so the result does not depend on the previous tab.
     */
    public void currentLayout(String title) {
        // Stored before parsing, so even a value that is rejected or matches no case becomes
        // currentTab.
        currentTab = title;
        switch (Integer.parseInt(title)) {

            case 1: // home tab
                Util.isHome = true;
                // The temperature label lives in the activity's layout, not this fragment's, so it
                // is found through requireActivity.
                requireActivity().findViewById(R.id.tv_tempreture).setVisibility(View.VISIBLE);
                // HomeActivity.title is static; this sets the shared title view directly.
                HomeActivity.title.setText(requireActivity().getResources().getString(R.string.app_name));
                ((TextView) view.findViewById(R.id.tv_home)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.home_ic_active), null, null);
                ((TextView) view.findViewById(R.id.tv_security)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.security_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_freeup)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.more_space_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_toolbox)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.tools_ic), null, null);
                // Exactly one selector bar is visible at a time; here it is the home one.
                view.findViewById(R.id.selectorHome).setVisibility(View.VISIBLE);
                view.findViewById(R.id.selectorSecurity).setVisibility(View.GONE);
                view.findViewById(R.id.selectorSpace).setVisibility(View.GONE);
                view.findViewById(R.id.selectorTools).setVisibility(View.GONE);
                HomeFragment mainFragment = new HomeFragment();
                // Uses the activity's fragment manager, so the new page lives in the activity's
                // frame_tab, beside this fragment rather than inside it.
                FragmentManager childFragMan = ((BaseActivity) requireActivity()).getSupportFragmentManager();
                FragmentTransaction childFragTrans = childFragMan.beginTransaction();
                childFragTrans.replace(R.id.frame_tab, mainFragment);
                // commit schedules the replace for later on the main thread; the old page leaves
                // and a fresh HomeFragment is created on each switch to this tab.
                childFragTrans.commit();
                break;
            case 2: // Security tab
                // Leaving home hides the temperature label and clears Util.isHome; only case 1
                // sets them back.
                requireActivity().findViewById(R.id.tv_tempreture).setVisibility(View.GONE);
                Util.isHome = false;
                // The other three titles are fixed English strings; only the home title comes from
                // a string resource.
                HomeActivity.title.setText("Security");
                ((TextView) view.findViewById(R.id.tv_home)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.home_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_security)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.security_ic_active), null, null);
                ((TextView) view.findViewById(R.id.tv_freeup)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.more_space_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_toolbox)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.tools_ic), null, null);
                view.findViewById(R.id.selectorHome).setVisibility(View.GONE);
                view.findViewById(R.id.selectorSecurity).setVisibility(View.VISIBLE);
                view.findViewById(R.id.selectorSpace).setVisibility(View.GONE);
                view.findViewById(R.id.selectorTools).setVisibility(View.GONE);
                // The security tab shows AppUsageFragment.
                AppUsageFragment appUsageFragment = AppUsageFragment.getInstance();
                FragmentManager childFragMan2 = ((BaseActivity) requireActivity()).getSupportFragmentManager();
                FragmentTransaction childFragTrans2 = childFragMan2.beginTransaction();
                childFragTrans2.replace(R.id.frame_tab, appUsageFragment);
                childFragTrans2.commit();
                break;
            // Same steps as the home case, with the space icon and selector active and
            // FreeUpSpaceFragment in the frame.
            case 3: // More Space Tab
                Util.isHome = false;
                requireActivity().findViewById(R.id.tv_tempreture).setVisibility(View.GONE);
                HomeActivity.title.setText("More Space");
                ((TextView) view.findViewById(R.id.tv_home)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.home_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_security)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.security_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_freeup)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.more_space_ic_active), null, null);
                ((TextView) view.findViewById(R.id.tv_toolbox)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.tools_ic), null, null);
                view.findViewById(R.id.selectorHome).setVisibility(View.GONE);
                view.findViewById(R.id.selectorSecurity).setVisibility(View.GONE);
                view.findViewById(R.id.selectorSpace).setVisibility(View.VISIBLE);
                view.findViewById(R.id.selectorTools).setVisibility(View.GONE);
                FreeUpSpaceFragment freeUpSpaceFragment = FreeUpSpaceFragment.getInstance();
                FragmentManager childFragMan3 = ((BaseActivity) requireActivity()).getSupportFragmentManager();
                FragmentTransaction childFragTrans3 = childFragMan3.beginTransaction();
                childFragTrans3.replace(R.id.frame_tab, freeUpSpaceFragment);
                childFragTrans3.commit();
                break;
            // Tools follows the same pattern, with ToolBoxFragment filling the frame.
            case 4: // Tools Tab
                Util.isHome = false;
                requireActivity().findViewById(R.id.tv_tempreture).setVisibility(View.GONE);
                HomeActivity.title.setText("Tools");
                ((TextView) view.findViewById(R.id.tv_home)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.home_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_security)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.security_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_freeup)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.more_space_ic), null, null);
                ((TextView) view.findViewById(R.id.tv_toolbox)).setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.tools_ic_active), null, null);
                view.findViewById(R.id.selectorHome).setVisibility(View.GONE);
                view.findViewById(R.id.selectorSecurity).setVisibility(View.GONE);
                view.findViewById(R.id.selectorSpace).setVisibility(View.GONE);
                view.findViewById(R.id.selectorTools).setVisibility(View.VISIBLE);
                ToolBoxFragment toolBoxFragment = ToolBoxFragment.getInstance();
                FragmentManager childFragMan4 = ((BaseActivity) requireActivity()).getSupportFragmentManager();
                FragmentTransaction childFragTrans4 = childFragMan4.beginTransaction();
                childFragTrans4.replace(R.id.frame_tab, toolBoxFragment);
                childFragTrans4.commit();
                break;

        }
    }

    /**
     * The equalsIgnoreCase guard stops a tap on the already selected tab from rebuilding its page;
     * for digit strings it acts as plain equals. Ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_home:
                if (!currentTab.equalsIgnoreCase("1")) {
                    currentLayout("1");
                }

                break;
            case R.id.linear_security:
                if (!currentTab.equalsIgnoreCase("2")) {
                    currentLayout("2");
                }

                break;
            case R.id.linear_freeup:
                if (!currentTab.equalsIgnoreCase("3")) {
                    currentLayout("3");
                }

                break;
            case R.id.linear_toolbox:
                if (!currentTab.equalsIgnoreCase("4")) {
                    currentLayout("4");
                }

                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before onViewCreated calls currentLayout, which reads it.
        view = inflater.inflate(R.layout.fragment_bottom_tab, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the @BindView fields; they are null afterwards.
        unbinder.unbind();
        // Another instance may have inflated the shared view since; only this one's is dropped.
        if (view == getView()) {
            view = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment handles all four row clicks itself in onClick.
        linear_home.setOnClickListener(this);
        linear_security.setOnClickListener(this);
        linear_freeup.setOnClickListener(this);
        linear_toolbox.setOnClickListener(this);
        // requireArguments throws IllegalStateException if the fragment was created without
        // arguments. If tab_frag is absent, "" + null gives the text "null", which parseInt
        // rejects; a value such as "2" opens the security tab.
        String tabFrag = requireArguments().getString("tab_frag");
        currentLayout("" + tabFrag);

    }

}

/*
 * Base for the app's fragments. Both lifecycle overrides only defer to Fragment, and onClick does
 * nothing, so subclasses that register themselves as listeners override it.
 */
package com.zenrivik.cleanupmaster.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Ignores every click unless overridden.
     */
    @Override
    public void onClick(View v) {

    }
}

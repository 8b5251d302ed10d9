/*
 * Subclasses supply a layout id and initViews; onCreateView inflates and then sets up, and
 * findViewById searches only that inflated tree.
 */
package com.instabug.library.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

/**
 * A screen built from its layout: the layout is inflated into rootView, then initViews sets it up.
 */
public abstract class InstabugBaseFragment<P> extends Fragment {

    @Nullable
    protected P presenter;
    @Nullable
    protected View rootView;

    @LayoutRes
    protected abstract int getLayout();

    protected abstract void initViews(View rootView, @Nullable Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false the container only supplies layout params, and the fragment
        // manager attaches the returned view.
        rootView = inflater.inflate(getLayout(), container, false);
        // rootView is assigned first, so initViews may already use findViewById.
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Nullable
    protected View findViewById(@IdRes int id) {
        // Null before onCreateView has run.
        return rootView == null ? null : rootView.findViewById(id);
    }

    protected String getLocalizedString(@StringRes int resId) {
        return getString(resId);
    }
}

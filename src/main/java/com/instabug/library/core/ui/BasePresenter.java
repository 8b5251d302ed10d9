package com.instabug.library.core.ui;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly, so that a presenter never keeps a finished screen alive.
 */
public class BasePresenter<V> {

    @Nullable
    protected WeakReference<V> view;

    public BasePresenter(V view) {
        this.view = new WeakReference<>(view);
    }
}

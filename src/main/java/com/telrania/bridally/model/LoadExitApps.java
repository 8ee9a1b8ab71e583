package com.telrania.bridally.model;

import com.telrania.bridally.presenter.ExitDialogAppsLoadedListener;

/**
 * Same load as LoadMoreApps, delivered to onExitDialogAppsLoaded (the exit dialog's list).
 */
public class LoadExitApps {

    public LoadExitApps(ExitDialogAppsLoadedListener listener, int refCode) {
        LoadMoreApps.load(refCode, listener::onExitDialogAppsLoaded);
    }
}

package com.telrania.bridally.model;

import com.telrania.bridally.presenter.ExitAppsLoadingFinishedListener1;

/**
 * Same load as LoadMoreApps, delivered to onLoadingFinishedd (the exit dialog's list).
 */
public class LoadMoreAppss {

    public LoadMoreAppss(ExitAppsLoadingFinishedListener1 listener, int refCode) {
        LoadMoreApps.load(refCode, listener::onLoadingFinishedd);
    }
}

/*
 * Fetches the JSON for a refCode, parses its app entries with ParseAdApps, turns each entry into a
 * MoreAppsPOJO and passes the resulting list to a consumer. The public constructor and
 * LoadExitApps both go through the shared static load and differ only in which listener method
 * gets the list.
 */
package com.telrania.bridally.model;

import android.util.Log;

import com.telrania.bridally.POJO.MoreAppsPOJO;
import com.telrania.bridally.POJO.PlayStorePOJO;
import com.telrania.bridally.json.fetching.GetJsonObject;
import com.telrania.bridally.json.parsing.ParseAdApps;
import com.telrania.bridally.presenter.ExitAppsLoadingFinishedListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Loads the more-apps list of a refCode (same JSON shape as the promoted apps) and hands it to
 * onLoadingFinished. A failed fetch or parse is only logged, so the listener is never called with
 * null.
 */
public class LoadMoreApps {
    private static final String TAG = "LoadMoreApps";

    public LoadMoreApps(ExitAppsLoadingFinishedListener listener, int refCode) {
        // The method reference adapts the listener to the Consumer that load expects.
        load(refCode, listener::onLoadingFinished);
    }

    /**
     * Package-private, so other loaders in this package can reuse the fetch-and-convert path with
     * their own callback.
     */
    static void load(int refCode, Consumer<ArrayList<MoreAppsPOJO>> onLoaded) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int code) {
                new ParseAdApps(jsonObject, new ParseAdApps.OnJsonParsingListener() {
                    @Override
                    public void onFinished(List<PlayStorePOJO> list) {
                        // Only the name, icon and app id are carried over from each parsed entry.
                        // An empty parsed list still produces an empty list, and that list is
                        // delivered.
                        ArrayList<MoreAppsPOJO> apps = new ArrayList<>();
                        for (PlayStorePOJO app : list) {
                            apps.add(new MoreAppsPOJO(app.getName(), app.getIcon(), app.getAppId()));
                        }
                        onLoaded.accept(apps);
                    }

                    @Override
                    public void onFailed(String message) {
                        Log.e(TAG, "parse " + code + ": " + message);
                    }
                });
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "fetch " + refCode + ": " + message);
            }
        });
    }
}

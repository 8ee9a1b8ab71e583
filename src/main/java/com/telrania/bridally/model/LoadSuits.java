/*
 * Fetches the JSON for a refCode, turns each entry of its suits array into a SuitsPojo and reports
 * the list through OnSuitsLoadedListener. The success path and the error path both end in one
 * finish helper, which hides the progress view before the listener runs.
 */
package com.telrania.bridally.model;

import android.view.View;

import com.telrania.bridally.json.fetching.GetJsonObject;
import com.telrania.bridally.json.pojo.SuitsPojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the server suits of refCode ("suits": [{"image"}]) and hands them to the listener. A
 * fetch or parse failure hands over null. The optional progress view is shown while loading.
 */
public class LoadSuits {

    public LoadSuits(int refCode, View progress, OnSuitsLoadedListener listener) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int refcode) {
                // A missing suits key, a missing image field or a non-object entry throws and
                // replaces the whole list with null, so a partial list is never delivered.
                ArrayList<SuitsPojo> list = new ArrayList<>();
                try {
                    JSONArray array = jsonObject.getJSONArray("suits");
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new SuitsPojo(array.getJSONObject(i).getString("image")));
                    }
                } catch (JSONException e) {
                    list = null;
                }
                finish(list);
            }

            @Override
            public void onError(String message) {
                finish(null);
            }

            private void finish(ArrayList<SuitsPojo> list) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // The listener must accept null, which stands for any failure. An empty suits
                // array gives an empty list that is not null.
                listener.onSuitsLoaded(list);
            }
        });
    }

    public interface OnSuitsLoadedListener {
        void onSuitsLoaded(ArrayList<SuitsPojo> arrayList);
    }
}

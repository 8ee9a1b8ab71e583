/*
 * Creating the object starts the fetch, so no further call is needed, and each instance reports
 * exactly once, through one listener method. The Parse step only finds where the JSON file lives;
 * the Volley step then downloads it through the application's shared queue.
 */
package com.telrania.bridally.json.fetching;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.parse.GetCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.telrania.bridally.applicationClasses.BridallyApplication;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Fetches the JSON file of one refCode: the AppXML row is looked up with Parse, then its jsonFile
 * is downloaded with Volley. The result, or the first failure, goes to the listener on the main
 * thread.
 */
public class GetJsonObject {

    private final int mRefCode;
    private final OnJsonResponseListener mListener;

    public GetJsonObject(int refCode, OnJsonResponseListener listener) {
        mRefCode = refCode;
        mListener = listener;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
        query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
        query.whereEqualTo("refCode", refCode);
        // When no row has this refCode, Parse reports it as the exception e, so that case also
        // ends in onError.
        query.getFirstInBackground((GetCallback<ParseObject>) (object, e) -> {
            if (e != null) {
                mListener.onError(e.getMessage());
                return;
            }
            Object file = object.get("jsonFile");
            // The instanceof test also turns away a row whose jsonFile is absent or null.
            if (!(file instanceof ParseFile)) {
                mListener.onError("No jsonFile for refCode " + mRefCode);
                return;
            }
            requestJson(((ParseFile) file).getUrl());
        });
    }

    private void requestJson(String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> mListener.onFetched(response, mRefCode),
                error -> mListener.onError(String.valueOf(error)));
        BridallyApplication.getInstance().addToRequestQueue(request);
    }

    public interface OnJsonResponseListener {
        /**
         * The refCode is passed back so one listener can serve several fetches and tell their
         * results apart.
         */
        void onFetched(JSONObject jsonObject, int refCode);

        void onError(String message);
    }
}

package com.telrania.bridally.applicationClasses;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;
import com.telrania.bridally.R;

/**
 * Application class. Connects Parse to the content server named in the settings and keeps the one
 * Volley queue every screen sends its JSON requests through.
 */
public class BridallyApplication extends Application {

    private static BridallyApplication mInstance;

    /**
     * Parse can only be set up once per process, so a second application object (as in tests)
     * keeps the first set-up.
     */
    private static boolean sParseInitialized = false;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        if (!sParseInitialized) {
            sParseInitialized = true;
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(getString(R.string.parse_app_id))
                    .server(getString(R.string.content_server_url))
                    .build());
        }
    }

    public static synchronized BridallyApplication getInstance() {
        return mInstance;
    }

    /**
     * The queue is made on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}

package com.telrania.bridally.model;

import android.util.Log;

import com.telrania.bridally.POJO.BannerPOJO;
import com.telrania.bridally.json.fetching.GetJsonObject;
import com.telrania.bridally.presenter.BannerLoadingFinishedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the banners of a refCode: {"imageUrl": base, "banners": [{"icon", "image", "description",
 * "packageId"}]}, image paths relative to the base. A missing "imageUrl" or "banners", or a failed
 * fetch, is only logged and onBannerLoaded is not called; a missing item field is left null.
 */
public class LoadAppBanners {
    private static final String TAG = "LoadAppBanners";

    public LoadAppBanners(BannerLoadingFinishedListener listener, int refCode) {
        new GetJsonObject(refCode, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int code) {
                ArrayList<BannerPOJO> banners = new ArrayList<>();
                try {
                    String imageUrl = jsonObject.getString("imageUrl");
                    JSONArray array = jsonObject.getJSONArray("banners");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject banner = array.getJSONObject(i);
                        banners.add(new BannerPOJO(
                                banner.has("icon") ? imageUrl + banner.getString("icon") : null,
                                banner.has("image") ? imageUrl + banner.getString("image") : null,
                                banner.has("description") ? banner.getString("description") : null,
                                banner.has("packageId") ? banner.getString("packageId") : null));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "parse " + code + ": " + e.getMessage());
                    return;
                }
                listener.onBannerLoaded(banners);
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, "fetch " + refCode + ": " + message);
            }
        });
    }
}

package com.telrania.bridally.json.parsing;

import com.telrania.bridally.POJO.PlayStorePOJO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the promoted apps: {"imageUrl": base, "apps": [{"name", "image", "appId", "packageId"}]}.
 * The icon is the base plus the relative "image". A missing "imageUrl" or "apps" fails the whole
 * parse; a missing item field is left null.
 */
public class ParseAdApps {

    public ParseAdApps(JSONObject jsonObject, OnJsonParsingListener listener) {
        List<PlayStorePOJO> list = new ArrayList<>();
        try {
            String imageUrl = jsonObject.getString("imageUrl");
            JSONArray apps = jsonObject.getJSONArray("apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                list.add(new PlayStorePOJO(
                        app.has("name") ? app.getString("name") : null,
                        app.has("image") ? imageUrl + app.getString("image") : null,
                        app.has("appId") ? app.getString("appId") : null,
                        app.has("packageId") ? app.getString("packageId") : null));
            }
        } catch (JSONException e) {
            listener.onFailed(e.getMessage());
            return;
        }
        listener.onFinished(list);
    }

    public interface OnJsonParsingListener {
        void onFinished(List<PlayStorePOJO> list);

        void onFailed(String message);
    }
}

package com.telrania.bridally.json.parsing;

import com.telrania.bridally.json.pojo.BgCategoryPojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the background categories ("categories": [{"name", "refcode"}]) and reports them to the
 * listener at once. A missing key or a null object goes to onFailed.
 */
public class ParseNewBgCategory {

    public ParseNewBgCategory(JSONObject jsonObject, OnJsonParsingListener listener) {
        try {
            JSONArray array = jsonObject.getJSONArray("categories");
            List<BgCategoryPojo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                list.add(new BgCategoryPojo(item.getString("name"), item.getString("refcode")));
            }
            listener.onFinished(list);
        } catch (JSONException | NullPointerException e) {
            listener.onFailed(String.valueOf(e.getMessage()));
        }
    }

    public interface OnJsonParsingListener {
        void onFinished(List<BgCategoryPojo> listBgCategory);

        void onFailed(String string);
    }
}

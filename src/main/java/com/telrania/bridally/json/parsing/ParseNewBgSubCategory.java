package com.telrania.bridally.json.parsing;

import com.telrania.bridally.json.pojo.BgSubCategoryPojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one category's backgrounds ("images": [{"image"}]) and reports them to the listener at
 * once. A missing key or a null object goes to onFailed.
 */
public class ParseNewBgSubCategory {

    public ParseNewBgSubCategory(JSONObject jsonObject, OnJsonParsingListener listener) {
        try {
            JSONArray array = jsonObject.getJSONArray("images");
            List<BgSubCategoryPojo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new BgSubCategoryPojo(array.getJSONObject(i).getString("image")));
            }
            listener.onFinished(list);
        } catch (JSONException | NullPointerException e) {
            listener.onFailed(String.valueOf(e.getMessage()));
        }
    }

    public interface OnJsonParsingListener {
        void onFinished(List<BgSubCategoryPojo> listBgSubCategory);

        void onFailed(String string);
    }
}

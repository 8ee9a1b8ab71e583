package com.telrania.bridally.POJO;

/**
 * One app of the more-apps lists: name, icon URL and the URI that opens it.
 */
public class MoreAppsPOJO {
    private final String mAppName, mAppIconImage, mAppId;

    public MoreAppsPOJO(String appName, String appIconImage, String appId) {
        mAppName = appName;
        mAppIconImage = appIconImage;
        mAppId = appId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppIconImage() {
        return mAppIconImage;
    }

    public String getAppId() {
        return mAppId;
    }
}

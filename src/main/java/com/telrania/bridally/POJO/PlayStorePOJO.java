package com.telrania.bridally.POJO;

/**
 * One promoted app: its name, icon URL, the URI that opens it and its package name.
 */
public class PlayStorePOJO {
    private final String mName, mIcon, mAppId, mPackageAp;

    public PlayStorePOJO(String name, String icon, String appId, String packageAp) {
        mName = name;
        mIcon = icon;
        mAppId = appId;
        mPackageAp = packageAp;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getPackageAp() {
        return mPackageAp;
    }
}

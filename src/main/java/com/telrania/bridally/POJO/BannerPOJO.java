package com.telrania.bridally.POJO;

/**
 * One banner: icon and banner image URLs, a short description and the package it advertises.
 */
public class BannerPOJO {
    private final String mIcon, mImageNew, mPackageDesc, mPackageId;

    public BannerPOJO(String icon, String imageNew, String packageDesc, String packageId) {
        mIcon = icon;
        mImageNew = imageNew;
        mPackageDesc = packageDesc;
        mPackageId = packageId;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getImageNew() {
        return mImageNew;
    }

    public String getPackageDesc() {
        return mPackageDesc;
    }

    public String getPackageId() {
        return mPackageId;
    }
}

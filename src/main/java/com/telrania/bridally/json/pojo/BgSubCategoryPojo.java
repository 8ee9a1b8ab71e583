package com.telrania.bridally.json.pojo;

/**
 * One server background; image is the URL of its picture.
 */
public class BgSubCategoryPojo {
    private final String mImage;

    public BgSubCategoryPojo(String image) {
        this.mImage = image;
    }

    public String getImage() {
        return mImage;
    }
}

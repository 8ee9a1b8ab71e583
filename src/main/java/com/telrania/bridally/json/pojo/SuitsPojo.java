package com.telrania.bridally.json.pojo;

/**
 * One server suit; image is the URL of its picture.
 */
public class SuitsPojo {
    private final String mImage;

    public SuitsPojo(String image) {
        this.mImage = image;
    }

    public String getImage() {
        return mImage;
    }
}

package com.telrania.bridally.POJO;

/**
 * One overlay or sticker of a category from the content service.
 */
public class SubBannerOverlayPojo {

    private String mName;
    private String mChangeTag;
    private String mImage;
    private String mProductId;

    /**
     * The item's file name (without ".png") once downloaded.
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setChangeTag(String changeTag) {
        mChangeTag = changeTag;
    }

    /**
     * Full URL of the item's image.
     */
    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }
}

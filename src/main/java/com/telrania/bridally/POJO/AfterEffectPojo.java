package com.telrania.bridally.POJO;

/**
 * One border, bokeh, lighting or template item from the content service.
 */
public class AfterEffectPojo {

    private String mName;
    private String mChangeTag;
    private String mImage;
    private String mProductId;
    private String mThumbnail;
    private String mForeground;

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

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setForeground(String foreground) {
        mForeground = foreground;
    }
}

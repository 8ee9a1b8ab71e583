package com.telrania.bridally.POJO;

/**
 * One sticker category from the content service; its numeric id is the refCode of its item list.
 */
public class StickerCategoryPojo {

    private String mName;
    private String mVersion;
    private String mImage;
    private String mPackageId;
    private String mId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * Full URL of the category's icon.
     */
    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    /**
     * Name of the folder the category's items are stored in.
     */
    public String getPackageId() {
        return mPackageId;
    }

    public void setPackageId(String packageId) {
        mPackageId = packageId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}

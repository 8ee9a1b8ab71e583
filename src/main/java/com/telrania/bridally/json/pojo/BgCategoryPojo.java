package com.telrania.bridally.json.pojo;

/**
 * One server background category. The refcode is kept as text and must hold a decimal number,
 * the refCode of the category's own image list.
 */
public class BgCategoryPojo {
    private final String mName;
    private final String mRefcode;

    public BgCategoryPojo(String name, String refcode) {
        this.mName = name;
        this.mRefcode = refcode;
    }

    public String getName() {
        return mName;
    }

    public String getRefcode() {
        return mRefcode;
    }
}

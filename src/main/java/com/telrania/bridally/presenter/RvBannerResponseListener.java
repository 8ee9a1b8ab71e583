/*
 * Single-method callback that passes the URL string of a clicked banner item.
 */
package com.telrania.bridally.presenter;

public interface RvBannerResponseListener {
    void onRvBannerItemClick(String baseUrl);
}

/*
 * Single-method callback that receives the loaded list of banner POJOs at once.
 */
package com.telrania.bridally.presenter;

import com.telrania.bridally.POJO.BannerPOJO;

import java.util.ArrayList;

public interface BannerLoadingFinishedListener {
    public void onBannerLoaded(ArrayList<BannerPOJO> bannerPOJOS);

}

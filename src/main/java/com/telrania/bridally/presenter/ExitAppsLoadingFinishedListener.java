/*
 * Single-method callback that receives the loaded list of more-apps POJOs at once.
 */
package com.telrania.bridally.presenter;

import com.telrania.bridally.POJO.MoreAppsPOJO;

import java.util.ArrayList;

public interface ExitAppsLoadingFinishedListener {
    public void onLoadingFinished(ArrayList<MoreAppsPOJO> moreAppsPOJOS);

}

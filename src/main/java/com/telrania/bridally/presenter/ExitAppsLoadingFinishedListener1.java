package com.telrania.bridally.presenter;

import com.telrania.bridally.POJO.MoreAppsPOJO;

import java.util.ArrayList;

/**
 * Implementers must use the double-d method name onLoadingFinishedd exactly as declared.
 */
public interface ExitAppsLoadingFinishedListener1 {
    public void onLoadingFinishedd(ArrayList<MoreAppsPOJO> moreAppsPOJOS);

}

package com.telrania.bridally.presenter;

import com.telrania.bridally.POJO.MoreAppsPOJO;

import java.util.ArrayList;

/**
 * Receives the exit dialog's app list once loading has finished.
 */
public interface ExitDialogAppsLoadedListener {
    public void onExitDialogAppsLoaded(ArrayList<MoreAppsPOJO> moreAppsPOJOS);

}

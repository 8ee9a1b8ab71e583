/*
 * Single-method callback that passes the URL string of a clicked more-apps item.
 */
package com.telrania.bridally.presenter;

public interface RvMoreAppsResponseListener {
    void onRvMoreAppsItemClick(String baseUrl);
}

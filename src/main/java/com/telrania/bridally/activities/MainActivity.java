/*
 * Home screen showing two animated promotional app tiles, a banner list and an exit dialog.
 * onCreate starts three loads. The ad-app JSON is parsed into mListAdApps, which starts a Runnable
 * that cycles app icons into the two tiles every three seconds. The more-apps list arrives in
 * onLoadingFinished and the banners in onBannerLoaded. Tapping a tile or a list entry opens an app
 * page, falling back to a store details address built from the package name. Back shows the exit
 * dialog only while online and after the more-apps list has arrived.
 */
package com.telrania.bridally.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.POJO.BannerPOJO;
import com.telrania.bridally.POJO.MoreAppsPOJO;
import com.telrania.bridally.POJO.PlayStorePOJO;
import com.telrania.bridally.R;
import com.telrania.bridally.adapters.RvBannerAdapter;
import com.telrania.bridally.adapters.RvMoreAppsAdapter;
import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.json.fetching.GetJsonObject;
import com.telrania.bridally.json.parsing.ParseAdApps;
import com.telrania.bridally.model.LoadAppBanners;
import com.telrania.bridally.model.LoadMoreApps;
import com.telrania.bridally.presenter.BannerLoadingFinishedListener;
import com.telrania.bridally.presenter.ExitAppsLoadingFinishedListener;
import com.telrania.bridally.presenter.RvBannerResponseListener;
import com.telrania.bridally.presenter.RvMoreAppsResponseListener;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONObject;

public class MainActivity extends Activity implements BannerLoadingFinishedListener, RvBannerResponseListener, RvMoreAppsResponseListener, ExitAppsLoadingFinishedListener {

    /**
     * Passed to GetJsonObject as the reference code of the ad-app request.
     */
    private final static int REFERENCE_CODE_AD_APP = 559;

    private ImageView mImageAd1, mImageAd2;
    private RecyclerView mRvBanner;
    private Dialog mDialogExit;
    /**
     * Starts empty, so until onLoadingFinished replaces it, pressing back skips the exit dialog.
     */
    private ArrayList<MoreAppsPOJO> mAlMoreApps = new ArrayList<>();
    private RecyclerView mRvMoreApps;
    private Dialog mDialogFbNativeFull;
    /**
     * Stays null until parsing succeeds. Both tile click handlers check for null and for an empty
     * list before indexing it.
     */
    private List<PlayStorePOJO> mListAdApps;
    /**
     * mCount is the next index the rotation Runnable loads, and mPos is the index it loaded last.
     */
    private int mCount = 0, mPos = 0;
    private Handler mHandler;
    private Dialog mAdDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HideStatusBar.hideStatusBar(this);
        setContentView(R.layout.activity_main);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

        mImageAd1 = findViewById(R.id.image_edit);
        mImageAd1.startAnimation(animation);
        mImageAd1.setOnClickListener(v -> {
            // Opens entry 0. Its getAppId URI is tried first; if no activity handles it, the store
            // page for its getPackageAp value is opened instead.
            if (isNetworkAvailable() && mListAdApps != null && mListAdApps.size() > 0) {

                //Open Product Page
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mListAdApps.get(0).getAppId())));

                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mListAdApps.get(0).getPackageAp() + "&hl=en")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                showToast("please enable Internet");
            }

        });

        mImageAd2 = findViewById(R.id.image_ad_2);
        // Both tiles share the same scale animation instance.
        mImageAd2.startAnimation(animation);
        mImageAd2.setOnClickListener(v -> {

            if (isNetworkAvailable() && mListAdApps != null && mListAdApps.size() > 0) {
                //Open Product Page
                try {
                    // Uses mPos, so the app opened is the one whose icon the Runnable loaded last.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mListAdApps.get(mPos).getAppId())));

                } catch (ActivityNotFoundException e) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mListAdApps.get(mPos).getPackageAp() + "&hl=en")));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                showToast("please enable Internet");
            }
        });

        Animation marqueeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.marquee);

        TextView textSlideRight = findViewById(R.id.slide_right);
        textSlideRight.startAnimation(marqueeAnimation);

        mRvBanner = findViewById(R.id.rv_banner);
        mRvBanner.setNestedScrollingEnabled(false);

        mDialogExit = new Dialog(this);

        //Json
        getJson();
        // This activity is passed as the listener to both loaders.
        new LoadMoreApps(this, 1371);
        new LoadAppBanners(this, 1153);

        MobileAds.initialize(this);


        mAdDialog = new Dialog(this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);

        // Full-screen dialog without a title bar.
        mDialogFbNativeFull = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialogFbNativeFull.setContentView(R.layout.dialog_native_full);
        mDialogFbNativeFull.findViewById(R.id.image_dialog_close).setOnClickListener((v) -> {
            mDialogFbNativeFull.dismiss();
            openPreviewActivity();
        });

        // Any dismissal of this dialog leads on to PreviewActivity.
        mDialogFbNativeFull.setOnDismissListener(dialog -> openPreviewActivity());
    }

    @Override
    protected void onDestroy() {
        if (mRvBanner != null) {
            // Detaching the adapters drops the lists' references to their adapters when the
            // activity ends.
            mRvBanner.setAdapter(null);
        }

        if (mRvMoreApps != null) {
            mRvMoreApps.setAdapter(null);
        }

        if (mHandler != null) {
            // Stops the icon rotation. Without this, the Runnable would keep posting itself every
            // three seconds after the activity is gone.
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The exit dialog needs both a connected network and a non-empty more-apps list. Otherwise
        // back behaves as usual and closes the activity.
        if (isNetworkAvailable() && mAlMoreApps.size() > 0) {
            // The layout is set again on every back press, so the views and listeners below are
            // rebound each time.
            mDialogExit.setContentView(R.layout.dialog_exit);
            mDialogExit.setCancelable(false);

            mRvMoreApps = mDialogExit.findViewById(R.id.rvExit);
            Button bt_cancel = mDialogExit.findViewById(R.id.bt_cancel);
            Button bt_ok = mDialogExit.findViewById(R.id.bt_ok);

            bt_ok.setOnClickListener(view -> {
                // OK closes the dialog and ends the activity; cancel only closes the dialog.
                mDialogExit.dismiss();
                finish();
            });

            bt_cancel.setOnClickListener(view -> mDialogExit.dismiss());

            showMoreApps();
        } else {
            super.onBackPressed();
        }
    }

    private void showMoreApps() {
        RvMoreAppsAdapter rvMoreAppsAdapter = new RvMoreAppsAdapter(getLayoutInflater(), R.layout.item_more_apps_exit, mAlMoreApps, this, this);
        // The more-apps grid has three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        mRvMoreApps.setAdapter(rvMoreAppsAdapter);
        mRvMoreApps.setLayoutManager(gridLayoutManager);
        rvMoreAppsAdapter.notifyDataSetChanged();
        mDialogExit.show();
    }

    @Override
    public void onLoadingFinished(ArrayList<MoreAppsPOJO> alPojo) {
        // Replaces the list reference itself; onBackPressed reads whatever list is held at that
        // moment.
        mAlMoreApps = alPojo;
    }

    @Override
    public void onBannerLoaded(ArrayList<BannerPOJO> alPojo) {
        RvBannerAdapter rvBannerAdapter = new RvBannerAdapter(getLayoutInflater(), alPojo, this, this);
        // Banners are shown as a vertical list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvBanner.setLayoutManager(linearLayoutManager);

        mRvBanner.setAdapter(rvBannerAdapter);
        rvBannerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRvBannerItemClick(String url) {
        try {
            // The value received is used as a package id in the store details address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url + "&hl=en")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRvMoreAppsItemClick(String url) {
        try {
            // Tries the value as a URI first. Any exception falls back to treating it as a package
            // id in the store details address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url + "&hl=en")));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void requestForPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 5);
    }

    private void openPreviewActivity() {
        Intent intent = new Intent(MainActivity.this, PreviewActivity.class);
        startActivity(intent);
    }

    private boolean isNetworkAvailable() {
        // Returns true only when a connectivity service exists and its active network is
        // connected. A null manager or no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean available = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                available = true;
            }
        }

        return available;
    }

    private void useHandler() {
        //Handler
        mHandler = new Handler();
        // A delay of 0 shows the first icon at once; the Runnable then schedules itself.
        mHandler.postDelayed(mRunnable, 0);
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // With an empty list the Runnable does not post itself again, so the rotation stops.
            if (mListAdApps.size() > 0) {
                // Loads into the first tile when the entry's name equals "bridally", ignoring
                // case, and into the second tile for any other name.
                Picasso.get().load(mListAdApps.get(mCount).getIcon()).placeholder(R.drawable.progspin_white).into(mListAdApps.get(mCount).getName().equalsIgnoreCase("bridally") ? mImageAd1 : mImageAd2);
                mPos = mCount;
                mCount++;
                // Wraps the index. With three entries, the loaded indices run 0, 1, 2, 0, and so
                // on, one every 3000 ms.
                if (mCount == mListAdApps.size())
                    mCount = 0;

                mHandler.postDelayed(this, 3000);
            }
        }
    };

    private void getJson() {
        new GetJsonObject(REFERENCE_CODE_AD_APP, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int reference_code) {
                parseJson(jsonObject);
            }

            @Override
            public void onError(String url) {
            }
        });
    }

    private void parseJson(JSONObject json) {
        new ParseAdApps(json, new ParseAdApps.OnJsonParsingListener() {
            @Override
            public void onFinished(List<PlayStorePOJO> adApps) {
                // A null result leaves mListAdApps unchanged and does not start the rotation. A
                // parse failure is ignored.
                if (adApps != null) {
                    mListAdApps = adApps;
                    useHandler();
                }
            }

            @Override
            public void onFailed(String err) {
            }
        });
    }

    private void showToast(String msg) {
        // Only on API 25 (N_MR1) is the toast routed through ToastCompat, which logs a bad-token
        // failure under "failed toast".
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(this, msg, Toast.LENGTH_SHORT)
                    .setBadTokenListener(t -> Log.e("failed toast", msg))
                    .show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}

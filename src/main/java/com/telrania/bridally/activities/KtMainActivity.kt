/*
 * Main screen activity. It sizes a button row to the screen width and wires three image buttons to
 * open PreviewActivity with a position extra. It also fills a more-apps grid, a banner carousel
 * and an exit dialog list through listener callbacks. Ad apps are fetched as JSON and parsed, then
 * a Handler runnable cycles through them in an ad slot every 3 seconds. The runnable and the ad
 * click share mListAdApps, count and mPos, and onDestroy detaches adapters, stops the runnable and
 * dismisses the exit dialog.
 */
package com.telrania.bridally.activities

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.bridally.POJO.BannerPOJO
import com.telrania.bridally.POJO.MoreAppsPOJO
import com.telrania.bridally.POJO.PlayStorePOJO
import com.telrania.bridally.R
import com.telrania.bridally.adapters.RvBannerAdapter
import com.telrania.bridally.adapters.RvMoreAppsAdapter
import com.telrania.bridally.baseutils.HideStatusBar
import com.telrania.bridally.json.fetching.GetJsonObject
import com.telrania.bridally.json.parsing.ParseAdApps
import com.telrania.bridally.model.LoadAppBanners
import com.telrania.bridally.model.LoadExitApps
import com.telrania.bridally.model.LoadMoreApps
import com.telrania.bridally.presenter.BannerLoadingFinishedListener
import com.telrania.bridally.presenter.ExitAppsLoadingFinishedListener
import com.telrania.bridally.presenter.ExitDialogAppsLoadedListener
import com.telrania.bridally.presenter.RvBannerResponseListener
import com.telrania.bridally.presenter.RvMoreAppsResponseListener
import com.squareup.picasso.Picasso
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import me.drakeet.support.toast.ToastCompat

import org.json.JSONObject

/**
 * Implements five listener interfaces so that the loaders and adapters created here can hand
 * results and item clicks back to this activity.
 */
class KtMainActivity : Activity(),
    ExitAppsLoadingFinishedListener,
    ExitDialogAppsLoadedListener,
    BannerLoadingFinishedListener,
    RvMoreAppsResponseListener,
    RvBannerResponseListener {

    companion object{
        /**
         * Request code passed to GetJsonObject; onFetched receives it back as refCode but does not
         * check it.
         */
        private const val REFERENCE_CODE_AD_APPS: Int = 1350
    }

    private var adstext: TextView? = null

    private var mImageAd2: ImageView? = null

    /**
     * Set only when parsing returns a non-empty list. Both the rotation runnable and the ad image
     * click index into it.
     */
    private var mListAdApps: List<PlayStorePOJO>? = null

    private var mRvExitApps: RecyclerView? = null
    private var mDialogExit: Dialog? = null
    private var mRvBanner: DiscreteScrollView? = null
    private var mAdDialog: Dialog? = null

    /**
     * Index of the ad currently on screen. The ad click opens this entry, while count below holds
     * the index of the next ad to show.
     */
    private var mPos = 0
    private var mHandler: Handler? = null
    private var count = 0

    /**
     * Filled by onExitDialogAppsLoaded; onBackPressed shows the exit dialog only when this is
     * non-null and non-empty.
     */
    private var mListExitApps: ArrayList<MoreAppsPOJO>? = null

    /**
     * Records which of the three buttons was tapped (0, 1 or 2) and is sent as the "pos" extra.
     */
    private var mViewPosition = 0

    private var mRvMoreApps: RecyclerView? = null
    private var displayMetrics: DisplayMetrics? = null
    private var screenWidth: Int? = 0
    private var buttonll: LinearLayout? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HideStatusBar.hideStatusBar(this)

        setContentView(R.layout.activity_main)

        // The offline check only shows a toast; setup and all loading below still run.
        if (!isNetworkAvailable()) {
            val message = resources.getString(R.string.enable_internet)
            showToast(message)
        }

        buttonll = findViewById(R.id.buttonll)

        // The row is full width and a quarter as tall, e.g. a 1080 px wide screen gives a 1080 x
        // 270 px row.
        displayMetrics = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        screenWidth = displayMetrics!!.widthPixels
        val params = LinearLayout.LayoutParams(
            screenWidth as Int,
            screenWidth as Int / 4

        )
        buttonll!!.layoutParams = params
        val creative = findViewById<TextView>(R.id.slide_right)
        creative!!.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.marquee)
        )
        mAdDialog = Dialog(this@KtMainActivity)
        mAdDialog!!.setContentView(R.layout.dialog_ad)
        mAdDialog!!.setCancelable(false)

        findViewById<ImageView>(R.id.image_bridally).setOnClickListener {
            mViewPosition = 0
            openPreviewActivity()
        }
        findViewById<ImageView>(R.id.image_edit).setOnClickListener {
            mViewPosition = 1
            openPreviewActivity()
        }
        findViewById<ImageView>(R.id.effectbtn).setOnClickListener {
            mViewPosition = 2
            openPreviewActivity()
        }

        mImageAd2 = findViewById(R.id.image_ad_2)
        adstext = findViewById(R.id.adstext)
        // Opens the ad currently shown by parsing its appId as a URI. If no activity can handle
        // that, it retries with a Play Store web URL built from the package name. The three else
        // branches all show the same toast.
        mImageAd2!!.setOnClickListener {
            if (isNetworkAvailable()) {
                if (mListAdApps != null) {
                    if (!mListAdApps!!.isEmpty()) {
                        try {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(mListAdApps!![mPos].getAppId())
                                )
                            )

                        } catch (anfe: ActivityNotFoundException) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        "https://play.google.com/store/apps/details?id=" + mListAdApps!![mPos].getPackageAp() + "&hl=en"
                                    )
                                )
                            )
                        }
                    } else {
                        showToast("Please enable Internet")
                    }

                } else {
                    showToast("Please enable Internet")
                }
            }
            else{
                showToast("Please enable Internet")
            }

        }
        mDialogExit = Dialog(this@KtMainActivity)
        mRvBanner = findViewById(R.id.rv_banner)
        mRvBanner!!.setNestedScrollingEnabled(false)
        // Starts the ad JSON fetch; the loaders on the following lines report back through the
        // listener methods below.
        getJson()
        LoadMoreApps(this, 1371)
        LoadExitApps(this, 1371)
        LoadAppBanners(this, 1237)

        mRvMoreApps = findViewById(R.id.rvMoreApps)
        // The more-apps grid uses four columns; the exit dialog grid in showMoreApps uses three.
        mRvMoreApps!!.layoutManager = GridLayoutManager(
            this, 4
        )
    }

    /**
     * Removing mRunnable stops it from re-posting itself every 3 seconds after the activity is
     * gone. Dismissing the dialog before super.onDestroy avoids leaving its window attached to a
     * destroyed activity.
     */
    override fun onDestroy() {
        if (mRvBanner != null) {
            mRvBanner!!.adapter = null
        }
        if (mRvExitApps != null) {
            mRvExitApps!!.adapter = null
        }
        if (mHandler != null) {
            mHandler!!.removeCallbacks(mRunnable)
        }
        mDialogExit?.dismiss()
        super.onDestroy()
    }

    /**
     * Back shows the exit dialog instead of leaving, but only when online and exit apps have
     * loaded. Otherwise the default back behaviour finishes the activity.
     */
    override fun onBackPressed() {
        if (isNetworkAvailable()) {
            if (mListExitApps != null) {
                if (!mListExitApps!!.isEmpty()) {
                    showMoreApps()
                    return
                }
            }
        }
        super.onBackPressed()
    }

    /**
     * Binds the loaded list to the on-screen grid with the preview item layout and plays the
     * rotating layout animation on its items.
     */
    override fun onLoadingFinished(alExitApps: ArrayList<MoreAppsPOJO>?) {
        val mRvMoreAppsAdapter = RvMoreAppsAdapter(
            layoutInflater,
            R.layout.item_more_apps_preview,
            alExitApps,
            this,
            this
        )
        mRvMoreApps!!.adapter = mRvMoreAppsAdapter
        mRvMoreApps!!.layoutAnimation = layoutAnimationController
        mRvMoreAppsAdapter.notifyDataSetChanged()
    }

    /**
     * Only stores the list; the exit dialog and its adapter are built later, in showMoreApps on
     * back press.
     */
    override fun onExitDialogAppsLoaded(alExitApps: ArrayList<MoreAppsPOJO>?) {
        mListExitApps = alExitApps
    }

    /**
     * The appId is used directly as the URI. A missing handler shows a long toast, and any other
     * exception is only logged.
     */
    override fun onRvMoreAppsItemClick(appId: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appId))
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(
                this@KtMainActivity, "No Application Found",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new controller on each access. Items rotate from -180 to 0 degrees over 500 ms
     * about their top-left corner. A delay of 0.1 is a fraction of that duration, so each item
     * starts 50 ms after the one before it.
     */
    private val layoutAnimationController: LayoutAnimationController?
        private get() {
            val set = AnimationSet(true)
            val animation = RotateAnimation(
                -180.0f, 0.0f
            )
            animation.duration = 500
            set.addAnimation(animation)
            val controller = LayoutAnimationController(set, 0.00f)
            controller.order = LayoutAnimationController.ORDER_NORMAL
            controller.delay = 0.1f
            controller.willOverlap()
            return controller
        }

    /**
     * Transitions between banners take 150 ms, the carousel starts at the third item, and items
     * away from the centre shrink to 80% scale.
     */
    override fun onBannerLoaded(mAlBanner: ArrayList<BannerPOJO?>?) {
        mRvBanner!!.setItemTransitionTimeMillis(150)
        mRvBanner!!.adapter =
            RvBannerAdapter(layoutInflater, mAlBanner, this, this)
        mRvBanner!!.scrollToPosition(2)
        mRvBanner!!.setNestedScrollingEnabled(true)
        mRvBanner!!.setOrientation(DSVOrientation.HORIZONTAL)
        mRvBanner!!.setItemTransformer(
            ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build()
        )
    }

    /**
     * Builds a Play Store web URL from the package id, e.g. "com.example" gives
     * ...details?id=com.example&hl=en.
     */
    override fun onRvBannerItemClick(packageID: String?) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageID + "&hl=en")
            )
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(
                this@KtMainActivity, "No Application Found",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reuses the single dialog created in onCreate. Calling setContentView on each back press
     * gives fresh views, so the listeners and adapter are attached again every time. OK dismisses
     * the dialog and finishes the activity, while Cancel only dismisses it.
     */
    private fun showMoreApps() {
        if (mDialogExit != null) {
            mDialogExit!!.setContentView(R.layout.dialog_exit)
        }
        if (mDialogExit != null) {
            mDialogExit!!.setCancelable(false)
        }
        mRvExitApps = if (mDialogExit != null) {
            mDialogExit!!.findViewById<RecyclerView>(R.id.rvExit)
        } else {
            null
        }
        val btConfirm = if (mDialogExit != null) {
            mDialogExit!!.findViewById<Button>(R.id.bt_ok)
        } else {
            null
        }
        btConfirm?.setOnClickListener {
            if (mDialogExit!!.isShowing) {
                mDialogExit?.dismiss()
            }
            finish()
        }
        val btCancel = if (mDialogExit != null) {
            mDialogExit!!.findViewById<Button>(R.id.bt_cancel)
        } else {
            null
        }
        btCancel?.setOnClickListener {
            if (mDialogExit!!.isShowing) {
                mDialogExit?.dismiss()
            }
        }
        val mRvMoreAppsAdapter = RvMoreAppsAdapter(
            layoutInflater,
            R.layout.item_more_apps_exit,
            mListExitApps,
            this@KtMainActivity,
            this
        )
        mRvExitApps?.setLayoutManager(GridLayoutManager(this, 3))
        mRvExitApps?.setAdapter(mRvMoreAppsAdapter)
        mDialogExit?.show()
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager: ConnectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * The preview screen receives mViewPosition, as set by the button click just before this call.
     */
    private fun openPreviewActivity() {
        startActivity(Intent(this, PreviewActivity::class.java).putExtra("pos", mViewPosition))
    }

    /**
     * onError is empty, so a failed fetch leaves the ad slot unchanged and starts no rotation.
     */
    private fun getJson() {
        GetJsonObject(REFERENCE_CODE_AD_APPS, object : GetJsonObject.OnJsonResponseListener {
            override fun onFetched(jsonObject: JSONObject, refCode: Int) {
                parseJson(jsonObject)
            }

            override fun onError(message: String?) {}
        })
    }

    /**
     * Parse failures and empty results are ignored; only a non-empty list is stored and starts the
     * rotation.
     */
    private fun parseJson(jsonObject: JSONObject?) {
        ParseAdApps(jsonObject, object : ParseAdApps.OnJsonParsingListener {
            override fun onFinished(list: List<PlayStorePOJO>?) {
                if (list != null) {
                    if (!list.isEmpty()) {
                        mListAdApps = list
                        useHandler()
                    }
                }
            }

            override fun onFailed(message: String?) {}
        })
    }

    /**
     * The Handler is bound to the thread that calls this, and a delay of 0 runs the first ad
     * update on its next pass.
     */
    private fun useHandler() {
        mHandler = Handler()
        mHandler!!.postDelayed(mRunnable, 0)
    }

    // Shows the next ad app every 3 seconds, wrapping around at the end of the list
    private val mRunnable: Runnable = object : Runnable {
        // With 3 ads, the runs show indices 0, 1 and 2, setting mPos to each in turn. After index
        // 2, count reaches 3, which equals the size, so it resets to 0. Each run posts itself
        // again until onDestroy removes it.
        override fun run() {
            adstext!!.text = mListAdApps!![count].getName()
            Picasso.get().load(mListAdApps!![count].getIcon())
                .placeholder(R.drawable.progspin_white).into(mImageAd2)
            mPos = count
            count++
            if (count == mListAdApps!!.size) {
                count = 0
            }
            mHandler!!.postDelayed(this, 3000)
        }
    }

    /**
     * On Android 7.1 only, ToastCompat is used, and its bad-token listener logs the message
     * instead of letting the toast fail. All other versions use a plain Toast.
     */
    private fun showToast(message: String) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(this, message, Toast.LENGTH_SHORT)
                .setBadTokenListener {
                    Log.e("failed toast", message)
                }.show()
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }
}

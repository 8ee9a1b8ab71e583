/*
 * Lets the user restyle one photo, held in the static mainbitmap, and then hands the finished
 * picture to FinalView. The Effects tab runs the photo through a GPUImage colour filter chosen
 * from EffectsAdapter, and "done" puts the filtered result into photoiv. The Border, Bokeh and
 * Lighting tabs each set refcode, contentType and one mode flag, then call loadservercontent,
 * which looks up a JSON file in Parse and downloads it through Volley. Its items fill a
 * FramesAdapter grid, and tapping a cell loads that image into frameiv or into the overlay view
 * topiv. The mode flags, the shared item lists and borderlist tie these steps together, and
 * hideall resets all of them whenever the user switches tabs or picks an item. Save captures
 * layerStack, which holds the photo, frame and overlay layers, and opens FinalView after the
 * interstitial ad step.
 */
package com.telrania.bridally.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.bridally.POJO.AfterEffectPojo;
import com.telrania.bridally.R;
import com.telrania.bridally.admobAds.AdsFunctionsKt;
import com.telrania.bridally.applicationClasses.BridallyApplication;
import com.telrania.bridally.applicationClasses.GPUImageFilterTools;
import com.telrania.bridally.backgroundtasks.SaveFinalBitmapTask;
import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.view.TouchImageView;
import com.parse.GetCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single Activity that owns every view and every piece of editing state, with its two adapters
 * as inner classes so they can reach those fields directly.
 */
public class FrameseffectActivity extends Activity {

    private SaveFinalBitmapTask mSaveFinalBitmapTask;

    RelativeLayout mainlayout;

    /**
     * The source photo for this screen. onCreate reads it for both photoiv and the GPU filter, so
     * it has to hold the image before the activity starts, and onDestroy recycles it and sets it
     * back to null.
     */
    static Bitmap mainbitmap;

    RelativeLayout container;
    TouchImageView topiv, photoiv;
    ImageView frameiv;
    RecyclerView serverrecycler;
    Button closeseeky, categorybtn;
    LinearLayout effectbtn, borderbtn, bokehbtn, spacebtn, templatesbtn, save, effectlayout;
    ImageView effectimg, borderimg, bokehimg, spaceimg, templateimg;
    TextView effecttext, bordertext, bokehtext, spacetext, templatetext;
    int activecolor, deactivecolor;
    Typeface typeface;
    ImageButton done;
    LinearLayout seekylayout;
    RecyclerView effectrecycler;

    int screenwidth, screenheight;

    ImageButton hideview, deleteframe, blendbtn;

    RelativeLayout rootview;

    /**
     * Which kind of downloaded content the grid currently holds. At most one is true after a tab
     * click, because hideall clears all four first. They are boxed Booleans, so setfalse in
     * onCreate gives them values before any listener unboxes them.
     */
    Boolean templatemode, spacemode, bokehmode, bordermode;

    ProgressDialog mProgressDialog;
    /**
     * URL of the JSON file taken from the Parse row; makeJsonObjectRequest fetches it.
     */
    String urlJsonObj;
    /**
     * Items parsed from the downloaded JSON. FramesAdapter gets this same list through setMyList,
     * so clearing it here also empties the grid's data.
     */
    public ArrayList<AfterEffectPojo> borderlist;
    LinearLayout serverlayout;

    /**
     * JSON array key for the current tab ("borders", "bokeh", "lighting" or "templates"); it is
     * also shown as the category label.
     */
    String contentType;
    /**
     * Value matched against the refCode column of the Parse query, so it decides which row's JSON
     * file is loaded. Each tab button sets its own value.
     */
    int refcode;

    SeekBar seeky;

    RelativeLayout layerStack, frameLayer, overlayLayer;

    LinearLayout adContainer;

    ArrayList<File> borderfiles, bokehfiles, spacefiles, templatefiles, templateforegroundfiles;

    /**
     * Parallel string lists filled while parsing. hideall and setfalse clear them together with
     * borderlist.
     */
    ArrayList<String> alGetItemNames;
    ArrayList<String> alGetItemForeground;

    ArrayList<String> alGetItemThumbnail;
    ArrayList<String> alGetItemUrls;

    RelativeLayout.LayoutParams relativeparams, layerParams;
    /**
     * Worked example: on a 1080 by 1920 screen this gives ((1920 - 80) - 1080) / 2 = 380.
     */
    int resultHeight;

    EffectsAdapter effectsAdapter;
    FramesAdapter framesAdapter;
    /** Picasso holds its targets weakly, so the border's target is kept here until it loads. */
    Target mBorderTarget;
    /**
     * Effect thumbnails, one per row of EffectsAdapter. Its length (25) sets the item count, and
     * mEffectName uses the same indexes.
     */
    private int[] filterimages = new int[]{R.drawable.btn_noeffect, R.drawable.effect1, R.drawable.effect2, R.drawable.effect3,
            R.drawable.effect4, R.drawable.effect5, R.drawable.effect6, R.drawable.effect7, R.drawable.effect8,
            R.drawable.effect9, R.drawable.effect10, R.drawable.effect11, R.drawable.effect12, R.drawable.effect13,
            R.drawable.effect14, R.drawable.effect15, R.drawable.effect16, R.drawable.effect17, R.drawable.effect18,
            R.drawable.effect19, R.drawable.effect20, R.drawable.effect21, R.drawable.effect22, R.drawable.effect23,
            R.drawable.effect24};

    /**
     * Holds one entry fewer than filterimages, because row 0 is "None". Row p uses filtersarray[p
     * - 1], so row 1 maps to ACV_AIMEI and row 24 to ACV_ZEEBRA.
     */
    GPUImageFilterTools.FilterType[] filtersarray = new GPUImageFilterTools.FilterType[]{
            GPUImageFilterTools.FilterType.ACV_AIMEI, GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN, GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_GAOLENG, GPUImageFilterTools.FilterType.ACV_HUAIJIU,
            GPUImageFilterTools.FilterType.ACV_JIAOPIAN, GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO, GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN, GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI, GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01, GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03, GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW, GPUImageFilterTools.FilterType.AV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN, GPUImageFilterTools.FilterType.ACV_MIXED,
            GPUImageFilterTools.FilterType.ACV_YELLOW, GPUImageFilterTools.FilterType.ACV_ZEEBRA};

    String[] mEffectName = new String[]{"None", "Aimei", "Danhuang", "Danlan", "Fugu", "Gaoleng",
            "Huijiu", "Jiaopian", "Keai", "Lomo", "Moren", "NuanXin", "Qingxin", "Rixi", "Wennuan", "Curves1", "Curves2",
            "Curves3", "Aqua", "Arrow", "Berry", "Green", "Mixed", "Yellow", "Zebra"};

    /**
     * Renders the filtered preview into the GLSurfaceView found in initeffects, and produces the
     * bitmap that "done" shows.
     */
    GPUImage mGPUImage;
    /**
     * Highlighted row of EffectsAdapter. Binding the row at this position is what builds and
     * applies its filter, so changing it and then notifying the adapter switches the effect.
     */
    int selectedPosition = 1;
    /**
     * The filter last built for the selected row. The effect item click applies it again before
     * the rebind replaces it.
     */
    GPUImageFilter filter;

    /**
     * The order matters here. initeffects must run before effectrecycler, effectlayout, done or
     * mGPUImage are touched, because it is where they are looked up. setfalse must run before any
     * click listener reads the mode flags. The screen opens on the Effects tab with row 1 (Aimei)
     * selected and applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HideStatusBar.hideStatusBar(this);
        setContentView(R.layout.activity_frameseffect);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Starts loading the interstitial early so that it may be ready when Save calls
        // showInterstitial. The callback does nothing and returns null, which is the Kotlin Unit
        // return.
        AdsFunctionsKt.loadInterstitial(this, getResources().getString(R.string.ad_mob_full), interstitialAd -> null);

        screenwidth = metrics.widthPixels;
        screenheight = metrics.heightPixels;

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading...");

        // Replaces the main thread's StrictMode policy with one that permits everything, so disk
        // or network work on the UI thread is not flagged for the rest of the process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mainlayout = findViewById(R.id.mainview);

        container = findViewById(R.id.container);

        rootview = findViewById(R.id.rootview);

        // The three layer views are created in code, not taken from the layout, and are added to
        // layerStack further down.
        frameiv = new ImageView(this);
        topiv = new TouchImageView(this);
        photoiv = new TouchImageView(this);


        serverrecycler = findViewById(R.id.serverrecycler);

        categorybtn = findViewById(R.id.categorybtn);


        activecolor = getResources().getColor(R.color.selected_color);
        deactivecolor = getResources().getColor(R.color.white);

        effectbtn = findViewById(R.id.effectsbtn);
        borderbtn = findViewById(R.id.borderbtn);
        bokehbtn = findViewById(R.id.bokehbtn);
        spacebtn = findViewById(R.id.spacebtn);
        templatesbtn = findViewById(R.id.templatesbtn);

        effectimg = findViewById(R.id.effectimg);
        borderimg = findViewById(R.id.borderimg);
        bokehimg = findViewById(R.id.bokehimg);
        spaceimg = findViewById(R.id.spaceimg);
        templateimg = findViewById(R.id.templatesimg);

        effecttext = findViewById(R.id.effecttext);
        bordertext = findViewById(R.id.bordertext);
        bokehtext = findViewById(R.id.bokehtext);
        spacetext = findViewById(R.id.spacetext);
        templatetext = findViewById(R.id.templatestext);

        // Loaded once from assets. setfontforchilds applies it to every TextView under rootview,
        // buttons included, since Button extends TextView.
        typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");

        save = findViewById(R.id.savebtn);

        hideview = findViewById(R.id.hideview);
        deleteframe = findViewById(R.id.deleteframe);
        blendbtn = findViewById(R.id.blendbtn);
        serverlayout = findViewById(R.id.serverlayout);

        refcode = 0;

        seeky = findViewById(R.id.seeky);
        seekylayout = findViewById(R.id.seekylayout);
        closeseeky = findViewById(R.id.closeseeky);

        alGetItemNames = new ArrayList<String>();

        alGetItemForeground = new ArrayList<String>();
        alGetItemThumbnail = new ArrayList<String>();

        alGetItemUrls = new ArrayList<String>();


        borderfiles = new ArrayList<File>();
        bokehfiles = new ArrayList<File>();
        spacefiles = new ArrayList<File>();
        templatefiles = new ArrayList<File>();
        templateforegroundfiles = new ArrayList<File>();

        initeffects();
        effectsAdapter = new EffectsAdapter();
        effectrecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectrecycler.setAdapter(effectsAdapter);
        effectsAdapter.notifyDataSetChanged();

        layerStack = new RelativeLayout(this);

        frameLayer = new RelativeLayout(this);
        overlayLayer = new RelativeLayout(this);

        // Computed from the screen size measured above, with 80 pixels taken off the height before
        // the square of screen width is subtracted.
        resultHeight = ((screenheight - 80) - screenwidth) / 2;


        relativeparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        layerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);


        templatesbtn.setVisibility(View.GONE);
        // Draw order inside layerStack is the photo (photoiv), then the frame (frameLayer/frameiv),
        // then the overlay (overlayLayer/topiv). Save captures layerStack, so all three layers end
        // up in the output.
        container.addView(layerStack, relativeparams);
        layerStack.addView(photoiv, layerParams);

        layerStack.addView(frameLayer, layerParams);
        frameLayer.addView(frameiv, layerParams);

        layerStack.addView(overlayLayer, layerParams);

        photoiv.setImageBitmap(mainbitmap);
        // sethighlight(0) clears every tab before sethighlight(1) below marks Effects as active.
        sethighlight(0);
        setfalse();

        effectlayout.setVisibility(View.VISIBLE);

        mGPUImage.setImage(mainbitmap);
        filter = GPUImageFilterTools.createFilterForType(this, GPUImageFilterTools.FilterType.ACV_AIMEI);
        mGPUImage.setFilter(filter);
        sethighlight(1);

        adContainer = findViewById(R.id.banner_container);

        setfontforchilds(rootview);


        // setImageAlpha takes 0 to 255, so 80 makes the overlay about 31% opaque until the slider
        // is moved.
        seeky.setProgress(80);
        topiv.setImageAlpha(seeky.getProgress());

        effectbtn.setOnClickListener(view -> {

            // Each tab click first calls hideall, which closes every panel and clears the previous
            // tab's lists and mode flags.
            hideall();

            sethighlight(1);

            effectlayout.setVisibility(View.VISIBLE);
            // The image is reset to the static mainbitmap and the filter to Aimei, so any filter
            // already picked is discarded and row 1 is highlighted again.
            mGPUImage.setImage(mainbitmap);
            filter = GPUImageFilterTools.createFilterForType(FrameseffectActivity.this, GPUImageFilterTools.FilterType.ACV_AIMEI);
            mGPUImage.setFilter(filter);
            selectedPosition = 1;
            effectsAdapter.notifyDataSetChanged();
        });

        // Shows the filtered result in photoiv. The local variable shadows the static field, so the
        // static mainbitmap keeps the unfiltered source, and the Effects tab always starts again
        // from the original. If the filtered bitmap can't be produced, the screen is closed.
        done.setOnClickListener(view -> {
            try {
                hideall();
                Bitmap mainbitmap = mGPUImage.getBitmapWithFilterApplied();
                photoiv.setImageBitmap(mainbitmap);
            } catch (NullPointerException e) {
                e.printStackTrace();
                FrameseffectActivity.this.finish();
            }
        });

        borderbtn.setOnClickListener(view -> {

            hideall();

            sethighlight(2);

            // Border tab: these three values steer loadservercontent, the JSON parsing and the
            // grid's tap handling. Without a network connection only a toast is shown, and the
            // panel stays closed.
            refcode = 294;
            contentType = "borders";
            bordermode = true;

            if (isNetworkAvailable()) {
                loadservercontent();
            } else {
                showToast("please enable internet");
            }
        });


        bokehbtn.setOnClickListener(view -> {

            hideall();

            sethighlight(3);

            // Bokeh tab: same flow as Border. The chosen image goes into the topiv overlay.
            refcode = 295;
            contentType = "bokeh";
            bokehmode = true;
            if (isNetworkAvailable()) {

                loadservercontent();
            } else {
                showToast("please enable internet");
            }
        });


        spacebtn.setOnClickListener(view -> {

            hideall();

            sethighlight(4);

            // The tab named space uses the "lighting" key and drives spacemode, which behaves like
            // bokeh in the grid and in delete.
            refcode = 296;
            contentType = "lighting";
            spacemode = true;
            if (isNetworkAvailable()) {
                loadservercontent();
            } else {
                showToast("please enable internet");
            }
        });

        templatesbtn.setOnClickListener(view -> {

            hideall();

            sethighlight(5);

            // Templates tab: parses the extra thumbnail and foreground fields and loads the tapped
            // image into frameiv without scaling it.
            refcode = 297;
            contentType = "templates";
            templatemode = true;
            if (isNetworkAvailable()) {
                loadservercontent();
            } else {
                showToast("please enable internet");
            }
        });

        save.setOnClickListener(view -> {

            // Clears every tab highlight before capture.
            sethighlight(0);

            // Capture starts with the drawing cache of layerStack, so the controls outside it are
            // not part of the image. Two separate copies are taken, one for bitmapInformation and
            // one for sharebitmap.
            layerStack.setDrawingCacheEnabled(true);
            effectlayout.setVisibility(View.GONE);

            // createBitmap copies each pixel of the cache, so both images stay valid after
            // destroyDrawingCache below.
            FinalView.bitmapInformation(Bitmap.createBitmap(layerStack.getDrawingCache()));

            FinalView.sharebitmap = Bitmap.createBitmap(layerStack.getDrawingCache());

            // FinalView starts, and this screen finishes, only inside the callback, which runs
            // once the ad flow ends. The method returns before that and goes on to free the cache.
            AdsFunctionsKt.showInterstitial(this, getResources().getString(R.string.ad_mob_full), interstitialAd -> {
                Intent i = new Intent(FrameseffectActivity.this, FinalView.class);
                startActivity(i);
                finish();
                return null;
            });
            layerStack.destroyDrawingCache();

        });

        // Shows the slider that controls topiv's alpha. It only affects bokeh and lighting
        // overlays.
        blendbtn.setOnClickListener(view -> seekylayout.setVisibility(View.VISIBLE));

        seeky.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Applied live on every change, whether it comes from the user or from code.
                topiv.setImageAlpha(progress);

                System.out.println("seeeekyy value alpha" + progress + "alpha" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        closeseeky.setOnClickListener(view -> seekylayout.setVisibility(View.GONE));


        // Closes the item grid and brings back Save without changing any layer.
        hideview.setOnClickListener(view -> {
            sethighlight(0);
            serverlayout.setVisibility(View.GONE);

            save.setVisibility(View.VISIBLE);

        });

        deleteframe.setOnClickListener(view -> {

            sethighlight(0);

            // Borders and templates draw into frameiv. Bokeh and lighting draw into topiv inside
            // overlayLayer, so removing overlayLayer's children also detaches the overlay.
            if (templatemode || bordermode) {
                frameiv.setImageBitmap(null);
            } else if (bokehmode || spacemode) {

                topiv.setImageBitmap(null);
                overlayLayer.removeAllViews();
            }

            serverlayout.setVisibility(View.GONE);

            save.setVisibility(View.VISIBLE);

        });
    }

    /**
     * Resets the screen to a state with no panel open. All four mode flags become false, and every
     * downloaded list is cleared, including borderlist, which FramesAdapter shares. Callers that
     * still need the current mode must read it before calling this.
     */
    public void hideall() {
        deleteframe.setVisibility(View.GONE);
        effectlayout.setVisibility(View.GONE);
        serverlayout.setVisibility(View.GONE);
        hideview.setVisibility(View.GONE);
        blendbtn.setVisibility(View.GONE);
        seekylayout.setVisibility(View.GONE);
        borderfiles.clear();
        bokehfiles.clear();
        spacefiles.clear();
        templatefiles.clear();
        templateforegroundfiles.clear();
        if (borderlist != null) {
            borderlist.clear();
        }
        alGetItemUrls.clear();
        alGetItemThumbnail.clear();
        alGetItemForeground.clear();
        alGetItemNames.clear();
        templatemode = spacemode = bokehmode = bordermode = false;
    }

    /**
     * Looks up the effect views and creates the GPUImage renderer tied to the surface view.
     * onCreate calls it before these fields are used.
     */
    public void initeffects() {

        effectlayout = findViewById(R.id.effectlayout);

        done = findViewById(R.id.done);

        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.surfaceView));

        effectrecycler = findViewById(R.id.effectsrecycler);
    }

    /**
     * Clears the mode flags and item lists but, unlike hideall, leaves panels and file lists
     * alone. onCreate uses it to give the boxed flags their first values.
     */
    public void setfalse() {

        bordermode = bokehmode = spacemode = templatemode = false;
        alGetItemUrls.clear();
        alGetItemThumbnail.clear();
        alGetItemForeground.clear();
        alGetItemNames.clear();
    }

    /**
     * Tints the icon and label of one tab: 1 Effects, 2 Border, 3 Bokeh, 4 Lighting, 5 Templates.
     * It resets all five first, so 0 or any other value leaves every tab unhighlighted.
     */
    public void sethighlight(int tab) {

        effectimg.setColorFilter(deactivecolor);
        borderimg.setColorFilter(deactivecolor);
        bokehimg.setColorFilter(deactivecolor);
        spaceimg.setColorFilter(deactivecolor);
        templateimg.setColorFilter(deactivecolor);

        effecttext.setTextColor(deactivecolor);
        bordertext.setTextColor(deactivecolor);
        bokehtext.setTextColor(deactivecolor);
        spacetext.setTextColor(deactivecolor);
        templatetext.setTextColor(deactivecolor);

        switch (tab) {

            case 0:
                effectimg.setColorFilter(deactivecolor);
                borderimg.setColorFilter(deactivecolor);
                bokehimg.setColorFilter(deactivecolor);
                spaceimg.setColorFilter(deactivecolor);
                templateimg.setColorFilter(deactivecolor);

                effecttext.setTextColor(deactivecolor);
                bordertext.setTextColor(deactivecolor);
                bokehtext.setTextColor(deactivecolor);
                spacetext.setTextColor(deactivecolor);
                templatetext.setTextColor(deactivecolor);
                break;

            case 1:
                effectimg.setColorFilter(activecolor);
                effecttext.setTextColor(activecolor);
                break;

            case 2:
                borderimg.setColorFilter(activecolor);
                bordertext.setTextColor(activecolor);
                break;

            case 3:
                bokehimg.setColorFilter(activecolor);
                bokehtext.setTextColor(activecolor);
                break;

            case 4:
                spaceimg.setColorFilter(activecolor);
                spacetext.setTextColor(activecolor);
                break;

            case 5:
                templateimg.setColorFilter(activecolor);
                templatetext.setTextColor(activecolor);
                break;

        }
    }


    /**
     * Opens the item panel and shows the progress dialog. It then asks Parse for the first
     * "AppXML" row whose refCode equals refcode, fetching only jsonFile and jsonChangeTag. The
     * dialog closes on a query error or when jsonFile cannot be read as a ParseFile; otherwise
     * makeJsonObjectRequest takes over and closes it.
     */
    public void loadservercontent() {

        serverlayout.setVisibility(View.VISIBLE);
        deleteframe.setVisibility(View.VISIBLE);
        hideview.setVisibility(View.VISIBLE);

        categorybtn.setText(contentType);

        // A fresh list is created for each load, so the adapter from the previous load keeps its
        // old list until makeJsonObjectRequest installs a new adapter.
        borderlist = new ArrayList<AfterEffectPojo>();

        if (mProgressDialog != null) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        try {

            ParseQuery query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList(new String[]{"jsonFile", "jsonChangeTag"}));
            query.whereEqualTo("refCode", refcode);

            // The callback receives the row, or an exception such as no matching row. The row is
            // read only when e is null.
            query.getFirstInBackground((GetCallback<ParseObject>) (object, e) -> {
                if (e == null) {

                    try {

                        System.out.println("XML FILE:" + object.get("jsonFile"));
                        System.out.println("changeTag:" + object.get("jsonChangeTag"));
                        try {
                            ParseFile fileObject = (ParseFile) object.get("jsonFile");
                            urlJsonObj = fileObject.getUrl();
                        } catch (Exception fileError) {
                            fileError.printStackTrace();
                            mProgressDialog.dismiss();
                            return;
                        }

                        if (FrameseffectActivity.this.isNetworkAvailable()) {
                            makeJsonObjectRequest(urlJsonObj);
                        }
                    } catch (IllegalStateException stateError) {
                        stateError.printStackTrace();
                    }
                } else {
                    mProgressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the JSON file and builds one AfterEffectPojo per element of the array named by
     * contentType, then installs a new 3-column FramesAdapter over borderlist. "imageUrl" and
     * "banner" must both be present, because getString throws when a key is missing, which lands
     * in the catch and closes the dialog. A network error also closes the dialog.
     */
    private void makeJsonObjectRequest(String url) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, response -> {
            try {

                String baseUrl = response.getString("imageUrl");
                // Its value is not stored, but the call still requires the key to exist.
                response.getString("banner");
                // Rewrites one host substring of the base URL before it is joined to each item
                // path.
                baseUrl = baseUrl.replace("old-images.example", "images.example");
                // A missing key or a non-array value throws JSONException, so no list is built and
                // the grid is not replaced.
                JSONArray jsonArray = response.getJSONArray(contentType);
                borderlist.clear();
                for (int i = 0; i < jsonArray.length(); i++) {

                    AfterEffectPojo afterEffectPojo = new AfterEffectPojo();

                    JSONObject contentitem = jsonArray.getJSONObject(i);

                    // Each field is optional. Item URLs are the base URL followed by the item's
                    // path, so a base "X/" with image "a.png" gives "X/a.png".
                    if (contentitem.has("name")) {
                        String iname = contentitem.getString("name");
                        afterEffectPojo.setName(iname);
                        alGetItemNames.add(iname);
                    }

                    if (contentitem.has("changeTag")) {
                        String itag = contentitem.getString("changeTag");
                        afterEffectPojo.setChangeTag(itag);
                    }

                    if (contentitem.has("image")) {
                        String imagePath = contentitem.getString("image");
                        afterEffectPojo.setImage(baseUrl + imagePath);
                        alGetItemUrls.add(baseUrl + imagePath);
                    }

                    if (contentitem.has("productId")) {
                        String productId = contentitem.getString("productId");
                        afterEffectPojo.setProductId(productId);
                    }

                    // Thumbnail and foreground URLs are read only for the templates array.
                    if (contentType.equalsIgnoreCase("templates")) {

                        if (contentitem.has("thumbnail")) {

                            String thumbnailPath = contentitem.getString("thumbnail");
                            afterEffectPojo.setThumbnail(baseUrl + thumbnailPath);
                            alGetItemThumbnail.add(baseUrl + thumbnailPath);
                        }

                        if (contentitem.has("foreground")) {
                            String foregroundPath = contentitem.getString("foreground");
                            afterEffectPojo.setForeground(baseUrl + foregroundPath);
                            alGetItemForeground.add(baseUrl + foregroundPath);
                        }
                    }

                    borderlist.add(afterEffectPojo);
                }

                // On success the progress dialog is dismissed here, after the grid has been filled.
                if (null != serverrecycler) {

                    framesAdapter = new FramesAdapter();
                    serverrecycler.setLayoutManager(new GridLayoutManager(FrameseffectActivity.this, 3));
                    framesAdapter.setMyList(borderlist);
                    serverrecycler.setAdapter(framesAdapter);

                    if (null != mProgressDialog) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
            }
        }, error -> {
            mProgressDialog.dismiss();
        });
        // Adding request to request queue
        BridallyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * True only when there is an active network and it reports itself connected. It is checked
     * before each tab load and again before the JSON download.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected())
            return false;
        return true;
    }

    /**
     * Walks the view tree depth first and sets the typeface on each TextView leaf, including
     * buttons. An exception is printed and stops the walk at that level.
     */
    public void setfontforchilds(View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                    setfontforchilds(viewGroup.getChildAt(i));

            } else if (view instanceof TextView) {

                ((TextView) view).setTypeface(typeface);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * When the item panel is open, back only closes it. Otherwise a dialog that can't be dismissed
     * by tapping outside asks whether to finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (serverlayout.getVisibility() == View.VISIBLE) {
            serverlayout.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialog);
            alert.setTitle("Exit!");
            alert.setIcon(R.mipmap.ic_launcher);

            alert.setMessage("Do you really want to exit?").setCancelable(
                    false).setPositiveButton("Exit",
                    (dialog, id) -> FrameseffectActivity.this.finish())
                    .setNegativeButton("Cancel",
                            (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Recycles the shared source bitmap, cancels the save task if one is still active, and
     * detaches both adapters from their RecyclerViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainbitmap != null) {
            mainbitmap.recycle();
            mainbitmap = null;
        }

        if (mSaveFinalBitmapTask != null && !mSaveFinalBitmapTask.isCancelled()) {
            mSaveFinalBitmapTask.cancel(true);
        }

        if (serverrecycler != null) {
            serverrecycler.setAdapter(null);
        }

        if (effectrecycler != null) {
            effectrecycler.setAdapter(null);
        }
    }

    /**
     * Shows one row per filter thumbnail. Tapping a row changes selectedPosition, and the rebind
     * of the selected row is what builds and applies its filter.
     */
    public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_effect, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                // Row 0 is "None". It hides its label and tints its icon white; the other rows
                // show their name with no tint.
                if (holder.getAdapterPosition() == 0) {
                    holder.teffect.setVisibility(View.GONE);
                    holder.itemeffect.setColorFilter(getResources().getColor(R.color.white));
                } else {
                    holder.teffect.setVisibility(View.VISIBLE);
                    holder.itemeffect.setColorFilter(null);
                }


                holder.teffect.setText(mEffectName[position]);

                holder.itemeffect.setImageResource(filterimages[position]);

                // Applies the current filter again, then records the tapped row.
                // notifyDataSetChanged rebinds it as the selected row, which replaces filter with
                // the tapped one.
                holder.itemeffect.setOnClickListener(v -> {
                    try {
                        if (holder.getAdapterPosition() >= 0) {
                            try {

                                mGPUImage.setFilter(filter);

                                selectedPosition = holder.getAdapterPosition();
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                // The filter is built here on bind, so each rebind of the selected row rebuilds it
                // and calls setFilter again.
                if (selectedPosition == position) {
                    holder.teffect.setTextColor(getResources().getColor(R.color.selected_color));

                    try {

                        if (holder.getAdapterPosition() >= 0) {
                            try {

                                if (holder.getAdapterPosition() == 0) {

                                    // Row 0 uses a pass-through shader pair: the vertex stage
                                    // copies position and texture coordinate, and the fragment
                                    // stage outputs the sampled texel unchanged.
                                    filter = new GPUImageFilter("attribute vec4 position;\n" +
                                            "attribute vec4 inputTextureCoordinate;\n" +
                                            " \n" +
                                            "varying vec2 textureCoordinate;\n" +
                                            " \n" +
                                            "void main()\n" +
                                            "{\n" +
                                            "    gl_Position = position;\n" +
                                            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                                            "}", "varying highp vec2 textureCoordinate;\n" +
                                            " \n" +
                                            "uniform sampler2D inputImageTexture;\n" +
                                            " \n" +
                                            "void main()\n" +
                                            "{\n" +
                                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                            "}");
                                } else {
                                    // Worked example: selecting row 3 gives filtersarray[2], which
                                    // is ACV_DANLAN.
                                    filter = GPUImageFilterTools.createFilterForType(FrameseffectActivity.this, filtersarray[holder.getAdapterPosition() - 1]);
                                }

                                mGPUImage.setFilter(filter);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    holder.teffect.setTextColor(getResources().getColor(R.color.white));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return filterimages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView itemeffect;
            private TextView teffect;

            ViewHolder(View view) {
                super(view);
                itemeffect = view.findViewById(R.id.itemeffect);
                teffect = view.findViewById(R.id.teffect);
            }
        }
    }

    /**
     * Grid of downloaded items. Tapping one puts its image into the layer that matches the active
     * mode flag, closes the panel and resets the screen through hideall.
     */
    private class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.ViewHolder> {
        private ArrayList<AfterEffectPojo> myList;

        /**
         * Set to borderlist by makeJsonObjectRequest, so both names point to the same list.
         */
        private void setMyList(ArrayList<AfterEffectPojo> myList) {
            this.myList = myList;
            notifyDataSetChanged();
        }

        @Override
        public FramesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.itemserver, parent, false);
            return new FramesAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final FramesAdapter.ViewHolder holder, final int position) {

            // Thumbnails come from borderlist, which is the same list as myList, and are scaled to
            // the cell size by fit().
            Picasso.get()
                    .load(borderlist.get(position).getImage())
                    .fit()
                    .into(holder.serverimg);

            holder.serverimg.setOnClickListener(v -> {
                if (holder.getAdapterPosition() >= 0) {
                    try {

                        if (bordermode) {

                            Picasso.get().load(myList.get(holder.getAdapterPosition()).getImage()).into(mBorderTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    // The border is stretched to the source photo's exact pixel
                                    // size, ignoring its own aspect ratio, and is then shown in
                                    // frameiv.
                                    Bitmap b = Bitmap.createScaledBitmap(bitmap, mainbitmap.getWidth(), mainbitmap.getHeight(), false);
                                    frameiv.setImageBitmap(b);
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                        } else if (bokehmode) {

                            // topiv can have only one parent, so overlayLayer is emptied before it
                            // is added again.
                            overlayLayer.removeAllViews();
                            overlayLayer.addView(topiv, layerParams);

                            // Picasso loads straight into topiv, whose alpha comes from the
                            // slider.
                            Picasso.get().load(myList.get(holder.getAdapterPosition()).getImage()).into(topiv);

                        } else if (spacemode) {

                            overlayLayer.removeAllViews();
                            overlayLayer.addView(topiv, layerParams);

                            Picasso.get().load(myList.get(holder.getAdapterPosition()).getImage()).into(topiv);
                        } else if (templatemode) {

                            // Unlike borders, templates are not rescaled to the photo size.
                            Picasso.get().load(myList.get(holder.getAdapterPosition()).getImage()).into(frameiv);
                        }

                        hideview.setVisibility(View.GONE);
                        deleteframe.setVisibility(View.GONE);

                        save.setVisibility(View.VISIBLE);

                        // Read before hideall, because hideall sets every mode flag to false. The
                        // blend slider button is offered only for bokeh and lighting overlays.
                        boolean layered = bokehmode || spacemode;
                        hideall();
                        blendbtn.setVisibility(layered ? View.VISIBLE : View.GONE);

                        // hideall has just cleared the shared list, so this rebind leaves the grid
                        // with no items.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // myList is set before this adapter is attached, so it is not null here.
            return myList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView serverimg;

            ViewHolder(View itemView) {
                super(itemView);
                serverimg = itemView.findViewById(R.id.itemserver);
            }
        }
    }

    /**
     * On API level 25 (N_MR1) the toast goes through ToastCompat, whose bad-token listener logs
     * the message rather than showing it. Every other level uses a plain Toast.
     */
    private void showToast(String message) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(FrameseffectActivity.this, message,
                    Toast.LENGTH_SHORT)
                    .setBadTokenListener(toast -> Log.e("failed toast", message))
                    .show();
        } else {
            Toast.makeText(FrameseffectActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}

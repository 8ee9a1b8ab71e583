/*
 * Lets the user edit one shared static bitmap: paint foundation or hair colour onto it, erase that
 * paint, zoom and pan it, or run skin smoothing or whitening on it with AmniXSkinSmooth. onCreate
 * loads sBeautyBitmap into BeautyView if it is set. The done button writes the view's bitmap back
 * to that field and returns OK, or CANCELED when the view has none. Category taps go through
 * onBeautyMainCategoryClick, which sets the highlight and shows or hides the swatch list, seek bar
 * and restore button. BeautyView reports through onEraseTouch whether anything has been drawn, and
 * the remove category waits for that report.
 */
package com.telrania.bridally.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.telrania.bridally.MultiTouchListener;
import com.telrania.bridally.R;
import com.telrania.bridally.baseutils.HideStatusBar;
import com.telrania.bridally.presenter.EraseTouchListner;
import com.telrania.bridally.view.BeautyView;
import com.telrania.bridally.view.CircleImageView;

import me.drakeet.support.toast.ToastCompat;

public class BeautyActivity extends Activity implements EraseTouchListner {




    /**
     * Three rows of 26 entries, each starting with the "none" icon at index 0: foundation colours,
     * hair preview drawables, and hair colours. Rows 1 and 2 are matched by index, because the
     * adapter shows row 1 but paints with row 2's entry at the same position, so both must keep
     * the same length and order.
     */
    private final int[][] mArrBeauty = {


            {
                    R.drawable.icon_none,
                    R.color.bf1, R.color.bf2, R.color.bf3, R.color.bf4, R.color.bf5,
                    R.color.bf6, R.color.bf7, R.color.bf8, R.color.bf9, R.color.bf10,
                    R.color.bf11, R.color.bf12, R.color.bf13, R.color.bf14, R.color.bf15,
                    R.color.bf16, R.color.bf17, R.color.bf18, R.color.bf19, R.color.bf20,
                    R.color.bf21, R.color.bf22, R.color.bf23, R.color.bf24, R.color.bf25},

            {
                    R.drawable.icon_none,
                    R.drawable.hair01, R.drawable.hair02, R.drawable.hair03, R.drawable.hair04, R.drawable.hair05,
                    R.drawable.hair06, R.drawable.hair07, R.drawable.hair08, R.drawable.hair09,R.drawable.hair10,
                    R.drawable.hair11, R.drawable.hair12, R.drawable.hair13, R.drawable.hair14, R.drawable.hair15,
                    R.drawable.hair16, R.drawable.hair17, R.drawable.hair18, R.drawable.hair19, R.drawable.hair20,
                    R.drawable.hair21, R.drawable.hair22, R.drawable.hair23, R.drawable.hair24, R.drawable.hair25},


            {R.drawable.icon_none,
                    R.color.hc1, R.color.hc2, R.color.hc3, R.color.hc4, R.color.hc5,
                    R.color.hc6, R.color.hc7, R.color.hc8, R.color.hc9, R.color.hc10,
                    R.color.hc11, R.color.hc12, R.color.hc13, R.color.hc14, R.color.hc15,
                    R.color.hc16, R.color.hc17, R.color.hc18, R.color.hc19, R.color.hc20,
                    R.color.hc21, R.color.hc22, R.color.hc23, R.color.hc24, R.color.hc25
            },
    };

    /**
     * These labels and the icons below are recoloured together by setColorFilterForMainCategory,
     * so a new category needs both views added there.
     */
    private TextView mTextFoundation, mTextHairColor, mTextRemove, mTextZoom,mBlemishtext, mWhitningtext;

    private ImageView mImageFoundation, mImageHairColor, mImageRemove, mImageZoom,mBlemishimg,mWhitningimg;

    private RecyclerView mRvBeauty;

    private RvBeautyAdapter mRvBeautyAdapter;

    private BeautyView mBeautyView;

    /**
     * Resolved once in onCreate before the first setColorFilterForMainCategory call, which depends
     * on them.
     */
    private int mActivatedColor, mDeactivatedColor;
    /**
     * Restore button that puts the unprocessed sBeautyBitmap back into the view, dropping any
     * smoothing or whitening preview.
     */
    ImageView original;
    private LinearLayout loadbaritem;
    /**
     * One seek bar shared by the blemish and whitening modes; each mode sets its own max and
     * starting progress when selected.
     */
    SeekBar beutybar;
    /**
     * A single shared instance; both background tasks store, process and free through it, so their
     * calls must not interleave.
     */
    private  final AmniXSkinSmooth amniXSkinSmooth = AmniXSkinSmooth.getInstance();
    /**
     * Written on the background thread and read in onPostExecute.
     */
    private Bitmap processed;
    /**
     * Picks the effect run when the seek bar is released: true runs smoothing, false runs
     * whitening.
     */
    boolean beauty = false;
    /**
     * Starts false and is updated only by onEraseTouch; it gates the remove category.
     */
    private boolean firstErase;


    /**
     * Static, so it carries the input image in and the edited image out across activities.
     */
    public static Bitmap sBeautyBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HideStatusBar.hideStatusBar(this);
        setContentView(R.layout.activity_beauty);
        mActivatedColor = getResources().getColor(R.color.selected_color);
        mDeactivatedColor = getResources().getColor(R.color.white);

        original = findViewById(R.id.original);


        mImageFoundation = findViewById(R.id.image_foundation);
        mImageHairColor = findViewById(R.id.image_hair_color);
        mImageRemove = findViewById(R.id.image_remove);
        mImageZoom = findViewById(R.id.image_zoom);
        mBlemishimg = findViewById(R.id.blemishimg);
        mWhitningimg = findViewById(R.id.whitningimg);

        mTextFoundation = findViewById(R.id.text_foundation);
        mTextHairColor = findViewById(R.id.text_hair_color);
        mTextRemove = findViewById(R.id.text_remove);
        mTextZoom = findViewById(R.id.text_zoom);

        mBlemishtext = findViewById(R.id.blemishtext);
        mWhitningtext = findViewById(R.id.whitningtext);

        loadbaritem = findViewById(R.id.loadbaritem);
        beutybar = findViewById(R.id.beutybar);

        // Highlights foundation to match the foundation swatch list loaded by
        // setAdapterForRvBeauty(0) below.
        setColorFilterForMainCategory(1);

        mRvBeauty = findViewById(R.id.rv_beauty);



        mRvBeauty.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mBeautyView = findViewById(R.id.beauty_view);

        // Without a bitmap the view is never given one, and the smoothing and whitening methods
        // return early.
        if (sBeautyBitmap != null) {
            mBeautyView.setBitmap(sBeautyBitmap,this);
        }

        findViewById(R.id.image_beauty_done).setOnClickListener(v -> {

            // Overwrites the shared input with the edited result; a null result returns CANCELED.
            sBeautyBitmap = mBeautyView.getBitmap();
            if (sBeautyBitmap == null) {

                setResult(Activity.RESULT_CANCELED);
                finish();
            } else{
                setResult(Activity.RESULT_OK);
                finish();
            }

        });

        setAdapterForRvBeauty(0);

        // Hides the seek bar too, so a new effect needs the category to be chosen again.
        original.setOnClickListener(v -> {

            beutybar.setVisibility(View.GONE);
            mBeautyView.setBitmap(sBeautyBitmap,BeautyActivity.this);
        });


        beutybar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Processing starts only on release, not on every drag step, and progress 0 is
                // ignored.
                if (seekBar.getProgress() > 0) {


                    // BeutifySetUp and WhitningSetUp take a float, so the int progress is widened,
                    // e.g. 500 becomes 500f.
                    if (beauty == true)
                        BeutifySetUp(seekBar.getProgress());
                    else
                        WhitningSetUp(seekBar.getProgress());

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mRvBeauty != null) {
            // Detaches the inner adapter, which holds a reference to this activity, from the list.
            mRvBeauty.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Removing the touch listener first means zooming and panning only work while the zoom
     * category is selected.
     */
    public void onBeautyMainCategoryClick(View view) {
        //close zoom
        mBeautyView.setOnTouchListener(null);
        //close zoom end
        switch (view.getId()) {
            case R.id.ll_foundation: {
                setColorFilterForMainCategory(1);
                mRvBeauty.setVisibility(View.VISIBLE);
                original.setVisibility(View.GONE);
                beutybar.setVisibility(View.GONE);
                setAdapterForRvBeauty(0);
                break;
            }
            case R.id.ll_hair_color: {
                setColorFilterForMainCategory(2);
                mRvBeauty.setVisibility(View.VISIBLE);
                original.setVisibility(View.GONE);
                beutybar.setVisibility(View.GONE);
                setAdapterForRvBeauty(1);
                break;
            }
            case R.id.ll_remove: {
                // Remove mode needs a reported touch first; otherwise only a toast is shown and
                // the highlight stays on the current category.
                if (firstErase){
                    setColorFilterForMainCategory(3);
                    mBeautyView.eraseShader();
                    mRvBeauty.setVisibility(View.GONE);
                    original.setVisibility(View.GONE);
                    beutybar.setVisibility(View.GONE);
                    break;
                }
                showToast("Plz Draw First!");
                break;

            }
            case R.id.ll_zoom: {
                setColorFilterForMainCategory(4);
                mRvBeauty.setVisibility(View.GONE);
                original.setVisibility(View.GONE);
                beutybar.setVisibility(View.GONE);
                // The multitouch listener is attached only here and removed on the next category
                // tap.
                mBeautyView.setOnTouchListener(new MultiTouchListener());
                break;
            }

            case R.id.blemishbtn: {
                setColorFilterForMainCategory(5);
                mRvBeauty.setVisibility(View.GONE);
                original.setVisibility(View.VISIBLE);
                beutybar.setVisibility(View.VISIBLE);
                // Blemish uses 0 to 1000 starting at 500, and whitening below uses 0 to 20
                // starting at 5. Setting the progress here does not start processing, because only
                // onStopTrackingTouch does.
                beutybar.setMax(1000);
                beutybar.setProgress(500);
                beauty = true;
                break;
            }

            case R.id.whitningbtn: {
                setColorFilterForMainCategory(6);
                mRvBeauty.setVisibility(View.GONE);
                original.setVisibility(View.VISIBLE);
                beutybar.setVisibility(View.VISIBLE);
                beauty = false;
                beutybar.setMax(20);
                beutybar.setProgress(5);
                break;
            }


        }
    }


    /**
     * Always starts from sBeautyBitmap rather than the last result, so moving the slider again
     * replaces the effect instead of stacking it. Whiteness is fixed at 1f. For example, release
     * at 500 runs smoothing 500f with whiteness 1f.
     */
    public void BeutifySetUp(float smoothR) {

        if (sBeautyBitmap == null) {
            return;
        }
        // The loading overlay stays visible until onPostExecute hides it.
        loadbaritem.setVisibility(View.VISIBLE);

        // The SDK work runs off the main thread, and onPostExecute runs back on it, where the view
        // can be updated.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {


                // The order is store, init, run the effects, take the bitmap, then uninit.
                amniXSkinSmooth.storeBitmap(sBeautyBitmap,false);
                amniXSkinSmooth.initSdk();
                amniXSkinSmooth.startFullBeauty(smoothR,1f);
                amniXSkinSmooth.startSkinSmoothness(smoothR);
                amniXSkinSmooth.startSkinWhiteness(1f);
                processed = amniXSkinSmooth.getBitmapAndFree();
                amniXSkinSmooth.unInitSdk();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                loadbaritem.setVisibility(View.GONE);

                // A null result leaves the view unchanged and shows a toast.
                if (processed != null) {
                    mBeautyView.setBitmap(processed,BeautyActivity.this);
                } else{
                    showToast("Process Failed!");
                }

            }
        }.execute();



    }

    /**
     * Mirrors BeutifySetUp but fixes smoothing at 1f and varies whiteness. For example, release at
     * 5 runs whiteness 5f on the original bitmap.
     */
    public void WhitningSetUp(float whiteR) {

        if (sBeautyBitmap == null) {
            return;
        }
        loadbaritem.setVisibility(View.VISIBLE);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                amniXSkinSmooth.storeBitmap(sBeautyBitmap,false);
                amniXSkinSmooth.initSdk();
                amniXSkinSmooth.startFullBeauty(1f,whiteR);
                amniXSkinSmooth.startSkinSmoothness(1f);
                amniXSkinSmooth.startSkinWhiteness(whiteR);
                processed = amniXSkinSmooth.getBitmapAndFree();
                amniXSkinSmooth.unInitSdk();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                loadbaritem.setVisibility(View.GONE);

                if (processed != null) {
                    mBeautyView.setBitmap(processed,BeautyActivity.this);
                } else{
                    showToast("Process Failed!");
                }

            }
        }.execute();



    }




    /**
     * Index 0 loads the foundation swatches and index 1 the hair previews. The new adapter marks
     * position 1, so the shader is preset to entry 1 of the matching colour row to agree with that
     * tick.
     */
    private void setAdapterForRvBeauty(int arrIndex) {
        mRvBeautyAdapter = new RvBeautyAdapter(mArrBeauty[arrIndex], arrIndex);
        mRvBeauty.setAdapter(mRvBeautyAdapter);
        // hair color previews are drawables; the shader uses the matching color row
        mBeautyView.setShader(arrIndex == 0 ? mArrBeauty[0][1] : mArrBeauty[2][1]);
    }

    /**
     * Resets all six icons and labels to white, then highlights the one numbered 1 to 6; any other
     * number leaves everything unhighlighted.
     */
    private void setColorFilterForMainCategory(int mainCategoryNumber) {
        mImageFoundation.setColorFilter(mDeactivatedColor);
        mImageHairColor.setColorFilter(mDeactivatedColor);
        mImageRemove.setColorFilter(mDeactivatedColor);
        mImageZoom.setColorFilter(mDeactivatedColor);
        mBlemishimg.setColorFilter(mDeactivatedColor);
        mWhitningimg.setColorFilter(mDeactivatedColor);

        mTextFoundation.setTextColor(mDeactivatedColor);
        mTextHairColor.setTextColor(mDeactivatedColor);
        mTextRemove.setTextColor(mDeactivatedColor);
        mTextZoom.setTextColor(mDeactivatedColor);
        mBlemishtext.setTextColor(mDeactivatedColor);
        mWhitningtext.setTextColor(mDeactivatedColor);

        switch (mainCategoryNumber) {
            case 1:
                mImageFoundation.setColorFilter(mActivatedColor);
                mTextFoundation.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageHairColor.setColorFilter(mActivatedColor);
                mTextHairColor.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageRemove.setColorFilter(mActivatedColor);
                mTextRemove.setTextColor(mActivatedColor);
                break;
            case 4:
                mImageZoom.setColorFilter(mActivatedColor);
                mTextZoom.setTextColor(mActivatedColor);
                break;
            case 5:
                mBlemishimg.setColorFilter(mActivatedColor);
                mBlemishtext.setTextColor(mActivatedColor);
                break;
            case 6:
                mWhitningimg.setColorFilter(mActivatedColor);
                mWhitningtext.setTextColor(mActivatedColor);
                break;
        }
    }

    /**
     * Swatch list for one row of mArrBeauty; mPos tracks the ticked position, and clicks set
     * BeautyView's shader.
     */
    private class RvBeautyAdapter extends RecyclerView.Adapter<RvBeautyAdapter.ViewHolder> {
        private final int[] mArrIcons;
        private int mPos;
        private final int mArrIndex;

        private RvBeautyAdapter(int[] arrIcons, int arrIndex) {
            // Position 1 is ticked at first, matching the shader preset in setAdapterForRvBeauty.
            mPos = 1;
            mArrIcons = arrIcons;
            mArrIndex = arrIndex;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_paint, parent, false));
        }

        @SuppressLint("NotifyDataSetChanged")
        @SuppressWarnings("deprecation")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Views are recycled, so the background and icon are reset on every bind before the
            // tick check below.
            holder.mCivBeauty.setBackgroundColor(Color.WHITE);
            holder.mCivBeauty.setImageResource(mArrIcons[position]);
            holder.mCivBeauty.setOnClickListener(v -> {
                // Position 0 is "none" and clears the shader. For hair (mArrIndex 1), position 3
                // shows the hair03 preview but paints with row 2's entry at index 3.
                if (holder.getAdapterPosition() > 0) {
                    mBeautyView.setShader(mArrIndex == 1 ?
                            mArrBeauty[2][holder.getAdapterPosition()] :
                            mArrIcons[holder.getAdapterPosition()]);

                } else {
                    mBeautyView.setNoneShader();
                }
                mPos = holder.getAdapterPosition();
                // Rebinds the whole list so the old tick is cleared and the new one drawn.
                notifyDataSetChanged();
            });
            // The tick icon replaces the swatch image at the selected position.
            if (mPos == position){
                holder.mCivBeauty.setImageResource(R.drawable.icon_effect_tick_transperent);
            }

        }

        @Override
        public int getItemCount() {
            // Includes the "none" entry, giving 26 items for each row.
            return mArrIcons.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final CircleImageView mCivBeauty;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                mCivBeauty = itemView.findViewById(R.id.civ_paint);
            }
        }
    }


    @Override
    public void onEraseTouch(boolean firstErase) {
        this.firstErase = firstErase;
    }

    private void showToast(String message) {
        // On API 25 alone, ToastCompat is used; if showing the toast fails, the message is logged
        // instead.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(this, message, Toast.LENGTH_SHORT)
                    .setBadTokenListener(toast -> Log.e("failed toast", message))
                    .show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}

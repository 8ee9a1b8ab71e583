/*
 * Shows a fixed strip of effect thumbnails with their names and reports the selected index to an
 * RvEffectsClickedListener. The selection starts at the position passed to the constructor. A tap
 * stores the holder's position and rebinds all rows, and the listener is called from
 * onBindViewHolder when the selected row is bound, not from the tap itself. Row 0 is the no-effect
 * item: its label is hidden and its icon is tinted white.
 */
package com.telrania.bridally.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.R;
import com.telrania.bridally.presenter.RvEffectsClickedListener;

public class RvEffectsAdapter extends RecyclerView.Adapter<RvEffectsAdapter.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private final RvEffectsClickedListener mRvEffectsClickedListener;
    /**
     * Index of the highlighted effect in both arrays; taps replace it.
     */
    private int selectedPosition;
    private Context context;

    /**
     * One thumbnail per effect. This length is the item count, and mEffectName is read at the same
     * index, so both arrays must keep equal length and order.
     */
    private int[] mArrEffectsImages = {
            R.drawable.btn_noeffect,
            R.drawable.effect1,
            R.drawable.effect2,
            R.drawable.effect3,
            R.drawable.effect4,
            R.drawable.effect5,
            R.drawable.effect6,
            R.drawable.effect7,
            R.drawable.effect8,
            R.drawable.effect9,
            R.drawable.effect10,
            R.drawable.effect11,
            R.drawable.effect12,
            R.drawable.effect13,
            R.drawable.effect14,
            R.drawable.effect15,
            R.drawable.effect16,
            R.drawable.effect17,
            R.drawable.effect18,
            R.drawable.effect19,
            R.drawable.effect20,
            R.drawable.effect21,
            R.drawable.effect22,
            R.drawable.effect23,
            R.drawable.effect24
    };


    /**
     * Label for each effect. Index 0 is the no-effect entry, whose label is hidden.
     */
    private String[] mEffectName = {"None",

            "Aimei", "Danhuang", "Danlan", "Fugu", "Gaoleng",
            "Huijiu", "Jiaopian", "Keai", "Lomo", "Moren",
            "NuanXin", "Qingxin", "Rixi", "Wennuan", "Curves1",
            "Curves2", "Curves3", "Aqua", "Arrow", "Berry",
            "Green", "Mixed", "Yellow", "Zebra"};

    public RvEffectsAdapter(LayoutInflater layoutInflater, RvEffectsClickedListener rvEffectsClickedListener, int position, Context context) {
        mLayoutInflater = layoutInflater;
        mRvEffectsClickedListener = rvEffectsClickedListener;
        this.selectedPosition = position;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Both branches set visibility and the filter, so a recycled holder does not keep row 0's
        // white tint or hidden label.
        if (holder.getAdapterPosition() == 0) {
            holder.teffect.setVisibility(View.GONE);
            holder.mCivEffects.setColorFilter(context.getResources().getColor(R.color.white));
        } else {
            holder.teffect.setVisibility(View.VISIBLE);
            holder.mCivEffects.setColorFilter(null);
        }

        holder.teffect.setText(mEffectName[position]);
        holder.mCivEffects.setImageResource(mArrEffectsImages[position]);

        // Only updates the selection; the listener fires during the rebind that
        // notifyDataSetChanged triggers.
        holder.mCivEffects.setOnClickListener(view -> {
            try {
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Because the callback runs during binding, it fires again each time the selected row is
        // rebound, for example when it scrolls back into view. At first display it fires for the
        // constructor's position if that row is shown.
        if (selectedPosition == position) {
            mRvEffectsClickedListener.onRvEffectsClick(holder.getAdapterPosition());
            holder.teffect.setTextColor(context.getResources().getColor(R.color.selected_color));
        } else {
            holder.teffect.setTextColor(context.getResources().getColor(R.color.white));
        }

    }

    @Override
    public int getItemCount() {
        return mArrEffectsImages.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mCivEffects;
        private TextView teffect;

        ViewHolder(View view) {
            super(view);
            mCivEffects = view.findViewById(R.id.itemeffect);
            teffect = view.findViewById(R.id.teffect);

        }
    }
}

/*
 * Binds MoreAppsPOJO entries into rows inflated from a layout the caller supplies, showing each
 * app's icon through Picasso and its name. A tap reports that app's id to an
 * RvMoreAppsResponseListener. The list is the caller's own, and its size is the item count.
 */
package com.telrania.bridally.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.bridally.POJO.MoreAppsPOJO;
import com.telrania.bridally.R;
import com.telrania.bridally.presenter.RvMoreAppsResponseListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RvMoreAppsAdapter extends RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    /**
     * Layout resource for each row. It must contain views with the ids llExit, ivExit and tvExit,
     * which ViewHolder looks up.
     */
    private int mRes;
    private ArrayList<MoreAppsPOJO> mAlMoreApps;
    private RvMoreAppsResponseListener mRvMoreAppsResponseListener;
    private Context mContext;


    public RvMoreAppsAdapter(LayoutInflater layoutInflater, int res, ArrayList<MoreAppsPOJO> alMoreApps, Context mContext, RvMoreAppsResponseListener rvMoreAppsResponseListener) {
        mLayoutInflater = layoutInflater;
        mRes = res;
        mAlMoreApps = alMoreApps;
        this.mContext = mContext;
        mRvMoreAppsResponseListener = rvMoreAppsResponseListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(mLayoutInflater.inflate(mRes, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Rows are bound only while the list has entries.
        if (mAlMoreApps.size() > 0) {

            Picasso.get().load(mAlMoreApps.get(position).getAppIconImage()).into(holder.ivExit);
            holder.tvExit.setText(mAlMoreApps.get(position).getAppName());

            holder.llExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Errors from reading the entry or calling the listener are caught and
                    // printed. A tap on a holder with no position (-1) therefore gets logged
                    // instead of crashing.
                    try {

                        String appId;
                        // Uses the holder's position at click time, so the id follows the row even
                        // if items moved after binding.
                        appId = mAlMoreApps.get(holder.getAdapterPosition()).getAppId();
                        mRvMoreAppsResponseListener.onRvMoreAppsItemClick(appId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mAlMoreApps.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llExit;
        private ImageView ivExit;
        private TextView tvExit;

        ViewHolder(View view) {
            super(view);
            llExit = view.findViewById(R.id.llExit);
            ivExit = view.findViewById(R.id.ivExit);
            tvExit = view.findViewById(R.id.tvExit);
        }
    }
}

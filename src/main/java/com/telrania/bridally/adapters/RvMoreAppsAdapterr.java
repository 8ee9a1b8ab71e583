/*
 * Binds MoreAppsPOJO entries into rows inflated from a layout the caller supplies, without a
 * Context. Each row shows the app's icon through Picasso and its name, and a tap sends the entry's
 * app id to the RvMoreAppsResponseListener. The caller's list is kept by reference and its size is
 * the item count.
 */
package com.telrania.bridally.adapters;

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

public class RvMoreAppsAdapterr extends RecyclerView.Adapter<RvMoreAppsAdapterr.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    /**
     * Row layout resource. It must contain views with the ids llExit, ivExit and tvExit for
     * ViewHolder to find.
     */
    private int mRes;
    private ArrayList<MoreAppsPOJO> mAlMoreApps;
    private RvMoreAppsResponseListener mRvMoreAppsResponseListener;

    public RvMoreAppsAdapterr(LayoutInflater layoutInflater, int res, ArrayList<MoreAppsPOJO> alMoreApps, RvMoreAppsResponseListener rvMoreAppsResponseListener) {
        mLayoutInflater = layoutInflater;
        mRes = res;
        mAlMoreApps = alMoreApps;
        mRvMoreAppsResponseListener = rvMoreAppsResponseListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(mLayoutInflater.inflate(mRes, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mAlMoreApps.size() > 0) {
            Picasso.get().load(mAlMoreApps.get(position).getAppIconImage()).into(holder.ivExit);
            holder.tvExit.setText(mAlMoreApps.get(position).getAppName());
            holder.llExit.setOnClickListener(view -> {

                // getAdapterPosition returns NO_POSITION (-1) once the holder is detached or its
                // item removed. The check then skips the click rather than calling get with -1.
                if (holder.getAdapterPosition() >= 0) {
                    String appId = mAlMoreApps.get(holder.getAdapterPosition()).getAppId();
                    mRvMoreAppsResponseListener.onRvMoreAppsItemClick(appId);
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

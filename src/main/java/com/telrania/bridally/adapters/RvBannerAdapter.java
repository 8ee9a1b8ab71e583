/*
 * Binds BannerPOJO entries into item_app_banner rows: Picasso loads the icon and banner image
 * URLs, and the package description fills the text. Tapping a row passes that entry's package id
 * to the RvBannerResponseListener. The adapter keeps a reference to the caller's list, and the
 * list's size is the item count.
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

import com.telrania.bridally.POJO.BannerPOJO;
import com.telrania.bridally.R;
import com.telrania.bridally.presenter.RvBannerResponseListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RvBannerAdapter extends RecyclerView.Adapter<RvBannerAdapter.ViewHolder> {
    private LayoutInflater layoutInflater;
    private ArrayList<BannerPOJO> alBanner;
    private RvBannerResponseListener rvBannerResponseListener;
    private Context context;

    public RvBannerAdapter(LayoutInflater layoutInflater, ArrayList<BannerPOJO> alBanner, Context context, RvBannerResponseListener rvBannerResponseListener) {
        this.layoutInflater = layoutInflater;
        this.alBanner = alBanner;
        this.context = context;
        this.rvBannerResponseListener = rvBannerResponseListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_app_banner, parent, false));
    }

    @Override
    public int getItemCount() {

        return alBanner.size();

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Rows are bound only while the list has entries.
        if (alBanner.size() > 0) {
            Picasso.get().load(alBanner.get(position).getIcon()).into(holder.ivIcon);
            Picasso.get().load(alBanner.get(position).getImageNew()).into(holder.ivBanner);
            holder.tvTryNow.setText(alBanner.get(position).getPackageDesc());
            holder.llBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks the entry up by the holder's position at click time, so the id matches
                    // the row even after items shift. A holder with no position (-1) makes get
                    // throw IndexOutOfBoundsException.
                    String packageName = alBanner.get(holder.getAdapterPosition()).getPackageId();
                    rvBannerResponseListener.onRvBannerItemClick(packageName);
                }
            });

        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llBanner;
        private ImageView ivIcon, ivBanner;
        /**
         * Points at the tvBannerName view and shows the package description.
         */
        TextView tvTryNow;

        ViewHolder(View itemView) {
            super(itemView);
            llBanner = itemView.findViewById(R.id.llBanner);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            ivBanner = itemView.findViewById(R.id.ivBanner);
            tvTryNow = itemView.findViewById(R.id.tvBannerName);

        }
    }
}

package com.att.cardadlibrary.listview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.att.cardadlibrary.R;
import com.att.cardadlibrary.viewpager.PagerAdItem;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One row per ad: icon, title and description. A tap on a row opens the ad's store page.
 */
public class ListAdAdapter extends RecyclerView.Adapter<ListAdAdapter.ViewHolder> {
    private Context context;
    private List<PagerAdItem> ads;
    private int itemLayout;

    public ListAdAdapter(Context context, List<PagerAdItem> ads) {
        this(context, ads, R.layout.item_card_ad_list);
    }

    /**
     * The same rows in another item layout, which holds the same three views.
     */
    protected ListAdAdapter(Context context, List<PagerAdItem> ads, int itemLayout) {
        this.context = context;
        this.ads = ads;
        this.itemLayout = itemLayout;
    }

    public int getCount() {
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PagerAdItem ad = ads.get(position);
        holder.title.setText(ad.getTitle());
        holder.des.setText(ad.getDescription());
        Glide.with(context).load(ad.getIconUrl()).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + ad.getPackageName())));
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView des;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            des = itemView.findViewById(R.id.des);
        }
    }
}

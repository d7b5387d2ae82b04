/*
 * Binds ArticleListbean items into RecyclerView rows. Each row holds a JCVideoPlayerStandard set
 * up with the item's href and title, plus a separate ImageView. The item's img goes into both the
 * player's thumbnail and that ImageView, and a row tap reports "school" with its position to an
 * optional listener.
 */
package com.zendarel.pptruan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.model.ArticleListbean;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.MyHolder> {
    /**
     * The caller's list is kept directly, and every bind reads from it.
     */
    private List<ArticleListbean> lists;
    private Context context;
    private SubClickListener subClickListener;

    public SchoolAdapter(Context context, List<ArticleListbean> lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setsubClickListener(SubClickListener topicClickListener) {
        this.subClickListener = topicClickListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schoollist, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SchoolAdapter.MyHolder holder, final int position) {
        // screen mode 1: player shown inside a list item
        holder.videoPlayerStandard.setUp(lists.get(position).href, 1, lists.get(position).title);
        // A null img gets the zhanweitu placeholder in both views. A non-null img like "/up/v.jpg"
        // is loaded from the fixed host with that path appended.
        if (lists.get(position).img != null) {
            // A value containing "http" (an http or https URL) is used as-is. Any other value is
            // appended to the host.
            if (lists.get(position).img.indexOf("http") != -1) {
                // The same address is loaded twice, once for the player thumbnail and once for the
                // plain ImageView.
                Glide.with(context).load(lists.get(position).img).into(holder.videoPlayerStandard.thumbImageView);
                Glide.with(context).load(lists.get(position).img).into(holder.iv_img);
            } else {
                Glide.with(context).load("https://api.example" + lists.get(position).img).into(holder.videoPlayerStandard.thumbImageView);
                Glide.with(context).load("https://api.example" + lists.get(position).img).into(holder.iv_img);
            }
        } else {
            Glide.with(context).load(R.mipmap.zhanweitu).into(holder.videoPlayerStandard.thumbImageView);
            Glide.with(context).load(R.mipmap.zhanweitu).into(holder.iv_img);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subClickListener != null) {
                    // A null listener makes taps do nothing.
                    subClickListener.OntopicClickListener(view, "school", position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Ids equal positions, as in ArticlelistAdapter.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Finds the player and image views once per inflated row.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private JCVideoPlayerStandard videoPlayerStandard;

        public MyHolder(View itemView) {
            super(itemView);
            videoPlayerStandard = itemView.findViewById(R.id.itemschool_jcplay);
            iv_img = itemView.findViewById(R.id.itemschool_img);
        }
    }

    public interface SubClickListener {
        void OntopicClickListener(View view, String index, int position);
    }
}

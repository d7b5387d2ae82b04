/*
 * Binds a list of SubCatListbean items into RecyclerView rows, each showing a cat_name and an
 * image chosen from img. Tapping a row reports the tag "dj" and the row position to a listener the
 * caller sets. With no listener set, taps do nothing.
 */
package com.zendarel.pptruan.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendarel.pptruan.R;
import com.zendarel.pptruan.model.SubCatListbean;

import java.util.List;

public class ArticlelistAdapter extends RecyclerView.Adapter<ArticlelistAdapter.MyHolder> {
    /**
     * The constructor keeps the caller's list itself, and getItemCount and onBindViewHolder read
     * it directly, so the caller must notify the adapter after changing it.
     */
    private List<SubCatListbean> lists;
    private Context context;
    private SubClickListener subClickListener;
    public ArticlelistAdapter(Context context, List<SubCatListbean> lists) {
        this.context = context;
        this.lists = lists;
    }

    public void setsubClickListener(SubClickListener topicClickListener) {
        this.subClickListener = topicClickListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_articlelist, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ArticlelistAdapter.MyHolder holder, final int position) {
        // For example, img "/up/a.png" loads from the fixed host with that path appended, while
        // "a.jpg" gets the placeholder.
        holder.tv_name.setText(lists.get(position).cat_name);
        // The "png" and "http" tests look at img, the image loaded. Items whose img lacks "png"
        // get the ckqb placeholder.
        if(lists.get(position).img.indexOf("png")!=-1){
            // A value containing "http" (an http or https URL) is loaded as-is. Any other value
            // is appended to the host.
            if (lists.get(position).img.indexOf("http") != -1) {
                Glide.with(context).load(lists.get(position).img).into(holder.iv_img);
            } else {
                Glide.with(context).load("https://api.example" + lists.get(position).img).into(holder.iv_img);
            }
        }else{
            Glide.with(context).load(R.mipmap.ckqb).into(holder.iv_img);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subClickListener != null) {
                    // The position used is the one captured when the row was bound.
                    subClickListener.OntopicClickListener(view, "dj", position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Item ids equal positions, so an id follows the slot and not the item.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the image and name views once per inflated row, and onBindViewHolder reuses them.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private TextView tv_name;
        public MyHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.itemarticle_img);
            tv_name = itemView.findViewById(R.id.itemarticle_name);
        }
    }

    public interface SubClickListener {
        void OntopicClickListener(View view, String index, int position);
    }
}

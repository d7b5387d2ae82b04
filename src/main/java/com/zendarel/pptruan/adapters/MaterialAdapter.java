/*
 * Shows a title and a Glide-loaded picture for each ArticleListbean, the placeholder image
 * standing in until the picture arrives, and hands taps to whatever SubClickListener the caller
 * set, leaving the action to the caller.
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
import com.zendarel.pptruan.model.ArticleListbean;

import java.util.List;

/**
 * The adapter keeps the caller's list by reference. Item clicks are reported as "msg" with the
 * bound position.
 */
public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.MyHolder> {
    private List<ArticleListbean> lists;
    private Context context;
    /**
     * Null until setsubClickListener is called; taps before then are ignored.
     */
    private SubClickListener subClickListener;

    public MaterialAdapter(Context context, List<ArticleListbean> lists) {
        this.context = context;
        this.lists = lists;
    }

    /**
     * Can be set at any time, since each click reads the field when it fires; passing null turns
     * reporting off.
     */
    public void setsubClickListener(SubClickListener topicClickListener) {
        this.subClickListener = topicClickListener;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MaterialAdapter.MyHolder holder, final int position) {
        holder.tv_title.setText(lists.get(position).title);
        // Loads with the adapter's context, so the requests follow that context's lifecycle.
        Glide.with(context).load(lists.get(position).img).placeholder(R.mipmap.zhanweitu).into(holder.iv_img);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subClickListener != null) {
                    // position is the one captured at bind time, not recomputed at tap time.
                    subClickListener.OntopicClickListener(view, "msg", position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private TextView tv_title;

        public MyHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.itemmaterial_img);
            tv_title = itemView.findViewById(R.id.itemmaterial_title);
        }
    }

    /**
     * Receives the tapped view, a string label of the action, and the row's position.
     */
    public interface SubClickListener {
        void OntopicClickListener(View view, String index, int position);
    }
}

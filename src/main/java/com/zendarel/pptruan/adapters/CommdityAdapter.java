/*
 * Lists question titles from a caller-supplied list of ArticleListbean and, on a tap, starts
 * HelpmsgActivity with the row's title under "title" and its article_id under "id". The list is
 * kept by reference, so after changing it the caller has to call the adapter's notify methods.
 */
package com.zendarel.pptruan.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendarel.pptruan.R;
import com.zendarel.pptruan.activitys.HelpmsgActivity;
import com.zendarel.pptruan.model.ArticleListbean;

import java.util.List;

/**
 * The common questions: a tap opens HelpmsgActivity with the question's title and article_id.
 */
public class CommdityAdapter extends RecyclerView.Adapter<CommdityAdapter.MyHolder> {
    private List<ArticleListbean> lists;
    private Context context;

    /**
     * The context given here, not the parent's, is the one each click uses to build the Intent and
     * start HelpmsgActivity.
     */
    public CommdityAdapter(Context context, List<ArticleListbean> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_commdity, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommdityAdapter.MyHolder holder, final int position) {
        holder.tv_title.setText(lists.get(position).title);
        // The listener captures the bound position, so a tap reads whatever entry holds that index
        // in lists at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HelpmsgActivity.class);
                intent.putExtra("title", lists.get(position).title);
                intent.putExtra("id", lists.get(position).article_id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;

        public MyHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.itemcommdity_title);
        }
    }
}

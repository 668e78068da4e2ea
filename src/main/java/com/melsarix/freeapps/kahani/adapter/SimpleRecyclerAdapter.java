/*
 * Binds a list of Item records to rows inflated from the story layout, each showing the title and
 * short text and drawn at half opacity once the item is read. The adapter keeps the list reference
 * it was given, and binding, counting and getItem all read that same list. Taps go from each
 * ViewHolder to the one listener set with setOnItemClickListener, with the row's adapter position,
 * and getItem maps that position back to its Item.
 */
package com.melsarix.freeapps.kahani.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.model.Item;

import java.util.List;

/**
 * Lists the stories by title and short text; read ones are dimmed.
 */
public class SimpleRecyclerAdapter extends RecyclerView.Adapter<SimpleRecyclerAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference, so positions here are the positions of the caller's list.
     */
    List<Item> items;
    OnItemClickListener itemClickListener;

    public SimpleRecyclerAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_story, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.titleTextView.setText(item.getTitle());
        holder.shortTextView.setText(item.getShortText());
        // The else branch sets full opacity again, which a recycled row needs because it still has
        // the alpha of the item it showed before.
        holder.itemView.setAlpha(item.isReaded() ? 0.5f : 1f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleTextView;
        TextView shortTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
            shortTextView = itemView.findViewById(R.id.shortTextView);
            // The holder is its own click handler, so the tap can be turned into an adapter
            // position here.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps on rows do nothing.
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or the data has changed without a new layout pass, and the listener gets
                // that value as is.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}

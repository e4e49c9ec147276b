/*
 * Binds each ThemeItem of the caller's list to a row and lets a tap make it the only selected
 * entry. The adapter keeps the very list object it is given, so the selection flags it changes are
 * also seen by whoever else holds that list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ikeyboard.theme.Siberian.husky.keyboard.R;

import java.util.ArrayList;

import model.ThemeItem;

/**
 * Shows each theme drawable and marks the selected one. A tap stores the tapped drawable id as
 * "item" in MYPREF and moves the mark to it.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ViewHolder> {
    private final ArrayList<ThemeItem> items;
    private final Context context;

    public ThemeListAdapter(ArrayList<ThemeItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener can capture it; the listener is replaced on every bind, so a
        // recycled row always acts on its current item.
        final ThemeItem item = items.get(position);
        holder.image.setImageResource(item.getResId());
        holder.mark.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written with apply(), which returns before the disk write finishes; the rows are
                // updated in memory either way.
                context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE).edit().putInt("item", item.getResId()).apply();
                for (ThemeItem each : items) {
                    // Matching is by drawable id, so if two items share an id, both end up marked.
                    each.setSelected(each.getResId() == item.getResId());
                }
                // A full refresh is needed because the row that lost its mark must be rebound too,
                // not just the tapped one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View mark;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.theme_image);
            mark = view.findViewById(R.id.theme_mark);
        }
    }
}

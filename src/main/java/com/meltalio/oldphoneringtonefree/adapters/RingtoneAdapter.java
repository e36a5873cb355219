/*
 * Feeds a RecyclerView with the ringtones plus one extra row at the end. setRingtones stores the
 * full list and runs the Filter again with the last query. The filter builds the shown list on a
 * worker thread, then publishResults swaps it in and redraws. Rows report play, open and more
 * clicks to the AdapterListener by adapter position, and setPlayingPosition marks which shown row
 * is playing.
 */
package com.meltalio.oldphoneringtonefree.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.meltalio.oldphoneringtonefree.R;
import com.meltalio.oldphoneringtonefree.data.Ringtone;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ringtone list: a row for each ringtone the filter keeps, with its name and a play button
 * that shows stop while it plays, then a last row that asks for more.
 */
public final class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RowHolder> implements Filterable {

    /**
     * Positions passed to this listener index the shown, filtered list. They can be
     * RecyclerView.NO_POSITION when the row was detached at click time.
     */
    public interface AdapterListener {
        void onItemPlay(int position);

        void onItemClick(int position);

        void onMoreClick();
    }

    private static final int TYPE_RINGTONE = 0;
    private static final int TYPE_MORE = 1;

    private final Context context;
    private AdapterListener listener;
    /**
     * The full list as last given to setRingtones; the reference is stored as it is, not copied.
     */
    private List<Ringtone> allRingtones = new ArrayList<>();
    /**
     * The list actually displayed. Only publishResults replaces it, so right after setRingtones
     * the old list stays visible until filtering finishes.
     */
    private List<Ringtone> shownRingtones = new ArrayList<>();
    /**
     * The last constraint the filter ran with, so a new list is filtered by the same search. It
     * starts null, which keeps every ringtone.
     */
    private CharSequence query;
    /**
     * An index into the shown list; -1 marks no row as playing. It is not remapped when the shown
     * list changes.
     */
    private int playingPosition = -1;
    /**
     * Applied to every row on bind; it starts as MATCH_PARENT.
     */
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public RingtoneAdapter(Context context, AdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setRingtones(ArrayList<Ringtone> ringtones) {
        allRingtones = ringtones;
        getFilter().filter(query);
    }

    /**
     * Returns null outside the shown list. Example: with 3 shown rows, position 3 is the more row
     * and -1 is NO_POSITION, and both give null.
     */
    public Ringtone getRingtone(int position) {
        return position >= 0 && position < shownRingtones.size() ? shownRingtones.get(position) : null;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
        // Refreshes the whole list, because both the old and the new playing row must change their
        // button text.
        notifyDataSetChanged();
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        notifyDataSetChanged();
    }

    /** Lets go of the listener, so the screen that made this adapter can be freed. */
    public void release() {
        listener = null;
    }

    @Override
    public int getItemCount() {
        // One more than the shown count, for the trailing more row. An empty filter result still
        // shows that row.
        return shownRingtones.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < shownRingtones.size() ? TYPE_RINGTONE : TYPE_MORE;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_RINGTONE ? R.layout.item_ringtone : R.layout.item_more;
        return new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        // Set on every bind, because a recycled row keeps the width it had before.
        holder.itemView.getLayoutParams().width = itemWidth;
        if (getItemViewType(position) == TYPE_MORE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is null after release, so clicks from then on do nothing.
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
            return;
        }
        boolean playing = position == playingPosition;
        holder.name.setText(shownRingtones.get(position).getName());
        holder.play.setText(playing ? R.string.stop : R.string.play);
        holder.itemView.setActivated(playing);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reads the position at click time rather than at bind time, so the value
                    // stays right after items move without a rebind. The listener gets NO_POSITION
                    // if the row is gone.
                    listener.onItemPlay(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /** Keeps the ringtones whose name holds the query, in any case; an empty query keeps all. */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            query = constraint;
            List<Ringtone> kept = new ArrayList<>();
            // Example: the query "BELL" becomes "bell" and keeps a ringtone named "Old Bell".
            String term = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
            for (Ringtone ringtone : allRingtones) {
                if (ringtone.getName().toLowerCase(Locale.ROOT).contains(term)) {
                    kept.add(ringtone);
                }
            }
            FilterResults results = new FilterResults();
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. It is the only place the shown list changes, and the view
            // is notified at once.
            shownRingtones = (List<Ringtone>) results.values;
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final Button play;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.ringtone_name);
            play = view.findViewById(R.id.ringtone_play);
        }
    }
}

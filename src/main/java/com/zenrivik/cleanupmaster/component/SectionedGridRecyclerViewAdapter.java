/*
 * Positions in this adapter count headers and items together. sections maps each header's position
 * to its Section, and sectionedPositionToPosition turns any other position into the wrapped
 * adapter's position. Headers use view type 0 and the wrapped adapter's types are shifted up by
 * one, so creating and binding route each row to the right adapter. The grid's span lookup gives
 * headers a whole row, and full data changes in the wrapped adapter are passed on as a full
 * refresh. Header positions are fixed when setSections runs.
 */
package com.zenrivik.cleanupmaster.component;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivik.cleanupmaster.R;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and puts a full-width header row before each section's first item. The
 * header layout shows the section's title, count and "selected/total".
 */
public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int SECTION_TYPE = 0;

    public final Context context;
    public final int sectionResourceId;
    public final RecyclerView.Adapter baseAdapter;
    /** Sections keyed by their position in this adapter. */
    public final SparseArray<Section> sections = new SparseArray<>();

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, RecyclerView recyclerView,
                                            RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.baseAdapter = baseAdapter;
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        // The RecyclerView must already have a GridLayoutManager, since both the cast and the span
        // lookup depend on it.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public static class Section {
        /**
         * Position of the section's first item in the wrapped adapter.
         */
        public final int firstPosition;
        /**
         * Position of the header in this adapter, set by setSections.
         */
        public int sectionedPosition;
        public final CharSequence title;
        public final String count;
        public final String selected;

        public Section(int firstPosition, CharSequence title, String count, String selected) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.count = count;
            this.selected = selected;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView count;
        public final TextView selected;

        public SectionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.section_text);
            count = view.findViewById(R.id.section_count);
            selected = view.findViewById(R.id.section_selected);
        }
    }

    /**
     * Each section's header goes before its first item, after the headers of the sections before
     * it.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        // Sorting a copy leaves the caller's array order alone; the clone is shallow, though, so
        // sectionedPosition is written on the caller's Section objects.
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, new Comparator<Section>() {
            @Override
            public int compare(Section first, Section second) {
                return Integer.compare(first.firstPosition, second.firstPosition);
            }
        });
        for (int i = 0; i < sorted.length; i++) {
            // Each earlier header pushes this one down by one: sections starting at items 0 and 5
            // get headers at 0 and 6, with items 0-4 at 1-5 and item 5 at 7.
            sorted[i].sectionedPosition = sorted[i].firstPosition + i;
            // Keys arrive in ascending order, which sectionedPositionToPosition relies on when it
            // stops at the first later header.
            sections.append(sorted[i].sectionedPosition, sorted[i]);
        }
        notifyDataSetChanged();
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            // Counts the headers at or before the position: for 7 with headers at 0 and 6, the
            // offset is 2, giving item 5.
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(LayoutInflater.from(context).inflate(sectionResourceId, parent, false));
        }
        // Undoes the +1 shift applied in getItemViewType.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            Section section = sections.get(position);
            SectionViewHolder header = (SectionViewHolder) holder;
            header.title.setText(section.title);
            header.count.setText(section.count);
            header.selected.setText(section.selected);
        } else {
            // The wrapped adapter binds a holder it created itself, at its own position.
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // One extra row for each section header.
        return baseAdapter.getItemCount() + sections.size();
    }
}

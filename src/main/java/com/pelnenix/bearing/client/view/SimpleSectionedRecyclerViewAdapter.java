/*
 * Inserts a title row before each section of a cursor-backed base adapter and maps each outer
 * position either to a section or to a base row. initWithCursor scans the sorted cursor once and
 * records where each run of equal titles begins. Section i's title then sits at outer position
 * firstPositions[i] + i, and a row's base position is its outer position minus the titles above
 * it. Sections can also come from saved state, and a section is shown only while its first
 * position lies within the base adapter's count.
 */
package com.pelnenix.bearing.client.view;

import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobile.appEKxEtzhXgl.R;

/**
 * Wraps a {@link CursorRecyclerAdapter} and shows a title row before each run of rows with the same
 * {@link #generateTitle title}.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** States: no sections built yet, sections built for the cursor, building given up (rebuild wanted). */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_CANCELLED = 2;
    /**
     * The view type for titles, so the base adapter must not use Integer.MAX_VALUE as a view type.
     */
    private static final int SECTION_TYPE = Integer.MAX_VALUE;

    protected final RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter;
    private int[] firstPositions = new int[0];
    private String[] titles = new String[0];
    private int state = STATE_NONE;

    public SimpleSectionedRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter, SectionParcelable sections) {
        this.baseAdapter = baseAdapter;
        if (sections != null) {
            onRestoreInstanceState(sections);
        }
        // Any change in the base adapter can move the sections, so each one redraws the whole
        // list.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The title of the section of the cursor's current row; by default the value of the sort column.
     */
    public String generateTitle(Cursor data, String sortColumn) {
        // Reads the column by name on the cursor's current row.
        return data.getString(data.getColumnIndex(sortColumn));
    }

    /**
     * Hands the cursor to the base adapter and builds the sections from its rows, which are sorted by sortColumn.
     */
    public void initWithCursor(Cursor cursor, String sortColumn) {
        ((CursorRecyclerAdapter) baseAdapter).setCursor(cursor);
        // The base adapter must be a CursorRecyclerAdapter. Each title is compared only with the
        // one before it, so a title that returns after another starts a new section; rows sorted
        // by the column give one section per title.
        List<Integer> positions = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        // Starts before the first row, since the cursor's position may be anywhere when it
        // arrives.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            String title = generateTitle(cursor, sortColumn);
            if (names.isEmpty() || !TextUtils.equals(title, names.get(names.size() - 1))) {
                // Example: the titles Mon, Mon, Tue give firstPositions {0, 2} and titles {Mon,
                // Tue}.
                positions.add(cursor.getPosition());
                names.add(title);
            }
        }
        firstPositions = new int[positions.size()];
        for (int i = 0; i < firstPositions.length; i++) {
            firstPositions[i] = positions.get(i);
        }
        titles = names.toArray(new String[names.size()]);
        state = STATE_LOADED;
        notifyDataSetChanged();
    }

    public int getState() {
        return state;
    }

    /**
     * Gives up the sections of the current cursor (e.g. while the state is saved mid-change): the state then asks
     * for a rebuild.
     */
    public void cancel() {
        // Only the state changes; the current sections stay in use until initWithCursor or a
        // restore replaces them.
        state = STATE_CANCELLED;
    }

    public SectionParcelable onSaveInstanceState() {
        // Passes the current arrays themselves.
        return new SectionParcelable(firstPositions, titles);
    }

    public void onRestoreInstanceState(SectionParcelable sections) {
        firstPositions = sections.firstPositions;
        titles = sections.titles;
        state = STATE_LOADED;
        notifyDataSetChanged();
    }

    /** The number of sections that have rows in the base adapter. */
    private int sectionCount() {
        int count = 0;
        // Counts the leading sections. Positions are ascending, so once one lies past the base
        // count, all later ones do too. Example: {0, 2, 5} with 4 base rows gives 2.
        while (count < firstPositions.length && firstPositions[count] < baseAdapter.getItemCount()) {
            count++;
        }
        return count;
    }

    private int sectionAt(int position) {
        for (int i = 0; i < sectionCount(); i++) {
            // With firstPositions {0, 2}, the titles sit at 0 and 3, base rows 0 and 1 at 1 and 2,
            // and base rows 2 and 3 at 4 and 5.
            if (firstPositions[i] + i == position) {
                return i;
            }
        }
        return -1;
    }

    private int basePosition(int position) {
        int before = 0;
        // Counts the titles above the position; for example, outer 4 with {0, 2} passes both
        // titles and gives base row 2.
        while (before < sectionCount() && firstPositions[before] + before < position) {
            before++;
        }
        return position - before;
    }

    @Override
    public int getItemCount() {
        // Each shown section adds its title row.
        return baseAdapter.getItemCount() + sectionCount();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) >= 0 ? SECTION_TYPE : baseAdapter.getItemViewType(basePosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != SECTION_TYPE) {
            return baseAdapter.onCreateViewHolder(parent, viewType);
        }
        TextView title = new TextView(parent.getContext());
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16 dp converted by density: at 2.0 this is 32 px at the sides and 16 px at the top and
        // bottom.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding / 2, padding, padding / 2);
        title.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.schedule_section_background));
        title.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.schedule_section_text));
        // An empty anonymous subclass, because ViewHolder is abstract.
        return new RecyclerView.ViewHolder(title) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // -1 means a base row; any other value indexes titles.
        int section = sectionAt(position);
        if (section >= 0) {
            ((TextView) holder.itemView).setText(titles[section]);
        } else {
            baseAdapter.onBindViewHolder(holder, basePosition(position));
        }
    }
}

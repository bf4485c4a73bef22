/*
 * Binds each position of the filter array to a row showing the filter's name. selectedPosition is
 * the only shared state: bind reads it to colour the rows, and both a row click and outside
 * callers of setSelectedPosition write it. A row click moves the highlight first and then passes
 * the array's type and its position to the listener, so the new highlight is already set when the
 * listener runs.
 */
package droid.beautycam.beautyselfielivecamera.magic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.magic.helper.BeautyFilterTypeHelper;
import droid.beautycam.magicfilter.filter.helper.BeautyMagicFilterType;

/**
 * One row per filter, showing its name. The selected row is drawn on the accent colour. A tap
 * selects the row and reports its type and position to the listener.
 */
public class BeautyFilterAdapter extends RecyclerView.Adapter<BeautyFilterAdapter.FilterHolder> {

    private final Context context;
    private final BeautyMagicFilterType[] filters;
    /**
     * Starts on the first filter. It is not range-checked; a value outside the array simply
     * highlights no row.
     */
    private int selectedPosition = 0;
    private OnFilterChangeListener filterChangeListener;

    public BeautyFilterAdapter(Context context, BeautyMagicFilterType[] filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.row_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        // BeautyFilterTypeHelper supplies the row's name.
        holder.name.setText(BeautyFilterTypeHelper.getFilterName(filters[position]));
        boolean selected = position == selectedPosition;
        // Every row sets its colour, because a recycled row keeps the colour it had at its last
        // bind.
        holder.name.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.colorAccent : R.color.black_alpha));
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    /** Moves the highlight only; the listener is not called. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds all rows, because both the old and the new selected rows change colour.
        notifyDataSetChanged();
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        filterChangeListener = listener;
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        TextView name;

        FilterHolder(View view) {
            super(view);
            name = view.findViewById(R.id.filter_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time; during a layout change it can be
                    // NO_POSITION, and the click is then ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The highlight moves before the listener runs, and on its own would not call
                    // the listener.
                    setSelectedPosition(position);
                    if (filterChangeListener != null) {
                        filterChangeListener.onFilterChanged(filters[position], position);
                    }
                }
            });
        }
    }

    public interface OnFilterChangeListener {
        void onFilterChanged(BeautyMagicFilterType type, int position);
    }
}

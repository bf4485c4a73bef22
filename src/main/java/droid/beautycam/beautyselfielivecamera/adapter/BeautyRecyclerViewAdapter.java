/*
 * Shows a list of drawable resource ids as images, one row per id inflated from layout_item, and
 * passes row taps with the tapped position to an optional listener. The list is held by reference,
 * so the caller changes it and then notifies the adapter. Holders fetch the listener from the
 * adapter on each click, so setting or clearing it later takes effect for rows that already exist.
 */
package droid.beautycam.beautyselfielivecamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;

import java.util.List;

public class BeautyRecyclerViewAdapter extends RecyclerView.Adapter<BeautyRecyclerViewAdapter.ItemHolder> {
    private LayoutInflater inflater;
    private BeautyRecyclerViewAdapter.OnItemClickListener itemClickListener;
    private List<Integer> resourceIds;

    public BeautyRecyclerViewAdapter(Context context, List<Integer> list) {
        inflater = LayoutInflater.from(context);
        resourceIds = list;
    }

    @Override
    public int getItemCount() {
        return resourceIds.size();
    }

    public BeautyRecyclerViewAdapter.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onBindViewHolder(BeautyRecyclerViewAdapter.ItemHolder itemHolder, int i) {
        // The Integer from the list goes to bindResource unchanged and is unboxed there.
        itemHolder.bindResource(resourceIds.get(i));
    }

    @Override
    public BeautyRecyclerViewAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BeautyRecyclerViewAdapter.ItemHolder(inflater.inflate(R.layout.layout_item, viewGroup, false), this);
    }

    public void setOnItemClickListener(BeautyRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BeautyRecyclerViewAdapter adapter;
        ImageView image;

        public ItemHolder(View view, BeautyRecyclerViewAdapter beautyRecyclerViewAdapter) {
            super(view);
            // The whole row view is the click target, so a tap anywhere in the row counts.
            view.setOnClickListener(this);
            adapter = beautyRecyclerViewAdapter;
            image = view.findViewById(R.id.item_name);
        }

        public void bindResource(Integer resId) {
            // The resource is loaded on the calling thread during binding.
            image.setImageResource(resId.intValue());
        }

        @Override
        public void onClick(View view) {
            OnItemClickListener onItemClickListener = adapter.getOnItemClickListener();
            if (onItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed or before a layout pass follows a data change, and it is passed on
                // without a check.
                onItemClickListener.onItemClick(this, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BeautyRecyclerViewAdapter.ItemHolder itemHolder, int position);
    }
}

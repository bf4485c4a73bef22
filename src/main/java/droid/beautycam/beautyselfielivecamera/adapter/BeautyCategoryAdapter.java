/*
 * Shows a list of drawables in a RecyclerView, one image per row inflated from layout_item2, and
 * reports row taps to an optional listener. The adapter stores the caller's list by reference, so
 * the caller changes that list and then notifies the adapter. Each holder keeps its adapter and
 * reads the listener when the tap happens, so a listener set or cleared after rows exist still
 * applies to them.
 */
package droid.beautycam.beautyselfielivecamera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;

import java.util.ArrayList;

public class BeautyCategoryAdapter extends RecyclerView.Adapter<BeautyCategoryAdapter.ItemHolder> {

    private ArrayList<Drawable> drawables;
    private LayoutInflater inflater;
    private BeautyCategoryAdapter.OnItemClickListener itemClickListener;

    public BeautyCategoryAdapter(Context context, ArrayList<Drawable> arrayList) {
        inflater = LayoutInflater.from(context);
        drawables = arrayList;
    }

    @Override
    public int getItemCount() {
        return drawables.size();
    }

    public BeautyCategoryAdapter.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onBindViewHolder(BeautyCategoryAdapter.ItemHolder holder, int i) {
        // Binding only swaps the drawable on the holder's image; holders are reused, so each bind
        // must set every piece of row state.
        holder.bindDrawable(this.drawables.get(i));
    }

    @Override
    public BeautyCategoryAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BeautyCategoryAdapter.ItemHolder(inflater.inflate(R.layout.layout_item2, viewGroup, false), this);
    }

    public void setOnItemClickListener(BeautyCategoryAdapter.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BeautyCategoryAdapter adapter;
        ImageView image;

        public ItemHolder(View view, BeautyCategoryAdapter beautyCategoryAdapter) {
            super(view);
            // The whole row view is the click target, not just the image.
            view.setOnClickListener(this);
            adapter = beautyCategoryAdapter;
            image = view.findViewById(R.id.item_name);
        }

        public void bindDrawable(Drawable drawable) {
            image.setImageDrawable(drawable);
        }

        @Override
        public void onClick(View view) {
            OnItemClickListener onItemClickListener = adapter.getOnItemClickListener();
            if (onItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed or before a layout pass follows a data change, and the listener receives
                // that value unchecked.
                onItemClickListener.onItemClick(this, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(BeautyCategoryAdapter.ItemHolder itemHolder, int position);
    }
}

/*
 * Lists image file names and decodes each row's image from the app's assets, using a folder shared
 * by all rows, so folder plus name must form an asset path. Rows are inflated from layout_item1,
 * and taps go to an optional listener that holders read from the adapter when the tap happens.
 * Images are decoded on the thread that binds the row, every time the row is bound, with nothing
 * cached.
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BeautyCategoryListAdapter extends RecyclerView.Adapter<BeautyCategoryListAdapter.ItemHolder> {

    ArrayList<String> names;
    String folder;
    private LayoutInflater inflater;
    private BeautyCategoryListAdapter.OnItemClickListener itemClickListener;
    Context context;

    public BeautyCategoryListAdapter(Context context, ArrayList<String> arrayList, String folder) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        names = arrayList;
        this.folder = folder;
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public BeautyCategoryListAdapter.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onBindViewHolder(BeautyCategoryListAdapter.ItemHolder holder, int i) {
        // The holder gets the context and folder on each bind rather than storing them, so they
        // always match the adapter's current fields.
        holder.bindImage(this.context, this.folder, this.names.get(i));
    }

    @Override
    public BeautyCategoryListAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BeautyCategoryListAdapter.ItemHolder(inflater.inflate(R.layout.layout_item1, viewGroup, false), this);
    }

    public void setOnItemClickListener(BeautyCategoryListAdapter.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Drawable drawable;
        ImageView image;
        /**
         * Kept on the holder between binds and replaced on each successful open.
         */
        InputStream inputstream = null;
        private BeautyCategoryListAdapter adapter;
        View parentView;

        public ItemHolder(View view, BeautyCategoryListAdapter beautyCategoryListAdapter) {
            super(view);
            view.setOnClickListener(this);
            adapter = beautyCategoryListAdapter;
            image = view.findViewById(R.id.item_name);
            parentView = view.findViewById(R.id.parentmain);
            // Each row fills the list's width whatever the inflated layout says.
            parentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        /** Loads the image from the assets at folder/name. */
        public void bindImage(Context context, String folder, String name) {
            try {
                // For folder "stickers" and name "a.png" the asset path is stickers/a.png.
                inputstream = context.getAssets().open(folder + "/" + name);
            } catch (IOException e) {
                // A failed open is only printed, not rethrown, so binding goes on to the decode
                // below.
                e.printStackTrace();
            }
            // Drawable.createFromStream returns null when the stream is null or can't be decoded,
            // which leaves the row with no image.
            drawable = Drawable.createFromStream(inputstream, null);
            image.setImageDrawable(drawable);
            try {
                // Closing after decoding is possible because the drawable has read the whole
                // stream; the null check covers a bind where no stream was ever opened.
                if (inputstream != null) inputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {
            OnItemClickListener onItemClickListener = adapter.getOnItemClickListener();
            if (onItemClickListener != null) {
                // The listener gets the current adapter position, which can be
                // RecyclerView.NO_POSITION (-1) during removal or before the next layout pass.
                onItemClickListener.onItemClick(this, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {

        void onItemClick(BeautyCategoryListAdapter.ItemHolder itemHolder, int position);
    }
}

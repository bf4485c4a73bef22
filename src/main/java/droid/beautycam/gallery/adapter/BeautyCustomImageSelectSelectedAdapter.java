/*
 * Shows the images list as a strip of square thumbnails. A tap passes the image at the holder's
 * adapter position to the callback, and the owner changes the list and then calls refresh so the
 * strip rebinds. The same itemSize sets each row's width and Glide's decode size.
 */
package droid.beautycam.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.utility.BeautyAppUtilityMethods;
import droid.beautycam.beautyselfielivecamera.utility.BeautyICallBack;
import droid.beautycam.gallery.model.BeautyFileImage;

import java.util.ArrayList;

/**
 * The strip of picked images. A tap reports the image to the callback, which removes it.
 */
public class BeautyCustomImageSelectSelectedAdapter extends RecyclerView.Adapter<BeautyCustomImageSelectSelectedAdapter.ViewHolder> {
    /**
     * Shared with the owner, which removes entries from it; the strip only shows the change after
     * refresh.
     */
    public ArrayList<BeautyFileImage> images;
    private BeautyICallBack callback;
    private Context context;
    /** The strip's height, the screen width divided by 4.5. */
    private int itemSize;

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_view_selected_image);
            // Fixes the row's width to itemSize, so each thumbnail is as wide as the strip is
            // high.
            view.getLayoutParams().width = itemSize;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it points into the list as it is now.
            callback.onResult(images.get(getAdapterPosition()));
        }
    }

    public BeautyCustomImageSelectSelectedAdapter(Context context, ArrayList<BeautyFileImage> images, BeautyICallBack callback) {
        this.context = context;
        this.images = images;
        this.callback = callback;
        // A 1080 px wide screen gives 1080 / 4.5 = 240 px; the cast drops any fraction.
        itemSize = (int) (BeautyAppUtilityMethods.getInstance().getDisplayMetrics(context).widthPixels / 4.5f);
    }

    public void refresh() {
        // Rebinds every row, because a removal may shift any position in the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Decodes at itemSize and centre-crops, matching the square row.
        Glide.with(context).load(images.get(position).path).placeholder(R.color.black_alpha)
                .override(itemSize, itemSize).centerCrop().into(holder.image);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_gallery_selected, viewGroup, false));
    }
}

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
 * The image grid of one bucket. In multi-select mode a tap toggles the image's selected flag and
 * its place in selectedImages; in every mode the tapped image then goes to the callback.
 */
public class BeautyCustomImageSelectAdapter extends RecyclerView.Adapter<BeautyCustomImageSelectAdapter.ViewHolder> {
    public ArrayList<BeautyFileImage> images;
    /** Kept across buckets, in the order the images were picked. */
    public ArrayList<BeautyFileImage> selectedImages = new ArrayList<>();
    /** Set when the selection was changed outside the grid; refresh then redraws the rows. */
    public boolean selectionChanged;
    private BeautyICallBack callback;
    private Context context;
    private boolean isMultiSelect;
    /** A quarter of the screen width, as the grid has four columns. */
    private int itemSize;

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        View selectedMark;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_view_image_select);
            selectedMark = view.findViewById(R.id.image_view_selected_mark);
            view.getLayoutParams().height = itemSize;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            BeautyFileImage item = images.get(position);
            if (isMultiSelect) {
                item.selected = !item.selected;
                if (item.selected) {
                    selectedImages.add(item);
                } else {
                    selectedImages.remove(item);
                }
                notifyItemChanged(position);
            }
            callback.onResult(item);
        }
    }

    public BeautyCustomImageSelectAdapter(Context context, ArrayList<BeautyFileImage> images, BeautyICallBack callback, boolean isMultiSelect) {
        this.context = context;
        this.images = images;
        this.callback = callback;
        this.isMultiSelect = isMultiSelect;
        itemSize = BeautyAppUtilityMethods.getInstance().getDisplayMetrics(context).widthPixels / 4;
    }

    public void refresh() {
        if (selectionChanged) {
            selectionChanged = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BeautyFileImage item = images.get(position);
        holder.selectedMark.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        Glide.with(context).load(item.path).placeholder(R.color.black_alpha)
                .override(itemSize, itemSize).centerCrop().into(holder.image);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_gallery_image, viewGroup, false));
    }
}

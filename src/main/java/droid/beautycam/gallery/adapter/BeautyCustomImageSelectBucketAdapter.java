/*
 * Turns the public buckets list into tiles. Each bind reads one bucket's name, count and cover
 * path, and each click looks up the bucket at the holder's current adapter position and passes it
 * to the callback. The tile size is worked out once in the constructor from the screen width and
 * is used both for the cover's height and for Glide's decode size.
 */
package droid.beautycam.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.utility.BeautyAppUtilityMethods;
import droid.beautycam.beautyselfielivecamera.utility.BeautyICallBack;
import droid.beautycam.gallery.model.BeautyGalleryBucket;

import java.util.ArrayList;

/**
 * One tile per bucket: its cover, name and image count. A tap reports the bucket to the callback.
 */
public class BeautyCustomImageSelectBucketAdapter extends RecyclerView.Adapter<BeautyCustomImageSelectBucketAdapter.ViewHolder> {
    /**
     * The adapter reads this list at bind and click time; rows change only after a notify call.
     */
    public ArrayList<BeautyGalleryBucket> buckets;
    private BeautyICallBack callback;
    private Context context;
    /** Half the screen width, as the grid has two columns. */
    private int itemSize;

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover;
        TextView name, count;

        ViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.image_view_album_image);
            name = view.findViewById(R.id.text_view_album_name);
            count = view.findViewById(R.id.text_view_album_count);
            // Only the cover's height is set here; its width comes from the row layout. A 1080 px
            // wide screen gives 540 px.
            cover.getLayoutParams().height = itemSize;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The bucket is looked up at click time, so it matches the list as it stands now.
            callback.onResult(buckets.get(getAdapterPosition()));
        }
    }

    public BeautyCustomImageSelectBucketAdapter(Context context, ArrayList<BeautyGalleryBucket> buckets, BeautyICallBack callback) {
        this.context = context;
        this.buckets = buckets;
        this.callback = callback;
        // Integer division: a 1081 px wide screen also gives 540.
        itemSize = BeautyAppUtilityMethods.getInstance().getDisplayMetrics(context).widthPixels / 2;
    }

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BeautyGalleryBucket bucket = buckets.get(position);
        holder.name.setText(bucket.bucketName);
        holder.count.setText(String.valueOf(bucket.count));
        // Decodes the cover at the tile size and centre-crops it to fill the square; the
        // placeholder colour shows while it loads.
        Glide.with(context).load(bucket.coverPath).placeholder(R.color.black_alpha)
                .override(itemSize, itemSize).centerCrop().into(holder.cover);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_gallery_bucket, viewGroup, false));
    }
}

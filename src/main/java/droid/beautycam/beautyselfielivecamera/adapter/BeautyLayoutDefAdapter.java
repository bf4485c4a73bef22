/*
 * Shows layout definitions as square thumbnails whose size comes from dpToPx(context, 50), tints
 * the selected one with the accent colour and reports taps through a callback. Binding stores each
 * row's position and definition as tags on its frame. A tap passes the definition to the callback,
 * records the position as selectedPosition and rebinds every row so the tint moves.
 * selectedPosition starts at 0, so the first item shows as selected before any tap.
 */
package droid.beautycam.beautyselfielivecamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import droid.beautycam.beautyselfielivecamera.R;
import droid.beautycam.beautyselfielivecamera.model.BeautyLayoutDefinition;
import droid.beautycam.beautyselfielivecamera.utility.BeautyAppUtilityMethods;
import droid.beautycam.beautyselfielivecamera.utility.BeautyICallBack;

import java.util.ArrayList;

public class BeautyLayoutDefAdapter extends RecyclerView.Adapter<BeautyLayoutDefAdapter.ViewHolder> {
    private BeautyICallBack callback;
    private Context context;
    public ArrayList<BeautyLayoutDefinition> definitions;
    private int itemSize;
    /**
     * Public and read by onBindViewHolder; Java's default of 0 selects the first row at start.
     */
    public int selectedPosition;

    protected class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frame;
        ImageView image;
        View separator;

        public ViewHolder(View view) {
            super(view);
            frame = view.findViewById(R.id.frame);
            image = view.findViewById(R.id.image_view_image_select);
            separator = view.findViewById(R.id.tvSaperator);
            frame.setPadding(0, 0, 0, 0);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(5, 5, 5, 5);
            // Holders are only created after the constructor has set itemSize, so the size is
            // ready here. For an itemSize of 150 the image is 140 by 140, and the 5 px padding on
            // each edge leaves 130 by 130 for the picture.
            image.getLayoutParams().width = itemSize - 10;
            image.getLayoutParams().height = itemSize - 10;
            frame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The callback runs before selectedPosition changes, so if it reads the
                    // adapter it still sees the previous selection.
                    callback.onResult(view.getTag());
                    // The Integer cast relies on onBindViewHolder having set this tag, which
                    // happens before the row can be tapped.
                    selectedPosition = ((Integer) view.getTag(R.string.app_name)).intValue();
                    // A full refresh rebinds both the old and the new selected row, which moving
                    // the tint requires.
                    BeautyLayoutDefAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public BeautyLayoutDefAdapter(Context context, ArrayList<BeautyLayoutDefinition> arrayList, BeautyICallBack beautyICallBack) {
        this.context = context;
        definitions = arrayList;
        callback = beautyICallBack;
        itemSize = BeautyAppUtilityMethods.getInstance().dpToPx(context, 50.0f);
    }

    @Override
    public int getItemCount() {
        return definitions.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        BeautyLayoutDefinition beautyLayoutDefinition = definitions.get(i);
        beautyLayoutDefinition.showInView(viewHolder.image, context, itemSize);
        if (i == selectedPosition) {
            // Only the tint is set here; the background is left as it is.
            viewHolder.image.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            viewHolder.image.clearColorFilter();
            // Recycled holders may still carry selection state from another position, so
            // unselected rows lose both the tint and any background resource.
            viewHolder.image.setBackgroundResource(0);
        }
        // Only position 1 shows the separator.
        if (i == 1) {
            viewHolder.separator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.separator.setVisibility(View.GONE);
        }

        // the position goes under a keyed tag, the definition is the plain tag
        viewHolder.frame.setTag(R.string.app_name, Integer.valueOf(i));
        viewHolder.frame.setTag(beautyLayoutDefinition);
    }

    @Override
    public BeautyLayoutDefAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BeautyLayoutDefAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_def, viewGroup, false));
    }
}

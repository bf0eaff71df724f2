/*
 * Binds each image URL in the given list to a thumbnail and reports which thumbnail was tapped to
 * one listener. The list is held by reference, so its order defines the positions the listener
 * receives.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitor.R;

import java.util.List;

/**
 * Thumbnail strip under a picture pager; a tap reports the thumbnail's position.
 */
public class CustomGalleryAdapter extends RecyclerView.Adapter<CustomGalleryAdapter.SectionHolder> {

    private Context mContext;
    private List<String> imageList;
    /**
     * Can be null; thumbnail taps then do nothing.
     */
    onClickListener onClickListener;

    public CustomGalleryAdapter(Context mContext, List<String> imageList, onClickListener onClickListener) {
        this.mContext = mContext;
        this.imageList = imageList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gallery_item_row, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, final int position) {
        // Every entry is handed to Glide without an empty check. The placeholder shows while each
        // image loads.
        Glide.with(mContext).load(imageList.get(position))
                .placeholder(R.drawable.image_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(holder.imageViewGallery);

        // The tap is set on the image itself, because the holder has no container view.
        holder.imageViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onCategoryClickListener(position);
                }
            }
        });
    }

    public interface onClickListener {
        /**
         * Carries only the position, which matches an index in the URL list.
         */
        public void onCategoryClickListener(int position);
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        ImageView imageViewGallery;

        public SectionHolder(View itemView) {
            super(itemView);
            imageViewGallery = (ImageView) itemView.findViewById(R.id.imageViewGallery);
        }
    }
}

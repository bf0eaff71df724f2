/*
 * Binds each string in imageList to a gallery row's image view. The constructor's isUrl flag
 * decides for the whole list whether a string is read as a remote URL or as a path on the device,
 * so a mixed list cannot be shown. The rows have no click handling, and the adapter never changes
 * the list itself.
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

import java.io.File;
import java.util.ArrayList;

/**
 * Horizontal strip of an ad's pictures, given as server URLs (isUrl) or as files on the device.
 */
public class ImageUploadWithoutDeleteAdapter extends RecyclerView.Adapter<ImageUploadWithoutDeleteAdapter.SectionHolder> {

    private Context mContext;
    private ArrayList<String> imageList;
    private boolean isUrl;

    public ImageUploadWithoutDeleteAdapter(Context mContext, ArrayList<String> imageList, boolean isUrl) {
        this.mContext = mContext;
        this.imageList = imageList;
        this.isUrl = isUrl;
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
    public void onBindViewHolder(SectionHolder holder, int position) {
        // Both branches show the same placeholder. URLs also cache every size on disk; files use
        // Glide's default disk caching.
        if (isUrl) {
            Glide.with(mContext).load(imageList.get(position))
                    .placeholder(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.imageViewGallery);
        } else {
            // Wrapping the path in a File makes Glide read it from local storage instead of
            // treating it as a URL.
            Glide.with(mContext).load(new File(imageList.get(position)))
                    .placeholder(R.drawable.image_placeholder)
                    .dontAnimate()
                    .into(holder.imageViewGallery);
        }
    }

    /**
     * Looks up the row's image view once, when the row is created, so each bind only starts a
     * load.
     */
    public class SectionHolder extends RecyclerView.ViewHolder {
        ImageView imageViewGallery;

        public SectionHolder(View itemView) {
            super(itemView);
            imageViewGallery = (ImageView) itemView.findViewById(R.id.imageViewGallery);
        }
    }
}

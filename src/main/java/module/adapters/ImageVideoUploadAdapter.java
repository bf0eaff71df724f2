/*
 * Shows the strings in imageList as picture tiles and can remove them one at a time. isUrl and
 * isDelete are fixed by the constructor, so they apply to every tile. imageList is the caller's
 * own list: addAll appends to it and a Delete tap removes from it, so the caller sees every
 * change. Delete also notifies the RecyclerView, but addAll does not, so after calling it the
 * caller must trigger a refresh for new tiles to appear.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Horizontal strip of chosen pictures, given as server URLs (isUrl) or as files on the device;
 * with isDelete each picture has a Delete button that takes it out of the list.
 */
public class ImageVideoUploadAdapter extends RecyclerView.Adapter<ImageVideoUploadAdapter.SectionHolder> {

    private Context mContext;
    private ArrayList<String> imageList;
    private boolean isUrl;
    private boolean isDelete;

    public ImageVideoUploadAdapter(Context mContext, ArrayList<String> imageList, boolean isUrl, boolean isDelete) {
        this.mContext = mContext;
        this.imageList = imageList;
        this.isUrl = isUrl;
        this.isDelete = isDelete;
    }

    /**
     * Adds the paths not shown yet, so a list that the caller shares with this adapter is not
     * doubled.
     */
    public void addAll(ArrayList<String> paths) {
        // Duplicates inside paths are also dropped, because contains checks the growing list: with
        // [a], adding [a, b, b] leaves [a, b].
        for (String path : paths) {
            if (!imageList.contains(path)) {
                imageList.add(path);
            }
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.upload_image_item, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, int position) {
        if (isUrl) {
            Glide.with(mContext).load(imageList.get(position))
                    .placeholder(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.imageViewPicture);
        } else {
            Glide.with(mContext).load(new File(imageList.get(position)))
                    .placeholder(R.drawable.image_placeholder)
                    .dontAnimate()
                    .into(holder.imageViewPicture);
        }

        // Visibility is set on every bind because holders are recycled and could keep another
        // tile's setting.
        holder.buttonDelete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, since earlier deletes shift the rows.
                int current = holder.getAdapterPosition();
                // NO_POSITION means the holder is already being removed or the data is changing,
                // so the tap is ignored rather than removing the wrong entry.
                if (current != RecyclerView.NO_POSITION) {
                    imageList.remove(current);
                    // This notifies only the removed row; the rows below it move up, and their
                    // click handlers stay correct because they read their position on each tap.
                    notifyItemRemoved(current);
                }
            }
        });
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        ImageView imageViewPicture;
        Button buttonDelete;

        public SectionHolder(View itemView) {
            super(itemView);
            imageViewPicture = (ImageView) itemView.findViewById(R.id.imageViewPicture);
            buttonDelete = (Button) itemView.findViewById(R.id.buttonDelete);
        }
    }
}

/*
 * Binds each archived ad in the given list to a row and forwards both row taps and Delete taps to
 * the one listener passed in. The list is held by reference, so the owner changes it and notifies
 * the adapter, and getItemCount reads its current size. Both callbacks receive the position
 * captured at bind time and the bound ad.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitor.R;

import java.util.List;

import module.models.MyAds;

/**
 * Adapter for the user's archived ads: picture and title, with a Delete button.
 */
public class ArchieveAdsAdapter extends RecyclerView.Adapter<ArchieveAdsAdapter.SectionHolder> {

    private Context mContext;
    /**
     * Can be null; in that case taps on a row or its Delete button do nothing.
     */
    onClickListener onClickListener;
    /**
     * Held by reference, not copied, so the owner's changes show up after it notifies the adapter.
     */
    private List<MyAds.BannerList> adsList;

    public ArchieveAdsAdapter(Context mContext, onClickListener onClickListener, List<MyAds.BannerList> adsList) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.adsList = adsList;
    }

    @Override
    public int getItemCount() {
        return adsList.size();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.archieve_item_row, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, final int position) {

        // Declared final so the click listeners below can capture it.
        final MyAds.BannerList ad = adsList.get(position);

        holder.textViewTitle.setText(ad.getTitle());
        // Loads the picture only when a URL is present. Until it arrives, the placeholder is
        // shown.
        if (!TextUtils.isEmpty(ad.getImage())) {
            Glide.with(mContext).load(ad.getImage())
                    .placeholder(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.imageViewAd);
        } else {
            // Cancels any Glide load still pending on this recycled view, so a previous ad's
            // picture cannot land here after the placeholder is set.
            Glide.clear(holder.imageViewAd);
            holder.imageViewAd.setImageResource(R.drawable.image_placeholder);
        }

        // A tap on the row's container reports the ad as opened.
        holder.listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onCategoryClickListener(position, ad);
                }
            }
        });
        // Delete only reports the tap. Removing the row from the list is left to the listener.
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onDeleteClick(position, ad);
                }
            }
        });
    }

    /**
     * Both callbacks receive the position and the ad bound to that row.
     */
    public interface onClickListener {
        public void onCategoryClickListener(int position, MyAds.BannerList banner);

        public void onDeleteClick(int position, MyAds.BannerList banner);
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    public class SectionHolder extends RecyclerView.ViewHolder {
        LinearLayout listener;
        ImageView imageViewAd;
        TextView textViewTitle;
        Button buttonDelete;

        public SectionHolder(View itemView) {
            super(itemView);
            listener = (LinearLayout) itemView.findViewById(R.id.listener);
            imageViewAd = (ImageView) itemView.findViewById(R.id.imageViewAd);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            buttonDelete = (Button) itemView.findViewById(R.id.buttonDelete);
        }
    }
}

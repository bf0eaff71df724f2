/*
 * Shows nearby ads as tiles with title, distance and picture. A progress bar stays over the
 * picture until Glide reports success or failure. Tapping a tile passes only the bound position to
 * the onClickListener, so the caller looks the ad up in its own list. The adapter neither changes
 * adList nor notifies itself about changes.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvitor.R;

import java.util.List;

import module.models.NearByList;

/**
 * Adapter for nearby ads: picture, title and distance per tile; a tap reports the position.
 */
public class NearByListingAdapter extends RecyclerView.Adapter<NearByListingAdapter.SectionHolder> {

    private Context mContext;
    private List<NearByList.AdList> adList;
    /**
     * May be null; a tap then does nothing.
     */
    onClickListener onClickListener;

    public NearByListingAdapter(Context mContext, List<NearByList.AdList> adList, onClickListener onClickListener) {
        this.mContext = mContext;
        this.adList = adList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return adList.size();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.nearby_item_row, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, final int position) {

        // The distance is passed through as text with " miles" appended; the adapter does no unit
        // conversion.
        NearByList.AdList ad = adList.get(position);

        holder.textViewTitle.setText(ad.getTitle());
        // A missing distance is shown as 0, as the ads list does.
        if (!TextUtils.isEmpty(ad.getDistance())) {
            holder.textViewMiles.setText(ad.getDistance() + " miles");
        } else {
            holder.textViewMiles.setText("0 miles");
        }

        if (!TextUtils.isEmpty(ad.getImage())) {
            // Shown before the load starts. It is hidden again only by the request listener below,
            // so every outcome of the load must reach one of its two callbacks.
            holder.progressImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(ad.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder.progressImage.setVisibility(View.GONE);
                    // Returning false leaves Glide to handle the result as usual, so it still puts
                    // the image or the failure on the target after the progress bar is hidden.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.progressImage.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.imageViewAd);
        } else {
            holder.progressImage.setVisibility(View.GONE);
            // Stops a pending load from the recycled holder's previous ad, which could otherwise
            // show another ad's picture and call the listener.
            Glide.clear(holder.imageViewAd);
            holder.imageViewAd.setImageResource(R.drawable.image_placeholder);
        }

        // The position is captured at bind time; a tap reports it as it was when the row was last
        // bound.
        holder.listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onCategoryClickListener(position);
                }
            }
        });
    }

    public interface onClickListener {
        public void onCategoryClickListener(int position);
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle, textViewMiles;
        ImageView imageViewAd;
        LinearLayout listener;
        ProgressBar progressImage;

        public SectionHolder(View itemView) {
            super(itemView);
            listener = (LinearLayout) itemView.findViewById(R.id.listener);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewMiles = (TextView) itemView.findViewById(R.id.textViewMiles);
            imageViewAd = (ImageView) itemView.findViewById(R.id.imageViewAd);
            progressImage = (ProgressBar) itemView.findViewById(R.id.progressImage);
        }
    }
}

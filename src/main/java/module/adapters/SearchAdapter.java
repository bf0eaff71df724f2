/*
 * Renders search results as rows from adslist_item_row, one per Search.SearchData in the list
 * given to the constructor. Each bind sets the title, a distance in miles, featured and sold-out
 * badges, a star rating built from full and half stars, and an image loaded by Glide. The progress
 * bar is hidden on a successful load or when there is no image. A tap on the row's container is
 * passed to the optional onClickListener with the position and the bound item.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvitor.R;

import java.util.List;

import module.models.Search;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SectionHolder> {

    Context context;
    List<Search.SearchData> searchData;
    onClickListener onClickListener;

    public SearchAdapter(Context context, List<Search.SearchData> searchData, onClickListener onClickListener) {
        this.context = context;
        this.searchData = searchData;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same position;
        // onCreateViewHolder inflates the same layout whatever the type.
        return position;
    }

    @Override
    public int getItemCount() {
        return searchData.size();
    }


    @Override
    public SearchAdapter.SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adslist_item_row, parent, false);

        return new SearchAdapter.SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchAdapter.SectionHolder holder, final int position) {


        // The item is held in a final local so the click handler below reports this exact object,
        // not whatever sits at the index when tapped.
        final Search.SearchData ad = searchData.get(position);


        // Both badges are set to VISIBLE or GONE explicitly on every bind, so a reused holder
        // never keeps a badge from an earlier item.
        holder.imageViewFeatured.setVisibility(ad.isIsFeatured()?View.VISIBLE:View.GONE);

        holder.imageViewSoldOut.setVisibility(ad.is_sold()?View.VISIBLE:View.GONE);
        holder.textViewCategoryName.setText(ad.getTitle());

      // A null or empty distance shows "0 miles". Otherwise the string is shown as given, e.g.
      // "2.4" becomes "2.4 miles" with no rounding or parsing.
      if(!TextUtils.isEmpty(ad.getDistance())) {
          holder.textViewMiles.setText(ad.getDistance() + " miles");
      }
        else{
          holder.textViewMiles.setText("0 miles");
      }

        // A half star counts a half, e.g. 3 full plus 1 half gives a rating of 3.5.
        holder.ratingBar.setRating(ad.getRatingInfo().getFullStars()+ad.getRatingInfo().getHalfStars()*0.5f);
        // A non-empty image string starts a load that shows the launcher icon as a placeholder.
        // Everything is cached on disk (DiskCacheStrategy.ALL) and the animation is skipped.
        if (!TextUtils.isEmpty(ad.getImage())) {


            Glide.with(context).load(ad.getImage())
                    .placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false hands the failure to Glide's default handling; the progress
                    // bar is left visible after a failed load.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The spinner is hidden only on success. Returning false still lets Glide
                    // place the drawable into imageViewCategory.
                    holder.progressImage.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.imageViewCategory);
        } else {
            // With no image nothing is loaded, so the spinner is hidden right away instead of
            // spinning with no request behind it.
            holder.progressImage.setVisibility(View.GONE);
        }
        // on container click
        holder.listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is optional; with null, taps on the row do nothing.
                if (onClickListener != null) {
                    onClickListener.onCategoryClickListener(position, ad);
                }
            }
        });
    }

    /**
     * Callback for row taps, given the adapter position and the SearchData bound to that row.
     */
    public interface onClickListener {
        public void onCategoryClickListener(int position, Search.SearchData object);
    }

    /**
     * Finds every row view by id once per inflated row.
     */
    public class SectionHolder extends RecyclerView.ViewHolder {
        public final TextView textViewCategoryName, textViewMiles,tvFeatured;
        ImageView imageViewCategory, imageViewFeatured,imageViewSoldOut;
        public final LinearLayout listener;
        private ProgressBar progressImage;
        RatingBar ratingBar;

        public SectionHolder(View itemView) {
            super(itemView);
            listener = (LinearLayout) itemView.findViewById(R.id.listener);
            textViewCategoryName = (TextView) itemView.findViewById(R.id.textViewCategoryName);
            textViewMiles = (TextView) itemView.findViewById(R.id.textViewMiles);
            tvFeatured = (TextView) itemView.findViewById(R.id.tvFeatured);
            imageViewCategory = (ImageView) itemView.findViewById(R.id.imageViewCategory);
            imageViewFeatured = (ImageView) itemView.findViewById(R.id.imageViewFeatured);
            imageViewSoldOut = (ImageView) itemView.findViewById(R.id.imageViewSoldOut);
            progressImage = (ProgressBar) itemView.findViewById(R.id.progressImage);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);

        }
    }
}

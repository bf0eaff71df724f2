/*
 * Shows a list of ad entries in a RecyclerView, one row per entry. Each row is inflated from
 * row_saler_ads and gets the entry's title, plus an image loaded by Glide when the entry's image
 * string is non-empty. The list passed to the constructor is read on every count and bind, so it
 * must not be null. A tap on a row's image calls onclick with the bound position and entry;
 * onclick has an empty body here.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvitor.R;

import java.util.ArrayList;

import module.models.AdsList;
import module.models.SalerAdsModel;

public class SalerAdsAdapter extends RecyclerView.Adapter<SalerAdsAdapter.SectionHolder> {

    ArrayList<SalerAdsModel.ResultBean.AdListBean> adsList;
    Context context;
    onClickListener onClickListener;

    public SalerAdsAdapter(Context context, ArrayList<SalerAdsModel.ResultBean.AdListBean> adsList) {
        this.context = context;
        this.adsList = adsList;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so the recycled-view pool only
        // hands a holder back to the same position. onCreateViewHolder ignores viewType and
        // inflates the same layout every time.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size on each call, so adding or removing entries needs a
        // notify call to redraw.
        return adsList.size();
    }


    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_saler_ads, parent, false);

        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, final int position) {

        // TextUtils.isEmpty is true for both null and "", so no load is started then, and pbar
        // keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(adsList.get(position).getImage())) {

            Glide.with(context).load(adsList.get(position).getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide's default handling on the
                    // target. The progress bar is only hidden on success, so it stays visible
                    // after a failed load.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The spinner is hidden once the drawable arrives. Returning false lets Glide
                    // still set the drawable into ivAds itself.
                    holder.pbar.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.ivAds);

        }

        holder.ivAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the final parameter captured at bind time, so the click reports that
                // index and re-reads the entry at it from adsList when tapped.
                onclick(position, adsList.get(position));
            }
        });


        holder.tvAdtitle.setText(adsList.get(position).getTitle());

    }

    /**
     * Receives the tapped position and its entry from the image click; the body is empty, so a tap
     * has no effect unless a subclass overrides this.
     */
    public void onclick(int position, SalerAdsModel.ResultBean.AdListBean model) {

    }


    public interface onClickListener {

        public void onCategoryClickListener(int position, AdsList.AdList object);
    }


    /**
     * Looks up the title, image and progress views once per inflated row, so binding does not
     * repeat findViewById.
     */
    public class SectionHolder extends RecyclerView.ViewHolder {

        TextView tvAdtitle;
        ImageView ivAds;
        ProgressBar pbar;

        public SectionHolder(View itemView) {
            super(itemView);
            ivAds = (ImageView) itemView.findViewById(R.id.ivAds);
            tvAdtitle = (TextView) itemView.findViewById(R.id.tvAdtitle);
            pbar = (ProgressBar) itemView.findViewById(R.id.pbar);

        }
    }
}

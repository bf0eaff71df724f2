/*
 * Binds each of the user's banners to a row and forwards the three button taps, each with the
 * position and banner bound at that moment, to a single listener. The list is held by reference,
 * so the owner updates it and notifies the adapter, and getItemCount follows its size. None of the
 * buttons changes the list itself; each one only reports the tap.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitor.R;

import java.util.List;

import module.models.MyBanner;

/**
 * Adapter for the user's banners: picture, title, place and expiry, with Mark sold, Edit and
 * Delete buttons. Mark sold reports through onCategoryClickListener.
 */
public class BennerAdsAdapter extends RecyclerView.Adapter<BennerAdsAdapter.SectionHolder> {

    private Context mContext;
    /**
     * Can be null; the three buttons then do nothing.
     */
    onClickListener onClickListener;
    /**
     * Held by reference. It is read for the count and for each bind.
     */
    private List<MyBanner.BannerList> bannerList;

    public BennerAdsAdapter(Context mContext, onClickListener onClickListener, List<MyBanner.BannerList> bannerList) {
        this.mContext = mContext;
        this.onClickListener = onClickListener;
        this.bannerList = bannerList;
    }

    @Override
    public int getItemCount() {
        return bannerList.size();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.banner_item_row, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, final int position) {

        // Declared final so the three click listeners can capture it.
        final MyBanner.BannerList banner = bannerList.get(position);

        holder.textViewTitle.setText(banner.getTitle());
        // Joins the two values with a comma: city "A" and country "B" give "A, B". A null value
        // shows as "null" because of string concatenation.
        holder.textViewPlace.setText(banner.getCity() + ", " + banner.getCountry());
        // Prefixes the expiry value exactly as it is received, with no date formatting.
        holder.textViewExpire.setText("Expires " + banner.getExpireAt());

        // Loads the picture only when a URL is present. Until it arrives, the placeholder is
        // shown.
        if (!TextUtils.isEmpty(banner.getImageUrl())) {
            Glide.with(mContext).load(banner.getImageUrl())
                    .placeholder(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.imageViewBanner);
        } else {
            // Cancels any load still pending on this recycled view before showing the placeholder,
            // so an earlier banner's picture cannot replace it.
            Glide.clear(holder.imageViewBanner);
            holder.imageViewBanner.setImageResource(R.drawable.image_placeholder);
        }

        holder.buttonMarkSold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onCategoryClickListener(position, banner);
                }
            }
        });
        // Reports the banner to edit; the listener decides what editing does.
        holder.buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onEditAdsClick(position, banner);
                }
            }
        });
        // Only reports the tap. Removing the banner from the list is up to the listener.
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onBannerDelete(position, banner);
                }
            }
        });
    }

    /**
     * One callback for each button on the row. All three receive the bound position and banner.
     */
    public interface onClickListener {
        public void onCategoryClickListener(int position, MyBanner.BannerList banner);

        public void onEditAdsClick(int position, MyBanner.BannerList banner);

        public void onBannerDelete(int position, MyBanner.BannerList banner);
    }

    /**
     * Finds all seven row views once when the holder is created.
     */
    public class SectionHolder extends RecyclerView.ViewHolder {
        ImageView imageViewBanner;
        TextView textViewTitle, textViewPlace, textViewExpire;
        Button buttonMarkSold, buttonEdit, buttonDelete;

        public SectionHolder(View itemView) {
            super(itemView);
            imageViewBanner = (ImageView) itemView.findViewById(R.id.imageViewBanner);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            textViewPlace = (TextView) itemView.findViewById(R.id.textViewPlace);
            textViewExpire = (TextView) itemView.findViewById(R.id.textViewExpire);
            buttonMarkSold = (Button) itemView.findViewById(R.id.buttonMarkSold);
            buttonEdit = (Button) itemView.findViewById(R.id.buttonEdit);
            buttonDelete = (Button) itemView.findViewById(R.id.buttonDelete);
        }
    }
}

/*
 * Binds each city in the given list to a tile that shows its picture and name. A tap reports only
 * the tile's position, so the listener looks the city up in its own copy of the list. The list is
 * held by reference and read on each count and bind.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitor.R;

import java.util.List;

import module.models.City;

/**
 * Adapter for the city grid: picture and name per tile; a tap reports the position.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.SectionHolder> {

    private Context mContext;
    private List<City> cityList;
    /**
     * Can be null; taps then do nothing.
     */
    onClickListener onClickListener;

    public CityAdapter(Context mContext, List<City> cityList, onClickListener onClickListener) {
        this.mContext = mContext;
        this.cityList = cityList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return cityList.size();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.city_item_row, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, final int position) {

        City city = cityList.get(position);

        holder.textViewCategoryName.setText(city.getName());
        // Loads the picture only when a URL is present, with the placeholder shown while it loads.
        if (!TextUtils.isEmpty(city.getUrl())) {
            Glide.with(mContext).load(city.getUrl())
                    .placeholder(R.drawable.image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(holder.imageViewCategory);
        } else {
            // Cancels any pending load on the recycled view so an earlier city's picture cannot
            // replace the placeholder.
            Glide.clear(holder.imageViewCategory);
            holder.imageViewCategory.setImageResource(R.drawable.image_placeholder);
        }

        // The whole tile container takes the tap.
        holder.listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onCityClickListener(position);
                }
            }
        });
    }

    public interface onClickListener {
        /**
         * Receives only the position captured at bind time, not the city object.
         */
        public void onCityClickListener(int position);
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        /**
         * The name goes into a view whose field is called textViewCategoryName.
         */
        public final TextView textViewCategoryName;
        ImageView imageViewCategory;
        public final LinearLayout listener;

        public SectionHolder(View itemView) {
            super(itemView);
            listener = (LinearLayout) itemView.findViewById(R.id.listener);
            textViewCategoryName = (TextView) itemView.findViewById(R.id.textViewCategoryName);
            imageViewCategory = (ImageView) itemView.findViewById(R.id.imageViewCategory);
        }
    }
}

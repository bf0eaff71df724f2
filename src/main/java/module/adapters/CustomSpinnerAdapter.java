/*
 * Spinner adapter over the given country list that fills each row with the country's name and flag
 * through Glide. getView reuses convertView when one is offered and looks up both child views on
 * every call.
 */
package module.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitor.R;

import java.util.ArrayList;

import module.models.Country;

/**
 * Spinner adapter showing each country's flag and name.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Country> countries;

    public CustomSpinnerAdapter(Context mContext, ArrayList<Country> countries) {
        this.mContext = mContext;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Country object itself, so a caller needs to cast it.
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A layout is inflated only when no recycled view is offered.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.spinner_country_item, parent, false);
        }
        // There is no view holder, so these lookups run on every call.
        ImageView imageViewFlag = (ImageView) view.findViewById(R.id.imageViewFlag);
        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);

        Country country = countries.get(position);
        textViewName.setText(country.getName());
        // No placeholder is set, so the image view keeps whatever it showed until the flag loads.
        if (!TextUtils.isEmpty(country.getUrl())) {
            Glide.with(mContext).load(country.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .into(imageViewFlag);
        } else {
            Glide.clear(imageViewFlag);
            // Without a URL, any pending load is cancelled and the default flag icon is shown.
            imageViewFlag.setImageResource(R.drawable.ic_flag);
        }
        return view;
    }
}

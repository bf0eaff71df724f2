/*
 * Shows city rows from city_item_row that carry click handling only. Binding sets no text or
 * image, so each row shows what the layout holds. The row count is fixed rather than taken from
 * cityList, which the shown methods never read. A tap on a row's container reports just the
 * position to the optional listener.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvitor.R;

import java.util.List;

import module.models.City;

public class SubCityAdapter extends RecyclerView.Adapter<SubCityAdapter.SectionHolder> {

    private Context mContext;
    private List<City> cityList;
    onClickListener onClickListener;

    public SubCityAdapter(Context mContext, List<City> cityList, onClickListener onClickListener) {

        this.mContext = mContext;
        this.cityList = cityList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are reused only at the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 10 no matter what cityList holds, so a shorter or longer
        // list has no effect on the row count.
        return 10;
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.city_item_row, parent, false);

        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, final int position) {

        // on container click
        holder.listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener may be null, in which case taps do nothing.
                if (onClickListener != null) {
                    // Given the fixed count, position is always 0 to 9. The callback receives only
                    // this index, not a City.
                    onClickListener.onSubCityClickListener(position);
                }
            }
        });
    }


    public interface onClickListener {
        public void onSubCityClickListener(int position);
    }


    public class SectionHolder extends RecyclerView.ViewHolder {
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

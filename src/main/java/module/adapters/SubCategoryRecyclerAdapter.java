/*
 * Renders sub-categories as rows from subcategory_item_row. Each row shows the name, the item
 * count in parentheses, and an image that Glide loads when the URL is non-empty. A tap on a row's
 * container goes to the optional listener with the position and the SubCategoryList entry bound to
 * that row. The progress bar is hidden when the image arrives or when there is no URL to load.
 */
package module.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

import module.models.SubCategory;

public class SubCategoryRecyclerAdapter extends RecyclerView.Adapter<SubCategoryRecyclerAdapter.SectionHolder> {

    private Context mContext;
    private List<SubCategory.SubCategoryList> subCategoryList;
    onClickListener onClickListener;

    public SubCategoryRecyclerAdapter(Context mContext, List<SubCategory.SubCategoryList> subCategoryList, SubCategoryRecyclerAdapter.onClickListener onClickListener) {

        this.mContext = mContext;
        this.subCategoryList = subCategoryList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type keeps each holder tied to one position in the
        // recycled-view pool; viewType is not read when inflating.
        return position;
    }

    @Override
    public int getItemCount() {
        return subCategoryList.size();
    }

    @Override
    public SubCategoryRecyclerAdapter.SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.subcategory_item_row, parent, false);

        return new SubCategoryRecyclerAdapter.SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, final int position) {

        // The entry is captured as final so the click handler passes the same object that was
        // bound here.
        final SubCategory.SubCategoryList subCategory = subCategoryList.get(position);

        // Logs each sub-category name at debug level every time a row is bound, including
        // rebinding on scroll.
        Log.d("===>>>", "===???" + subCategory.getName());
        holder.textViewCategoryName.setText(subCategory.getName());
        // The count is wrapped in parentheses as given, e.g. 12 shows as "(12)".
        holder.textViewCount.setText("(" + subCategory.getCount() + ")");


        // on container click
        holder.listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no listener set, taps on the container are ignored.
                if (onClickListener != null) {
                    onClickListener.onCategoryClickListener(position, subCategory);
                }
            }
        });


        // TextUtils.isEmpty covers null as well as "", and either case skips the load and hides
        // the spinner in the else branch.
        if (!TextUtils.isEmpty(subCategory.getUrl())) {

            // DiskCacheStrategy.NONE keeps these images out of Glide's disk cache, so a load that
            // misses the memory cache fetches from the URL again.
            Glide.with(mContext).load(subCategory.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide; the spinner is not hidden on
                    // this path.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Hides the spinner once the image is ready. Returning false lets Glide still
                    // set it into imageViewCategory.
                    holder.progressImage.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.imageViewCategory);
        } else {
            holder.progressImage.setVisibility(View.GONE);
        }
    }


    public interface onClickListener {
        public void onCategoryClickListener(int position, SubCategory.SubCategoryList object);
    }


    /**
     * Finds the row's views by id once when the holder is created.
     */
    public class SectionHolder extends RecyclerView.ViewHolder {
        public final TextView textViewCategoryName, textViewCount;
        ImageView imageViewCategory;
        public final LinearLayout listener;
        private ProgressBar progressImage;


        public SectionHolder(View itemView) {
            super(itemView);
            listener = (LinearLayout) itemView.findViewById(R.id.listener);
            textViewCategoryName = (TextView) itemView.findViewById(R.id.textViewCategoryName);
            textViewCount = (TextView) itemView.findViewById(R.id.textViewCount);
            imageViewCategory = (ImageView) itemView.findViewById(R.id.imageViewCategory);
            progressImage = (ProgressBar) itemView.findViewById(R.id.progressImage);
        }
    }
}

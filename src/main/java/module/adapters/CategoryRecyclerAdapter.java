/*
 * Binds each category in the given list to a grid tile and reports tile taps with the position and
 * category to one listener. Each tile's picture is loaded through Glide with a request listener
 * that hides the tile's progress bar when the load either succeeds or fails. The list is held by
 * reference, so the owner fills it and notifies the adapter.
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

import module.models.Category;

/**
 * Adapter for the home category grid: picture, name and ad count per tile.
 */
public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.SectionHolder> {

    private Context mContext;
    private List<Category.CategoryList> categoryList;
    /**
     * Can be null; tile taps then do nothing.
     */
    onClickListener onClickListener;

    public CategoryRecyclerAdapter(Context mContext, List<Category.CategoryList> categoryList, onClickListener onClickListener) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_item_row, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SectionHolder holder, final int position) {

        // Declared final so the click listener can capture it.
        final Category.CategoryList category = categoryList.get(position);

        holder.textViewCategoryName.setText(category.getName());
        // Wraps the count in parentheses: a count of 12 shows as "(12)".
        holder.textViewCount.setText("(" + category.getCount() + ")");

        holder.listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickListener != null) {
                    onClickListener.onCategoryClickListener(position, category);
                }
            }
        });

        // The progress bar shows until the picture has loaded; without a picture it is hidden at
        // once.
        if (!TextUtils.isEmpty(category.getUrl())) {
            // Shown again explicitly, because a recycled holder may still have it hidden from an
            // earlier bind.
            holder.progressImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(category.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false leaves Glide's own failure handling in place; the listener
                    // only hides the bar.
                    holder.progressImage.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide put the image into the view as usual.
                    holder.progressImage.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.imageViewCategory);
        } else {
            holder.progressImage.setVisibility(View.GONE);
            // Cancels any pending load on this recycled view, so an earlier category's picture
            // cannot arrive after the placeholder is set.
            Glide.clear(holder.imageViewCategory);
            holder.imageViewCategory.setImageResource(R.drawable.image_placeholder);
        }
    }

    public interface onClickListener {
        public void onCategoryClickListener(int position, Category.CategoryList category);
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        public final TextView textViewCategoryName, textViewCount;
        ImageView imageViewCategory;
        public final LinearLayout listener;
        /**
         * Private, but the outer adapter can still reach it because this is an inner class.
         */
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

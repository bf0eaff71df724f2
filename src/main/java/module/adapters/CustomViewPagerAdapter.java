/*
 * Supplies a ViewPager with one page per string in imageList. instantiateItem inflates the banner
 * item layout, has Glide load the string into its image view, adds the page to the container and
 * returns the page view itself as the page's key. isViewFromObject and destroyItem both rely on
 * that key being the view, so the three methods must change together.
 */
package module.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvitor.R;

import java.util.List;

/**
 * Pager of banner pictures, one page per URL.
 */
public class CustomViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> imageList;

    public CustomViewPagerAdapter(Context mContext, List<String> imageList) {
        this.mContext = mContext;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the page view itself, so a reference comparison
        // identifies its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly further
        // down; the pager expects this method to add it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.viewpager_banner_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewBanner);
        Glide.with(mContext).load(imageList.get(position))
                .placeholder(R.drawable.image_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

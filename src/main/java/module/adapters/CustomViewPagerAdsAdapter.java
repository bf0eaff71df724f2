/*
 * Reuses the banner pager's page creation and then sets the returned page view to fit-center
 * scaling, so each ad picture is scaled to fit inside the page.
 */
package module.adapters;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager of an ad's pictures, one page per URL, each shown whole.
 */
public class CustomViewPagerAdsAdapter extends CustomViewPagerAdapter {

    public CustomViewPagerAdsAdapter(Context mContext, List<String> imageList) {
        super(mContext, imageList);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = (ImageView) super.instantiateItem(container, position);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}

/*
 * Feeds a ViewPager an endless loop of pages, each showing one URL from the list in a rounded
 * FTImageView that uses the cache. Item size and page width come from the constructor. The first
 * non-null bitmap loaded on any page is reported once through ItemEventListener, and any load
 * error finishes the activity.
 */
package com.selvotro.www.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.selvotro.www.R;
import com.selvotro.www.utils.LogUtil;
import com.ftcomm.www.utils.FtUtil;

import java.util.ArrayList;

/**
 * 图片广告流适配器
 */
public class ImagePagerAdatper extends PagerAdapter {

    private Activity mActivity;
    private ArrayList<String> imageslist;
    private ItemEventListener itemEventListener;
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int itemHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Shared by all pages and set after the first report, so onItemLoaded fires at most once per
     * adapter.
     */
    private boolean requestLayout = false;

    /**
     * The fraction of the pager's width that each page takes; it is 1 unless the six-argument
     * constructor sets it.
     */
    private float pagerRadio = 1.0f;


    interface ItemEventListener
    {
        void onItemLoaded(int imageWidth,int imageHeight);
    }

    public ImagePagerAdatper(Activity mActivity, ArrayList<String> imageslist)
    {
        this.mActivity = mActivity;
        this.imageslist = imageslist;
    }

    public ImagePagerAdatper(Activity mActivity, ArrayList<String> imageslist,ItemEventListener itemEventListener)
    {
        this.mActivity = mActivity;
        this.imageslist = imageslist;
        this.itemEventListener = itemEventListener;
    }

    /**
     * pagerRadio is itemWidth / itemMaxWidth; for example 900 and 1200 give 0.75, so each page
     * takes three quarters of the pager and part of the next page shows. The sizes are cast to int
     * pixels for the layout params.
     */
    public ImagePagerAdatper(Activity mActivity, ArrayList<String> imageslist, float itemWidth, float itemHeight, float itemMaxWidth, ItemEventListener itemEventListener)
    {
        this.mActivity = mActivity;
        this.imageslist = imageslist;
        this.itemEventListener = itemEventListener;
        this.itemWidth = (int)itemWidth;
        this.itemHeight = (int)itemHeight;
        this.pagerRadio = itemWidth / itemMaxWidth;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.ll_imageitem,null);

        FtUtil.dp2px(mActivity, 10);

        // Orientation only decides which message is logged; the page is built the same way in
        // either orientation.
        int orientation = mActivity.getResources().getConfiguration().orientation;

        FTImageView imageView = contentView.findViewById(R.id.iv_adimg);

        if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_UNDEFINED){
            //横屏显示
            LogUtil.print("横屏显示");
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            LogUtil.print("竖屏显示");
        }

        LogUtil.print("竖屏显示");
        imageView.rounded = true;
        imageView.isUseCache = true;

        // These params come from the parent LinearLayout in the inflated layout, so they exist
        // even though the root is inflated without a container.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Under the first two constructors itemWidth and itemHeight stay MATCH_PARENT, so the image
        // view fills its page.
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        imageView.setLayoutParams(layoutParams);

        imageView.setImageURLLoadListener(new FTImageView.ImageURLLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(Bitmap bitmap) {
                LogUtil.print("img onfinish");
                if(!requestLayout && bitmap != null){
                    if(itemEventListener != null){
                        itemEventListener.onItemLoaded(bitmap.getWidth(),bitmap.getHeight());
                    }
                    requestLayout = true;
                }
            }

            @Override
            public void onError() {
                // Any failed image load, whether network or server, closes the whole activity.
                mActivity.finish();
            }
        });

        // The modulo maps the virtually endless position range onto the list; an empty list has no
        // pages, so it never gets here.
        imageView.setImageURL(imageslist.get(position % imageslist.size()));
        container.addView(contentView);
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as this page's key.
        container.removeView((LinearLayout) object);
    }

    @Override
    public float getPageWidth(int position) {
        return pagerRadio;
    }

    @Override
    public int getCount() {
        // Gives the pager an effectively endless page range, so pages repeat the image list in a
        // loop; an empty list gives no pages.
        return imageslist.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object, so an identity comparison matches each page to
        // its view.
        return view == object;
    }
}

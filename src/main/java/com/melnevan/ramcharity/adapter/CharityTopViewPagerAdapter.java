/*
 * Builds one ImageView per top-charity item when the pager asks for a page and adds it to the
 * container; destroyItem removes it again. The returned view is itself the page key, which is why
 * isViewFromObject compares by identity. The list is held by reference, so later changes to it
 * reach the pager only after notifyDataSetChanged.
 */
package com.melnevan.ramcharity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnevan.ramcharity.CharityDetailActivity;
import com.melnevan.ramcharity.cache.ImageDownloader;
import com.melnevan.ramcharity.model.CharityTopViewResponse;

import java.util.List;

/**
 * Pages of the top charities: each page is the charity's picture (detailicon), and a tap opens
 * CharityDetailActivity for its ctbtId.
 */
public class CharityTopViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<CharityTopViewResponse> mList;

    /**
     * width and height are not used: the pager sizes every page to itself.
     */
    public CharityTopViewPagerAdapter(Context context, List<CharityTopViewResponse> list, int width, int height) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The item is declared final so that the click listener below can read this page's ctbtId.
        final CharityTopViewResponse item = mList.get(position);
        ImageView imageView = new ImageView(mContext);
        new ImageDownloader(mContext).download(item.detailicon, imageView, ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CharityDetailActivity.class);
                intent.putExtra("CharityId", item.ctbtId);
                mContext.startActivity(intent);
            }
        });
        // The page must be added to the container here, because the pager does not add the
        // returned object itself.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

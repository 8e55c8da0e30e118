/*
 * Pages a list of ready-made views in a ViewPager, adding and removing them in the container and
 * matching pages to views by identity. notifyDataSetChanged clears the container and arms a
 * counter. The next getCount() position queries then return POSITION_NONE, which forces each page
 * to be rebuilt.
 */
package app.carousel;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListAdapter extends PagerAdapter
{
    private List<? extends View> views;
    private ViewGroup container;
    /**
     * Number of upcoming getItemPosition calls still to answer with POSITION_NONE: with 3 views
     * the next 3 calls do, and later calls use the default.
     */
    private int pendingRefreshes = 0;
    public ViewListAdapter(List<? extends View> views)
    {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int index) {

        this.container = container;

        View view = null;
        try {
            view = views.get(index);
            container.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        if(pendingRefreshes > 0)
        {
            pendingRefreshes--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void notifyDataSetChanged() {
        if(container != null)
        {
            // Detaches every view first, so instantiateItem can add each one again without it
            // already having a parent.
            container.removeAllViews();
        }
        pendingRefreshes = getCount();
        super.notifyDataSetChanged();

    }
}

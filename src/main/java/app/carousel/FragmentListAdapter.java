/*
 * Serves a list of fragments to a ViewPager through FragmentStatePagerAdapter, with each page
 * index reading straight from the list. Every item reports POSITION_NONE, so each
 * notifyDataSetChanged rebuilds all pages. clearFragments removes every listed fragment through
 * the manager given to the constructor.
 */
package app.carousel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter
{
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Kept by reference and not copied, so changes to the caller's list show up in getCount and
     * getItem.
     */
    private List<? extends Fragment> fragments;
    private FragmentManager fragmentManager;
    public FragmentListAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments)
    {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void clearFragments()
    {
        if(fragments != null)
        {
            if(fragments.size() > 0)
            {
                FragmentManager manager = fragmentManager;
                FragmentTransaction transaction = manager.beginTransaction();
                for(Fragment fragment : fragments)
                {
                    transaction.remove(fragment);
                }
                // The removals run at once, even after state was saved. Any other queued
                // transactions are then flushed, so the manager has settled before this returns.
                transaction.commitNowAllowingStateLoss();
                manager.executePendingTransactions();
            }
        }
    }
}

// Stand-in for the support-v13 library's FragmentPagerAdapter (not served here): a small working
// replacement under the same name that pages android.app.Fragment through the served PagerAdapter.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps one fragment per page in the FragmentManager, tagged by the pager's id and the position.
 * A page that leaves the pager is detached, not removed, so its fragment comes back with its
 * state.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;

    private FragmentTransaction transaction;

    private Fragment primaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Returns the fragment for the page at position; called only when the FragmentManager holds
     * none for it yet.
     */
    public abstract Fragment getItem(int position);

    /**
     * Re-attaches the page's fragment when the FragmentManager has it, or adds the one getItem
     * gives. The transaction is committed in finishUpdate.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No check here that the container has a view id, unlike the library's adapter, whose
        // startUpdate throws when it has none.
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();

        // The tag uses the position itself; the library builds it from getItemId(position), which
        // subclasses can override and which this stub lacks.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    /**
     * Detaches the page's fragment; its view goes, the fragment stays in the FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        transaction.detach((Fragment) object);
    }

    /**
     * Shows the menu of the page in front and marks it visible to the user; the page before it
     * loses both.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryItem = fragment;
        }
    }

    /**
     * Commits the adds, attaches and detaches of this update at once.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}

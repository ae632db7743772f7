package life.myplus.life.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Wraps a FragmentStatePagerAdapter so that fragments are accessible to an activity
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Array of registered fragments
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    /**
     * Constructor
     *
     * @param fragmentManager managing the pages
     */
    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        /**
         * Cache instance by position
         */
        Fragment fragment = (Fragment) super.instantiateItem(viewGroup, position);
        // Keyed by page position. Only pages the pager currently holds are present.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        /**
         * Remove instance by position
         */
        registeredFragments.remove(position);
        // Removed before the superclass releases the fragment, so a destroyed page is not returned
        // afterwards.
        super.destroyItem(container, position, object);
    }

    /**
     * Get registered fragment
     *
     * @param position to retrieve
     * @return fragment assigned to position
     */
    public Fragment getRegisteredFragment(final int position) {
        // Returns null for a position whose page is not currently instantiated.
        return registeredFragments.get(position);
    }
}

package com.jalvanor.scannerpro.control.ui.camera.fragment.pagepreview;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * State pager adapter that remembers the fragment it made for each position while that fragment
 * is alive, so the host can reach the page on screen.
 */
public abstract class FragmentRegistryPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by pager position; it holds only fragments that have been instantiated and not yet
     * destroyed.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public FragmentRegistryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The entry is removed only if it still holds this object, so a newer fragment already
        // registered at the same position stays.
        if (registeredFragments.get(position) == object) {
            registeredFragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Null when no live fragment is registered at the position, e.g. a page not yet
        // instantiated or already destroyed.
        return registeredFragments.get(position);
    }
}

/*
 * Backs a fragment pager with a list of products, held as passed in. Each position builds an
 * ItemFragment from the product at that index, the page count is the list size, and the tab title
 * is the product's title.
 */
package com.cyrovex.productorder.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyrovex.productorder.fragments.ItemFragment;
import com.cyrovex.productorder.models.ItemModel;

import java.util.List;

/**
 * One page a product, titled with the product's title.
 */
public class ItemsPagerAdapter extends FragmentPagerAdapter {
    private final List<ItemModel> items;

    public ItemsPagerAdapter(FragmentManager fm, List<ItemModel> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for the
        // position yet, so each product's page is built once and then reused.
        return ItemFragment.newInstance(items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}

/*
 * Shows one product page. newInstance copies the product's drawable id and title into the argument
 * bundle, and onCreateView reads them back from there to fill the inflated layout's image and
 * title views. Because the page keeps only those two values and not the ItemModel, a fragment the
 * system recreates from its saved arguments still has all it needs.
 */
package com.cyrovex.productorder.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovex.productorder.R;
import com.cyrovex.productorder.models.ItemModel;

/**
 * A product page: the product's image and title, kept in the arguments so the page can be rebuilt.
 */
public class ItemFragment extends Fragment {
    public static ItemFragment newInstance(ItemModel item) {
        Bundle args = new Bundle();
        // The keys "image" and "title" written here must match the ones read in onCreateView.
        args.putInt("image", item.getImage());
        args.putString("title", item.getTitle());
        ItemFragment fragment = new ItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        ImageView image = view.findViewById(R.id.item_image);
        // The drawable id is read back from the arguments on every view creation, so a page
        // rebuilt after its view was destroyed shows the same product.
        image.setImageResource(getArguments().getInt("image"));
        TextView title = view.findViewById(R.id.item_title);
        title.setText(getArguments().getString("title"));
        return view;
    }
}

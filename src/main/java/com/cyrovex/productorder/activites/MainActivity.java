/*
 * Shows one page per product in a ViewPager linked to a TabLayout, with an order sheet at the
 * bottom. The order button expands the sheet and hides itself while the sheet is open. It
 * reappears when the sheet collapses, whether the submit button or the sheet's own collapse
 * callback triggers it.
 */
package com.cyrovex.productorder.activites;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrovex.productorder.R;
import com.cyrovex.productorder.adapters.ItemsPagerAdapter;
import com.cyrovex.productorder.models.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private ItemsPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.view_pager);
        adapter = new ItemsPagerAdapter(getSupportFragmentManager(), getItems());
        viewPager.setAdapter(adapter);


        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Passing true makes the tabs refresh when the pager's adapter content changes.
        tabLayout.setupWithViewPager(viewPager, true);

        LinearLayout bottomSheet = findViewById(R.id.bottom_sheet);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);


        final AppCompatButton orderButton = findViewById(R.id.order_button);
        // Covers collapses that do not come from the submit button, such as dragging the sheet
        // down, so the order button returns in either case.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                    orderButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSlide(View sheet, float offset) {
            }
        });
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                orderButton.setVisibility(View.GONE);

            }
        });


        // Here the submit button only collapses the sheet and restores the order button; it sends
        // nothing.
        AppCompatButton close = findViewById(R.id.submit_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                orderButton.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Pairs each image with the product title at the same index. The string array needs at least
     * five entries or titles[i] throws ArrayIndexOutOfBoundsException, and any extra titles are
     * ignored.
     */
    private List<ItemModel> getItems() {
        List<ItemModel> results = new ArrayList<>();
        int[] images = {R.drawable.img_1, R.drawable.img_2, R.drawable.img_3, R.drawable.img_4, R.drawable.img_5};
        String[] titles = getResources().getStringArray(R.array.products);
        for (int i = 0; i < images.length; i++)
            results.add(new ItemModel(images[i], titles[i]));

        return results;
    }
}

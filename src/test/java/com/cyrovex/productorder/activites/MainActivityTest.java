/*
 * Checks MainActivity under Robolectric. The first test covers the product pager and its tabs,
 * built from the products string array. The second covers the order sheet, whose order button is
 * hidden while the sheet is expanded and shown again once it collapses. Each test builds a fresh
 * resumed activity and runs the main looper with idle() after actions that post work, so state is
 * read only after that work has run.
 */
package com.cyrovex.productorder.activites;

import static android.os.Looper.getMainLooper;
import static android.support.design.widget.BottomSheetBehavior.STATE_COLLAPSED;
import static android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrovex.productorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void pagerShowsAPageAndATabPerProduct() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        String[] titles = activity.getResources().getStringArray(R.array.products);
        // Five products are expected. titles comes from the same array the tabs are expected to
        // show, so the loop checks each tab's text in turn.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        // Selecting tab 3 moves the pager to page 3 once the looper has run.
        tabs.getTabAt(3).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":3").getView();
        assertEquals(titles[3], ((TextView) page.findViewById(R.id.item_title)).getText().toString());
        ImageView image = page.findViewById(R.id.item_image);
        // Page 3, the fourth product, is expected to show img_4.
        assertEquals(R.drawable.img_4, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void orderButtonOpensTheSheetAndSubmitClosesIt() {
        View order = activity.findViewById(R.id.order_button);
        BottomSheetBehavior sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        order.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(STATE_EXPANDED, sheet.getState());
        // While the sheet is expanded, the order button is gone.
        assertEquals(View.GONE, order.getVisibility());
        sheet.setState(STATE_COLLAPSED); // swiped down
        shadowOf(getMainLooper()).idle();
        // Collapsing the sheet by hand brings the order button back.
        assertEquals(View.VISIBLE, order.getVisibility());

        // The sheet is reopened and submitted with an empty form. It is expected to collapse after
        // a single idle(), with no wait for background work.
        order.performClick();
        activity.findViewById(R.id.submit_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(STATE_COLLAPSED, sheet.getState());
        assertEquals(View.VISIBLE, order.getVisibility());
    }
}

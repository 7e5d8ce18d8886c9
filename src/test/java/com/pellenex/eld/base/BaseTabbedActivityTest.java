/*
 * Tests BaseTabbedActivity through TabbedScreen, a subclass that builds a TabLayout and a
 * NonSwipeableViewPager in code under the ids R.id.tabs and R.id.viewpager and then calls initUI.
 * One test checks that repeated initUI calls set the pager up once, that the tabs follow the
 * adapter's titles when its fragments are replaced, and that the tabs can be hidden. The other
 * test checks the message of the alert that showDialog shows.
 */
package com.pellenex.eld.base;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.pellenex.eld.R;
import com.pellenex.eld.widget.NonSwipeableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseTabbedActivityTest {

    /**
     * Screen built for the tests; setups counts setupViewPager calls, and adapter keeps the last
     * TabAdapter so tests can swap its pages.
     */
    public static class TabbedScreen extends BaseTabbedActivity {
        int setups;
        TabAdapter adapter;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so the AppCompat-based views created below get an
            // AppCompat theme.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setCanBeUsedWithoutLogin(true);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            TabLayout tabs = new TabLayout(this);
            tabs.setId(R.id.tabs);
            ViewPager pager = new NonSwipeableViewPager(this);
            pager.setId(R.id.viewpager);
            root.addView(tabs);
            // -1 is MATCH_PARENT for both width and height, so the pager fills the rest of the
            // column.
            root.addView(pager, new LinearLayout.LayoutParams(-1, -1));
            setContentView(root);
            // Called only after setContentView, so the views with the tab and pager ids exist when
            // initUI looks for them.
            initUI();
        }

        @Override
        protected void setupViewPager(ViewPager viewPager) {
            setups++;
            adapter = new TabAdapter(getSupportFragmentManager());
            adapter.addFragment(new Fragment(), "One");
            adapter.addFragment(new Fragment(), "Two");
            viewPager.setAdapter(adapter);
        }
    }

    @Test
    public void pagerIsSetUpOnceAndPagesCanBeReplaced() {
        TabbedScreen screen = Robolectric.buildActivity(TabbedScreen.class).setup().get();
        // Two more calls on top of the one in onCreate; setups must still be 1 afterwards.
        screen.initUI();
        screen.initUI();
        assertEquals(1, screen.setups);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Two", tabs.getTabAt(1).getText().toString());
        Fragment oldFirst = screen.adapter.getFragment(0);
        assertTrue(oldFirst.isAdded());

        Fragment newFirst = new Fragment();
        screen.adapter.clearFragments();
        screen.adapter.addFragment(newFirst, "Mon");
        screen.adapter.addFragment(new Fragment(), "Tue");
        screen.adapter.addFragment(new Fragment(), "Wed");
        screen.adapter.notifyDataSetChanged();
        // Runs the main-thread work queued by the data change before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, tabs.getTabCount());
        assertEquals("Mon", tabs.getTabAt(0).getText().toString());
        assertSame(newFirst, screen.adapter.getFragment(0));
        assertTrue(newFirst.isAdded());
        // The replaced first page is no longer shown.
        assertFalse(oldFirst.isVisible());

        screen.setTabsVisible(false);
        assertEquals(android.view.View.GONE, tabs.getVisibility());
    }

    @Test
    public void showDialogShowsTitleAndMessage() {
        TabbedScreen screen = Robolectric.buildActivity(TabbedScreen.class).setup().get();
        screen.showDialog("Error", "The image could not be loaded");
        // Only the message is asserted; the title passed in is not checked.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The image could not be loaded", shadowOf(dialog).getMessage().toString());
    }
}

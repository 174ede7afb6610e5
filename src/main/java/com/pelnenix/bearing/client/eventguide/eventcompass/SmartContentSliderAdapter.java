/*
 * Supplies the pages of a swipeable smart-content slider for one tab, reading its item count from
 * the slider model that ActivityFeedFragment keeps for that tab. Page 0 is a starting card, and
 * pages 1 to n show model items 0 to n-1. Each page is a new SmartContentSliderItemFragment that
 * gets only its position and tab and looks up its own data.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelnenix.bearing.client.eventguide.controller.ActivityFeedFragment;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;

public class SmartContentSliderAdapter extends FragmentStatePagerAdapter
{
    private static final String TAG = SmartContentSliderAdapter.class.getSimpleName();
    private static final boolean DEBUG = DebugConstants.DEBUG_SMART_CONTENT;

    /** The tab that the feed is associated with */
    private int tab;
    
    public SmartContentSliderAdapter(FragmentManager fm, int tab)
    {
        super(fm);
        
        this.tab = tab;
    }

    private SmartContentSliderModel getModel()
    {
        return ActivityFeedFragment.getSliderModel(tab);
    }

    @Override
    public int getCount()
    {
        // The extra page is the starting card, so a model with 3 items gives 4 pages.
        return getModel().getCount() + 1;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (DEBUG) CCLogger.log(TAG, "getItem", "Getting item at position " + position);
        return SmartContentSliderItemFragment.newInstance(position, tab);
    }

    @Override 
    public int getItemPosition(Object object)
    {
        // Slider pages are rebuilt on every change, so they show the model's current items;
        // other objects get the default handling.
        if (object instanceof SmartContentSliderItemFragment)
            return POSITION_NONE;
        else
            return super.getItemPosition(object);
    }
}

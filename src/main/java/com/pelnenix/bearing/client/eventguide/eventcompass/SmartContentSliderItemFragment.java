/*
 * One page of the smart-content slider. Position 0 shows a starting card whose label says the
 * selected event is over, the tab's slider model is loaded, or it is still loading; every other
 * position shows model item position minus one, with header, title, time and location, and opens
 * that activity's detail page when tapped. newInstance stores position and tab as arguments,
 * onCreate reads them, and onCreateView uses them to pick the card and the model. While started,
 * the position-0 page registers as the model's delayed-load delegate, so onStartLoad and
 * onDelayedLoad switch the starting card between its loading and loaded states.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.controller.ActivityFeedFragment;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableFragment;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.navigation.NavigatorUrl;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.StringUtility;
import com.pelnenix.view.StyledLinearLayout;

import mobile.appEKxEtzhXgl.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartContentSliderItemFragment extends ThemeUpdateableFragment
    implements ISmartContentSliderModelDelegate
{
    private static final String TAG = SmartContentSliderItemFragment.class.getSimpleName();
    private static boolean DEBUG = DebugConstants.DEBUG_SMART_CONTENT;

    /** The position of the fragment in the slider */
    int position;
    /**
     * Index of the tab whose slider model feeds this page; it is 0 when the argument is missing.
     */
    int tab;

    private SmartContentSliderModel getModel()
    {
        return ActivityFeedFragment.getSliderModel(tab);
    }

    /**
     * The cards are kept in fields and reused when the view is recreated, and only the card
     * matching the position is inflated. background is the tinted drawable shared by every state
     * of the starting card.
     */
    StyledLinearLayout startingCard;
    Drawable background;
    StyledLinearLayout itemCard;

    /**
     * Arguments go in a Bundle so the framework can hand them back when it recreates the fragment;
     * onCreate reads them into the fields.
     */
    static SmartContentSliderItemFragment newInstance(int position, int tab)
    {
        SmartContentSliderItemFragment mySmartContentSliderItemFragment = new SmartContentSliderItemFragment();

        // Supply position and tab as arguments.
        Bundle args = new Bundle();
        args.putInt("pos", position);
        args.putInt("tab", tab);
        mySmartContentSliderItemFragment.setArguments(args);

        return mySmartContentSliderItemFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (DEBUG) CCLogger.log(TAG, "onCreate", "Creating fragment.");
        
        Bundle bundle = getArguments();
        // Without arguments, position and tab keep their default of 0, so the page acts as the
        // starting card of tab 0.
        if (bundle != null)
        {
            position = bundle.getInt("pos");
            if (DEBUG) CCLogger.log(TAG, "onCreate", "position = " + position);
            tab = bundle.getInt("tab", 0);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        if (DEBUG) CCLogger.log(TAG, "onCreateView", "Creating view.");
        
        View view;
        if (position == 0)
        {
            if (startingCard == null)
            {
                startingCard = (StyledLinearLayout) inflater.inflate(R.layout.list_item_smart_content_starting_card, container, false);
                // mutate() gives this card its own drawable state, so the color filter below does
                // not tint other users of white_card.
                background = startingCard.getResources().getDrawable(com.pelnenix.bearing.R.drawable.white_card).mutate();
                // SRC_ATOP draws the translucent color only over the card's opaque pixels, so its
                // shape and rounded edges are kept.
                background.setColorFilter(Color.argb(100, 253, 252, 200), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                // The view can only have one parent, so we need to remove
                // the startingCard from its parent before adding it to the
                // new parent, the container.
                ViewGroup parent = (ViewGroup) startingCard.getParent();

                if (parent != null)
                    parent.removeView(startingCard);
            }

            // Display appropriate smart content starting card.
            if (showEventOverStartingCard())
            {
                // Event over card was shown. Nothing more to do.
            }
            else if (getModel().isLoaded())
            {
                // If model is already loaded, show loaded card.
                showLoadedStartingCard();
            }
            else
            {
                // Else show loading card.
                showLoadingStartingCard();
            }

            view = startingCard;
            if (DEBUG) CCLogger.log(TAG, "onCreateView", "Created starting card.");
        }
        else
        {
            if (itemCard == null)
            {
                // Inflated with attachToRoot false because the fragment framework adds the
                // returned view to the container.
                itemCard = (StyledLinearLayout) inflater.inflate(R.layout.list_item_smart_content, container, false);
            }
            else
            {
                // The view can only have one parent, so we need to remove
                // the item card from its parent before adding it to the
                // new parent, the container.
                ViewGroup parent = (ViewGroup) itemCard.getParent();

                if (parent != null)
                    parent.removeView(itemCard);
            }
            
            showItemCard();
            view = itemCard;
            if (DEBUG) CCLogger.log(TAG, "onCreateView", "Created item card.");
        }

        return view;
    }

    public int getPosition()
    {
        return position;
    }

    /**
     * Does nothing if the starting card is not inflated or has no progress view; GONE also frees
     * the space the bar took.
     */
    private void showProgressBar(boolean visible)
    {
        if (startingCard != null)
        {
            View progressBar = startingCard.findViewById(R.id.smart_content_progress);
            if (progressBar != null)
            {
                progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * setBackground needs API 16, and the lint suppression lets it through. Every caller passes
     * the shared tinted field as background.
     */
    @SuppressLint("NewApi")
    private void showStartingCard(String label, Drawable background)
    {
        if (startingCard == null)
        {
            CCLogger.warn(TAG, "showStartingCard", "Unable to show starting card. Starting card not initialized.");
        }
        else
        {
            // Set label.
            TextView textView = (TextView) startingCard.findViewById(R.id.smart_content_text);
            if (textView != null)
            {
                textView.setVisibility(View.VISIBLE);
                textView.setText(label);
            }
            else
            {
                CCLogger.warn(TAG, "showStartingCard", "Unable to show starting card. TextView could not be found.");
            }

            // Set background.
            View smartContentCard = startingCard.findViewById(R.id.smart_content_card);
            if (smartContentCard != null)
            {
                smartContentCard.setBackground(background);
            }
        }
    }

    /**
     * Called from onCreateView and from the model's onStartLoad callback; the spinner is shown
     * only while the event is not over.
     */
    private void showLoadingStartingCard()
    {
        if (showEventOverStartingCard() == false)
        {
            if (DEBUG) CCLogger.log(TAG, "showLoadingStartingCard", "Showing loading card");

            String text = getResources().getString(com.pelnenix.bearing.R.string.smart_content_loading_text);
            showStartingCard(text, background);
            showProgressBar(true);
        }
    }

    /**
     * Called when the model is already loaded at view creation or when its delayed load finishes;
     * it hides the spinner.
     */
    private void showLoadedStartingCard()
    {
        if (showEventOverStartingCard() == false)
        {
            if (DEBUG) CCLogger.log(TAG, "showLoadedStartingCard", "Showing loaded card");

            String text = getResources().getString(com.pelnenix.bearing.R.string.activity_feed_my_feed_add_sessions_reminders);
            showStartingCard(text, background);
            showProgressBar(false);
        }
    }

    /**
     * Doubles as test and action: it returns true and sets the ended-event label only when a
     * selected event exists and has ended; otherwise it leaves the card untouched.
     */
    private boolean showEventOverStartingCard()
    {
        boolean showed = false;
        Event event = Event.getSelectedEvent();

        if (event != null)
        {
            if (event.hasEnded())
            {
                String text = getResources().getString(com.pelnenix.bearing.R.string.smart_content_event_over_text);
                showStartingCard(text, background);
                showProgressBar(false);
                showed = true;
            }
        }

        return showed;
    }

    /**
     * A null object, null key or missing key leaves the view as the layout or an earlier call set
     * it; a value that cannot be read as a string is logged, not thrown.
     */
    private void setText(TextView tv, JSONObject json, String key)
    {
        if (json != null && key != null && json.has(key))
        {
            try
            {
                String text = json.getString(key);
                if (DEBUG) CCLogger.log(TAG, "setText", "Setting text to " + text + " for " + key);
                setText(tv, text);
            }
            catch (JSONException e)
            {
                CCLogger.error(TAG, "Unable to set text for " + key + " - " + e.getMessage());
            }
        }
    }

    /**
     * A null view or null text changes nothing; text that StringUtility rejects hides the view so
     * an empty line takes no space.
     */
    private void setText(TextView tv, String text)
    {
        if (tv != null && text != null)
        {
            if (StringUtility.isNullOrEmpty(text) == false)
            {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }
            else
            {
                tv.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NewApi")
    private void showItemCard()
    {
        if (itemCard == null )
        {
            CCLogger.warn(TAG, "showItemCard", "Unable to show item card. Cannot access model or itemCard.");
        }
        else
        {
            // Page 0 is the starting card, so page 3, for example, shows model item 2.
            final int itemNum = position - 1;

            TextView tv;
            if (DEBUG) CCLogger.log(TAG, "showItemCard", "Showing item card " + itemNum);

            Object itemObject = getModel().getItem(itemNum);

            // Anything that is not a JSONObject leaves the card as it was, with no click listener
            // set.
            if (itemObject instanceof JSONObject)
            {
                JSONObject itemJson = (JSONObject)itemObject;
                String label;
                try
                {
                    // getString throws when "header" is absent, which skips only the header;
                    // title, date and location are still filled. Only "now" gives the
                    // happening-now label; any other header shows the upcoming label.
                    String header = itemJson.getString("header");
                    if (header != null && header.equals("now"))
                        label = getResources().getString(com.pelnenix.bearing.R.string.activity_feed_happening_now);
                    else
                        label = getResources().getString(com.pelnenix.bearing.R.string.smart_content_upcoming);
                    
                    // The header color follows the host activity's action bar title color.
                    updateTheme();

                    tv = (TextView) itemCard.findViewById(R.id.smart_content_header);
                    setText(tv, label);
                }
                catch (JSONException e)
                {
                    CCLogger.warn(TAG, "showItemCard", "Unable to set header - " + e.getMessage());
                }

                tv = (TextView) itemCard.findViewById(R.id.smart_content_title);
                setText(tv, itemJson, "name");

                tv = (TextView) itemCard.findViewById(R.id.smart_content_date);
                setText(tv, itemJson, "startAndEndTime");

                tv = (TextView) itemCard.findViewById(R.id.smart_content_location);
                setText(tv, itemJson, "location_name");

                // The listener keeps only the index, so the item is read again from the model at
                // click time.
                itemCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redirectToActivityDetail(itemNum);
                    }
                });
            }
        }
    }

    /**
     * Does nothing when the model is empty or the item at itemNum is not a JSONObject; otherwise
     * it builds a navigator URL for the activities table from the item's oid and starts the
     * matching activity.
     */
    private synchronized void redirectToActivityDetail(int itemNum)
    {
        if (getModel().isEmpty() == false)
        {
            Object itemObject = getModel().getItem(itemNum);

            if (itemObject instanceof JSONObject)
            {
                JSONObject itemJson = (JSONObject)itemObject;
                String nxUrl = NavigatorUrl.detailUrlWithTableNameAndOid("activities", itemJson.optString("oid"));
                IntentBuilder intentBuilder = new IntentBuilder();
                startActivity(intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), nxUrl));
            }
        }
    }

    @Override public void onStart()
    {
        super.onStart();

        if (DEBUG) CCLogger.log(TAG, "onStart", "starting for position " + position);
        // Only the starting card shows load state, so only position 0 registers as the delegate.
        if (position == 0)
        {
            if (DEBUG) CCLogger.log(TAG, "onStart", "Setting delayed load delegate");
            getModel().setDelayedLoadDelegate(this);
        }
    }

    /**
     * Clearing the delegate here, paired with onStart, keeps the model from calling into a stopped
     * fragment.
     */
    @Override public void onStop()
    {
        super.onStop();

        if (DEBUG) CCLogger.log(TAG, "onStop", "stopping for position " + position);
        if (position == 0)
        {
            if (DEBUG) CCLogger.log(TAG, "onStop", "Clearing delayed load delegate");
            getModel().clearDelayedLoadDelegate();
        }
    }

    /**
     * Model callback when its delayed load completes; the ended-event check inside still takes
     * precedence.
     */
    @Override
    public void onDelayedLoad()
    {
        if (DEBUG) CCLogger.log(TAG, "onDelayedLoad", "delayed load");
        showLoadedStartingCard();
    }

    /**
     * Model callback when a delayed load begins, which brings back the loading label and spinner.
     */
    @Override
    public void onStartLoad()
    {
        if (DEBUG) CCLogger.log(TAG, "onStartLoad", "start delayed load");
        showLoadingStartingCard();
    }

    /**
     * Does nothing before the item card is inflated. The cast expects the host activity to be an
     * AViewController and throws otherwise.
     */
    @Override
    protected void updateTheme()
    {
        if (itemCard != null)
        {
            TextView headerTV = (TextView) itemCard.findViewById(R.id.smart_content_header);
            headerTV.setTextColor(((AViewController) getActivity()).getActionBarTitleColor() );
            headerTV.setAlpha(0.95f);
        }
    }

}

package com.pelnenix.bearing.client.eventguide.detail.util;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.util.SafeLinkMovementMethod;
import com.pelnenix.util.TextViewUtility;
import com.pelnenix.util.analytics.TrackedParameterContext;

import java.util.LinkedHashMap;
import java.util.Set;

import mobile.appEKxEtzhXgl.R;

/**
 * Utility class for filling the contact section on the profile detail pages.
 */
public class ContentFiller
{
    private Context context;

    public ContentFiller(Context context) {
        this.context = context;
    }

    /**
     * Populate a key/value section of the profile detail pages.
     *
     * @param keyvaluePairs     containing pairs of keys and values to populate onto the layout using the list_item_contact_element layout.
     * @param contentSection    of the profile detail page.
     * @param embeddedLinkType  of the links that should be embedded in the value of the key/value pairs
     * @param showDivider       whether to include the divider.
     * @return true if a following entry needs a divider, false otherwise.
     */
    public boolean populateKeyValueSection(LinkedHashMap<String, String> keyvaluePairs, ViewGroup contentSection, int embeddedLinkType, boolean showDivider)
    {
        // A null or empty map adds nothing and returns showDivider unchanged, so the caller's
        // divider state carries over to the next section.
        if ( keyvaluePairs != null && !keyvaluePairs.isEmpty() ) {
            Set<String> keys = keyvaluePairs.keySet();
            for (String key : keys) {
                // A divider goes before every entry except, when showDivider starts false, the
                // first one. For example, three pairs with showDivider false give entry, divider,
                // entry, divider, entry.
                if (showDivider) {
                    LayoutInflater inflater = LayoutInflater.from(this.context);
                    // Passing contentSection as root attaches the divider to it straight away, so
                    // it lands before the entry added next.
                    inflater.inflate(R.layout.element_detail_divider_bar, contentSection);
                }
                this.addContactInfo(contentSection, key, keyvaluePairs.get(key), embeddedLinkType);
                // Once any entry is added, later entries and the caller's next section need a
                // divider.
                showDivider = true;
            }
        }

        return showDivider;
    }

    /**
     * Adds a single key/value pair to the container.
     *
     * @param container        the view the pair is added to.
     * @param key              shown as the title.
     * @param value            shown as the subtitle.
     * @param embeddedLinkType Linkify mask for the value, or a negative number for no links.
     */
    public void addContactInfo(final ViewGroup container, final String key, final String value, int embeddedLinkType)
    {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // attachToRoot is false so the container only supplies layout params; the element is added
        // explicitly at the end, after its text and links are set.
        ViewGroup profileDetailContactElement = (ViewGroup) inflater.inflate(R.layout.list_item_contact_element, container, false);
        TextView titleTextView = (TextView) profileDetailContactElement.findViewById(R.id.list_item_title);
        TextView subtitleTextView = (TextView) profileDetailContactElement.findViewById(R.id.list_item_subtitle);

        titleTextView.setText(key);
        subtitleTextView.setText(value);
        // A negative mask skips both Linkify and the link movement method.
        if (embeddedLinkType >= 0) {
            subtitleTextView.setMovementMethod(new SafeLinkMovementMethod());
            Linkify.addLinks(subtitleTextView, embeddedLinkType);
        }
        // Underlines are stripped and link navigation is set even when no Linkify pass ran.
        TextViewUtility.stripUnderlines(subtitleTextView);
        TextViewUtility.setNavigatorForLinks(subtitleTextView, this.context, TrackedParameterContext.ACTION_CONTEXT_DETAIL);

        container.addView(profileDetailContactElement);
    }
}

/*
 * Robolectric tests for the helpers that fill attendee detail views: ContentFiller's key/value
 * rows and contact rows, CustomFieldsLayout's visibility, and the Parcel round trip of
 * AttendeeDetailMainSection. Each test builds its views on the application context, drives one
 * helper, then reads the result back from the child views or from the rebuilt object.
 */
package com.pelnenix.bearing.client.eventguide.detail.util;

import android.os.Parcel;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.detail.view.CustomFieldsLayout;
import com.pelnenix.bearing.client.model.AttendeeDetailMainSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

import mobile.appEKxEtzhXgl.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentFillerTest {

    @Test
    public void dividersGoBetweenEntriesAndCarryOver() {
        LinearLayout section = new LinearLayout(ApplicationDelegate.getContext());
        ContentFiller filler = new ContentFiller(ApplicationDelegate.getContext());
        LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();
        pairs.put("A", "1");
        pairs.put("B", "2");
        // The boolean that is returned feeds the next call's last argument. After a non-empty map
        // it is true. With an empty map it echoes the flag it was given: false gives false, true
        // gives true.
        assertTrue(filler.populateKeyValueSection(pairs, section, -1, false));
        assertFalse(filler.populateKeyValueSection(new LinkedHashMap<String, String>(), section, -1, false));
        assertTrue(filler.populateKeyValueSection(new LinkedHashMap<String, String>(), section, -1, true));
        pairs.clear();
        pairs.put("C", "3");
        // The flag is true here, so a divider goes before C even though C arrives in a separate
        // call. The two empty calls above added no children, so the section reads A, divider, B,
        // divider, C.
        filler.populateKeyValueSection(pairs, section, -1, true);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < section.getChildCount(); i++) {
            View child = section.getChildAt(i);
            // Divider children have no list_item_title view, so they show up as "|" in the joined
            // string.
            order.append(child.findViewById(R.id.list_item_title) == null ? "|" : ((TextView) child.findViewById(R.id.list_item_title)).getText());
        }
        assertEquals("A|B|C", order.toString());
    }

    @Test
    public void linksAreClickableWithoutUnderlineOnlyWhenAsked() {
        LinearLayout section = new LinearLayout(ApplicationDelegate.getContext());
        ContentFiller filler = new ContentFiller(ApplicationDelegate.getContext());
        // The Linkify.WEB_URLS mask turns only the URL inside the sentence into a link. The -1 on
        // the next line leaves the text unlinked.
        filler.addContactInfo(section, "Web", "see https://acme.example now", Linkify.WEB_URLS);
        filler.addContactInfo(section, "Plain", "https://acme.example", -1);
        TextView linked = (TextView) section.getChildAt(0).findViewById(R.id.list_item_subtitle);
        URLSpan[] spans = ((Spanned) linked.getText()).getSpans(0, linked.getText().length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertEquals("https://acme.example", spans[0].getURL());
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        // The paint starts out underlined. The span's updateDrawState must switch underlining off,
        // which shows the span is a URLSpan that draws without an underline.
        spans[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        // A movement method has to be set on the TextView, or the link spans would not react to
        // taps.
        assertTrue(linked.getMovementMethod() != null);
        TextView plain = (TextView) section.getChildAt(1).findViewById(R.id.list_item_subtitle);
        // Passes if the plain row's text is not Spanned at all, or if it carries no URLSpan at its
        // first character.
        assertFalse(plain.getText() instanceof Spanned && ((Spanned) plain.getText()).getSpans(0, 1, URLSpan.class).length > 0);
    }

    @Test
    public void emptyCustomFieldsHideTheLayout() {
        CustomFieldsLayout layout = new CustomFieldsLayout(ApplicationDelegate.getContext());
        LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("Size", "XL");
        layout.setCustomFields(fields);
        assertEquals(View.VISIBLE, layout.getVisibility());
        layout.setCustomFields(new LinkedHashMap<String, String>());
        // Setting an empty map after a non-empty one must switch the layout from VISIBLE to GONE.
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void mainSectionSurvivesAParcel() {
        AttendeeDetailMainSection section = new AttendeeDetailMainSection.Builder().name("Ann Lee").initials("AL").jobTitle("CTO")
                .company("Acme").imageUrl("u").isConfirmed(true).fillNoteButton(false).addMessagingIcon(true)
                .fillMessagingIcon(false).contactButtonState(2).addMeetingIcon(true).build();
        Parcel parcel = Parcel.obtain();
        section.writeToParcel(parcel, 0);
        // Writing leaves the parcel positioned at its end, so it is rewound before CREATOR reads
        // it back.
        parcel.setDataPosition(0);
        AttendeeDetailMainSection copy = AttendeeDetailMainSection.CREATOR.createFromParcel(parcel);
        // Each field is joined with "|" in builder order, so a field that is dropped or swapped in
        // writeToParcel shows up as a mismatch at its own position.
        assertEquals("Ann Lee|AL|CTO|Acme|u|true|false|true|false|2|true", copy.getName() + "|" + copy.getInitials() + "|" + copy.getJobTitle()
                + "|" + copy.getCompany() + "|" + copy.getImageUrl() + "|" + copy.isConfirmed() + "|" + copy.shouldFillNoteButton() + "|"
                + copy.shouldAddMessagingIcon() + "|" + copy.shouldFillMessagingIcon() + "|" + copy.getContactButtonState() + "|" + copy.shouldAddMeetingIcon());
    }
}

/*
 * Robolectric tests for the attendee detail screen inside GuideActivity. Each test stores an event
 * and one or more attendee records as JSON, opens the screen through a deep link, then presses its
 * buttons and checks the resulting rows, dialogs, toasts, started intents and stored records. The
 * static eventOid is renewed in setUp, and the event and attendee helpers both read it, so setUp
 * must run before them. open replaces the controller field, and current, button, click and
 * waitForButton read the fragment from the latest controller.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnenix.bearing.GuideTestSupport;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.detail.adapter.AttendeeMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.messaging.controller.SendMessageFragment;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.widget.GuideActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import mobile.appEKxEtzhXgl.R;

import static com.pelnenix.bearing.GuideTestSupport.select;
import static com.pelnenix.bearing.GuideTestSupport.settle;
import static com.pelnenix.bearing.GuideTestSupport.signIn;
import static com.pelnenix.bearing.GuideTestSupport.waitFor;
import static com.pelnenix.bearing.GuideTestSupport.waitForPlayerAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttendeeDetailFragmentTest {
    /**
     * Milliseconds in one day, used by day to round a timestamp down to UTC midnight and step
     * whole days.
     */
    private static final long DAY = 86400000L;

    /**
     * Static because the static helpers event and attendee build their JSON from it.
     */
    private static String eventOid;
    /**
     * Replaced on every open call, so later lookups always reach the most recently opened screen.
     */
    private ActivityController<GuideActivity> controller;

    @Before
    public void setUp() {
        // The nanoTime suffix gives each test its own event oid, so attendee records saved by
        // earlier tests belong to a different event.
        eventOid = "ev-att-" + System.nanoTime();
        // The signed-in user id "user-alice" is what the messaging test later expects in the
        // channel and in messaging_id.
        signIn("token-alice", "user-alice");
    }

    @Test
    public void viewShowsSectionsAndRotationKeepsThem() throws Exception {
        // The attendee carries three custom fields, one each of type introductory, bio and
        // additional, and every name and value must show up among the rows.
        event(0, 1);
        attendee("att-view", "\"suffix\":\"Jr\",\"job_title\":\"CTO\",\"organization_name\":\"Acme\",\"bio\":\"Builds boats.\","
                + "\"linkedin_url\":\"https://in.example/ann\",\"email\":\"ann@acme.example\",\"custom_fields\":["
                + "{\"name\":\"Intro\",\"value\":\"Hello\",\"type\":\"introductory\"},{\"name\":\"Hobby\",\"value\":\"Sailing\",\"type\":\"bio\"},"
                + "{\"name\":\"Size\",\"value\":\"XL\",\"type\":\"additional\"}]");
        AttendeeDetailFragment fragment = open("att-view");
        // The activity title is first and last name only; the suffix appears only in the header
        // row as "Ann Lee, Jr".
        assertEquals("Ann Lee", controller.get().getTitle().toString());
        List<String> texts = texts(fragment);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ann Lee, Jr", "AL", "CTO", "Acme", "LinkedIn", "Intro", "Hello",
                "Bio", "Builds boats.", "Hobby", "Sailing", "Contact info", "Email", "ann@acme.example", "Size", "XL")));

        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.view_detail_main_recyclerview);
        // Scrolling to the last row makes the first visible position greater than zero, so the
        // check after recreation proves the position was restored and not just reset to the top.
        list.scrollToPosition(fragment.adapter.getItemCount() - 1);
        settle();
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);
        // recreate destroys the fragment instance, so the restored one must be fetched again
        // through current.
        controller.recreate();
        settle();
        AttendeeDetailFragment restored = current();
        assertEquals(texts, texts(restored));
        list = (RecyclerView) restored.getView().findViewById(R.id.view_detail_main_recyclerview);
        assertEquals(first, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void noteIsSavedAndFillsTheNoteButton() throws Exception {
        event(0, 1);
        attendee("att-note", "");
        open("att-note");
        click(R.id.attendee_note_button);
        // The editor is looked up by tag in the activity's fragment manager, not in the detail
        // fragment's child manager.
        EditNoteFragment editor = (EditNoteFragment) controller.get().getSupportFragmentManager().findFragmentByTag("edit_note_fragment_tag");
        ((EditText) editor.getView().findViewById(R.id.edit_note_text)).setText("Met at the booth");
        editor.getView().findViewById(R.id.edit_note_save).performClick();
        settle();
        // The note is stored against the table name "attendees" and the attendee oid.
        assertEquals("Met at the booth", CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid("attendees", "att-note").getText());
        // The button label may change after the save has settled, so it is polled rather than read
        // once.
        waitForButton(R.id.attendee_note_button, "Note saved");
    }

    @Test
    public void messageNeedsTheUserOnTheAttendeeListThenIsSentAndFillsTheButton() throws Exception {
        event(0, 1, "MESSAGING");
        attendee("att-msg", ""); // no messaging_id: messages go to the attendee's oid
        open("att-msg");
        click(R.id.attendee_message_button);
        // user-alice has no attendee record in this event yet, so the click only shows a toast and
        // no sender fragment is added.
        assertEquals("Only attendees of this event can send messages.", ShadowToast.getTextOfLatestToast());
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("send_message_fragment_tag"));

        // Saving an attendee whose messaging_id is user-alice puts the signed-in user on the list;
        // the same open screen then accepts the second click without reopening.
        attendee("att-me", "\"messaging_id\":\"user-alice\"");
        click(R.id.attendee_message_button);
        // A one-element array lets the anonymous Callable hand the fragment back to the test.
        final SendMessageFragment[] sender = new SendMessageFragment[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                sender[0] = (SendMessageFragment) controller.get().getSupportFragmentManager().findFragmentByTag("send_message_fragment_tag");
                return sender[0] != null && sender[0].getView() != null;
            }
        });
        android.os.Bundle channel = sender[0].getArguments().getBundle("com.pelnenix.extraData");
        // The channel is the attendee oid and the user id joined by an underscore: "att-msg" + "_"
        // + "user-alice".
        assertEquals("att-msg_user-alice", channel.getString("messaging_channel"));
        assertEquals("att-msg", channel.getString("messaging_user"));
        assertFalse(channel.getBoolean("messaging_blocked") || channel.getBoolean("messaging_blocking"));
        ((EditText) sender[0].getView().findViewById(R.id.send_message_text)).setText("Coffee?");
        sender[0].getView().findViewById(R.id.send_message_button).performClick();
        final TextView status = (TextView) sender[0].getView().findViewById(R.id.send_message_status);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Message sent.".equals(status.getText().toString());
            }
        });
        // Popping the back stack returns to the detail screen so its message button can be
        // checked.
        controller.get().getSupportFragmentManager().popBackStack();
        settle();
        waitForButton(R.id.attendee_message_button, "Messaged");
    }

    @Test
    public void contactShareTurnsTheButtonToShared() throws Exception {
        event(0, 1);
        attendee("att-share", "");
        open("att-share");
        click(R.id.attendee_contact_button);
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("contactSharingConfirmDialogTag");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new ContactSharingHandler().isAConfirmedContact("att-share"));
        assertEquals("Contact shared", button(R.id.attendee_contact_button).getText().toString());
    }

    @Test
    public void meetingStartsScheduleAddAtTheTimeTheEventDatesGive() throws Exception {
        // The event starts three days ahead, so the meeting is expected to start at UTC midnight
        // of that start day.
        event(3, 4, "ATTENDEE_APPOINTMENTS");
        attendee("att-meet", "");
        open("att-meet");
        click(R.id.attendee_meeting_button);
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(MyScheduleAddController.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        assertEquals("att-meet", new JSONObject(started.intent.getStringExtra("prepopulate_invitee")).getString("oid"));
        assertEquals(day(3).getTime(), started.intent.getLongExtra("startDateTime", -1));

        // The event runs from yesterday to tomorrow, so the start must fall on a whole hour within
        // one hour of now.
        event(-1, 1, "ATTENDEE_APPOINTMENTS");
        // The meeting flow is called directly here instead of through a button click.
        open("att-meet").showMeetingInviteFragment();
        long during = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getLongExtra("startDateTime", -1);
        assertEquals(0, during % 3600000);
        assertTrue(Math.abs(during - System.currentTimeMillis()) <= 3600000);

        // The event ended three days ago, so the start time expected is midnight of its end date,
        // day(-3).
        event(-5, -3, "ATTENDEE_APPOINTMENTS");
        open("att-meet").showMeetingInviteFragment();
        assertEquals(day(-3).getTime(), shadowOf(controller.get()).getNextStartedActivityForResult().intent.getLongExtra("startDateTime", -1));
    }

    @Test
    public void notYetActiveDialogShowsOncePerEventAndViewIsRegistered() throws Exception {
        event(0, 1);
        attendee("att-new", "\"is_confirmed\":false");
        Fragment first = open("att-new");
        // The dialog lives in the fragment's child manager; the second open of the same event
        // finding none shows it appears only once per event.
        assertNotNull(first.getChildFragmentManager().findFragmentByTag("inactive_attendee_dialog_tag"));
        Fragment second = open("att-new");
        assertNull(second.getChildFragmentManager().findFragmentByTag("inactive_attendee_dialog_tag"));
        // Waits until a VIEW_ATTENDEE_PROFILE action is recorded for this event.
        waitForPlayerAction(eventOid, "VIEW_ATTENDEE_PROFILE");
    }

    @Test
    public void contactButtonStateFollowsProfileAndShares() throws Exception {
        event(0, 1);
        attendee("att-own", "\"messaging_id\":\"user-alice\"");
        attendee("att-confirmed", "");
        attendee("att-pending", "\"is_public\":false");
        attendee("att-other", "");
        // Two of the four attendees get a shared contact before any screen is opened; att-pending
        // is also not public.
        new ContactSharingHandler().shareContact("attendees", "att-confirmed");
        new ContactSharingHandler().shareContact("attendees", "att-pending");
        String[] oids = {"att-own", "att-confirmed", "att-pending", "att-other"};
        for (int i = 0; i < oids.length; i++) {
            AttendeeDetailFragment fragment = open(oids[i]);
            // The oid serves as the failure message; the main section binder is first in the list,
            // and the expected states are 0 for the user's own profile, 3 for att-confirmed, 2 for
            // att-pending and 1 for att-other.
            assertEquals(oids[i], new int[]{0, 3, 2, 1}[i],
                    ((AttendeeMainSectionDataBinder) fragment.adapter.getBinderList().get(0)).getData().getContactButtonState());
        }
    }

    @Test
    public void sectionsFollowPrivacyBioAndCustomFields() throws Exception {
        event(0, 1);
        String fields = "\"custom_fields\":[{\"name\":\"B\",\"value\":\"b\",\"type\":\"bio\"},{\"name\":\"A\",\"value\":\"a\",\"type\":\"additional\"}]";
        attendee("att-private", "\"is_public\":false,\"bio\":\"x\"," + fields);
        attendee("att-nobio", fields);
        attendee("att-bio", "\"bio\":\"x\"," + fields);
        attendee("att-plain", "");
        // A non-public attendee shows only the main section and a private-state row, hiding its
        // bio and custom fields.
        assertEquals("[AttendeeMainSection, PrivateState]", sections("att-private"));
        assertEquals("[AttendeeMainSection, CustomFields]", sections("att-nobio"));
        // With a bio, a header and the text come before two custom field rows; without one, the
        // two fields give a single custom field row.
        assertEquals("[AttendeeMainSection, SectionHeader, DescriptiveText, CustomFields, CustomFields]", sections("att-bio"));
        assertEquals("[AttendeeMainSection]", sections("att-plain"));
    }

    private String sections(String oid) {
        List<String> names = new ArrayList<String>();
        for (RecyclerViewDataBinder binder : open(oid).adapter.getBinderList()) {
            // Stripping the suffix turns AttendeeMainSectionDataBinder into AttendeeMainSection,
            // so the expected strings stay short.
            names.add(binder.getClass().getSimpleName().replace("DataBinder", ""));
        }
        return names.toString();
    }

    /**
     * Dates are plain yyyy-MM-dd in UTC and the feature names become a JSON array, which is empty
     * when no features are passed.
     */
    private static void event(int startDay, int endDay, String... features) throws Exception {
        JSONObject json = new JSONObject().put("oid", eventOid).put("time_zone", "UTC")
                .put("start_date", format(day(startDay))).put("end_date", format(day(endDay)))
                .put("features", new org.json.JSONArray(Arrays.asList(features)));
        select(json);
    }

    private static Date day(int offset) {
        long now = System.currentTimeMillis();
        // Epoch milliseconds are UTC, so now - now % DAY is today's UTC midnight; offset 3 adds 3
        // * 86400000. offset * DAY is computed as long because DAY is long.
        return new Date(now - now % DAY + offset * DAY);
    }

    private static String format(Date date) {
        // Locale.US and UTC keep the formatted date on the same day that day() computed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static void attendee(String oid, String more) throws Exception {
        // The extra fields go between the defaults and the identity fields; the comma is added
        // only when more is non-empty, so the JSON stays valid.
        new Attendee(new JSONObject("{\"is_public\":true,\"is_confirmed\":true," + more + (more.isEmpty() ? "" : ",")
                + "\"oid\":\"" + oid + "\",\"event_oid\":\"" + eventOid + "\",\"first_name\":\"Ann\",\"last_name\":\"Lee\"}")).save();
    }

    private AttendeeDetailFragment open(String oid) {
        controller = GuideTestSupport.open("nx://attendees/" + oid);
        return current();
    }

    private AttendeeDetailFragment current() {
        // The detail screen is the fragment placed in the guide_content container.
        return (AttendeeDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.guide_content);
    }

    /** The visible texts of every row of the list, each row bound in a fresh view. */
    private static List<String> texts(AttendeeDetailFragment fragment) {
        List<String> texts = new ArrayList<String>();
        ViewGroup parent = (ViewGroup) fragment.getView();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            // Creating and binding a holder per position reads every row, including rows the
            // RecyclerView has not laid out.
            RecyclerView.ViewHolder holder = fragment.adapter.onCreateViewHolder(parent, fragment.adapter.getItemViewType(i));
            fragment.adapter.onBindViewHolder(holder, i);
            GuideTestSupport.texts(holder.itemView, texts);
        }
        return texts;
    }

    private TextView button(int id) {
        return (TextView) current().getView().findViewById(id);
    }

    private void click(int id) {
        button(id).performClick();
        // settle lets the work queued by the click finish before the caller inspects the result.
        settle();
    }

    private void waitForButton(final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The view is checked first because the fragment can lack a view while the back
                // stack is still settling.
                return current().getView() != null && text.equals(button(id).getText().toString());
            }
        });
    }
}

/*
 * Shows one attendee's profile as a RecyclerView list made of section binders, all built from the
 * loaded Attendee. The list starts with a header section, followed either by a single
 * private-state row or by social links, custom fields, bio and contact rows. buildOtherObjects
 * assembles the adapter and onFinishFetchingAllRelatedObjects attaches it to the view, so the
 * adapter must exist before that callback runs. onSaveInstanceState saves the derived section data
 * and the tap flags, and onCreate reads them back, so a rebuild after recreation reuses them
 * instead of recomputing. Header taps reach bottomButtonClicked, and onResume and onActivityResult
 * later refresh the header binder at position 0 to reflect what the user did.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.AttendeeDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.AttendeeMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.ContactInfoRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.CustomFieldsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PrivateStateDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SocialNetworkDataBinder;
import com.pelnenix.bearing.client.eventguide.dialog.AccessDialog;
import com.pelnenix.bearing.client.eventguide.dialog.ContactShareConfirmDialogFragment;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions;
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingUser;
import com.pelnenix.bearing.client.eventguide.messaging.controller.SendMessageFragment;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.model.AttendeeDetailMainSection;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.ContactInfoRow;
import com.pelnenix.bearing.client.model.DetailCustomFieldModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.socialsharing.SocialSharingListener;
import com.pelnenix.bearing.client.util.FullName;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.util.LocalizationResIdHelper;
import com.pelnenix.util.date.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mobile.appEKxEtzhXgl.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen typed on Attendee; it implements the main-section callback so that taps on the
 * header's buttons come back through bottomButtonClicked.
 */
public class AttendeeDetailFragment extends DetailFragment<Attendee> implements AttendeeDetailMainCallback {

    /**
     * Request code given to the contact-share confirm dialog as its target request code;
     * onActivityResult reacts only to a RESULT_OK carrying this code.
     */
    protected static final int CONTACT_TABBED_FRAGMENT_REQUEST_CODE = 26682;

    /**
     * Null until buildOtherObjects runs with a loaded model. In both branches the first binder
     * added is the AttendeeMainSectionDataBinder, which is why onResume and onActivityResult cast
     * index 0 to that type.
     */
    RecyclerViewListBindAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Layout-manager scroll state, captured in onPause and saved in the bundle, then restored once
     * the adapter has been attached.
     */
    private Parcelable listState;

    /**
     * Derived section data; null means not built yet. buildOtherObjects fills each of these only
     * when it is null, so values restored from the bundle take precedence over rebuilding from the
     * model.
     */
    private ExpandableText bioData;

    private List<ContactInfoRow> contactData;

    private AttendeeDetailMainSection relatedMainData;

    protected List<DetailCustomFieldModel> customFieldData;

    /**
     * Set when the notes editor is opened, so that onResume checks again for a stored note and
     * fills the note button.
     */
    protected boolean editNoteTapped = false;

    /**
     * Set once the send-message fragment has been shown; onResume consumes it to fill the
     * messaging icon on return.
     */
    protected boolean sendMessageTapped = false;

    private ContactSharingHandler contactSharingHandler = new ContactSharingHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Each key read here must match the key written in onSaveInstanceState.
            listState = savedInstanceState.getParcelable("recycler_layout_position");

            relatedMainData = savedInstanceState.getParcelable("attendee_main_data");

            // Lists are saved as Parcelable arrays. A null array, saved when the list was never
            // built, leaves the field null so it is rebuilt from the model.
            Parcelable[] customFields = savedInstanceState.getParcelableArray("attendee_custom_field_data");
            if (customFields != null) {
                customFieldData = SyncObject.restoreObjectFromParcelableArray(customFields, DetailCustomFieldModel.class);
            }

            bioData = savedInstanceState.getParcelable("attendee_bio_data");

            // getBoolean yields false when the key is absent.
            editNoteTapped = savedInstanceState.getBoolean("edit_note_tapped");
            sendMessageTapped = savedInstanceState.getBoolean("send_message_tapped");

            Parcelable[] contacts = savedInstanceState.getParcelableArray("attendee_contact_data");
            if (contacts != null) {
                contactData = SyncObject.restoreObjectFromParcelableArray(contacts, ContactInfoRow.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds the RecyclerView and the progress bar that
        // onFinishFetchingAllRelatedObjects looks up.
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("recycler_layout_position", listState);

        outState.putParcelable("attendee_main_data", relatedMainData);

        // A sized array is passed to toArray so the element type is DetailCustomFieldModel; null
        // is stored when the list was never built.
        outState.putParcelableArray("attendee_custom_field_data",
            customFieldData != null ? customFieldData.toArray(new DetailCustomFieldModel[customFieldData.size()]) : null);

        outState.putParcelable("attendee_bio_data", bioData);

        outState.putBoolean("edit_note_tapped", editNoteTapped);

        outState.putBoolean("send_message_tapped", sendMessageTapped);

        outState.putParcelableArray("attendee_contact_data",
            contactData != null ? contactData.toArray(new ContactInfoRow[contactData.size()]) : null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // recyclerView is assigned only in onFinishFetchingAllRelatedObjects; if that never ran,
        // the previously held listState is kept.
        if (recyclerView != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from SendMessageFragment, which replaced this fragment on the back stack,
        // fills the header's messaging icon. Clearing the flag makes this happen once per tap.
        if (sendMessageTapped) {
            AttendeeMainSectionDataBinder dataBinder = (AttendeeMainSectionDataBinder)adapter.getBinderList().get(0);
            dataBinder.getData().setFillMessagingIcon(true);
            // Notifying position 0 redraws only the header row.
            adapter.notifyBinderItemChanged(dataBinder, 0);

            sendMessageTapped = false;
        }

        // The note lookup queries stored data, so it runs on a background thread and the header is
        // updated in onPostExecute.
        if (editNoteTapped) {
            final Fragment attendeeDetailFragment = this;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // If the fragment is being removed, the lookup is skipped and false leaves the
                    // header untouched.
                    if (attendeeDetailFragment.isRemoving()) {
                        return false;
                    }

                    return hasNotes();
                }

                @Override
                protected void onPostExecute(Boolean hasNotes) {
                    // The adapter is changed on the main thread.
                    if (hasNotes) {
                        // The note button is only ever filled here, never cleared.
                        AttendeeMainSectionDataBinder dataBinder = (AttendeeMainSectionDataBinder) adapter.getBinderList().get(0);
                        dataBinder.getData().setFillNoteButton(true);
                        adapter.notifyBinderItemChanged(dataBinder, 0);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Records a profile-view player action on every start, but only when the host activity is
        // a BaseGameActivity.
        if (getActivity() instanceof BaseGameActivity) {
            ((BaseGameActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_ATTENDEE_PROFILE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getView and adapter are checked so that the binder list exists before index 0 is read.
        if (resultCode == Activity.RESULT_OK && requestCode == CONTACT_TABBED_FRAGMENT_REQUEST_CODE && getView() != null && adapter != null) {
            AttendeeMainSectionDataBinder contactDataBinder = (AttendeeMainSectionDataBinder) adapter.getBinderList().get(0);
            // 3: contact shared, 2: awaiting confirmation
            contactDataBinder.getData().setContactButtonState(getDataModel().isPublic() ? 3 : 2);
            adapter.notifyBinderItemChanged(contactDataBinder, 0);
        }
    }

    @Override
    protected String getTableName() {
        // Table name used by the contact-sharing lookups and passed to the confirm dialog.
        return "attendees";
    }

    @Override
    Class getDataModelClass() {
        return Attendee.class;
    }

    @Override
    protected String setupTitleBarText() {
        // Returns null without setting a title when detached, and "" when no model is loaded.
        // Otherwise it sets the activity title to the first-name-then-last-name display name;
        // showContactShareFragment later reads this title as the attendee name.
        String attendeeName;
        if (getActivity() == null) {
            attendeeName = null;
        } else {
            if (getDataModel() != null) {
                attendeeName = getDataModel().getOrderedDisplayName(Attendee.AttendeeDisplayOrder.fnln);
            } else {
                attendeeName = "";
            }
            getActivity().setTitle(attendeeName);
        }

        return attendeeName;
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        // Without a model nothing is built and adapter stays null.
        if (getDataModel() != null) {
            List<RecyclerViewDataBinder> recyclerViewDataBinders = new ArrayList<RecyclerViewDataBinder>();
            RecyclerViewListBindAdapter attendeeDetailAdapter = new RecyclerViewListBindAdapter();

            // The key becomes "attendee"; Locale.US keeps the lowercasing independent of the
            // device locale. The helper is used when building contact rows.
            LocalizationResIdHelper resIdHelper = new LocalizationResIdHelper(Attendee.class.getSimpleName().toLowerCase(Locale.US));

            if (relatedMainData == null) {
                relatedMainData = buildMainSection();
            }
            // The callback is set even when the section came from the saved state, so taps on a
            // restored header still reach this fragment.
            relatedMainData.setCallback(this);
            recyclerViewDataBinders.add(new AttendeeMainSectionDataBinder(attendeeDetailAdapter, relatedMainData));

            // A private attendee gets only the header and the private-state row; no social, bio,
            // contact or custom-field sections are added.
            if (!getDataModel().isPublic()) {
                PrivateStateDataBinder binder = new PrivateStateDataBinder(attendeeDetailAdapter);
                recyclerViewDataBinders.add(binder);
                attendeeDetailAdapter.addAllBinder(recyclerViewDataBinders);
                adapter = attendeeDetailAdapter;
            } else {
                // The social section appears when at least one of the three profile URLs is
                // non-empty.
                if (!TextUtils.isEmpty(getDataModel().getLinkedinUrl()) || !TextUtils.isEmpty(getDataModel().getFacebookUrl()) || !TextUtils.isEmpty(getDataModel().getTwitterUrl())) {
                    SocialNetworkDataBinder socialBinder = new SocialNetworkDataBinder(attendeeDetailAdapter, getDataModel());
                    recyclerViewDataBinders.add(socialBinder);
                }

                // When the feature is off, customFieldData stays null unless it was restored. The
                // later check tests the flag first, so the null list is never dereferenced.
                boolean isCustomFieldFeatureOn = ApplicationSettings.isFeatureEnabled("custom_attendee_fields");
                if (isCustomFieldFeatureOn && customFieldData == null) {
                    customFieldData = getDataModel().buildCustomFieldsModelList();
                }

                // Section order is header, social, introductory fields, bio header with text and
                // bio fields, contact header with rows, then additional fields. For example, a
                // public attendee with only a Twitter URL, no bio, no contact rows and the feature
                // off ends up with binders [main, social].
                if (isCustomFieldFeatureOn) {
                    List<DetailCustomFieldModel> customFieldModelsByType = getDataModel().getCustomFieldsModelListByType(customFieldData, "introductory");
                    if (!customFieldModelsByType.isEmpty()) {
                        CustomFieldsDataBinder customFieldsDataBinder = new CustomFieldsDataBinder(attendeeDetailAdapter, customFieldModelsByType);
                        recyclerViewDataBinders.add(customFieldsDataBinder);
                    }
                }

                if (bioData == null) {
                    bioData = new ExpandableText(getDataModel().getBio());
                }

                // Bio custom fields are shown only when the bio text itself is non-empty.
                if (!TextUtils.isEmpty(bioData.getText())) {
                    SectionHeaderDataBinder bioHeaderBinder = new SectionHeaderDataBinder(attendeeDetailAdapter, getString(com.pelnenix.bearing.R.string.cc_bio));
                    recyclerViewDataBinders.add(bioHeaderBinder);

                    DescriptiveTextDataBinder bioBinder = new DescriptiveTextDataBinder(attendeeDetailAdapter, bioData);
                    recyclerViewDataBinders.add(bioBinder);

                    if (isCustomFieldFeatureOn) {
                        List<DetailCustomFieldModel> bioCustomFieldModelsByType = getDataModel().getCustomFieldsModelListByType(customFieldData, "bio");
                        if (!bioCustomFieldModelsByType.isEmpty()) {
                            CustomFieldsDataBinder customFieldsDataBinder = new CustomFieldsDataBinder(attendeeDetailAdapter, bioCustomFieldModelsByType);
                            recyclerViewDataBinders.add(customFieldsDataBinder);
                        }
                    }
                }

                if (contactData == null) {
                    contactData = ContactInfoRow.buildContactInfoData(getDataModel(), resIdHelper);
                }

                // With no contact rows, both the header and the rows are skipped.
                if (!contactData.isEmpty()) {
                    SectionHeaderDataBinder contactInfoHeaderBinder = new SectionHeaderDataBinder(attendeeDetailAdapter, getString(com.pelnenix.bearing.R.string.detail_contact_info_section_header));
                    recyclerViewDataBinders.add(contactInfoHeaderBinder);

                    ContactInfoRowDataBinder contactInfoRowDataBinder = new ContactInfoRowDataBinder(attendeeDetailAdapter, contactData);
                    recyclerViewDataBinders.add(contactInfoRowDataBinder);
                }

                if (isCustomFieldFeatureOn && !customFieldData.isEmpty()) {
                    List<DetailCustomFieldModel> detailsCustomFieldModelsByType = getDataModel().getCustomFieldsModelListByType(customFieldData, "additional");
                    if (!detailsCustomFieldModelsByType.isEmpty()) {
                        CustomFieldsDataBinder customFieldsDataBinder = new CustomFieldsDataBinder(attendeeDetailAdapter, detailsCustomFieldModelsByType);
                        recyclerViewDataBinders.add(customFieldsDataBinder);
                    }
                }
                // Only this fully built list is handed to the adapter, and the field is assigned
                // only afterwards.
                attendeeDetailAdapter.addAllBinder(recyclerViewDataBinders);
                adapter = attendeeDetailAdapter;
            }
        }
    }

    /**
     * Computes every header flag synchronously, including note and messaging-channel lookups. On
     * the own profile the messaging and meeting icons are omitted and the contact state is 0. A
     * non-empty suffix is appended after a comma, so "Jr." turns the display name into "<name>,
     * Jr.".
     */
    private AttendeeDetailMainSection buildMainSection() {
        OpenedEvent openedEvent = new OpenedEvent();
        final boolean viewingOwnProfile = isThisAttendeesOwnProfile();
        final boolean fillNoteButton = hasNotes();
        final boolean addMessagingIcon = openedEvent.isFeatureEnabled(Event.Feature.MESSAGING) && !viewingOwnProfile;
        final boolean fillMessagingIcon = hasMessages(addMessagingIcon);
        final int contactButtonState = getContactButtonState(viewingOwnProfile);
        final boolean addMeetingIcon = openedEvent.isFeatureEnabled(Event.Feature.ATTENDEE_APPOINTMENTS) && !viewingOwnProfile;

        String initials = new FullName(getDataModel().getFirstName(), getDataModel().getLastName(), null, FullName.FORMAT_INITIALS).toString();
        String suffix = !TextUtils.isEmpty(getDataModel().getSuffix()) ? ", " + getDataModel().getSuffix() : "";

        return new AttendeeDetailMainSection.Builder().name(getDataModel().getOrderedDisplayName(Attendee.AttendeeDisplayOrder.fnln)
                + suffix).initials(initials).jobTitle(getDataModel().getJobTitle()).company(getDataModel().getOrganizationName())
                .imageUrl(getDataModel().getAvatarUrl()).isConfirmed(getDataModel().isConfirmed()).fillNoteButton(fillNoteButton)
                .addMessagingIcon(addMessagingIcon).fillMessagingIcon(fillMessagingIcon)
                .contactButtonState(contactButtonState).addMeetingIcon(addMeetingIcon).build();
    }

    private boolean isThisAttendeesOwnProfile() {
        String currentUserOid = User.getInstance().getOid();
        // A current user with an empty oid never counts as viewing their own profile.
        return !TextUtils.isEmpty(currentUserOid) && currentUserOid.equals(getDataModel().getMessagingId());
    }

    final boolean hasNotes() {
        // Any stored note tied to the attendees table and this attendee's oid fills the note
        // button.
        return CompassItem.NoteFactory.findWithEntityTableNameAndEntityOid("attendees", getOid()) != null;
    }

    private boolean hasMessages(boolean addMessagingIcon) {
        // The checks short-circuit, so subscriptions are read only when the user is authenticated
        // and the messaging icon is shown.
        return AuthenticationHelper.isAuthenticated() && addMessagingIcon && hasExchangedMessages();
    }

    /**
     * Scans every stored channel and its users, and returns true at the first user whose oid
     * equals the attendee's messaging id.
     */
    private boolean hasExchangedMessages() {
        MessagingSubscriptions messagingSubscriptions = new MessagingSubscriptions();
        Map<String, MessagingChannel> subscribedChannels = messagingSubscriptions.readChannels();
        for (String channelName : subscribedChannels.keySet()) {
            MessagingChannel channel = subscribedChannels.get(channelName);

            List<MessagingUser> channelUsers = channel.getUsers();
            for (MessagingUser user : channelUsers) {
                if (user.getOid().equals(getDataModel().getMessagingId())) {
                    setupChannelBundle(channel);
                    return true;
                }
            }
        }

        return false;
    }

    // 0: no button, 1: show button, 2: awaiting confirmation, 3: contact shared
    private int getContactButtonState(boolean viewingOwnProfile) {
        // A confirmed contact is checked before a pending one. So, when not viewing your own
        // profile, a confirmed contact yields 3 even if it is also listed as a contact, a pending
        // one yields 2, and otherwise 1.
        return viewingOwnProfile ? 0
                : (contactSharingHandler.isAConfirmedContact(getDataModel().getContactId())
                ? 3 :
                (contactSharingHandler.isAContact(getTableName(), getDataModel().getContactId()) ?
                        2 : 1));
    }

    /**
     * Builds the arguments for SendMessageFragment: the channel name, the other user's messaging
     * id, and two block flags.
     */
    final Bundle setupChannelBundle(MessagingChannel channel) {
        Bundle channelBundle = new Bundle();
        channelBundle.putString("messaging_channel", channel.getName());
        channelBundle.putString("messaging_user", getDataModel().getMessagingId());

        //Blocked values will be TRUE if corresponding person is blocking or is blocked by someone
        channelBundle.putBoolean("messaging_blocked", channel.isBlockedBy(getDataModel().getMessagingId()));
        channelBundle.putBoolean("messaging_blocking", channel.isBlockedBy(User.getInstance().getOid()));

        return channelBundle;
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        // Runs once related data has loaded. If the view is already gone, nothing is attached.
        View parentView = getView();
        if (parentView != null) {
            recyclerView = (RecyclerView) parentView.findViewById(R.id.view_detail_main_recyclerview);
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // Turning off change animations lets the later notifyBinderItemChanged calls on the
            // header redraw it in place.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            // Scroll state is restored only after the layout manager and adapter are set, so it
            // has items to apply to.
            if (listState != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }

            ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.view_detail_main_progressbar);
            progressBar.setVisibility(View.GONE);

            if (getDataModel() != null && !getDataModel().isConfirmed()) {
                OpenedEvent openedEvent = new OpenedEvent();
                // The preference is written before the dialog is shown, so the not-yet-active
                // notice appears at most once per event for the user.
                if (!PreferencesHelper.getBooleanUserOneTimePreferenceForEvent(openedEvent.getOid(), PreferencesHelper.HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE)) {
                    PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(openedEvent.getOid(), PreferencesHelper.HAS_SHOWN_ATTENDEE_NOT_YET_ACTIVE, true);

                    AccessDialog.buildDialog(com.pelnenix.bearing.R.string.not_yet_active_dialog_title, com.pelnenix.bearing.R.string.not_yet_active_dialog_message,
                            android.R.string.ok, null)
                            .show(getChildFragmentManager(), "inactive_attendee_dialog_tag");
                }
            }
        }
    }

    @Override
    protected SocialSharingListener getPhotoSharingListener() {
        // No photo-sharing listener is supplied for attendee details.
        return null;
    }

    @Override
    protected String getDetailContentTitle() {
        // No separate content title is supplied; the title bar text comes from setupTitleBarText.
        return null;
    }

    @Override
    public void bottomButtonClicked(int buttonType) {
        // Button codes are 0 note, 1 message, 2 share contact and 3 meeting; other values are
        // ignored. In each case, when actionRedirected returns true the action is not performed
        // here.
        switch (buttonType) {
            case 0:
                boolean redirected = actionRedirected(SyncableAction.NOTE);
                if (!redirected) {
                    showDetailEditNotesFragment();
                    // The flag is set after opening the editor so that onResume re-checks for
                    // notes on return.
                    editNoteTapped = true;
                }

                break;
            case 1:
                redirected = actionRedirected(SyncableAction.SEND_MESSAGE);
                if (redirected) {
                    return;
                }

                // Messaging opens only for users on the attendee list; other users get a toast
                // instead.
                if (NavigationAccessController.isUserOnAttendeeList()) {
                    prepareAndShowSendMessageFragment();
                } else {
                    Toast.makeText(getActivity(), com.pelnenix.bearing.R.string.messaging_not_on_attendee_list, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                redirected = actionRedirected(SyncableAction.SHARE_CONTACT);
                if (!redirected) {
                    showContactShareFragment();
                }
                break;
            case 3:
                redirected = actionRedirected(SyncableAction.APPOINTMENT);
                if (!redirected) {
                    showMeetingInviteFragment();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the channel bundle off the main thread. onPostExecute shows the fragment only if the
     * task was not cancelled and this fragment is still added, so no transaction runs on a
     * detached fragment.
     */
    private void prepareAndShowSendMessageFragment() {
        final Fragment detailFragment = this;
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                if (detailFragment.isRemoving()) {
                    return null;
                }

                MessagingChannel channel = new MessagingChannel(getDataModel().getMessagingId(),
                        User.getInstance().getOid());

                return setupChannelBundle(channel);
            }

            @Override
            protected void onPostExecute(Bundle result) {
                if (!isCancelled() && detailFragment.isAdded()) {
                    showSendMessageFragment(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the container holding this fragment and adds the transaction to the back stack, so
     * Back returns here. The channel bundle is nested under the extra-data key, and
     * sendMessageTapped is set so onResume fills the icon on return.
     */
    protected void showSendMessageFragment(Bundle channelBundle) {
        Bundle bundle = new Bundle();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        Fragment frag = new SendMessageFragment();
        bundle.putBundle("com.pelnenix.extraData", channelBundle);
        frag.setArguments(bundle);

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(this.getId(), frag, "send_message_fragment_tag");
        ft.addToBackStack(null);
        ft.commit();

        sendMessageTapped = true;
    }

    protected void showContactShareFragment() {

        // Returns early when the attendee is already a contact (pending or confirmed), so no
        // second request is started.
        if (contactSharingHandler.isAContact(getTableName(), getOid())) {
            return;
        }

        final ContactShareConfirmDialogFragment confirmDialog = new ContactShareConfirmDialogFragment();

        Bundle args = new Bundle();
        // The attendee name is the activity title set by setupTitleBarText.
        args.putString("attendeeName", getActivity().getTitle().toString());
        args.putString("contactableTableName", getTableName());
        args.putString("attendeeOid", getOid());
        confirmDialog.setArguments(args);

        // With this fragment as target and CONTACT_TABBED_FRAGMENT_REQUEST_CODE as request code,
        // the dialog's result reaches onActivityResult.
        confirmDialog.setTargetFragment(this, CONTACT_TABBED_FRAGMENT_REQUEST_CODE);
        confirmDialog.show(getActivity().getSupportFragmentManager(), "contactSharingConfirmDialogTag");
    }

    /**
     * Chooses the invite's start time from the event dates, parsed as midnight in the event's time
     * zone. For an event running 10th to 12th: before midnight of the 10th it uses that start
     * date; after midnight of the 12th plus one day, that is into the 13th, it uses midnight of
     * the 12th; otherwise it uses a start derived from the current time.
     */
    protected void showMeetingInviteFragment() {
        OpenedEvent openedEvent = new OpenedEvent();
        JSONObject event = openedEvent.getJSON();

        Bundle connection = new Bundle();
        try {
            TimeZone eventTZ = TimeZone.getTimeZone(event.getString("time_zone"));

            //get start and end days of conference
            Date startDay = DateUtility.stringToDate(event.getString("start_date"), eventTZ, "yyyy-MM-dd");
            boolean beforeStart = System.currentTimeMillis() < startDay.getTime();

            Date endDay = DateUtility.stringToDate(event.getString("end_date"), eventTZ, "yyyy-MM-dd");
            boolean endOfEventPlusOneDay = System.currentTimeMillis() > endDay.getTime() + TimeUnit.DAYS.toMillis(1);

            //check current time
            if (beforeStart) {
                //before conference
                connection.putLong("startDateTime", startDay.getTime());
            } else if (endOfEventPlusOneDay) {
                //after conference
                connection.putLong("startDateTime", endDay.getTime());
            } else {
                //during conference
                Date customStartDate = DateUtility.getCustomActivityStartDateTime(new Date(System.currentTimeMillis()), eventTZ);
                connection.putLong("startDateTime", customStartDate.getTime());
            }
        } catch (JSONException e) {
            //missing event time zone or dates
        }

        // On a JSONException no startDateTime is stored, but the invitee is still prefilled from
        // the attendee's JSON.
        JSONObject prepopulate = getDataModel().toJSON();
        connection.putString("prepopulate_invitee", prepopulate.toString());
        Intent intent = new Intent(getActivity(), MyScheduleAddController.class);
        intent.putExtras(connection);
        // The activity is started from the host activity with request code 100, so the result goes
        // to the activity rather than to this fragment.
        getActivity().startActivityForResult(intent, 100);
    }
}

/*
 * Shows one day of an event's schedule in a sectioned recycler list backed by a content-provider
 * cursor loader, with a day spinner, a filter banner and add and export menu actions. The
 * subclass's getMode picks the data set: 0 reads the activity-tracks list and 1 the my-schedule
 * list, and both the list URI and the loader query use currentDate, the identifier of the selected
 * spinner day. onViewCreated builds the time format, adapters and spinner. onStart attaches the
 * list, registers content observers and refreshes the spinner, whose SpinnerUpdateRunnable
 * resolves the day and calls load to restart the loader. onCreateLoader picks a date, filter or
 * bookmark query, and onLoadFinished hands the cursor to the sectioned adapter, restoring saved
 * section and scroll state, while the filter, spinner model, section state and day persist through
 * the saved-instance bundle.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.eventguide.myschedule.CCSchedule;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleAddController;
import com.pelnenix.bearing.client.eventguide.myschedule.MyScheduleUpdateStatus;
import com.pelnenix.bearing.client.eventguide.myschedule.fragment.ExportCalendarDialogFragment;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ChangesTracker;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleRecyclerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleSpinnerAdapter;
import com.pelnenix.bearing.client.eventguide.schedule.adapter.ScheduleSpinnerModel;
import com.pelnenix.bearing.client.global.controller.RecyclerFragment;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.view.SectionParcelable;
import com.pelnenix.bearing.client.view.SimpleSectionedRecyclerViewAdapter;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.BaseDrawerActivity;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.date.DateUtility;
import com.pelnenix.view.DividerItemDecoration;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mobile.appEKxEtzhXgl.R;

/**
 * Fragment that displays event schedules with options for filtering. Subclasses exist to customize the behavior to
 * suit sessions vs. my schedule.
 **/
public abstract class BaseScheduleFragment extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = BaseScheduleFragment.class.getSimpleName();

    public static final boolean DEBUG = DebugConstants.DEBUG_SCHEDULE;

    /**
     * Options menu captured in onPrepareOptionsMenu so showExportButton can toggle the export item
     * later, including after each load; null until the menu is first prepared, in which case
     * export visibility is not touched.
     */
    Menu menu;

    /**
     * Bundle key for currentDate, written in onSaveInstanceState and read back in onCreate before
     * the spinner reselects that day.
     */
    private static final String DATE_SELECTION = "CURRENT_DATE_SELECTION";

    /**
     * One key shared by saved state, fragment arguments and the intent extras exchanged with
     * ScheduleFilterActivity, so the filter object travels under the same name everywhere.
     */
    private static final String SCHEDULE_FILTER_OBJ = "scheduleFilterObject";

    private static final String SPINNER_MODEL = "spinner_model";

    private static final String SECTION_PARCELABLE = "sectionParcelable";

    /**
     * True only while this fragment is visible and in mode 0; onStart reads it to decide whether
     * to register the view-schedule player action.
     */
    private boolean showAchievement;
    /**
     * Sectioned-adapter state saved in onDestroyView and onSaveInstanceState; onLoadFinished
     * applies it once in mode 0 and clears it, and a new day, filter or schedule change nulls it
     * so old sections are not applied to a different cursor.
     */
    private SectionParcelable savedSectionParcelable;

    //UI elements
    private Spinner daySpinner;

    /**
     * Either restored from the bundle or built from getListUri in initSpinner; copied back from
     * the spinner adapter when state is saved.
     */
    private ScheduleSpinnerModel spinnerModel;
    /**
     * Row adapter that holds the cursor; sectionedAdapter wraps it, adds date headers and is the
     * adapter actually set on the RecyclerView.
     */
    private ScheduleRecyclerAdapter adapter;
    private SimpleSectionedRecyclerViewAdapter sectionedAdapter;
    private ScheduleSpinnerAdapter spinnerAdapter;
    /**
     * Identifier of the selected spinner day, appended as the last path segment of getListUri.
     * Restored from the bundle or defaulted by SpinnerUpdateRunnable; besides day identifiers it
     * can hold the value "after".
     */
    private String currentDate;
    /**
     * Built lazily by getContentObserver, registered in onStart, then unregistered and nulled in
     * onStop so each start registers a fresh instance.
     */
    private ContentObserver observer;
    private DividerItemDecoration dividerItemDecoration;

    /**
     * Never null after onCreate, which falls back to a no-filter object; replaced by the filter
     * screen result in mode 0 or by clearFilter.
     */
    ScheduleFilterObject filterObject;
    /**
     * Found by the "access_handler" tag in onStart; while it is null the add menu action does
     * nothing.
     */
    private AccessHandler accessHandler;
    private DateFormat eventTimeFormat;

    /**
     * Layout-manager scroll state from the bundle or from onStop; applied once after the next load
     * for this loader id and then cleared.
     */
    private Parcelable listState;

    @Override
    protected Uri getListUri() {
        Uri.Builder builder;
        // Mode 0 reads the activity-tracks list and every other mode the my-schedule list; the
        // current day identifier becomes the final path segment of the URI.
        if (getMode() == 0) {
            builder = EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(getActivity()), "activity-tracks");
        } else {
            builder = EventContentProvider.buildListUri(ActiveEventHelper.getActiveEvent(getActivity()), "my-schedule");
        }
        builder.appendPath(currentDate);
        return builder.build();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recomputed on every visibility change, so onStart registers the view-schedule action
        // only for a visible mode 0 page.
        showAchievement = isVisibleToUser && getMode() == 0;
        // Each time a mode 1 page becomes visible while attached, the spinner days are re-read and
        // SpinnerUpdateRunnable reselects the day and reloads.
        if (isVisibleToUser && isAdded()) {
            if (getMode() == 1) {
                spinnerAdapter.refresh(getActivity(), new SpinnerUpdateRunnable());
            }
        }
    }

    /**
     * One observer instance serves both registrations made in onStart. A change reported for the
     * event URI itself only toggles the add control according to the event's session-scheduling
     * flag; a change reported for either list URI refreshes the spinner, which then reloads the
     * list. Any other URI, including descendants delivered because of the descendant flag used at
     * registration, is ignored since the tests use equals.
     */
    private ContentObserver getContentObserver() {
        if (observer == null) {
            // Changes are posted to the main thread, which the adapters are updated on.
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    Event event = ActiveEventHelper.getActiveEvent(BaseScheduleFragment.this);
                    if (event != null && AppContentProvider.getEventUri(event).equals(uri)) {
                        adapter.enableScheduleAdd(event.isSessionSchedulingEnabled());
                    } else {
                        if (EventContentProvider.buildListUri(event, "activity-tracks").build().equals(uri)
                                || EventContentProvider.buildListUri(event, "my-schedule").build().equals(uri)) {
                            if (spinnerAdapter != null) {
                                spinnerAdapter.refresh(getActivity(), new SpinnerUpdateRunnable());
                            }
                        }
                    }
                }
            };
        }
        return observer;
    }

    /**
     * Selects the data set: 0 for the activity-tracks list, 1 for the my-schedule list; every mode
     * test in this class compares against these two values.
     */
    @Deprecated
    protected abstract int getMode();

    /**
     * Builds a styled text action view that opens ScheduleFilterActivity with the active event and
     * the current filter; the new filter returns through onActivityResult under
     * FILTER_LIST_REQUEST_CODE.
     */
    protected TextView buildFilterMenuItem() {

        int textColour = getResources().getColor(R.color.nav_bar_text);
        TextView filterButton = ActionBarMenuItemStyler.getStyledTextActionView(getActivity(),
                textColour,
                android.R.color.holo_blue_light,
                android.R.color.transparent, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ScheduleFilterActivity.class);
                        Event event = ActiveEventHelper.getActiveEvent(BaseScheduleFragment.this);
                        intent.putExtra("filter_event", event);
                        intent.putExtra(SCHEDULE_FILTER_OBJ, filterObject);
                        // Started from the parent fragment, so the result is delivered to the
                        // parent's onActivityResult rather than directly to this fragment.
                        getParentFragment().startActivityForResult(intent, FILTER_LIST_REQUEST_CODE);
                    }
                });
        filterButton.setText(com.pelnenix.bearing.R.string.schedule_schedule_filter_button);
        return filterButton;
    }

    /**
     * Checked in onActivityResult alongside 1234, the add-screen request, and 200.
     */
    protected static final int FILTER_LIST_REQUEST_CODE = 99;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Saved state takes precedence over arguments, so a filter chosen after launch survives
        // recreation instead of reverting to the filter passed in the arguments.
        if (savedInstanceState != null) {
            spinnerModel = savedInstanceState.getParcelable(SPINNER_MODEL);
            currentDate = savedInstanceState.getString(DATE_SELECTION);
            savedSectionParcelable = savedInstanceState.getParcelable(SECTION_PARCELABLE);
            filterObject = savedInstanceState.getParcelable(SCHEDULE_FILTER_OBJ);
        } else {
            if (args != null) {
                filterObject = args.getParcelable(SCHEDULE_FILTER_OBJ);
            }
        }
        // Guarantees a non-null filter, since sendAnalytics and the loader path read it without a
        // null check.
        if (filterObject == null) {
            filterObject = ScheduleFilterObject.Builder.buildWithNoFilter();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.menu = menu;
        // Mode 1 evaluates export visibility whenever the menu is prepared, including after
        // invalidateOptionsMenu in onActivityResult.
        if (getMode() == 1) {
            showExportButton();
        }
    }

    /**
     * Reads the event's export flags off the main thread and shows the export item when either
     * my-schedule export or export-all is enabled; isAdded skips the UI change if the fragment was
     * detached while the task ran.
     */
    private void showExportButton() {
        if(menu != null){
            final MenuItem exportButtonItem = menu.findItem(R.id.action_export);
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    Event activeEvent = ActiveEventHelper.getActiveEvent(BaseScheduleFragment.this);
                    return activeEvent.isMyScheduleExportEnabled() || activeEvent.isExportAllEnabled();
                }
    
                @Override
                protected void onPostExecute(Boolean enableExport) {
                    if(isAdded()){
                        exportButtonItem.setVisible(enableExport);
                    }
                }
            };
            AsyncTaskInstrumentation.execute(task);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the export and add items even when the add action is suppressed; only
        // unknown items defer to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_export:
                exportSchedule();
                break;
            case R.id.action_add:
                // The add screen opens only when an access handler exists and redirectToLoginPage
                // returns false; otherwise the click is consumed without action.
                if (accessHandler != null &&
                        !accessHandler.redirectToLoginPage(true,
                                "loginToSyncSchedule",
                                null,
                                getArguments())) {
                    showAddEventDialog(null);
                }
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }


    private void exportSchedule() {
        ExportCalendarDialogFragment exportFragment = new ExportCalendarDialogFragment();
        getActivity().getSupportFragmentManager().beginTransaction().add(exportFragment, "export_calendar_dialog").commit();
    }

    /**
     * Opens MyScheduleAddController with a start time from the selected spinner day, or the
     * current time when no day is selected, adjusted by DateUtility in the event's time zone and
     * falling back to now if that returns null. A non-empty session oid also puts the matching
     * ScheduleItem in the extras. The request code 1234 is handled in onActivityResult.
     */
    private void showAddEventDialog(String sessionOid) {
        Event activeEvent = ActiveEventHelper.getActiveEvent(this);
        if (activeEvent != null) {
            Date date = new Date();
            if (daySpinner != null && spinnerAdapter != null) {
                int selectedDate = daySpinner.getSelectedItemPosition();
                if (selectedDate != AdapterView.INVALID_POSITION) {
                    // The spinner item's time in millis replaces the current time as the base
                    // date.
                    date = new Date(spinnerAdapter.getItem(selectedDate).getTimeInMillis());
                }
            }
            date = DateUtility.getCustomActivityStartDateTime(date, TimeZone.getTimeZone(activeEvent.getTimeZone()));
            if (date == null) {
                date = new Date();
            }
            Intent intent = new Intent(getActivity(), MyScheduleAddController.class);
            Bundle bundle = new Bundle();
            bundle.putLong("startDateTime", date.getTime());
            if (!TextUtils.isEmpty(sessionOid)) {
                ScheduleItem scheduleItem = ScheduleItem.findFirstByOid(ScheduleItem.class, sessionOid);
                bundle.putParcelable("schedule_item", scheduleItem);
            }
            intent.putExtras(bundle);
            intent.putExtra("com.pelnenix.activeEvent", activeEvent);
            getParentFragment().startActivityForResult(intent, 1234);
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.view_schedule_with_dropdown;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // The saved scroll position is held until the first matching load finishes, because
            // the list has no rows before then.
            listState = getListPositionFromBundle(savedInstanceState);
        }
        daySpinner = (Spinner) view.findViewById(R.id.cc_event_guide_schedule_spinner);
        Event activeEvent = ActiveEventHelper.getActiveEvent(getActivity());
        if (activeEvent != null) {
            // Order matters: initAdapter passes eventTimeFormat to the row adapter, and
            // initSpinner can start a load whose callbacks use both adapters.
            initDateFormat(activeEvent);
            initAdapter();
            initSpinner(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BaseDrawerActivity) {
            ((BaseDrawerActivity) getActivity()).showDrawerButton();
        }
        // Reattached on every start; the divider added next is removed in onStop so repeated
        // starts do not stack decorations.
        getRecyclerView().setAdapter(sectionedAdapter);
        dividerItemDecoration = new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL);
        getRecyclerView().addItemDecoration(dividerItemDecoration);
        initAddEventListener();
        Event event = ActiveEventHelper.getActiveEvent(this);
        if (event != null) {
            Uri uri = AppContentProvider.getEventUri(event);
            // Watching the event URI lets the add control follow changes to the event's
            // session-scheduling flag.
            getActivity().getContentResolver().registerContentObserver(uri, true, getContentObserver());

            // The same observer instance is registered again for the list URI that matches the
            // mode, so list changes refresh the spinner.
            switch (getMode()) {
                case 0:
                    uri = EventContentProvider.buildListUri(event, "activity-tracks").build();
                    if (showAchievement && getActivity() instanceof GuideActivity) {
                        ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SCHEDULE);
                    }
                    break;
                case 1:
                    uri = EventContentProvider.buildListUri(event, "my-schedule").build();
                    break;
                default:
                    break;
            }
            getActivity().getContentResolver().registerContentObserver(uri, true, getContentObserver());
        }

        // Looked up once per fragment instance and kept; if the tagged fragment is not present
        // yet, it is retried on the next start.
        if (accessHandler == null) {
            accessHandler = (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
        }
        updateFilterBanner();
        // The refresh ends in SpinnerUpdateRunnable, which selects a day and calls load, so every
        // start re-queries the list.
        spinnerAdapter.refresh(getActivity(), new SpinnerUpdateRunnable());
    }

    private void initAddEventListener() {
        // Row callbacks: the add request opens the add screen with the session oid, and the detail
        // request builds an intent from the given url with NEW_TASK and ignores the oid.
        ScheduleListClickListener addEventScreenListener = new ScheduleListClickListener() {
            @Override
            public void showAddEventScreen(String sessionOId) {
                showAddEventDialog(sessionOId);
            }

            @Override
            public void launchSessionDetail(String url, String oid) {
                // Skips the launch if the fragment has already been detached when the row callback
                // arrives.
                if (getActivity() != null) {
                    IntentBuilder intentBuilder = new IntentBuilder();
                    Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };

        if (adapter != null) {
            adapter.setShowAddEventScreenListener(addEventScreenListener);
        }
    }

    private void updateFilterBanner() {
        // Hides the banner first and shows it again only through setFilterBannerText once a
        // display name is known. The name comes from the filter itself or, when it has none but a
        // column is set, from a background provider lookup by column name and item oid.
        if (getView() != null) {
            getView().findViewById(R.id.filter_banner_container).setVisibility(View.GONE);
            if (filterObject != null) {
                String filterName = filterObject.getFilterDisplayName();
                if (filterName == null && filterObject.getFilterColumnName() != null) {
                    // look up the display name off the main thread
                    AsyncTask<String, Void, String> titleAsyncTask = new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... param) {
                            return AppContentProvider.getFilterDisplayName(ApplicationDelegate.getContext(), param[0], param[1]);
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            setFilterBannerText(s);
                        }
                    };
                    AsyncTaskInstrumentation.execute(titleAsyncTask, filterObject.getFilterColumnName(), filterObject.getFilterItemOid());
                } else {
                    setFilterBannerText(filterName);
                }
            }
        }
    }

    /**
     * A null name leaves the banner hidden; the view check matters because the background lookup
     * can finish after the view is destroyed.
     */
    final void setFilterBannerText(String filterName) {
        if (getView() != null) {
            View filterBanner = getView().findViewById(R.id.filter_banner_container);
            if (filterName != null) {
                filterBanner.setVisibility(View.VISIBLE);
                TextView filterNameTextView = (TextView) filterBanner.findViewById(R.id.filter_banner_text);
                filterNameTextView.setText(getString(com.pelnenix.bearing.R.string.schedule_filter_banner, filterName));

                View clearFilterButton = filterBanner.findViewById(R.id.filter_banner_clear_button);
                clearFilterButton.setOnClickListener(clearFilterButtonListener);
            }
        }
    }
    private View.OnClickListener clearFilterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearFilter();
        }
    };

    /**
     * Resets to the no-filter object and restarts the loader, so onCreateLoader falls through to
     * the plain date query.
     */
    private void clearFilter() {
        if (getView() != null) {
            getView().findViewById(R.id.filter_banner_container).setVisibility(View.GONE);
            if (filterObject != null) {
                filterObject = ScheduleFilterObject.Builder.buildWithNoFilter();
                load();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Scroll position is captured here so the first load after the next start can restore it.
        listState = getSavedListPositionfromLayoutManager();
        Event event = ActiveEventHelper.getActiveEvent(this);
        if (event != null) {
            // unregister to avoid leak
            getActivity().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        if(dividerItemDecoration != null) {
            getRecyclerView().removeItemDecoration(dividerItemDecoration);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act, and every accepted result ends in a forced reload, whatever
        // the request code.
        if (resultCode == Activity.RESULT_OK) {
            // Add-screen results (1234) and code 200 clear the update flag, drop saved sections so
            // the fresh cursor is sectioned anew, and invalidate the menu so mode 1 re-checks
            // export visibility.
            if ((requestCode == 200) || (requestCode == 1234)) {
                if (MyScheduleUpdateStatus.getInstance().isUpdated()) {
                    MyScheduleUpdateStatus.getInstance().setUpdated(false);
                }
                savedSectionParcelable = null;
                ActivityCompat.invalidateOptionsMenu(getActivity());
            } else if (requestCode == FILTER_LIST_REQUEST_CODE) {
                // Filter results apply only in mode 0; the new filter is read from the result
                // intent under the same key the request used.
                if (getMode() == 0) {
                    filterObject = data.getParcelableExtra(SCHEDULE_FILTER_OBJ);
                    savedSectionParcelable = null;
                }
            }
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sectionedAdapter != null) {
            // Section state is kept across view destruction so onLoadFinished can restore it on
            // the recreated view.
            savedSectionParcelable = sectionedAdapter.onSaveInstanceState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapters' latest state overrides the copy taken in onDestroyView; if they were never
        // built, the previously held values are written back unchanged.
        if (sectionedAdapter != null) {
            sectionedAdapter.cancel();
            savedSectionParcelable = sectionedAdapter.onSaveInstanceState();
        }
        if (spinnerAdapter != null) {
            spinnerModel = spinnerAdapter.getModel();
        }
        outState.putParcelable(SPINNER_MODEL, spinnerModel);
        outState.putParcelable(SECTION_PARCELABLE, savedSectionParcelable);
        outState.putString(DATE_SELECTION, currentDate);
        outState.putParcelable(SCHEDULE_FILTER_OBJ, filterObject);
    }

    /**
     * One loader id per subclass; load restarts this id and onLoadFinished ignores cursors from
     * any other id.
     */
    abstract int getLoaderId();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Refreshes the banner on every loader creation so it matches the filter used for the
        // query.
        setLoading(true);
        updateFilterBanner();
        String sortOrder = getSortOrder();
        // A specific filter whose category is neither null nor "full_schedule" selects the
        // bookmark query for "Bookmarks" and the column query for any other category; everything
        // else uses the date query. Example: category "Track" with column track_oid and oid 42
        // gives loadByFilter("track_oid", "42", sortOrder), and a null oid becomes the
        // empty-string argument.
        if (ScheduleFilterObject.isSpecificFilter(filterObject)) {
            String filterSelection = filterObject.getFilterColumnName();
            String filterArg = filterObject.getFilterItemOid();
            if (filterArg == null) {
                filterArg = "";
            }
            String filterCategory = filterObject.getFilterCategory();
            if (filterCategory != null && !filterCategory.equals("full_schedule")) {
                if (filterCategory.equals("Bookmarks")) {
                    return loadByBookmarked(sortOrder);
                }
                return loadByFilter(filterSelection, filterArg, sortOrder);
            }
        }
        return loadByDate(sortOrder);
    }

    /**
     * Same day selection as loadByDate, narrowed to rows with a bookmark oid; the only selection
     * argument is the day's formatted time.
     */
    public Loader<Cursor> loadByBookmarked(String sortOrder) {
        Uri uri = getListUri();
        int pos = daySpinner.getSelectedItemPosition();
        String activitySelection = spinnerAdapter.getModel().selectionForPosition(pos);

        String selection = activitySelection + " AND bookmark_oid IS NOT NULL";
        String formattedTime = spinnerAdapter.getFormattedTime(pos);
        return new CursorLoader(getActivity(),
                uri,
                null,
                selection,
                new String[]{formattedTime},
                sortOrder);
    }

    /**
     * Appends "<column> = ?" to the day selection, so the arguments bind in order: formatted time
     * to the day selection's placeholder, filter value to the column test. Example: selection "S
     * AND track_oid = ?" with arguments [time, "42"].
     */
    public Loader<Cursor> loadByFilter(String filterSelection, String filterArg, String sortOrder) {
        Uri uri = getListUri();
        int pos = daySpinner.getSelectedItemPosition();
        String activitySelection = spinnerAdapter.getModel().selectionForPosition(pos);
        String selection = activitySelection + " AND " + filterSelection + " = ?";
        String formattedTime = spinnerAdapter.getFormattedTime(pos);
        return new CursorLoader(getActivity(),
                uri,
                null,
                selection,
                new String[]{formattedTime, filterArg},
                sortOrder);
    }

    /**
     * Plain day query: the spinner model's selection for the selected position, with that day's
     * formatted time as its argument.
     */
    public Loader<Cursor> loadByDate(String sortOrder) {
        Uri uri = getListUri();
        int pos = daySpinner.getSelectedItemPosition();
        String activitySelection = spinnerAdapter.getModel().selectionForPosition(pos);
        String formattedTime = spinnerAdapter.getFormattedTime(pos);
        return new CursorLoader(getActivity(),
                uri,
                null,
                activitySelection,
                new String[]{formattedTime},
                sortOrder);
    }

    /**
     * Ordering clause supplied by the subclass and passed unchanged to every query.
     */
    abstract String getSortOrder();

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setLoading(false);
        // Mode 1 re-checks export visibility after every load, since the schedule contents may
        // have changed.
        if (getMode() == 1) {
            showExportButton();
        }
        Event event = ActiveEventHelper.getActiveEvent(this);
        if (event != null &&
                getRecyclerView() != null) {
            int mode = getListEmptyViewMode(filterObject, event);

            // With no saved position, the current one is captured so replacing the adapter below
            // does not lose the scroll.
            if (listState == null) {
                listState = getSavedListPositionfromLayoutManager();
            }

            if (loader.getId() == getLoaderId()) {
                Cursor oldCursor = null;
                if (adapter != null) {
                    oldCursor = adapter.getCursor();
                }
                // Same cursor as the adapter already holds: sections are rebuilt only when the
                // sectioned adapter's state needs a reload and it has no items, returning before
                // the scroll restore; otherwise saved sections are dropped.
                if (oldCursor == data) {
                    getRecyclerView().setEmptyViewMode(mode);
                    getRecyclerView().setAdapter(sectionedAdapter);
                    if (LoaderStates.needsReload(sectionedAdapter.getState())) {
                        if (data != null) {
                            if (sectionedAdapter.getItemCount() == 0) {
                                sectionedAdapter.initWithCursor(data, "start_datetime");
                                return;
                            }
                        }
                    }

                    savedSectionParcelable = null;
                } else {
                    getRecyclerView().setEmptyViewMode(mode);
                    getRecyclerView().setAdapter(sectionedAdapter);
                    // New cursor: in mode 0 saved section state is restored on top of it instead
                    // of recomputing sections; otherwise sections are built by start_datetime, and
                    // a null cursor leaves the adapter untouched.
                    if (savedSectionParcelable != null && getMode() == 0) {
                        adapter.setCursor(data);
                        sectionedAdapter.onRestoreInstanceState(savedSectionParcelable);
                        savedSectionParcelable = null;
                    } else {
                        if (data != null) {
                            sectionedAdapter.initWithCursor(data, "start_datetime");
                            savedSectionParcelable = null;
                        }
                    }
                }

                // Scroll state is applied once and cleared, so later loads keep whatever position
                // the user scrolled to.
                if (listState != null && getRecyclerView() != null) {
                    getRecyclerView().getLayoutManager().onRestoreInstanceState(listState);
                    listState = null;
                }
            }

            // Reports a page view only while the fragment is on screen and its menu is visible, so
            // off-screen pages loading in the background send nothing.
            if (isVisible() && isMenuVisible()) {
                //when fragment landed on
                sendAnalytics();
            }
        }
    }

    /**
     * Example: mode 0 with a specific filter gives 1, and mode 0 without one gives 0; mode 1 gives
     * 2 when session scheduling is enabled and 3 otherwise. ScheduleOnToggleListener compares the
     * result with 1 to decide whether an unbookmark needs a reload.
     */
    public int getListEmptyViewMode(ScheduleFilterObject filterObject, Event activeEvent) {
        int mode = 0;
        if (getMode() == 0 &&
                ScheduleFilterObject.isSpecificFilter(filterObject)) {
            mode = 1;
        } else if (getMode() == 1) {
            if (activeEvent.isSessionSchedulingEnabled()) {
                mode = 2;
            } else {
                mode = 3;
            }
        }
        return mode;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //This is called when the Cursor is being torn down from the Loader.
        //so we need to tell the adapter to remove the reference to the cursor being removed.
        getLoaderManager().destroyLoader(getLoaderId());
        if (getRecyclerView() != null) {
            // Detaching the adapter keeps the list from binding rows from the released cursor.
            getRecyclerView().setAdapter(null);
        }
    }

    private void initAdapter() {
        Event activeEvent = ActiveEventHelper.getActiveEvent(getActivity());
        if (activeEvent != null) {
            // Built once per fragment instance and reused across view recreation; only the add
            // flag is refreshed on each call.
            if (adapter == null) {
                ScheduleRecyclerAdapter.Model model;
                switch (getMode()){
                    case 0:
                        model = new ScheduleRecyclerAdapter.ScheduleAdapterModel();
                        break;
                    case 1:
                        model = new ScheduleRecyclerAdapter.MyScheduleAdapterModel();
                        break;
                    default:
                        CCLogger.warn(TAG,"initAdapter: ", "mode undefined for value. defaulting to sessions adapter. mode=" + getMode());
                        model = new ScheduleRecyclerAdapter.ScheduleAdapterModel();
                        break;
                }

                // Starts without a cursor, since rows arrive through onLoadFinished; times are
                // shown in the event's time zone with eventTimeFormat.
                adapter = new ScheduleRecyclerAdapter(null, TimeZone.getTimeZone(activeEvent.getTimeZone()), eventTimeFormat, model);
                ChangesTracker.OnToggleListener toggleListener = new ScheduleOnToggleListener();
                adapter.setOnToggleListener(toggleListener);
            }
            adapter.enableScheduleAdd(activeEvent.isSessionSchedulingEnabled());

            if (sectionedAdapter == null) {
                sectionedAdapter = new DateSectionedRecyclerViewAdapter(adapter, ActiveEventHelper.getActiveEvent(this));
            }
        }
    }

    private void initSpinner(Bundle savedInstanceState) {

        // Spinner model and adapter survive view recreation, and only the new Spinner view is
        // rebound to them.
        if (spinnerModel == null) {
            spinnerModel = new ScheduleSpinnerModel(getListUri());
        }

        if (spinnerAdapter == null) {
            spinnerAdapter = new ScheduleSpinnerAdapter(getActivity(), spinnerModel);
        }
        daySpinner.setAdapter(spinnerAdapter);

        // On recreation the saved day is reselected and load(false) reuses the existing loader
        // through initLoader; on a fresh start the first load comes from SpinnerUpdateRunnable in
        // onStart.
        if (savedInstanceState != null) {
            try {
                Event activeEvent = ActiveEventHelper.getActiveEvent(getActivity());
                int pos = spinnerAdapter.getModel().positionForTime(currentDate, activeEvent);
                if (pos != AdapterView.INVALID_POSITION) {
                    daySpinner.setSelection(pos);
                }
            } catch (ParseException e) {
                // keep the current selection
            }
            load(false);
        }
    }

    /**
     * Reports a page view and registers the view-schedule player action when hosted in a
     * GuideActivity, regardless of mode.
     */
    public void onPageSelected() {
        sendAnalytics();
        if (getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SCHEDULE);
        }
    }

    /**
     * Reports a page view, adding the active filter category to the title.
     */
    private void sendAnalytics() {
        String filterCategory = filterObject.getFilterCategory();
        String title = getActivity().getTitle().toString();
        // Example: title "Schedule" with category "Track" in mode 0 becomes "Schedule By Track";
        // an empty category, "full_schedule" or mode 1 keeps the plain title.
        if (!TextUtils.isEmpty(filterCategory) && !filterCategory.equals("full_schedule") && getMode() == 0) {
            title = title.concat(" By " + filterCategory);
        }
        TrackedParameterMap parameterMap = new TrackedParameterMap();
        parameterMap.put(TrackedParameterType.VIEW_TITLE, title);
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED,
                TrackedParameterType.VIEW_TYPE_LIST,
                "activities",
                getArguments(),
                parameterMap);
    }

    /* Builds the time format for the adapter in the event's time zone, following the device's 12/24-hour setting. */
    private void initDateFormat(Event activeEvent) {
        // Built once per fragment instance, so later calls keep the first event's time zone.
        if (eventTimeFormat == null) {
            if (android.text.format.DateFormat.is24HourFormat(ApplicationDelegate.getContext())) {
                eventTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                eventTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            }
            eventTimeFormat.setTimeZone(TimeZone.getTimeZone(activeEvent.getTimeZone()));
        }
    }

    /**
     * Display an error dialog indicating that required sessions must be checked in
     * before Add
     */
    final void showRequiredSessionErrorDialog() {
        AlertDialogFragment dialog = AlertDialogFragment.buildDialog(com.pelnenix.bearing.R.string.session_rules_required_session_dialog_title,
                com.pelnenix.bearing.R.string.session_rules_required_session_dialog_message,
                android.R.string.ok,
                null);
        dialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Load the appropriate days worth of sessions
     */
    private void load() {
        load(true);
    }

    private void load(boolean forceLoad) {
        // forceLoad false reuses an existing loader and its cursor, while true discards it and
        // queries again with the current day and filter.
        if (getActivity() != null) { //Don't destroy/recreate loader if we don't have context
            if (!forceLoad) {
                getLoaderManager().initLoader(getLoaderId(), null, this);
            } else {
                getLoaderManager().restartLoader(getLoaderId(), null, this);
            }
        }
    }

    /**
     * Date section headers: the row's sort-column text is parsed by the row adapter. Times before
     * the event start, or after the end but not on the final day, get a full weekday-month-day
     * label in the event's time zone; all others use the row adapter's date format. If parsing
     * yields null the raw column text is the title, and a base adapter of another type yields
     * null.
     */
    static class DateSectionedRecyclerViewAdapter extends SimpleSectionedRecyclerViewAdapter {
        private Event event;

        public DateSectionedRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> baseAdapter, Event event) {
            super(baseAdapter, null);
            this.event = event;
        }

        @Override
        public String generateTitle(Cursor data, String sortColumn) {
            String time = null;
            if (baseAdapter instanceof ScheduleRecyclerAdapter) {
                ScheduleRecyclerAdapter recyclerAdapter = (ScheduleRecyclerAdapter) baseAdapter;
                String dateText = data.getString(data.getColumnIndex(sortColumn));
                Calendar calendar = recyclerAdapter.parseDate(dateText);
                if (calendar != null) {
                    // Minutes are zeroed before comparing, so a 09:45 row compares as 09:00
                    // against the event start.
                    calendar.set(Calendar.MINUTE, 0);

                    boolean preEvent = calendar.before(event.getStartCalendar());

                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd",
                            Locale.getDefault());
                    dateFormat.setTimeZone(event.timeZone());
                    // Compared by formatted day so a row later on the event's final day is not
                    // counted as post-event.
                    boolean onLastDay = dateFormat.format(calendar.getTime()).equals(dateFormat.format(event.getEndCalendar().getTime()));
                    boolean postEvent = calendar.after(event.getEndCalendar()) && !onLastDay;

                    if (event != null && (preEvent || postEvent)) {
                        dateText = dateFormat.format(calendar.getTime());
                    } else {
                        dateText = recyclerAdapter.formatDate(calendar);
                    }
                }
                time = dateText;
            }
            return time;
        }
    }

    /**
     * Handles a row's schedule checkbox. Checking proceeds only when an access handler exists and
     * it does not redirect to login; unchecking proceeds whenever a handler exists. The bookmark
     * is written off the main thread, after which an uncheck under empty-view mode 1 reloads the
     * list and a check posts the added toast. The returned flag is false when nothing was written.
     */
    private class ScheduleOnToggleListener implements ChangesTracker.OnToggleListener {
        @Override
        public boolean onChange(final boolean checked, final String oid) {
            AccessHandler accessHandler = (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
            boolean handled = false;
            if (accessHandler != null) {
                // Example: checked true with redirect returning true gives handled false and no
                // write; checked false never calls redirect and gives handled true.
                handled = !(checked && accessHandler.redirectToLoginPage(true,
                        "loginToSyncSchedule",
                        "nx://mySchedule", getArguments()));
                if (handled) {
                    if (checked) {
                        ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.ADD_SESSION);
                    }
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            CCSchedule.getInstance().setEventBookmark(getActivity(), oid, checked);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            if (getView() != null && !checked && getListEmptyViewMode(filterObject, ActiveEventHelper.getActiveEvent(getActivity())) == 1) {
                                load();
                            } else if (checked && getView() != null) {
                                getView().post(new AddedToScheduleToastRunnable());
                            }

                        }
                    };
                    // THREAD_POOL_EXECUTOR runs the write in parallel instead of queuing it on
                    // AsyncTask's default serial executor.
                    AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            return handled;
        }
    }

    /**
     * Reloads the list for the day picked in the spinner.
     */
    private class ScheduleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            // A new day invalidates saved sections; currentDate becomes that day's identifier so
            // getListUri and the restarted loader query it.
            savedSectionParcelable = null;
            //Identifier for this position, build query
            currentDate = spinnerAdapter.getModel().identifierForPosition(pos, ActiveEventHelper.getActiveEvent(getActivity()));
            load();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Runs after the spinner adapter refreshes: it resolves currentDate to a position, moves
     * unknown days to one end of the list, selects the position, forces a reload and attaches the
     * item listener if none is set yet.
     */
    private class SpinnerUpdateRunnable implements Runnable {
        @Override
        public void run() {
            if (daySpinner != null) {
                Event activeEvent = ActiveEventHelper.getActiveEvent(getActivity());
                if (activeEvent != null &&
                        spinnerAdapter != null) {
                    if (currentDate == null) {
                        //default to today
                        currentDate = spinnerAdapter.initDaySpinnerDefaultPosition(activeEvent, Calendar.getInstance());
                    }
                    int pos;

                    int currentSelectedPosition = daySpinner.getSelectedItemPosition();

                    try {
                        pos = spinnerAdapter.getModel().positionForTime(currentDate, activeEvent);
                    } catch (ParseException e) {
                        CCLogger.error(TAG, "run: ", "failed to parse position for time. e=" + e.getMessage());
                        pos = AdapterView.INVALID_POSITION;
                    }

                    if (pos == AdapterView.INVALID_POSITION) {
                        //Couldn't find a current position for the identifier, most likely either before or after the event dates
                        //so just pick the proper end.
                        Date parsedDate = null;
                        try {
                            parsedDate = DateUtility.DATE_ONLY_FORMATTER_DB.parse(currentDate);
                        } catch (ParseException e) {
                            // not a plain date; handled as no date below
                        }
                        // Example: "after" or a date past the event end picks the last position,
                        // count minus one; an unparsable identifier or an earlier date picks
                        // position 0. currentDate is then rewritten to that position's identifier.
                        if (currentDate.equals("after") ||
                                (parsedDate != null && activeEvent.getEndDate().before(parsedDate))) {
                            //Pick the last date
                            pos = spinnerAdapter.getModel().getCount() - 1;
                        } else {
                            pos = 0;
                        }
                        currentDate = spinnerAdapter.getModel().identifierForPosition(pos, activeEvent);
                    }

                    if (currentSelectedPosition != pos) {
                        daySpinner.setSelection(pos);
                    }

                    // Forces a restart even when the day did not change, so every spinner refresh
                    // re-queries the list.
                    load();
                    if (daySpinner.getOnItemSelectedListener() == null) {
                        daySpinner.setOnItemSelectedListener(new ScheduleOnItemSelectedListener());
                    }
                }
            }
        }
    }

    /**
     * Callbacks the row adapter invokes for add and detail requests; implemented in
     * initAddEventListener.
     */
    public interface ScheduleListClickListener {

        void showAddEventScreen(String sessionOId);

        void launchSessionDetail(String url, String oid);
    }
}

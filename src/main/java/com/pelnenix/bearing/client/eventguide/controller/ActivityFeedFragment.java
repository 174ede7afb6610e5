/*
 * Runs a feed screen made of a horizontal card slider above a pull-to-refresh social-wall list,
 * and lets the user post a text or photo entry. Each tab's slider model is held in a static field,
 * so it outlives fragment instances, while the list model is parcelled into the saved state.
 * onViewCreated restores the saved page and scroll values before building the slider, the list and
 * the back-to-top button. onStart reloads the slider and registers a content observer, and onPause
 * and onSaveInstanceState record where the user was. When a slider load finishes, the slider
 * either jumps back to the saved card or slides to the second card, and scrolling the list
 * collapses or expands the slider.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.controller.theme.ThemeUpdateableListFragment;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.GridDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.SocialSharingDialog;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderAdapter;
import com.pelnenix.bearing.client.eventguide.eventcompass.SmartContentSliderModel;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallAdapter;
import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallModel;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.global.controller.list.AutoScrollListView;
import com.pelnenix.bearing.client.global.controller.list.EndlessDataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.navigation.NavigationAccessController;
import com.pelnenix.bearing.client.navigation.access.AccessHandler;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.navigation.access.NullIntentException;
import com.pelnenix.bearing.client.socialsharing.SharedItem;
import com.pelnenix.bearing.client.socialsharing.SocialSharingHandler;
import com.pelnenix.bearing.client.util.BitmapTransformer;
import com.pelnenix.bearing.client.util.ImageFilePath;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.resource.handler.BitmapHandlerFactory;
import com.pelnenix.bearing.client.util.resource.handler.ListBitmapHandler;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.DebugConstants;
import com.pelnenix.view.LoadableImageView;
import com.pelnenix.view.StyledGradientTextView;
import com.pelnenix.view.StyledListView;

import java.util.Timer;
import java.util.TimerTask;

import mobile.appEKxEtzhXgl.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment acts as its own page-change listener for the slider, scroll listener for the list
 * and empty-state listener for the wall adapter, so those callbacks below share its fields
 * directly.
 */
public class ActivityFeedFragment extends ThemeUpdateableListFragment implements ViewPager.OnPageChangeListener,
		AbsListView.OnScrollListener, SocialWallAdapter.EmptyStateActionListener {
    private static final String TAG = ActivityFeedFragment.class.getSimpleName();
	private static final boolean DEBUG = DebugConstants.DEBUG_SMART_CONTENT;	
		
	/**
	 * Bundle keys for saved state; the slider pair stores both the page index and the id of the
	 * card on it, so a later load can check that the same card still sits on that page.
	 */
	private static final String PREF_SLIDER_TO_LOAD = "slider page";
	private static final String PREF_SLIDER_ITEM_TO_LOAD = "slider item";
	private static final String PREFS_POSITION = "social wall position";
	private static final String PREFS_TOP = "social wall top";
    
    /*
     * Reload card slider
     */
    private final Handler reloadSliderHandler = new Handler();
    /**
     * Calls reloadSlider, which posts this runnable again, so once started it repeats every five
     * minutes until onStop or onDestroyView removes it.
     */
    private final Runnable reloadSliderRunnable = new Runnable() {
		@Override
		public void run() {
			reloadSlider();
		}	
	};
	/**
	 * Passed to the content observer so that its onChange callbacks run on this handler's thread
	 * rather than on a binder thread.
	 */
	private final Handler handler = new Handler();
	
	/*
	 * SmartContentSliderModelDelegate
	 */
	private SmartContentSliderModelDelegate sliderDelegate;
	private SocialWallModelDelegate socialWallDelegate;
	
	/*
	 * SmartContent (card slider)
	 */	
	private LinearLayout sliderArea;
	private ViewPager slider;
	private SmartContentSliderAdapter sliderAdapter;
	/**
	 * True from a slider model's start-of-load callback until one of the slide methods marks the
	 * model loaded.
	 */
	private boolean loadingSliderModel;
	/**
	 * Set by a successful camera result and consumed once in onResume, which is where the photo
	 * share dialog is actually shown.
	 */
	private boolean launchPhotoSharingDialog;
	/**
	 * Is 0 for the FILTERED wall type and 1 otherwise; it picks which static slider model this
	 * instance uses.
	 */
	private int tab;	
	
	private SocialWallAdapter socialWallAdapter;
	private EndlessDataSourceAdapter endlessAdapter;
	private SocialWallModel socialWallModel;
	
	// UI
	private TextView backToTopButton;
	private BitmapHandlerFactory bitmapHandlerFactory;
	/**
	 * Scroll bookkeeping: previousVisibleItem lets onScroll tell scroll direction, expanded tracks
	 * whether the slider is shown, and height is the slider's measured height with a 150dp
	 * fallback.
	 */
	int previousVisibleItem;
    boolean expanded;
    int height;
    TranslateAnimation expand;
    TranslateAnimation collapse;
    /**
     * Path and thumbnail of a captured photo, written to the saved state so they survive
     * recreation between the camera and onResume.
     */
    private Uri imagePath;
    private Bitmap imageThumbnail;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ContentObserver contentObserver;
	
	/*
	 * Persistance
	 */	
	public static SmartContentSliderModel myFeedSliderModel;
	public static SmartContentSliderModel allActivitySliderModel;
	/**
	 * loadStarted holds the wall-clock millis of the last slider load start; sliderPage/sliderItem
	 * are the saved slider page and the id of the model item at index page minus one; position/top
	 * are the list's first visible row and its pixel offset.
	 */
	long loadStarted;
	int sliderPage;
	String sliderItem;
	int position;
	int top;
	
	public static void resetSliderModels() {
		myFeedSliderModel = null;
		allActivitySliderModel = null;
	}
	
	/**
	 * Creates the model lazily on first use. Only tab 0 maps to the My Feed model; any other
	 * value, such as 1 or 5, shares the All Activity model.
	 */
	public static SmartContentSliderModel getSliderModel(int tab) {
		SmartContentSliderModel sliderModel;
		switch (tab) {
			case 0: // My Feed
				if (myFeedSliderModel == null) {
					myFeedSliderModel = new SmartContentSliderModel();
				}
				sliderModel = myFeedSliderModel;
				break;
			default: // All Activity
				if (allActivitySliderModel == null) {
					allActivitySliderModel = new SmartContentSliderModel();
				}
				sliderModel = allActivitySliderModel;
				break;
		}
		
		return sliderModel;
	}
	
	private SmartContentSliderModel getSliderModel() {
		return getSliderModel(tab);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Any change under the observed event URI makes the wall model refresh its entity
        // mappings; the one-argument onChange just forwards to the two-argument form.
        contentObserver = new ContentObserver(handler) {
			@Override
			public boolean deliverSelfNotifications() {
				return false;
			}
			
			@Override
			public void onChange(boolean selfChange) {
				onChange(selfChange, null);
			}
			
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				socialWallModel.refreshEntityMappings();
			}
		};

        // After recreation the fragment manager brings back the dialogs, so their click and result
        // delegates are set again here and the photo path and thumbnail are read back.
        if (savedInstanceState != null) {
            Fragment alertDialog = getFragmentManager().findFragmentByTag("alertDialog");
            if (alertDialog != null && alertDialog instanceof GridDialogFragment) {
                ((GridDialogFragment) alertDialog).setDialogOnClickDelegate(getGridDialogItemClickDelegate());
            }

            // imagePath was saved as its string form, so it is parsed back into a Uri.
            String uriString = savedInstanceState.getString("imagePath");
            if (uriString != null) {
                imagePath = Uri.parse(uriString);
            }

            imageThumbnail = savedInstanceState.getParcelable("imageThumbnail");

            // Looked up in the activity's support fragment manager under the same tag
            // showShareDialog uses.
            SocialSharingDialog dialog = (SocialSharingDialog) getActivity().getSupportFragmentManager().findFragmentByTag("social_sharing_dialog");
            if (dialog != null) {
                dialog.setHttpClientResultDelegate(getHttpClientResultDelegate());
            }
        }
	}

    @Override
	public void onStart() {
        super.onStart();

		// Account for returning back to the Home tab.
		reloadSlider();

        // Registered on every start and unregistered in onStop, so registrations stay balanced.
        registerContentObserver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_feed_layout, container ,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Restored here rather than in onCreate so the values are in place before initSlider and
		// initSocialWallList read them.
		if (savedInstanceState != null) {
			// Get slider info from saved state data.
			sliderPage = savedInstanceState.getInt(PREF_SLIDER_TO_LOAD, 0);
			sliderItem = savedInstanceState.getString(PREF_SLIDER_ITEM_TO_LOAD);
			expanded = savedInstanceState.getBoolean("slider_expanded");
			socialWallModel = savedInstanceState.getParcelable("social wall model");
			position = savedInstanceState.getInt(PREFS_POSITION, 0);
			top = savedInstanceState.getInt(PREFS_TOP, 0);
		}
		
		// The model type comes from the "feedsModelType" argument, with 0 when it is missing.
		SocialWallModel.Type type = SocialWallModel.Type.valueOf(
				getArguments().getInt("feedsModelType", 0));
		
		// Set up default social wall model
		if (socialWallModel == null) {
			socialWallModel = new SocialWallModel(type);
		}
		
		// Set tab according to the type
		tab = (type == SocialWallModel.Type.FILTERED ? 0 : 1);
		
		StyledListView listView = (StyledListView) view.findViewById(android.R.id.list);

		listView.setDivider(getResources().getDrawable(com.pelnenix.bearing.R.drawable.activity_feed_divider));
		// The divider is 2dp; at density 2.0 that is 4 px.
		listView.setDividerHeight((int) (2 * getDensity()));
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_swipe_refresh);
		
		SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		};
		swipeRefreshLayout.setOnRefreshListener(refreshListener);			
		
		// Set gradient to 90% opaque
		StyledGradientTextView headerText = (StyledGradientTextView) view.findViewById(R.id.cc_social_feed_header_gradient);
		headerText.setAlpha(0.9f);
		
		// Order matters: the animations must exist before initSlider's posted runnable can call
		// collapseSlider, and adjustProgressSpinnerOffset reads the slider that initSlider looks
		// up.
		setupAnimations();
		initSlider();
		initSocialWallList();
		initBackToTopButton();
		adjustProgressSpinnerOffset();
		
        // A restored join-session alert is rewired. Positive redirects to login with the saved
        // destination_url; negative opens that URL as an nx intent carrying the dialog's
        // arguments.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("joinSessionTag");

        if (fragment instanceof AlertDialogFragment) {
            final Bundle bundle = fragment.getArguments();
            final AccessHandler accessHandler = (AccessHandler) getActivity().getSupportFragmentManager().findFragmentByTag("access_handler");
            AlertDialogFragment.DialogOnClickListener delegate = new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void doPositiveClick(AlertDialogFragment fragment) {
                    accessHandler.redirectToLoginPage(true, null, bundle != null ? bundle.getString("destination_url") : null, null);
                }

                @Override
                public void doNegativeClick(AlertDialogFragment fragment) {
                    if(bundle != null) {
                        String axsUrl = bundle.getString("destination_url");
                        IntentBuilder intentBuilder = new IntentBuilder();
                        Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), axsUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            };
            ((AlertDialogFragment) fragment).setDelegate(delegate);
        }
	}

    /**
     * The refresh spinner starts at the slider's layout height and travels a third further; for a
     * height of 300 px it goes from 300 to 400.
     */
    private void adjustProgressSpinnerOffset() {
        int swipeListTop = slider.getLayoutParams().height;
        int swipeListBottom = swipeListTop + (swipeListTop / 3);
        swipeRefreshLayout.setProgressViewOffset(true, swipeListTop, swipeListBottom);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag first keeps the dialog from being shown again on a later resume.
        if (launchPhotoSharingDialog) {
            launchPhotoSharingDialog = false;
            showPhotoShareDialog(imagePath, imageThumbnail);
        }
    }

    @Override
	public void onPause() {
        super.onPause();
		
		// Record slider info.
		if (slider != null) {
			sliderPage = slider.getCurrentItem();
		}
		// Pending slider and wall loads are cancelled so their callbacks don't arrive while the
		// fragment is paused.
		getSliderModel().cancel();
        if (socialWallModel != null) {
            socialWallModel.cancel();
        }

		// Page p corresponds to model item p minus one; for page 3 the model needs at least 3
		// items and item 2's oid is stored. Page 0 clears the id, and on a JSON error the previous
		// id is kept.
		try {
			if (sliderPage > 0 && getSliderModel() != null && getSliderModel().getCount() >= sliderPage) {
				sliderItem = ((JSONObject) getSliderModel().getItem(sliderPage - 1)).getString("oid");
			} else {
				sliderItem = null;
			}
		} catch (JSONException e) {
			CCLogger.warn(TAG, "onPause", "Unable to persist item - " + e.getMessage());
		}
		
        // A list height of 0 means it has not been laid out, so the previously restored position
        // and top are left untouched.
        if (getView() != null && getListView().getHeight() != 0) {
			position = getListView().getFirstVisiblePosition();			
			View itemView = getListView().getChildAt(0);
			
			if (itemView != null) {
				top = itemView.getTop();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

		// Saves the same page and item-id pair that onPause records, reading the live page from
		// the pager.
		if (slider != null) {
			int page = slider.getCurrentItem();
			if (page > 0 && getSliderModel().getCount() >= page) {
				try {
					String id = ((JSONObject) getSliderModel().getItem(page - 1)).getString("oid");
					state.putString(PREF_SLIDER_ITEM_TO_LOAD, id);
				} catch (JSONException e) {
					CCLogger.warn(TAG, "saveState", "Unable to persist item - " + e.getMessage());
				}
			}
			state.putInt(PREF_SLIDER_TO_LOAD, page);
		}
		// The wall model is parcelled whole so onViewCreated can reuse it instead of building a
		// new one.
		state.putParcelable("social wall model", socialWallModel);
		// Record list info.
        if (getView() != null) {
			state.putInt(PREFS_POSITION, getListView().getFirstVisiblePosition());
			View itemView = getListView().getChildAt(0);
			// With no visible child the stored offset is 0.
			state.putInt(PREFS_TOP, (itemView == null) ? 0 : itemView.getTop());
		}

		state.putBoolean("slider_expanded", expanded);
        if (imagePath != null) {
            state.putString("imagePath", imagePath.toString());
        }

        state.putParcelable("imageThumbnail", imageThumbnail);
	}
	
	/*
	 * Slider
	 */
	private void initSlider() {
		if (DEBUG) CCLogger.log(TAG, "initSlider", "slider = " + slider);
		View view = getView();
		if (view != null) {
			sliderArea= (LinearLayout) view.findViewById(R.id.sliderArea);
			slider = (ViewPager) view.findViewById(R.id.slider);
			slider.setOnPageChangeListener(this);
			// Keeps two pages on each side of the current one alive.
			slider.setOffscreenPageLimit(2);
            slider.setVisibility(expanded ? View.VISIBLE : View.GONE);

            // A negative page margin makes neighbouring pages overlap by 40dp, which is 80 px at
            // density 2.0.
            int marginInDips = 40;
            int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    marginInDips, getResources().getDisplayMetrics());
            slider.setPageMargin(-pageMarginPx);

			// Load slider.
			SmartContentSliderModel sliderModel = getSliderModel();
			// The slider model is static and outlives this fragment, so this delegate must be
			// removed again in onDestroyView.
			sliderModel.addDelegate(sliderDelegate = new SmartContentSliderModelDelegate());

			// updateTheme only acts once slider is set, so it has to run after the lookup above.
			updateTheme();
			
			// Grab the height of the slider. Post this to the UI queue because otherwise it won't
			// have been laid out yet
			view.post(new Runnable() {
				@Override
				public void run() {
                    // The fragment may have been detached by the time this runs, in which case
                    // nothing is measured.
                    if (getActivity() == null) {
                        return;
                    }

                    Resources resources = getResources();
                    if (resources == null) {
                        return;
                    }

                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    if (displayMetrics == null) {
                        return;
                    }

					// This is 150dp in pixels: at densityDpi 320 it gives 320 * 150 / 160 = 300.
					int defaultHeight =  displayMetrics.densityDpi * 150 /
							DisplayMetrics.DENSITY_DEFAULT;
					height = slider.getMeasuredHeight() > 0 ? slider.getMeasuredHeight() : defaultHeight;
					// If the list was restored to a row other than the first, the slider starts
					// collapsed.
					if (position != 0) {
						collapseSlider();
					}
				}
			});
		}
	}
	
	private void setupAnimations() {
		// Expand slides the area from one full own height above into place over 300 ms and shows
		// the slider as it starts; collapse slides it up out of view and hides the slider when it
		// ends.
		expand = new TranslateAnimation
				(
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, 0.0f,
				        Animation.RELATIVE_TO_SELF, -1,
				        Animation.RELATIVE_TO_SELF, 0
				);
				expand.setDuration(300);
				expand.setAnimationListener(new Animation.AnimationListener() {
				    public void onAnimationEnd(Animation animation) {

				    }
				
				    public void onAnimationRepeat(Animation animation) {
				    }
				
				    public void onAnimationStart(Animation animation) {
                        slider.setVisibility(View.VISIBLE);
                    }
		});

		collapse = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, 0.0f,
		        Animation.RELATIVE_TO_SELF, 0,
		        Animation.RELATIVE_TO_SELF, -1
		);
		collapse.setDuration(300);
		collapse.setAnimationListener(new Animation.AnimationListener() {
		    public void onAnimationEnd(Animation animation) {
				slider.setVisibility(View.GONE);
				// Once the slider is gone, the spinner offset is recomputed from the slider's
				// layout height.
				adjustProgressSpinnerOffset();
		    }
		
		    public void onAnimationRepeat(Animation animation) {
		    }
		
		    public void onAnimationStart(Animation animation) {
		    }
		});
	}
	
	protected void initSocialWallList() {
		// The model reports to both the delegate and the endless adapter, which wraps the wall
		// adapter and adds a loading row.
		socialWallModel.addDelegate(socialWallDelegate = new SocialWallModelDelegate());
		socialWallAdapter = new SocialWallAdapter(socialWallModel, getActivity());
		socialWallAdapter.setEmptyStateActionListener(this);
		endlessAdapter = new EndlessDataSourceAdapter(getActivity(),
                socialWallAdapter, R.layout.list_item_loading);
		socialWallModel.addDelegate(endlessAdapter);
		ListView list = getListView();
		list.setAdapter(endlessAdapter);
        list.setOnScrollListener(this);
		// Restores the scroll position read from saved state or kept from onPause.
		list.setSelectionFromTop(position, top);
	}

	private void initBackToTopButton() {
		// The button may be missing from the layout; every later use checks for null.
		backToTopButton = (TextView) getView().findViewById(R.id.back_to_top_button);
        if (backToTopButton != null) {
            backToTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
        }
	}
	
	private void scrollToTop() {
        if(getView() != null) {
            // This cast requires the list in the layout to be an AutoScrollListView.
            AutoScrollListView listView = (AutoScrollListView) getListView();
            listView.requestPositionToScreen(0, true);
        }
	}

	@Override
	public void onStop() {
		super.onStop();
		if (DEBUG) CCLogger.log(TAG, "onStop", "Method called");
		
		unregisterContentObserver();
		// Stops the five-minute reload loop; onStart posts it again.
		reloadSliderHandler.removeCallbacks(reloadSliderRunnable);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Needed because the slider model is static and would otherwise keep calling back into
		// this destroyed view.
		getSliderModel().removeDelegate(sliderDelegate);
		
		// Updating the images for the slider
		if (socialWallAdapter != null) {
	        if (loadingSliderModel && getSliderModel().isLoaded()) {
	            sliderAdapter.notifyDataSetChanged();
	        }
		}
        if (reloadSliderHandler != null) {
        	reloadSliderHandler.removeCallbacks(reloadSliderRunnable);
        }
        // Detaches everything that could be registered on the wall model, so its loads no longer
        // touch the old views.
        if (socialWallModel != null) {
        	socialWallModel.removeDelegate(socialWallDelegate);
        	socialWallModel.removeDelegate(socialWallAdapter);
        	socialWallModel.removeDelegate(endlessAdapter);
        }
	}

    /**
     * When clicked, determine what type of item was clicked (social wall item or event post)
     * and based on the type, open its link or build the appropriate nx url and redirect to it.
     */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The item is read two positions before the tapped row; a tap on row 5 reads entry 3.
		FeedItem item = (FeedItem) l.getItemAtPosition(position-2);
		
		if (item != null) {
			if (item.isSocialWallItem()) {
				FeedItem.FeedItemObject object = item.getObject();
				
				if (object != null) {
					String url = object.getLink();
					
					if (!TextUtils.isEmpty(url)) {
						IntentBuilder intentBuilder = new IntentBuilder();

						// Web URLs go through buildIntentFromUrl, and a NullIntentException simply
						// drops the tap; any other scheme is treated as an nx URL.
						if (URLUtil.isHttpUrl(url)
								|| URLUtil.isHttpsUrl(url)) {
					    	
							try {
								Intent intent = intentBuilder.buildIntentFromUrl(getActivity(), url);
								startActivity(intent);
							} catch (NullIntentException e) {
								// Do nothing.
							}
						} else {
							Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), url);
							startActivity(intent);
						}
					}
				}
			} else if (item.isEventPostItem()) {
				FeedItem.Target target = item.getTarget();
				
				if (target != null) {
					String entityTableName = target.getObjectType();
					String entityOid = target.getOid();
					
					CompassItem.TableNameProvider provider = CompassItem.TableNameProvider.providerFor(entityTableName);
					// An event post only opens its target when the target type has a known table
					// provider and the item is still present in the wall model.
					if (provider != null && socialWallModel.feedItemExists(item)) {
						String nxUrl = SocialSharingHandler.getNxUrlForContext(provider.getPluralForm(), entityOid);
						if (nxUrl != null) {
							IntentBuilder intentBuilder = new IntentBuilder();
							Intent intent = intentBuilder.buildBaseActivityIntentFromNxUrl(getActivity(), nxUrl);
							startActivity(intent);
						}
					}
				}
			}
		}
	}
	
	/*
	 * EmptyStateActionListener
	 */
	@Override
	public void onEmptyStateButtonClick() {
		// Add button was clicked - initiate a general post.
		onCreateGeneralPost();
	}
	
	/*
	 * Helper methods
	 */
	private boolean returningToPage() {
		// True only when a page other than the first was saved and the loaded model still holds
		// the same id at that page's index; for page 2 the model needs at least 2 items and a
		// match at index 1.
		return (sliderPage > 0 && sliderItem != null && getSliderModel().isLoaded()
				&& getSliderModel().getCount() >= sliderPage
				&& getSliderModel().containsAt(sliderItem, (sliderPage - 1)));
	}
	
	/*
	 * Slider
	 */
	/*
	 * Reloads the card slider automatically
	 */
	private void reloadSlider() {
		// Reset slider to 0, or reload.
		if (slider != null && slider.getCurrentItem() != 0) {
			slider.setCurrentItem(0, true);
		} else {
			getSliderModel().loadWithMore(false);
		}

		// Reset the reload timer.
		if (reloadSliderHandler != null && reloadSliderRunnable != null) {
			// 300000 ms is five minutes; because the runnable calls this method again, the posts
			// form a repeating loop.
			reloadSliderHandler.postDelayed(reloadSliderRunnable, 300000); // 5 minutes
		}
	}
	
	/*
	 * Slides to the last held page.
	 */
	private void slideSmartContentToPage() {
		if (DEBUG) CCLogger.log(TAG, "slideSmartContentToPage", "Sliding to page.");
		if (slider != null) {
			// The model is marked loaded before the jump, so later checks see a finished load.
			getSliderModel().setLoaded();
			loadingSliderModel = false;
			
			// Jumps to the saved page without animation.
			slider.setCurrentItem(sliderPage, false);

		}
	}
	
	/*
	 * Slides to the second card of the smart content slider. Indicating that there is a card, first.
	 */
	private void slideSmartContentSmoothly() {
		if (DEBUG) CCLogger.log(TAG, "slideSmartContentSmoothly", "Sliding to content smoothly.");
		// After 2000 ms the slider moves to page 1, but only if the user is still on page 0 by
		// then.
		if (slider != null) {
			getSliderModel().setLoaded();
			loadingSliderModel = false;
			
			// The Timer fires on its own thread, so the page change is posted back through a
			// handler tied to the thread that called this method.
			final Handler handler = new Handler();
			final Timer timer = new Timer();
			TimerTask slideTask = new TimerTask() {
				@Override
				public void run() {
					// Each timer runs a single task, and cancelling it inside that task lets its
					// thread end.
					timer.cancel(); // one task each, so its thread ends
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Verify that we are still on the first page.
							if (slider != null && slider.getCurrentItem() == 0) {
								try {
									slider.setCurrentItem(1, true);
								} catch (IllegalArgumentException e) {
									CCLogger.warn(TAG, "slideSmartContentSmoothly", "scroll view no longer exists - probably the social wall list was scrolled down before slider automatically slides to the second card");
								}
							}
						}
					});
				}
			};
			
			timer.schedule(slideTask, 2000);
		}
	}
	
	/*
	 * Slides to the second card once 1.5 seconds have passed since the load started.
	 */
	private void slideSmartContentDelayed(final long timeToLoad) {
		// Waits until 1500 ms have passed since the load began, then calls the smooth slide, which
		// adds its own 2000 ms. For a 400 ms load that is 1100 ms plus 2000 ms, so page 1 shows
		// about 3.5 s after the start.
		if (DEBUG) CCLogger.log(TAG, "slideSmartContentDelayed", "Sliding to content smoothly delayed.");
		
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		TimerTask slideTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel(); // one task each, so its thread ends
				handler.post(new Runnable() {
					@Override
					public void run() {
						slideSmartContentSmoothly();
					}
				});
			}
		};
		
		// The caller only takes this path when timeToLoad is below 1500, so the delay stays
		// positive.
		timer.schedule(slideTask, 1500 - timeToLoad);
	}
	
	/*
	 * SocialWallModelDelegate
	 */
	class SocialWallModelDelegate implements IModelDelegate {
		@Override
		public IModel getModel() {
			return socialWallModel;
		}
		
		private void doneRefreshing() {
            // A callback may arrive after the view is gone; the spinner and adapter are only
            // touched while attached.
            if (getActivity() == null || getView() == null) {
                return;
            }

            CCLogger.verbose(TAG, "SocialWallModelDelegate:doneRefreshing", "Method called");
			swipeRefreshLayout.setRefreshing(false);
			
			if (socialWallAdapter != null) {
				socialWallAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void modelDidStartLoad(IModel model) {

		}

		@Override
		public void modelDidFinishLoad(IModel model) {
			doneRefreshing();
		}

		@Override
		public void modelDidFailLoadWithError(IModel model, String error) {
			doneRefreshing();
		}

		@Override
		public void modelDidCancelLoad(IModel model) {
			doneRefreshing();
		}

		@Override
		public void modelDidChange(IModel model) {
		}
	}
	
	/*
	 * SmartContentSliderModelDelegate
	 */
	class SmartContentSliderModelDelegate implements IModelDelegate {
		@Override
		public IModel getModel() {
			return getSliderModel();
		}

		@Override
		public void modelDidStartLoad(IModel model) {
			loadStarted = System.currentTimeMillis();
			getSliderModel().setLoading();
			loadingSliderModel = true;
		}

		@Override
		public void modelDidFinishLoad(IModel model) {
			if (DEBUG) CCLogger.log(TAG, "SmartContentSliderModelDelegate:modelDidFinishLoad", "Method called");
			setSliderAdapter();
			
			// The elapsed load time decides whether the slide to the second card needs an extra
			// wait.
			final long timeToLoad = System.currentTimeMillis() - loadStarted;
			
			if (returningToPage()) {
				// The user has the slider on any page but the first.
				// We're returning to that page.
				slideSmartContentToPage();
			} else {
				// Returning to tab or app.
				if (timeToLoad >= 1500) {
					// Slider took a long time to load, just slide the card smoothly.
					slideSmartContentSmoothly();
				} else {
					// Delay the smooth slide until 1.5 seconds have passed since the load started.
					slideSmartContentDelayed(timeToLoad);
				}
			}
		}

		@Override
		public void modelDidFailLoadWithError(IModel model, String error) {
			// A failed load is only logged, and the slider keeps showing its current adapter.
			CCLogger.warn(TAG, "SmartContentSliderModelDelegate#modelDidFailLoadWithError", error);
		}

		@Override
		public void modelDidCancelLoad(IModel model) {
		}

		@Override
		public void modelDidChange(IModel model) {
		}
	}
	
	/*
	 * OnPageChangeListener
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Landing on the first card always reloads the model, which also covers the reset done in
		// reloadSlider.
		if (position == 0) {
			// Moving to the first card in the slider. Reload it.
			sliderPage = 0;
			getSliderModel().loadWithMore(false);
		}
	}
	
	/*
	 * ThemeUpdateableActivity
	 */
	@SuppressLint("NewApi")
	@Override
	protected void updateTheme() {
		if (slider != null) {
			// The hosting activity must be an AViewController for this cast to work.
			int color = ((AViewController) getActivity()).getActionBarBackgroundColor();
			ColorDrawable colorDrawable = new ColorDrawable(color);
			// Alpha 242 of 255 is about 95% opaque.
			colorDrawable.setAlpha(242); // Set 95% opacity

            slider.setBackground(colorDrawable);

            // Refresh colors
            swipeRefreshLayout.setColorSchemeResources(R.color.nav_bar_background,
                    android.R.color.darker_gray, R.color.cc_title_bar_text);
		}
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The add action only appears when sharing is enabled and the user is not blocked.
        if (!SocialSharingHandler.isSharingDisabledOrUserBlocked()) {
            inflater.inflate(R.menu.activity_feed_fragment, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_add:
                onCreateGeneralPost();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void onCreateGeneralPost() {
        // If the access check redirects elsewhere, no dialog is shown.
        if (!actionRedirected(SyncableAction.ACTIVITY_FEED)) {
            // Launch post type selection dialog
            String[] titles = new String[] {"Text", "Photo"};
            int[] images = new int[] {com.pelnenix.bearing.R.drawable.document,
                    com.pelnenix.bearing.R.drawable.cc_custom_camera};

            GridDialogFragment fragment = GridDialogFragment.buildDialog("Post to activity feed", titles, images, 2);
            fragment.setDialogOnClickDelegate(getGridDialogItemClickDelegate());
            fragment.show(getFragmentManager());
        }
    }

    /**
     * Grid position 0 opens the share dialog for a general entity post, and position 1 starts a
     * camera capture and keeps the Uri it returns in imagePath.
     */
    private GridDialogFragment.GridDialogOnItemClickListenerDelegate getGridDialogItemClickDelegate() {
        return new GridDialogFragment.GridDialogOnItemClickListenerDelegate() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        // create a generic event sharing item object
                        // set the appropriate share type
                        SharedItem sharedItem = SharedItem.build(null, null, CompassItem.ShareType.ENTITY);

                        showShareDialog(sharedItem);
                        break;
                    case 1:
                        CameraHandler camera = new CameraHandler(getActivity());

                        // When this fragment is nested, the capture is started from the parent
                        // fragment rather than from this one.
                        if (getParentFragment() != null) {
                            imagePath = camera.captureImage(getParentFragment());
                        } else {
                            imagePath = camera.captureImage(ActivityFeedFragment.this);
                        }
                        break;
                }
            }
        };
    }

    /**
     * The dialog is only shown while an activity is attached, and its result delegate is set after
     * show.
     */
    private void showShareDialog(SharedItem sharedItem) {
        SocialSharingDialog dialog = SocialSharingDialog.shareWithSocialNetwork(sharedItem, null);
        FragmentManager supportFragmentManager = null;
        if(getActivity() != null) {
            supportFragmentManager = getActivity().getSupportFragmentManager();
        }
        if (supportFragmentManager != null) {
            dialog.show(supportFragmentManager, "social_sharing_dialog");
            dialog.setHttpClientResultDelegate(getHttpClientResultDelegate());
        }
    }

    /**
     * Shows progress, success and error toasts for a post
     */
    private HttpClientResultCallback getHttpClientResultDelegate() {
        // The toast field is shared by all three callbacks. If a request finishes within the first
        // second, the success toast is assigned first, so the delayed processing toast sees a
        // non-null field and is skipped.
        return new HttpClientResultCallback() {
            Toast toast;

            @Override
            public void didStartRequest() {
                // No toast is scheduled once the activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    // if the request is still running after a second, show a processing toast
                    @Override
                    public void run() {

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(toast == null) {
                                    toast = Toast.makeText(ApplicationDelegate.getContext(), com.pelnenix.bearing.R.string.post_processing_toast_message, Toast.LENGTH_SHORT);
                                    toast.show();
                                }

                            }
                        }, 1000);
                    }
                });
            }

            @Override
            public void didFinishRequest(int statusCode, HttpHeaders responseHeaders, Object responseBody) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // When a processing toast was shown, the success toast waits 3 s; otherwise it is
                // shown at once. Either way the list is refreshed to pick up the new post.
                if(toast != null) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast = Toast.makeText(ApplicationDelegate.getContext(), com.pelnenix.bearing.R.string.successful_post_toast_message, Toast.LENGTH_SHORT);
                            toast.show();

                        }
                    }, 3000);

                }
                else {
                    toast = Toast.makeText(ApplicationDelegate.getContext(), com.pelnenix.bearing.R.string.successful_post_toast_message, Toast.LENGTH_SHORT);
                    toast.show();
                }
                refresh();
            }

            @Override
            public void didFinishWithError(HubError error) {
                // Only an image upload timeout produces a toast, after one second; other error
                // codes show nothing.
                switch (error.getStatusCode()) {
                    case IMAGE_UPLOAD_TIMEOUT:
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ApplicationDelegate.getContext(), com.pelnenix.bearing.R.string.compass_hub_handler_message_image_upload_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }, 1000);

                            }
                        });

                        break;

                }
            }
        };
    }

	/**
	 * Builds a photo share item from the captured path and thumbnail and opens it in the same
	 * share dialog as text posts.
	 */
	private void showPhotoShareDialog(Uri imagePath, Bitmap imageThumb) {
		// Open the social sharing dialog
        SharedItem sharedItem = new SharedItem();
        // set the share type
        sharedItem.setShareType(CompassItem.ShareType.PHOTO);

        sharedItem.setImagePath(imagePath);

        sharedItem.setImageThumbnail(imageThumb);

        showShareDialog(sharedItem);
	}

    private boolean actionRedirected(SyncableAction syncableAction) {
        // Any outcome other than PROCEED_TO_CONTENT counts as a redirect.
        return (handleAccess(syncableAction) != NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT);
    }

    private NavigationAccessController.AuthenticationAction handleAccess(SyncableAction syncableAction) {
        AccessHandler accessHandler = getAccessHandler();

        // With no access handler found, the action is allowed to proceed.
        if (accessHandler != null) {
            String nxUrl = "nx://eventCompass";
            return accessHandler.handleAccess(syncableAction, null, nxUrl, getArguments());
        }

        return NavigationAccessController.AuthenticationAction.PROCEED_TO_CONTENT;
    }

    protected AccessHandler getAccessHandler() {
        // A nested fragment finds the handler in its parent's fragment manager instead of its own.
        if (getParentFragment() != null) {
            return (AccessHandler) getParentFragment().getFragmentManager().findFragmentByTag("access_handler");
        }
        return (AccessHandler) getFragmentManager().findFragmentByTag("access_handler");
    }

	/*
	 * OnActivityResult
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (DEBUG) CCLogger.log(TAG, "onActivityResult", String.format("requestCode = %s, resultCode = %s, intent = %s", requestCode, resultCode, intent));

        // A successful capture sets the flag even when the intent is null, in which case the
        // imagePath returned by captureImage is kept.
        if (requestCode == CameraHandler.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                launchPhotoSharingDialog = true;

                // Make sure the Intent is not null
                if (intent != null) {
                    // Get the Uri from the Intent
                    Uri uri = intent.getData();

                    // Make sure that a Uri object was retrieved
                    if (uri == null) {
                        CCLogger.warn(TAG, "onActivityResult", String.format("Unable to get data from intent %s", intent));
                    } else if (getActivity() != null) {
                        // The content Uri is turned into a file path, and the thumbnail is built
                        // from that path.
                        String path = ImageFilePath.getPath(getActivity(), uri);
                        imagePath = Uri.parse(path);
                        imageThumbnail = BitmapTransformer.getThumbnail(imagePath.toString());
                    }
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                CCLogger.error(TAG, "onActivityResult", String.format("Unexpected result from intent %s", resultCode));
            }
        } else if (requestCode == 4632 && resultCode == Activity.RESULT_OK && intent != null) {
            FeedItem feedItem = intent.getParcelableExtra("feed_item");
            socialWallAdapter.updateItem(feedItem);
        }
	}

    /**
     * expanded changes as soon as the animation starts, so onScroll does not start the same
     * animation again on every scroll callback.
     */
    private void expandSlider() {
        if (sliderArea != null) {
            sliderArea.startAnimation(expand);
            expanded = true;
        }
    }
    
    private void collapseSlider() {
        if (sliderArea != null) {
            sliderArea.startAnimation(collapse);
            expanded = false;
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The slider shows only while the first row is at the top of the list.
        if (firstVisibleItem == 0 && !expanded) {
            expandSlider();
        } else if (firstVisibleItem != 0 && expanded) {
            collapseSlider();
        }
        
        // A falling first index means the user is scrolling up, so the button appears; going from
        // 8 to 6 shows it, going from 6 to 7 or reaching 0 hides it.
        if (previousVisibleItem > firstVisibleItem) {
            showBackToTopButton(true);
        } else if (previousVisibleItem < firstVisibleItem || firstVisibleItem == 0) {
            showBackToTopButton(false);
        }
		
		previousVisibleItem = firstVisibleItem;
	}
	
	private void showBackToTopButton(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		// The visibility is only set when it would actually change.
		if 	(backToTopButton != null && backToTopButton.getVisibility() != visibility) {
			backToTopButton.setVisibility(visibility);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any non-idle state pauses both the shared list bitmap handler and the photos in the
		// visible rows; an idle state resumes them.
		boolean isScrolling = (scrollState != SCROLL_STATE_IDLE);
		// Prevent scrolling jitters by pausing the bitmap handler.
		getBitmapHandler().setPaused(isScrolling);

        pauseImageLoading(view, isScrolling);
	}


    /**
     * Attempts to manually pause imageview loading while user is scrolling.
     */
    private void pauseImageLoading(ViewGroup viewGroup, boolean isScrolling) {
        // iterate over all views
        int childrenCount = viewGroup.getChildCount();
        // Only the list's direct children, which are the rows on screen, are searched for the
        // photo view.
        for (int i=0; i< childrenCount; ++i){
            View nextChild = viewGroup.getChildAt(i);

            if(nextChild != null){
                // is the view our target?
                LoadableImageView photoImageView = (LoadableImageView)nextChild.findViewById(R.id.cc_social_feed_photo);
                if (photoImageView != null) {
                    photoImageView.setPaused(isScrolling);
                }
            }
        }
    }
	
	/*
	 * Refresh list
	 */
	private void refresh() {
		// The spinner is shown here and turned off by the wall delegate when the load ends.
		if (socialWallModel != null) {
			swipeRefreshLayout.setRefreshing(true);
			socialWallModel.loadWithMore(false);
		}
	}
	
	/*
	 * ContentObserver
	 */
	private void registerContentObserver() {
		// Each missing precondition is logged and the observer stays unregistered; a valid URI is
		// watched together with its descendants.
		Event activeEvent = ActiveEventHelper.getActiveEvent(this);
		
		if (activeEvent == null) {
			CCLogger.warn(TAG, "registerContentObserver",
					"Unable to register content observer - no event selected");
		} else if (contentObserver == null) {
			CCLogger.warn(TAG, "registerContentObserver",
					"Unable to register content observer - contentObserver is not initialized");
		} else {
			// Create the uri for the event table.
			Uri uri = EventContentProvider.buildListUri(activeEvent, "event-compass").build();
			
			if (uri == null || TextUtils.isEmpty(uri.toString())) {
				CCLogger.warn(TAG, "registerContentObserver",
						"Unable to register content observer - uri = " + uri);
			} else {
				try {
					getActivity().getContentResolver().registerContentObserver(uri, true, contentObserver);
				} catch (IllegalArgumentException e) {
					CCLogger.error(TAG, "registerContentObserver",
							"Unable to register content observer.", e);
				}
			}
		}
	}
	
	private void unregisterContentObserver() {
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
	}
	
	/*
	 * Bitmap
	 */
	ListBitmapHandler getBitmapHandler() {
		// The factory is created lazily on first use, with the pre-load drawable as the
		// placeholder image.
		if (bitmapHandlerFactory == null) {
			bitmapHandlerFactory = new BitmapHandlerFactory(getActivity());
			bitmapHandlerFactory.setDefaultLoadable(com.pelnenix.bearing.R.drawable.pre_load);
		}
		
		return bitmapHandlerFactory.getListBitmapHandler();
	}
	
	private void setSliderAdapter() {
		if (slider != null) {
			try {
				// A new adapter is built for every load using the child fragment manager; an
				// IllegalStateException while the fragment is detached is logged and the old
				// adapter stays.
				slider.setAdapter(sliderAdapter = new SmartContentSliderAdapter(getChildFragmentManager(), tab));
			} catch (IllegalStateException e) {
				CCLogger.warn(TAG, "setSliderAdapter", "Fragment no longer exists - likely switching tabs.");
			}
		}
	}

    private float getDensity() {
        // Reads the density of the default display, for example 2.0 on a 320 dpi screen.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.density;
    }
}

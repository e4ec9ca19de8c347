/*
 * Runs the app's main screen. A tab row switches between the feed fragment and a product search
 * view that is built the first time it is shown, and a filter button edits the stored deals
 * categories. Results from the content detail and floor map screens either refresh the favourites
 * feed or show an error message. Static helpers let notifications and other screens open content,
 * open the Spin & Win game or refresh the feed. For the game's location needs, one platform
 * listener per game listener is registered on every enabled provider and kept in a map so it can
 * be removed later.
 */
package com.mibedor.aeon.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.mibedor.aeon.android.feed.FeedFragment;
import com.mibedor.aeon.android.feed.content.ContentItemDetailActivity;
import com.mibedor.aeon.android.map3.FloorMapActivity3;
import com.mibedor.aeon.android.map3.MapCategorySearchView;
import com.mibedor.aeon.android.spinwin.SpinWinDialogFragment;
import com.mibedor.android.ui.OnSingleClickListener;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.wander.DataUpdateService;
import com.mibedor.wander.Wander;
import com.mibedor.wander.dao.Area;
import com.mibedor.wander.dao.BeaconArea;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.refdata.ReferenceDataGetter;
import com.mibedor.wander.refdata.ReferenceDataGetterCallback;
import com.mibedor.wander.store.WanderStore;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The main screen: the feed and the product search (Find), switched from a tab row, with the
 * deals category filter. It hosts the Spin &amp; Win game and gives it location updates.
 */
public class MainActivity extends BaseChangePropertyActivity implements FeedFragment.FeedParent,
        SpinWinDialogFragment.Callback, ReferenceDataGetterCallback {

    /**
     * onActivityResult treats RESULT_OK under this code as a change made in the content detail.
     * The same code is passed for every detail opened from this class.
     */
    private static final int FEED_ITEM_REQUEST_CODE = 123;
    /**
     * An Intent extra asking the screen to open the game. handleIntent removes it once it has been
     * acted on.
     */
    private static final String SHOW_SPIN_WIN_KEY = "showSpinWin";
    /**
     * The game dialog is found again by this tag, so onSpinWinClicked never stacks a second
     * dialog.
     */
    private static final String SPIN_WIN_TAG = "spinWin";

    /**
     * After recreation this is looked up from the fragment manager rather than newly made, so it
     * is always the instance actually in the container.
     */
    private FeedFragment feedFragment;
    private View feedSection;
    private ViewGroup findSection;
    private TextView feedTab;
    private TextView findTab;
    /**
     * Maps each game listener to the platform listener that wraps it. An entry exists only while
     * updates are requested for that game listener.
     */
    private final Map<LocationListener, android.location.LocationListener> locationListeners = new HashMap<>();

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * Opens what a tapped notification is about: the game for the Spin &amp; Win notification,
     * otherwise the content's detail.
     */
    public static void showPushAdvert(Context context, String contentId) {
        // Only the game's fixed notification id opens the game. Any other id is treated as a
        // content id.
        if (SpinWinDialogFragment.SPIN_WIN_NOTIFICATION_ID.equals(contentId)) {
            TrackingManager.logEvent(TrackerEvent.SPIN_WIN_NOTIFICATION_TAPPED);
            // CLEAR_TOP together with SINGLE_TOP brings an existing main screen forward and
            // delivers this intent to onNewIntent instead of creating a second instance. NEW_TASK
            // is needed because the Context may not be an Activity.
            context.startActivity(new Intent(context, MainActivity.class).putExtra(SHOW_SPIN_WIN_KEY, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            // Passes true here, where taps inside the app pass false.
            ContentItemDetailActivity.showFeedItem(context, contentId, FEED_ITEM_REQUEST_CODE, true);
        }
    }

    /**
     * The feed reloads: at once if it is showing, else when it next resumes.
     */
    public static void refreshFeedList(Context context) {
        new WanderStore(context).setShouldRefreshList(true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(DataUpdateService.ACTION));
    }

    /**
     * Opens the deal just won, which is now a favourite.
     */
    public static void showSpinWinDeal(Activity activity, String contentId) {
        // The feed switches to favourites only when this is called from the main screen and its
        // feed exists. From any other activity, only the detail opens.
        if (activity instanceof MainActivity && ((MainActivity) activity).feedFragment != null) {
            ((MainActivity) activity).feedFragment.setCurrentFeed(FeedFragment.FAVS_FEED);
        }
        ContentItemDetailActivity.showFeedItem(activity, contentId, FEED_ITEM_REQUEST_CODE, false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void setupToolbar(Toolbar toolbar) {
        // The logo's click listener only logs an event.
        ToolbarHelper.addLogo(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.logEvent(TrackerEvent.MAIN_APP_LOGO_TAPPED);
            }
        }, toolbar);
        super.setupToolbar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The reference data reader keeps the first context it is given for the process.
        ReferenceDataGetter.instance(getApplicationContext());
        super.onCreate(savedInstanceState);
        Wander.onMainAcitivityCreated(getApplicationContext());
        // The first load of the reference data: an empty table starts a sync from the server.
        ReferenceDataGetter.instance(getApplicationContext()).getAreasAsync(this, "zone");

        // The layout must provide these ids. showSection reads the four fields, so they must be
        // set before it is first called further down.
        feedSection = findViewById(R.id.main_feed_container);
        findSection = (ViewGroup) findViewById(R.id.main_find_section);
        feedTab = (TextView) findViewById(R.id.main_tab_feed);
        findTab = (TextView) findViewById(R.id.main_tab_find);
        feedTab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TrackingManager.logEvent(TrackerEvent.MAIN_FEED_SELECTED);
                showSection(true);
            }
        });
        findTab.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TrackingManager.logEvent(TrackerEvent.MAIN_FIND_SELECTED);
                showSection(false);
            }
        });
        findViewById(R.id.main_filter).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                TrackingManager.logEvent(TrackerEvent.FEED_FILTER_BUTTON_TAPPED);
                showCategoryFilter();
            }
        });

        // On a fresh start the feed fragment is added. After recreation the fragment manager has
        // already restored it, so it is only looked up, which avoids a second feed in the
        // container.
        if (savedInstanceState == null) {
            feedFragment = FeedFragment.newInstance();
            getFragmentManager().beginTransaction().add(R.id.main_feed_container, feedFragment).commit();
        } else {
            feedFragment = (FeedFragment) getFragmentManager().findFragmentById(R.id.main_feed_container);
        }
        // Every creation starts on the feed tab, including a recreation while the find tab was
        // showing.
        showSection(true);
        // This covers the Intent the screen was started with. onNewIntent covers intents delivered
        // to an instance that already exists.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(SHOW_SPIN_WIN_KEY, false)) {
            // The extra is removed so that handling this same Intent object again does not reopen
            // the game.
            intent.removeExtra(SHOW_SPIN_WIN_KEY);
            onSpinWinClicked();
        }
    }

    private void showSection(boolean feed) {
        // The current state is read from the feed section's visibility, so the fragment is paused
        // or resumed only on a real switch. Tapping the tab that is already shown only resets the
        // visibilities and colours.
        boolean feedShown = feedSection.getVisibility() == View.VISIBLE;
        if (feedShown != feed && feedFragment != null) {
            if (feed) {
                feedFragment.onResumeFragment();
            } else {
                feedFragment.onPauseFragment();
            }
        }
        // A child count of zero means the search view has not been made yet, so at most one is
        // ever added.
        if (!feed && findSection.getChildCount() == 0) {
            // Made when first shown: its list waits (on a pool thread) for the product
            // areas, which the first reference data load brings.
            findSection.addView(new MapCategorySearchView(this));
        }
        // For example, showSection(false) hides the feed, shows the search view and colours the
        // find tab orange and the feed tab in text colour.
        feedSection.setVisibility(feed ? View.VISIBLE : View.GONE);
        findSection.setVisibility(feed ? View.GONE : View.VISIBLE);
        feedTab.setTextColor(ColorUtil.color(this, feed ? R.color.AeonOrange : R.color.AeonTextColor));
        findTab.setTextColor(ColorUtil.color(this, feed ? R.color.AeonTextColor : R.color.AeonOrange));
    }

    /**
     * A choice among the content categories the last sync brought; the deals feed then shows
     * only the chosen ones (none chosen shows all).
     */
    private void showCategoryFilter() {
        final WanderStore wanderStore = new WanderStore(this);
        List<String> knownCategories = wanderStore.getKnownContentCategories();
        // With no known categories, whether null or empty, no dialog is shown at all.
        if (knownCategories == null || knownCategories.isEmpty()) {
            return;
        }
        final String[] categories = knownCategories.toArray(new String[knownCategories.size()]);
        final boolean[] checked = new boolean[categories.length];
        Set<String> selected = wanderStore.getSelectedCategories();
        for (int i = 0; i < categories.length; i++) {
            // The stored selection is in lower case, so each shown name is lowered before the
            // lookup. For example, "Food" starts ticked when the selection holds "food".
            checked[i] = selected != null && selected.contains(categories[i].toLowerCase(Locale.US));
        }
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.main_filter)
                .setMultiChoiceItems(categories, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // This array supplies the initial ticks and also collects the user's taps.
                        // Nothing is saved until OK is pressed, so dismissing the dialog leaves
                        // the stored selection unchanged.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Set<String> chosen = new HashSet<>();
                        for (int i = 0; i < categories.length; i++) {
                            if (checked[i]) {
                                // Content keeps its category in lower case.
                                chosen.add(categories[i].toLowerCase(Locale.US));
                            }
                        }
                        TrackingManager.logEvent(TrackerEvent.FEED_FILTER_CHOICE_MADE);
                        // If nothing is ticked, an empty set is saved.
                        wanderStore.setSelectedCategories(chosen);
                        // Only the deals feed is reloaded, because only that feed uses the
                        // selection.
                        feedFragment.updateFeed(FeedFragment.DEALS_FEED);
                    }
                })
                .show();
    }

    @Override
    protected void showOnlyMidValleyDialog() {
        super.showOnlyMidValleyDialog();
        // The event is logged after the base class has shown its dialog.
        TrackingManager.logEvent(TrackerEvent.MAIN_OTHER_LOCATIONS_TAPPED);
    }

    @Override
    public void onStoreLocationSpinnerOpened() {
        TrackingManager.logEvent(TrackerEvent.MAIN_STORE_LOCATION_DROP_DOWN_TAPPED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the feed fragment is null, the result is ignored.
        if (requestCode == FEED_ITEM_REQUEST_CODE && resultCode == RESULT_OK && feedFragment != null) {
            // A favourite was changed in the detail.
            feedFragment.updateFeed(FeedFragment.FAVS_FEED);
        } else if (requestCode == FloorMapActivity3.ACTIVITY_REQUEST_CODE && resultCode == RESULT_CANCELED
                && data != null && data.getStringExtra(FloorMapActivity3.INVALID_DATA_KEY) != null) {
            new AeonDialogBuilder(this)
                    .setMessage(data.getStringExtra(FloorMapActivity3.INVALID_DATA_KEY))
                    .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    // FeedFragment.FeedParent

    @Override
    public void onFeedItemClicked(Content content) {
        ContentItemDetailActivity.showFeedItem(this, content.getContentId(), FEED_ITEM_REQUEST_CODE, false);
    }

    @Override
    public void onSpinWinClicked() {
        // A dialog fragment restored after recreation keeps its tag, so this check also stops a
        // duplicate after a rotation.
        if (getFragmentManager().findFragmentByTag(SPIN_WIN_TAG) == null) {
            SpinWinDialogFragment.newInstance().show(getFragmentManager(), SPIN_WIN_TAG);
        }
    }

    @Override
    public void onFeedRefreshed(int feedId) {
    }

    // SpinWinDialogFragment.Callback: location fixes from the platform's providers

    @Override
    public void requestLocationUpdates(final LocationListener locationListener) {
        // The wrapper forwards only position fixes. Status and provider changes are ignored.
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                locationListener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Any earlier registration for the same game listener is stopped first. Otherwise a
        // repeated request would leave an unreachable platform listener that keeps receiving
        // fixes.
        stopLocationUpdates(locationListener);
        locationListeners.put(locationListener, listener);
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only enabled providers are asked, with a minimum time and distance of 0, so every fix is
        // delivered. If no provider is enabled, no fixes arrive, but the map entry is still kept
        // so a later stop finds it.
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, listener);
        }
    }

    @Override
    public void stopLocationUpdates(LocationListener locationListener) {
        // remove returns null for a listener that is unknown or already stopped, so a second stop
        // does nothing.
        android.location.LocationListener listener = locationListeners.remove(locationListener);
        if (listener != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(listener);
        }
    }

    // ReferenceDataGetterCallback: the first load needs nothing more once the data is stored.

    @Override
    public void onAreaListDataReady(List<Area> areas) {
    }

    @Override
    public void onAreaDataReady(Area area) {
    }

    @Override
    public void onBeaconsAreaDataReady(BeaconArea area) {
    }
}

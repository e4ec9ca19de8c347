package com.mibedor.aeon.android.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.mibedor.aeon.android.AeonApp;
import com.mibedor.aeon.android.AeonLoader;
import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.FragmentLifecycle;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.feed.content.ContentItemDetailFragment;
import com.mibedor.aeon.android.feed.content.ContentItemView;
import com.mibedor.aeon.android.segmentation.AeonSegmentationQuestionManager;
import com.mibedor.aeon.android.segmentation.SegmentationQuestionCard;
import com.mibedor.android.ui.list.EndlessScrollListener;
import com.mibedor.android.ui.list.ListViewManipulator;
import com.mibedor.android.ui.list.OnItemSingleClickListener;
import com.mibedor.android.ui.list.TCCGOnScrollListener;
import com.mibedor.android.ui.list.quickreturn.QuickReturnType;
import com.mibedor.android.util.AnimationUtil;
import com.mibedor.android.util.CollectionUtil;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.wander.DataUpdateService;
import com.mibedor.wander.content.ContentDbService;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.ContentType;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.segmentation.SegmentationQuestion;
import com.mibedor.wander.segmentation.SegmentationQuestionManager;
import com.mibedor.wander.store.WanderStore;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackingManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragmentLifecycle, SegmentationQuestionCard.Listener {

    public static final int HEADER_HEIGHT = DimensionUtil.getScreenProportionalHeight(AeonApp.getAppContext(), 158);

    public static final int
            DEALS_FEED = 0,
            FAVS_FEED = 1,
            STORE_FEED = 2;

    private static final int MINIMUM_REFRESH_TIME = 1700;
    private static final int PAGE_SIZE = 200;

    private static final int[] QUESTIONS_INDEXES = new int[]{
            2,
            5,
            9,
            14,
            19
    };

    private int currentFeedId = -1, contentItemsOffset;

    private boolean hasInitiatedPopulateCall, hasNoMoreItems;

    private long lastRefreshTimestamp;

    private AnimationAdapter animationAdapter;

    private ListViewManipulator listViewManipulator;

    private TCCGOnScrollListener scrollListener;

    private SwipeRefreshLayout swipeRefreshLayout;

    private WanderStore wanderStore;

    private SegmentationQuestionManager segmentationQuestionManager;

    private FeedItemAdapter feedItemAdapter;

    private View footerTabParent;

    private AeonLoader loadingView;

    private ListView feedListView;

    private TextView[] footerTabs;

    private TextView emptyListTextView, endOfListFooter;

    private FeedParent feedParent;

    private final AdapterView.OnItemClickListener onItemClickListener = new OnItemSingleClickListener() {
        @Override
        public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Exclude header view and out of bound click
            if ((position - 1) >= 0 && (position - 1) < feedItemAdapter.getCount()) {
                FeedItem item = feedItemAdapter.getItem(position - 1);
                if (item.getData() != null && item.getData() instanceof Content && feedParent != null) {
                    Content content = (Content) item.getData();
                    feedParent.onFeedItemClicked(content);

                    // log tracker
                    TrackingManager.onTapInFeedSeg(content.getTargetSegments());
                    TrackingManager.onFeedItemTapped(content.getContentId());
                } else if (item.getData() != null && item.getData() instanceof String) {
                    TrackingManager.logEvent(TrackerEvent.FEED_SPIN_WIN_TAPPED);
                    // Only the spin-win row carries String data. Unlike the content branch,
                    // feedParent is not checked for null here.
                    feedParent.onSpinWinClicked();
                }
            }
        }
    };

    private final DataRetrieverBroadcastReceiver broadcastReceiver = new DataRetrieverBroadcastReceiver();

    public FeedFragment() {
    }

    public static FeedFragment newInstance() {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof FeedParent)) {
            // The hosting activity must implement FeedParent, because clicks and refresh
            // notifications are delivered to it.
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.OnItemSelectedListener");
        }
        feedParent = (FeedParent) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        wanderStore = new WanderStore(rootView.getContext());
        segmentationQuestionManager = new AeonSegmentationQuestionManager(rootView.getContext(), true);
        setupAeonLoader(rootView);
        setupFooterTabs(rootView);
        setupListView(rootView);

        // Hide the list view until data is retrieved
        feedListView.setVisibility(View.INVISIBLE);

        // The tab state is set without loading. Loading starts in onResume through
        // initiatePopulateListIfEmpty.
        setCurrentFeed(DEALS_FEED, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        if (activity != null) {
            // The receiver is registered only while the fragment is resumed, so data-pull
            // broadcasts that arrive while paused are missed. onResume's timestamp check covers
            // them.
            LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, new IntentFilter(DataUpdateService.ACTION));
        }

        // When the list is already filled, it is reloaded only if data was pulled after the last
        // refresh or a reload was flagged in the store.
        if (!initiatePopulateListIfEmpty()) {
            if (lastRefreshTimestamp < wanderStore.getLastDataPullTimestamp() || wanderStore.getShouldRefreshList()) {
                updateListViewItemsAsync(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final Activity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        feedParent = null;
    }

    @Override
    public void onPauseFragment() {
    }//ntd

    @Override
    public void onResumeFragment() {
    }//ntd

    public void updateFeed(int feedId) {
        if (currentFeedId == feedId) {
            // Reloads only when the requested feed is already the one shown. Other feeds are left
            // as they are and reload when their tab is selected.
            feedItemAdapter.clear();
            feedItemAdapter.notifyDataSetChanged();

            updateListViewItemsAsync(true, false, true, false);
        }
    }

    /**
     * @param refresh            If true, it reset the list to the top and reload the whole items in the list.
     *                           If false, it append the items to the current list.
     * @param scrollToTop        If true, scroll the list to the top before loading.
     * @param suppressSwipeLock  If true, it does not show the loading circle. Note, it does not disable swipe lock for swipe refresh layout.
     * @param minimumWaitEnabled The async load time has an artificial minimum time if this parameter is set to true.
     */
    private void updateListViewItemsAsync(boolean refresh, boolean scrollToTop, boolean suppressSwipeLock, boolean minimumWaitEnabled) {
        emptyListTextView.setVisibility(View.INVISIBLE);

        // If it is a refresh, hide the end of list footer and clear the refresh flag
        if (refresh) {
            endOfListFooter.setVisibility(View.INVISIBLE);
            wanderStore.setShouldRefreshList(false);
        }

        if (scrollToTop) {
            feedListView.post(new Runnable() {
                @Override
                public void run() {
                    feedListView.scrollTo(0, 0);
                }
            });
        }

        // Only show swipe lock circle if it is refresh and swipeLock is not explicitly suppressed)
        if (refresh && !suppressSwipeLock) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Without stored feed items there is nothing to query. A data pull is started instead, and
        // its broadcast triggers the load.
        if (wanderStore.getHasFeedItems()) {
            new AsyncListItemUpdater(getActivity(), PAGE_SIZE, (refresh ? 0 : contentItemsOffset), scrollToTop, minimumWaitEnabled).execute();
        } else {
            emptyListTextView.setVisibility(View.INVISIBLE);
            loadingView.startLoading();
            DataUpdateService.startService(getActivity(), wanderStore.getPropertyId(), true);
        }
    }

    public void setCurrentFeed(int newFeedId) {
        setCurrentFeed(newFeedId, true);
    }

    private void setCurrentFeed(int newFeedId, boolean changeListData) {
        // currentFeedId starts at -1, so the first call always applies. It then skips the
        // deselection, because no tab was selected before.
        if (currentFeedId < 0 || currentFeedId != newFeedId) {
            // Change the state of the tabbar
            if (currentFeedId >= 0) changeFooterTabState(footerTabs[currentFeedId], false);
            changeFooterTabState(footerTabs[newFeedId], true);
            currentFeedId = newFeedId;

            // Update listview items
            if (changeListData) {
                updateListViewItemsAsync(true, true, true, false);
            }
        }
    }

    /**
     * Populate the list view with items if the list view adapter is empty.
     *
     * @return True if it is currently populating the list view.
     */
    private boolean initiatePopulateListIfEmpty() {
        boolean populating = false;

        // If list is still empty and the asynctask has not been called once, call it
        if (!hasInitiatedPopulateCall && feedItemAdapter.isEmpty()) {

            populating = true;
            hasInitiatedPopulateCall = true;
            if (wanderStore.getHasFeedItems()) {
                updateListViewItemsAsync(true);
            } else { // No contents exist yet, try to pull data first.
                emptyListTextView.setVisibility(View.INVISIBLE);
                loadingView.startLoading();
                DataUpdateService.startService(getActivity(), wanderStore.getPropertyId(), true);
            }
        }

        return populating;
    }

    /**
     * Updates the listview with input list of items.
     *
     * @param feedItems           List of feed items to update the list view with.
     * @param headerOfListChanged If true, it resets list view on top of the list.
     */
    private void updateListViewItems(List<FeedItem> feedItems, boolean headerOfListChanged) {
        hasInitiatedPopulateCall = false;

        // Show listview and refreshLayout
        feedListView.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        wanderStore.setShouldRefreshList(false);

        if (feedItems != null) {
            // Reload the data completely
            if (headerOfListChanged) {
                // Recorded only on full reloads. onResume compares it with the store's last pull
                // time.
                lastRefreshTimestamp = DateUtil.getTimeInMs();

                animationAdapter.reset();
                scrollListener.reset();
                feedItemAdapter.notifyDataSetChanged();
                loadingView.stopLoading();

                // Show the end of list footer if more than one item exists
                endOfListFooter.setVisibility(feedItems.size() > 1 ? View.VISIBLE : View.INVISIBLE);

                if (feedItems.size() == 0) showEmptyListViewText();

                // Notify the parent about the refresh, unless the fragment has left it
                if (feedParent != null)
                    feedParent.onFeedRefreshed(currentFeedId);
            }
            // The adapter always receives the full list, including copied earlier rows on appends,
            // so it is replaced rather than appended to.
            feedItemAdapter.clear();
            feedItemAdapter.addAll(feedItems);
            feedItemAdapter.notifyDataSetChanged();

        } else showEmptyListViewText();
    }

    private void showEmptyListViewText() {
        // If the store has no feed items the list is empty because no pull succeeded, so a network
        // message replaces the per-feed text.
        if (wanderStore.getHasFeedItems()) {
            switch (currentFeedId) {
                case DEALS_FEED:
                    emptyListTextView.setText("THERE ARE NO DEALS YET");
                    break;
                case FAVS_FEED:
                    emptyListTextView.setText("YOU HAVE NO FAVOURITES YET");
                    break;
                case STORE_FEED:
                    emptyListTextView.setText("THERE ARE NO STORE ANNOUNCEMENTS");
                    break;
                default:
                    break;
            }
        } else
            emptyListTextView.setText("POOR NETWORK CONNECTION\nPLEASE PULL DOWN TO REFRESH");

        emptyListTextView.setVisibility(View.VISIBLE);
        ViewHelper.setAlpha(emptyListTextView, 0f);
        AnimationUtil.animate(emptyListTextView, 500, 120, "alpha", null, 0f, 1f);
    }

    /**
     * Instantiate and set the footer tabs.
     */
    private void setupFooterTabs(View rootView) {

        footerTabParent = rootView.findViewById(R.id.feed_footer_tab);
        footerTabParent.setBackgroundColor(ColorUtil.color(getActivity(), R.color.AeonWhite, .87f));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.feed_deals_parent:
                        TrackingManager.logEvent(TrackerEvent.FEED_DEALS_TAPPED);
                        setCurrentFeed(DEALS_FEED);
                        break;
                    case R.id.feed_favs_parent:
                        TrackingManager.logEvent(TrackerEvent.FEED_FAVS_TAPPED);
                        setCurrentFeed(FAVS_FEED);
                        break;
                    case R.id.feed_store_parent:
                        TrackingManager.logEvent(TrackerEvent.FEED_STORE_TAPPED);
                        setCurrentFeed(STORE_FEED);
                        break;
                }
            }
        };

        footerTabParent.findViewById(R.id.feed_deals_parent).setOnClickListener(onClickListener);
        footerTabParent.findViewById(R.id.feed_favs_parent).setOnClickListener(onClickListener);
        footerTabParent.findViewById(R.id.feed_store_parent).setOnClickListener(onClickListener);

        footerTabs = new TextView[]{
                (TextView) footerTabParent.findViewById(R.id.feed_deals),
                (TextView) footerTabParent.findViewById(R.id.feed_favs),
                (TextView) footerTabParent.findViewById(R.id.feed_store)};

        for (TextView footerTab : footerTabs) {
            footerTab.setTypeface(FontUtil.getFont(getActivity(), Font.BOLD.fileName));
        }
    }

    private void changeFooterTabState(TextView footerTabView, boolean selected) {
        switch (footerTabView.getId()) {
            case R.id.feed_deals:
                footerTabView.setCompoundDrawablesWithIntrinsicBounds(selected ? R.drawable.btn_deal_on : R.drawable.btn_deal, 0, 0, 0);
                break;
            case R.id.feed_favs:
                footerTabView.setCompoundDrawablesWithIntrinsicBounds(selected ? R.drawable.btn_fav_on : R.drawable.btn_fav, 0, 0, 0);
                break;
            case R.id.feed_store:
                footerTabView.setCompoundDrawablesWithIntrinsicBounds(selected ? R.drawable.btn_store_on : R.drawable.btn_store, 0, 0, 0);
                break;
            default:
                break;
        }
        footerTabView.setTextColor(ColorUtil.color(getActivity(), selected ? R.color.AeonOrange : R.color.AeonTextColor));
    }

    private void setupAeonLoader(View rootView) {
        loadingView = (AeonLoader) rootView.findViewById(R.id.feed_aeonLoader);
        loadingView.setDimensionsByWidth(AeonLoader.DEFAULT_DIMENSION);
    }

    /**
     * Sets up the list view, its adapter, animation, scroll listeners and header/footer views.
     */
    private void setupListView(View rootView) {

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.feed_swipeContainer);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#ffd200"),
                Color.parseColor("#ffba00"),
                Color.parseColor("#ff9c00"),
                Color.parseColor("#ff7e00"));
        swipeRefreshLayout.setOnRefreshListener(this);

        feedListView = (ListView) rootView.findViewById(R.id.feed_listView);
        feedListView.setHeaderDividersEnabled(false);

        // Add list footer "end of list" text
        endOfListFooter = new TextView(rootView.getContext());
        endOfListFooter.setGravity(Gravity.CENTER);
        endOfListFooter.setText("end of list");
        endOfListFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContentItemDetailFragment.BODY_TEXT_SIZE);
        endOfListFooter.setBackgroundColor(ColorUtil.color(getActivity(), R.color.AeonOrange));
        endOfListFooter.setTextColor(ColorUtil.color(getActivity(), R.color.AeonWhite));
        endOfListFooter.setTypeface(FontUtil.getFont(rootView.getContext(), Font.LIGHT.fileName));
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HEADER_HEIGHT);
        endOfListFooter.setLayoutParams(lp);
        feedListView.addFooterView(endOfListFooter);


        // Animation adapter for listview items
        feedItemAdapter = new FeedItemAdapter(getActivity(), this);

        animationAdapter = new SwingBottomInAnimationAdapter(feedItemAdapter);
        animationAdapter.setAbsListView(feedListView);

        assert animationAdapter.getViewAnimator() != null;
        animationAdapter.getViewAnimator().setInitialDelayMillis(300);
        feedListView.setAdapter(animationAdapter);

        // Endless Scroll
        scrollListener = new TCCGOnScrollListener();
        scrollListener.enableEndlessScroll(5, new EndlessScrollListener.EndlessScrollCallback() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // True once the list holds more than its header and footer views. Together with
                // the adapter count it prevents a load-more while the first load is still empty.
                boolean hasLoadedAllItems = totalItemsCount > (feedListView.getFooterViewsCount() + feedListView.getHeaderViewsCount());
                // Only load more items if there are items to show to avoid duplicate loading at the start
                if (hasLoadedAllItems && feedItemAdapter.getCount() > 0 && !hasNoMoreItems)
                    updateListViewItemsAsync(false);
            }
        });

        // Image loading scroll
        scrollListener.enablePauseOnScroll(AeonApp.getImageLoader(), false, true);
        feedListView.setOnScrollListener(scrollListener);

        feedListView.setOnItemClickListener(onItemClickListener);

        // Add an empty header view as top spacing
        View headerView = new View(getActivity());
        headerView.setLayoutParams(new AbsListView.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.feed_list_divider_height)));
        feedListView.addHeaderView(headerView);
        feedListView.setHeaderDividersEnabled(false);

        // Let the footer tab hide and return on scroll
        int footerHeight = getResources().getDimensionPixelSize(R.dimen.feed_list_footer_height);
        int footerTranslation = -footerHeight;

        // The footer tab bar slides by its own height to hide and return while scrolling.
        scrollListener.enableQuickReturnListView(QuickReturnType.FOOTER, null, 0, footerTabParent, -footerTranslation, true);

        emptyListTextView = (TextView) rootView.findViewById(R.id.empty);
        emptyListTextView.setTypeface(FontUtil.getFont(getActivity(), Font.BOLD.fileName));
        emptyListTextView.setLineSpacing(0, 1.3f);

        listViewManipulator = new ListViewManipulator(feedListView, feedItemAdapter);
    }

    @Override
    public void onRefresh() {
        // Update list view asynchronously
        updateListViewItemsAsync(true, true);
    }

    /**
     * @param refresh            If true, it reset the list to the top and reload the whole items in the list.
     *                           If false, it append the items to the current list.
     * @param minimumWaitEnabled The async load time has an artificial minimum time if this parameter is set to true.
     */
    private void updateListViewItemsAsync(boolean refresh, boolean minimumWaitEnabled) {
        updateListViewItemsAsync(refresh, false, false, minimumWaitEnabled);
    }

    /**
     * @param refresh True if it is refreshing the whole list.
     */
    private void updateListViewItemsAsync(boolean refresh) {
        updateListViewItemsAsync(refresh, false);
    }

    /**
     * AsyncTask to fetch list items from database in background
     */
    private class AsyncListItemUpdater extends AsyncTask<Void, Void, List<FeedItem>> {

        private final int offset, numberOfFeedItems;
        private final boolean scrollToTop, minimumWaitEnabled;
        private final ContentDbService contentDbService;
        // The adapter's rows as they were when the task was made, on the UI thread.
        private final List<FeedItem> previousFeedItems;

        AsyncListItemUpdater(Context context, int numberOfFeedItems, int offset, boolean scrollToTop, boolean minimumWaitEnabled) {
            contentDbService = new ContentDbService(context);
            previousFeedItems = new LinkedList<>(feedItemAdapter.getItems());
            this.offset = offset;
            this.scrollToTop = scrollToTop;
            this.numberOfFeedItems = numberOfFeedItems;
            this.minimumWaitEnabled = minimumWaitEnabled;
        }

        @Override
        protected List<FeedItem> doInBackground(Void... params) {

            // Add previous list of items to this new list of items to maintain scroll bar position
            List<FeedItem> feedItems = new LinkedList<>();
            long currentTimestamp = DateUtil.getTimeInMs();

            // Copy the items of the previous list if offset > 0,
            // remembering the segmentation questions already shown and counting the contents
            int contentCount = 0;
            Set<SegmentationQuestion> prevSegmentationQuestionSet = null;
            if (offset > 0) {
                // On an append the list is rebuilt from the adapter's rows (copied when the task
                // was made, as the UI thread may change the adapter meanwhile) followed by the new
                // page. The adapter is then cleared and refilled with the whole list, so the
                // scroll position is kept.
                for (FeedItem feedItem : previousFeedItems) {
                    feedItems.add(feedItem);

                    if (feedItem.getData() instanceof SegmentationQuestion) {
                        if (prevSegmentationQuestionSet == null)
                            prevSegmentationQuestionSet = new HashSet<>();
                        prevSegmentationQuestionSet.add((SegmentationQuestion) feedItem.getData());
                    } else if (feedItem.getData() instanceof Content) {
                        contentCount++;
                    }
                }
            }

            try {
                // Get feed items from db
                ContentDbService.Response res;
                if (currentFeedId == FAVS_FEED)
                    res = contentDbService.getFavoriteFeedItems(offset, numberOfFeedItems);

                else
                    res = contentDbService.getFeedItemsByType(offset, numberOfFeedItems,
                            currentFeedId == DEALS_FEED ? ContentType.DEAL.toString() : ContentType.STORE.toString(),
                            currentFeedId == DEALS_FEED ? wanderStore.getSelectedCategories() : null);

                if (res != null) {
                    // This is written from the background thread and read by the endless-scroll
                    // callback on the UI thread, where it stops further page loads.
                    hasNoMoreItems = res.hasNoMoreItems();

                    if (res.getContents() != null) {
                        feedItems.addAll(FeedItem.toFeedItems(res.getContents()));
                        // The next page offset counts only Content rows, ignoring question and
                        // spin-win rows. For example, 200 contents already shown plus 150 new ones
                        // gives an offset of 350.
                        contentItemsOffset = res.getContents().size() + contentCount;
                    }

                    // Eliminate duplicates
                    feedItems = CollectionUtil.removeDuplicatesFromList(feedItems);
                }

                // Get any unanswered segmentation questions
                List<SegmentationQuestion> segmentationQuestionList = segmentationQuestionManager.getUnansweredQuestions(false);

                // Intersperse the questions into the feed in the selected indexes.
                // Questions whose insert position lies beyond the end of the feed are not inserted.
                if (segmentationQuestionList != null && segmentationQuestionList.size() > 0) {
                    int i = 0;
                    Iterator<SegmentationQuestion> iterator = segmentationQuestionList.iterator();
                    // Insertion stops at the first index that is not below the current list size,
                    // so on a short feed only the leading questions are placed. Each insert shifts
                    // later items by one, which the ascending index table already accounts for.
                    while (iterator.hasNext() && i < QUESTIONS_INDEXES.length && QUESTIONS_INDEXES[i] < feedItems.size()) {
                        SegmentationQuestion segmentationQuestion = iterator.next();

                        // Prevent the segmentation question from appearing again in case the user swipe up too fast
                        // And the items reloaded before the view removal animation finished.
                        if (prevSegmentationQuestionSet != null && prevSegmentationQuestionSet.size() > 0) {
                            if (prevSegmentationQuestionSet.contains(segmentationQuestion))
                                iterator.remove();
                        } else {
                            // Questions go in at fixed list positions, counted before the spin-win
                            // item is prepended, so on the deals feed each question ends up one
                            // row further down.
                            feedItems.add(QUESTIONS_INDEXES[i], new FeedItem(segmentationQuestion));
                        }
                        i++;
                    }
                }

                // Make sure that it at least waits for a minimum time
                if (offset == 0 && minimumWaitEnabled && feedItems.size() > 0) {
                    long timeTaken = DateUtil.getTimestampDiffFromCurrentTimeInMs(currentTimestamp);
                    if (timeTaken < MINIMUM_REFRESH_TIME)
                        SystemClock.sleep(MINIMUM_REFRESH_TIME - timeTaken);
                }

                // Add a spin-win item at the beginning if it is the deal feed
                // Don't add it if there are no items returned
                if (currentFeedId == DEALS_FEED && feedItems.size() > 0 && offset == 0) {
                    feedItems.add(0, new FeedItem("spinWin"));
                }
            } catch (DaoManager.DbMainThreadInitException e) {
            }

            return feedItems;
        }

        @Override
        protected void onPostExecute(final List<FeedItem> feedItems) {
            // The list is hidden and jumped to the top first. After a 50 ms delay it is shown
            // again with the new items, so the jump is not visible.
            if (scrollToTop) {
                feedListView.post(new Runnable() {
                    @Override
                    public void run() {
                        feedListView.setVisibility(View.INVISIBLE);
                        feedListView.setSelection(0);
                    }
                });

                feedListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        feedListView.setVisibility(View.VISIBLE);
                        updateListViewItems(feedItems, offset == 0);
                    }
                }, 50);
            } else {
                updateListViewItems(feedItems, offset == 0);
            }
        }
    }

    private class DataRetrieverBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Populate the list and add the spinwins if the current feed is DEALS
            new AsyncListItemUpdater(getActivity(), PAGE_SIZE, 0, false, false).execute();

            // Populate the list view
            hasInitiatedPopulateCall = false;
        }
    }

    private static class FeedItemAdapter extends ArrayAdapter<FeedItem> {

        private final Context mContext;
        private final SegmentationQuestionCard.Listener onChoiceMadeListener;

        public FeedItemAdapter(Context context, SegmentationQuestionCard.Listener listener) {
            mContext = context;
            onChoiceMadeListener = listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedItem feedItem = getItem(position);
            View view = null;

            // Only content rows reuse convertView. Question cards and the spin-win image are
            // created fresh on every call.
            if (feedItem.getData() instanceof Content) {
                // Cast to a row View, grab an existing copy or create one if needed
                ContentItemView rowView = null;
                if (convertView instanceof ContentItemView) {
                    rowView = (ContentItemView) convertView;
                    view = rowView;
                }
                if (view == null) {
                    rowView = new ContentItemView(mContext);
                    view = rowView;
                }
                Content content = (Content) feedItem.getData();
                rowView.bind(content);

                // Log view in tracker
                TrackingManager.onFeedItemSeem(content.getContentId());
            } else if (feedItem.getData() instanceof SegmentationQuestion) {
                SegmentationQuestionCard questionCard = new SegmentationQuestionCard(mContext, onChoiceMadeListener);
                questionCard.bind((SegmentationQuestion) feedItem.getData());
                view = questionCard;
            } else {
                ImageView spinwinCard = new ImageView(mContext) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        int width = View.MeasureSpec.getSize(widthMeasureSpec);
                        // The height keeps the drawable's aspect ratio at the given width. For
                        // example, a 400x200 drawable at width 1080 is measured 540 high.
                        int height = (getDrawable().getIntrinsicHeight() * width / getDrawable().getIntrinsicWidth());
                        setMeasuredDimension(width, height);
                    }
                };
                spinwinCard.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                spinwinCard.setImageResource(R.drawable.spincard);
                view = spinwinCard;
            }

            return view;
        }
    }

    //===========================================================
    // INTERFACE
    //===========================================================

    public interface FeedParent {
        void onFeedItemClicked(Content content);

        void onSpinWinClicked();

        void onFeedRefreshed(int feedId);
    }

    @Override
    public void onChoiceMade(@NonNull SegmentationQuestion segmentationQuestion, SegmentationQuestionCard segmentationQuestionCard) {

        // Dismiss question card view
        if (segmentationQuestionCard != null)
            listViewManipulator.animateItemRemoval(segmentationQuestionCard);

        // Show dialog options if it exists
        if (segmentationQuestion.getDialogPrompter() != null && segmentationQuestion.getDialogPrompter().getChoiceInitator().equals(segmentationQuestion.getCurrentChoice())) {
            AlertDialog.Builder aeonDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setMessage(segmentationQuestion.getDialogPrompter().getDialogMessage());

            if (segmentationQuestion.getDialogPrompter().getDialogTitle() != null)
                aeonDialogBuilder.setTitle(segmentationQuestion.getDialogPrompter().getDialogTitle());

            aeonDialogBuilder.show();
        }

        // Pass the choice on to the question manager
        segmentationQuestionManager.onChoiceMade(segmentationQuestion);
    }
}

/*
 * Shows one feed content item in detail. onCreateView styles the views and starts a background
 * load of the item by its id. bind then fills an image or text-only header, the date and the body,
 * and the favourite, find and share buttons act on the loaded item. The hosting activity must
 * implement both Listener and Callback: onAttach casts it to each, and the scroll listener uses
 * Callback's toolbar to fade its colour in as the header scrolls away. The id must be set with
 * setFeedItemId before the view is created, unless saved instance state supplies it.
 */
package com.mibedor.aeon.android.feed.content;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mibedor.aeon.android.AeonApp;
import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.FragmentLifecycle;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.map3.FloorMapActivity3;
import com.mibedor.android.ui.NotifyingParallaxScrollView;
import com.mibedor.android.ui.OnSingleClickListener;
import com.mibedor.android.util.ColorUtil;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.android.util.Screen;
import com.mibedor.android.util.StringUtil;
import com.mibedor.wander.content.ContentDbService;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.ContentType;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.tracking.TrackingManager;

public class ContentItemDetailFragment extends Fragment implements FragmentLifecycle, View.OnClickListener {

    /**
     * These sizes are computed once, when the class loads, from the application context's screen
     * height, so every instance shares the same values.
     */
    public static final int BODY_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(AeonApp.getAppContext(), 44);
    public static final int BODY_TOP_MARGIN = DimensionUtil.getScreenProportionalHeight(AeonApp.getAppContext(), 60);
    public static final int NO_IMAGE_TEXT_SIZE = DimensionUtil.getScreenProportionalHeight(AeonApp.getAppContext(), 88);
    public static final int HEADER_BOTTOM_MARGIN = DimensionUtil.getScreenProportionalHeight(AeonApp.getAppContext(), 36);
    /**
     * Bodies longer than this are shown in two steps. For a 2000-character body, characters 0 to
     * 799 are set at once and characters 800 to 1999 are appended after the delay below.
     */
    private static final int MAX_FIRST_LOAD_STRING_LENGTH = 800;
    /**
     * Delay in milliseconds, as taken by View.postDelayed, before the rest of a long body is
     * appended.
     */
    private static final int FULL_LOAD_STRING_TIME_DELAY = 600;
    private static final float BODY_TEXT_LINE_SPACING_FACTOR = 1.35f;
    /**
     * Bundle key under which feedItemId survives recreation of the fragment.
     */
    private static final String FEED_ITEM_KEY = "fik";
    /**
     * Shared by every instance. Images are cached in memory and on disk. RGB_565 uses 2 bytes per
     * pixel instead of the 4 of ARGB_8888. The view is reset before loading, so an earlier image
     * is not shown while the new one arrives.
     */
    private static final DisplayImageOptions imageLoadingOptions
            = new DisplayImageOptions.Builder()
            .displayer(new SimpleBitmapDisplayer())
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.image_load_fail)
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
    private static final ImageLoader imageLoader = AeonApp.getImageLoader();
    private View rootView;
    private ImageView imageView;
    private TextView dateTextView;
    private TextView headerTextView;
    private TextView bodyTextView;
    private AeonButton favouriteButton;
    private AeonButton findButton;
    private TextView noImageHeaderTextView;
    private TextView noImageDateTextView;
    private View noImageHeaderBackground;
    private View headerParent;
    private String feedItemId;
    private Listener listener;
    /**
     * Null until the background load finishes and bind runs, which is why every click handler and
     * the runnable check it first.
     */
    private Content currentContent;
    private NotifyingParallaxScrollView scrollView;
    private Callback callback;
    /**
     * Appends the part of the body past the first MAX_FIRST_LOAD_STRING_LENGTH characters. bind
     * only posts it when the body is longer than that, and removes any pending post before setting
     * new text, so the remainder belongs to the text just shown.
     */
    private final Runnable setTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentContent != null && currentContent.getContentBody() != null) {
                // If you immediately remove the leading spaces and then use substring, some of the string gets cut off because of the spaces you removed.
                // So remove the spaces when you append the new string.
                bodyTextView.append(removeLeadingAndTrailingSpaces(currentContent.getContentBody().substring(MAX_FIRST_LOAD_STRING_LENGTH)));
            }
        }
    };
    /**
     * When true, onPostExecute reports a push tap for the loaded item's target segments once the
     * load succeeds.
     */
    private boolean onPushAdvertTap;
    // fades the toolbar colour in as the header scrolls away
    private final NotifyingParallaxScrollView.OnScrollChangedListener mOnScrollChangedListener =
            new NotifyingParallaxScrollView.OnScrollChangedListener() {
                // Null means not yet decided. The value is fixed on the first scroll event and is
                // not re-evaluated if the content height changes later.
                private Boolean shouldChangeActionBarOnScroll = null;

                @Override
                public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                    // Content height minus screen height is how far the view can scroll. For
                    // example, 2400 px of content on a 1920 px screen gives 480.
                    int maxAmountThatCanBeScrolled = scrollView.getChildAt(0).getHeight() - Screen.getInstance(getActivity()).height();
                    // either scroll the height of the header or the header height minus the height of the actionbar
                    int headerHeight = (int) Math.min(maxAmountThatCanBeScrolled, headerParent.getHeight() - callback.getToolbar().getHeight());

                    //Some devices don't scroll when the scroll view is not long enough
                    //so ensure that the action bar is transparent

                    if (shouldChangeActionBarOnScroll == null)
                        shouldChangeActionBarOnScroll = maxAmountThatCanBeScrolled > DimensionUtil.convertDpToPixel(10, getActivity());

                    // If the scroll range was 10 dp or less at the first event, the toolbar colour
                    // is left alone.
                    if (shouldChangeActionBarOnScroll) {
                        // t is clamped to between 0 and headerHeight, then scaled to an alpha of 0
                        // to 255. With headerHeight 400 and t 100, the ratio is 0.25 and the alpha
                        // is 63. Any t of 400 or more gives a fully opaque 255.
                        float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
                        int newAlpha = (int) (ratio * 255);

                        int toolbarColor = ColorUtil.color(getActivity(), R.color.AeonOrange);
                        // The orange's red, green and blue are kept, and only its alpha changes
                        // with the scroll.
                        callback.getToolbar().setBackgroundColor(Color.argb(newAlpha, Color.red(toolbarColor), Color.green(toolbarColor), Color.blue(toolbarColor)));
                    }
                }
            };

    /**
     * for setting the current feeditemid before bind happens
     * @param feedItemId
     */
    public void setFeedItemId(String feedItemId) {
        // Read by onCreateView to start the load, and written to the saved state so the same item
        // reloads after recreation.
        this.feedItemId = feedItemId;
    }

    /**
     * signifies flow started from push notif
     * @param onPushAdvertTap
     */
    public void setOnPushAdvertTap(boolean onPushAdvertTap) {
        this.onPushAdvertTap = onPushAdvertTap;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only Listener is checked here. The activity must also implement Callback, or the cast on
        // the next lines throws ClassCastException.
        if (!(activity instanceof ContentItemDetailFragment.Listener)) {
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.OnItemSelectedListener");
        } else {
            listener = (ContentItemDetailFragment.Listener) activity;
            callback = (Callback) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater.inflate(R.layout.fragment_feed_item_detail, container, false));

        // A restored id takes precedence over one set earlier with setFeedItemId.
        if (savedInstanceState != null) {
            feedItemId = savedInstanceState.getString(FEED_ITEM_KEY);
        }

        // The load runs off the UI thread, and its result reaches bind through onPostExecute. With
        // a null id the task returns null and bind leaves the views unfilled.
        new GetFeedItemAsyncAndUpdateUi().execute(feedItemId);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseFragment();
    }

    @Override
    public void onPauseFragment() {
    }

    @Override
    public void onResumeFragment() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops favourite clicks after detach from calling the activity.
        // callback is kept.
        this.listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FEED_ITEM_KEY, feedItemId);
    }

    /**
     * Finds and styles every view once. The button handlers are attached here but only act once
     * bind has set currentContent.
     */
    private void initViews(View fragmentView) {
        rootView = fragmentView;
        if (rootView != null) {
            rootView.setBackgroundColor(ColorUtil.color(getActivity(), R.color.AeonContentDetailBackground));

            scrollView = (NotifyingParallaxScrollView) rootView.findViewById(R.id.articleView_scroll);
            scrollView.setOnScrollChangedListener(mOnScrollChangedListener);

            headerParent = rootView.findViewById(R.id.articleView_headerParent);
            //////////////// imageview
            imageView = (ImageView) rootView.findViewById(R.id.articleView_image);

            /////////////////// image parallax header
            dateTextView = (TextView) rootView.findViewById(R.id.articleView_date);
            // Uses ContentItemView's sizes so the detail header matches the list item it was
            // opened from.
            dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContentItemView.DATE_TEXT_SIZE);
            dateTextView.setTextColor(ColorUtil.color(R.color.AeonTextColor, 0.4f));
            dateTextView.setTypeface(FontUtil.getFont(getActivity(), Font.BOLD.fileName));
            RelativeLayout.LayoutParams dateLayoutParams = (RelativeLayout.LayoutParams) dateTextView.getLayoutParams();
            dateLayoutParams.leftMargin = ContentItemView.DATE_LEFT_MARGIN;
            dateLayoutParams.topMargin = ContentItemView.DATE_TOP_MARGIN;

            noImageHeaderBackground = rootView.findViewById(R.id.articleView_textOnlyHeaderBackground);
            noImageHeaderBackground.setBackgroundColor(ColorUtil.color(getActivity(), R.color.AeonBlack));

            /////////////////// no image parallax header
            noImageDateTextView = (TextView) rootView.findViewById(R.id.articleView_textOnlyDate);
            noImageDateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContentItemView.DATE_TEXT_SIZE);
            noImageDateTextView.setTextColor(ColorUtil.color(getActivity(), R.color.AeonWhite));
            noImageDateTextView.setTypeface(FontUtil.getFont(getActivity(), Font.BOLD.fileName));
            RelativeLayout.LayoutParams noImageDateLayoutParams = (RelativeLayout.LayoutParams) noImageDateTextView.getLayoutParams();
            noImageDateLayoutParams.leftMargin = ContentItemView.DATE_LEFT_MARGIN;
            noImageDateLayoutParams.topMargin = ContentItemView.DATE_TOP_MARGIN;

            ////////////////// header
            headerTextView = (TextView) rootView.findViewById(R.id.articleView_header);
            headerTextView.setTypeface(FontUtil.getFont(getActivity(), Font.BOLD.fileName));
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContentItemView.HEADER_TEXT_SIZE);
            headerTextView.setTextColor(ColorUtil.color(getActivity(), R.color.AeonTextColor));
            headerTextView.setLineSpacing(0, ContentItemView.HEADER_LINE_MULTIPLIER);

            /////////////////// no image title
            noImageHeaderTextView = (TextView) rootView.findViewById(R.id.articleView_textOnlyHeader);
            noImageHeaderTextView.setTypeface(FontUtil.getFont(getActivity(), Font.BOLD.fileName));
            noImageHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NO_IMAGE_TEXT_SIZE);
            noImageHeaderTextView.setTextColor(ColorUtil.color(getActivity(), R.color.AeonWhite));
            // The bottom padding uses the same proportion, 88, as NO_IMAGE_TEXT_SIZE.
            noImageHeaderTextView.setPadding(0, 0, 0, DimensionUtil.getScreenProportionalHeight(getActivity(), 88));
            noImageHeaderTextView.setLineSpacing(0, ContentItemView.HEADER_LINE_MULTIPLIER);
            RelativeLayout.LayoutParams noImageHeaderLayoutParams = (RelativeLayout.LayoutParams) noImageHeaderTextView.getLayoutParams();
            // The right margin reuses the left-margin constant, so the title has equal insets on
            // both sides.
            noImageHeaderLayoutParams.rightMargin = ContentItemView.DATE_LEFT_MARGIN;

            RelativeLayout.LayoutParams headerLayoutParams = (RelativeLayout.LayoutParams) headerTextView.getLayoutParams();
            headerLayoutParams.rightMargin = ContentItemView.DATE_LEFT_MARGIN;
            headerLayoutParams.topMargin = ContentItemView.HEADER_TOP_MARGIN;

            ////////////////// body
            RelativeLayout bodyTextParent = (RelativeLayout) rootView.findViewById(R.id.articleView_bodyParent);
            bodyTextParent.setBackgroundColor(ColorUtil.color(getActivity(), R.color.AeonContentDetailBackground));
            bodyTextView = (TextView) rootView.findViewById(R.id.articleView_body);
            bodyTextView.setTypeface(FontUtil.getFont(getActivity(), Font.LIGHT.fileName));
            bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BODY_TEXT_SIZE);
            bodyTextView.setBackgroundColor(ColorUtil.color(getActivity(), R.color.AeonContentDetailBackground));
            bodyTextView.setTextColor(ColorUtil.color(getActivity(), R.color.AeonTextColor));
            bodyTextView.setPadding(ContentItemView.DATE_LEFT_MARGIN, BODY_TOP_MARGIN, ContentItemView.DATE_LEFT_MARGIN, 0);
            bodyTextView.setLinkTextColor(ColorUtil.color(getActivity(), R.color.AeonOrange));
            // A mask of 0 turns off automatic link detection, so the orange link colour applies
            // only to links already present as spans in the text.
            bodyTextView.setAutoLinkMask(0);
            bodyTextView.setLineSpacing(0, BODY_TEXT_LINE_SPACING_FACTOR);

            ///////////////////////////////////// footer

            favouriteButton = (AeonButton) rootView.findViewById(R.id.detail_view_favourite);
            favouriteButton.setupButton(R.drawable.detailed_btn_fav, getString(R.string.detail_view_favourite));
            favouriteButton.setOnClickListener(this);

            findButton = (AeonButton) rootView.findViewById(R.id.detail_view_find);
            findButton.setupButton(R.drawable.detailed_btn_find, getString(R.string.title_section2));
            findButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The map opens only for a positive target area id. bind disables the button
                    // in the same case, so this check repeats that rule.
                    if (currentContent != null
                            && currentContent.getTargetProductAreaId() != null
                            && currentContent.getTargetProductAreaId() > 0) {
                        FloorMapActivity3.showMap(getActivity(),
                                currentContent.getTargetProductAreaId(),
                                currentContent.getTargetProductString());
                    }
                    // Tracking is sent for any loaded item, even when no map was opened.
                    if (currentContent != null) {
                        TrackingManager.onSearchSeg(currentContent.getTargetSegments());
                        TrackingManager.onFeedItemFindClicked(currentContent.getContentId());
                    }
                }
            });

            AeonButton shareButton = (AeonButton) rootView.findViewById(R.id.detail_view_share);
            shareButton.setupButton(R.drawable.detailedview_btn_share, getString(R.string.detail_view_share));
            shareButton.setClickable(true);
            shareButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (currentContent == null) {
                        return;
                    }
                    // The shared text begins with a store or a deal prefix, chosen by content
                    // type, then the header, then the shared image URL on its own line. For
                    // example: store prefix, then "Summer sale", newline, URL.
                    StringBuilder textToShare = new StringBuilder(ContentType.STORE.toString().equals(
                            currentContent.getContentType())
                            ? getString(R.string.detail_view_share_store) : getString(R.string.detail_view_share_deal));
                    if (StringUtil.notNullorEmpty(currentContent.getContentHeader())) {
                        textToShare.append(currentContent.getContentHeader());
                    }
                    if (StringUtil.notNullorEmpty(currentContent.getSharedImageUrl())) {
                        textToShare.append("\n");
                        textToShare.append(currentContent.getSharedImageUrl());
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare.toString());
                    sendIntent.setType("text/plain");
                    // createChooser makes the user pick the receiving app each time.
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.detail_view_share_title)));

                    TrackingManager.onShareSeg(currentContent.getTargetSegments());
                    TrackingManager.onFeedItemShared(currentContent.getContentId());
                }
            });


        }
    }

    /**
     * Does nothing to the content views if the view is not built or content is null, but always
     * posts the scroll to top. An exception partway through is printed and swallowed, which can
     * leave the views partly filled.
     */
    public void bind(Content content) {
        if (rootView != null && content != null) {
            try {
                this.currentContent = content;
                TrackingManager.onFeedItemSeem(this.currentContent.getContentId());
                // An item counts as a favourite when its timestamp is greater than 0. The same
                // rule is used by onFavouriteClicked.
                favouriteButton.setActivated(currentContent.getFavoriteTimestamp() > 0);

                findButton.setEnabled(currentContent.getTargetProductAreaId() != null && currentContent.getTargetProductAreaId() > 0);

                // Drops a remainder still pending from an earlier bind, so it is not appended to
                // the new text.
                bodyTextView.removeCallbacks(setTextRunnable);
                if (content.getContentBody() != null) {
                    String descString = content.getContentBody();
                    // long bodies: show the first part now and append the rest after a delay
                    if (descString.length() > MAX_FIRST_LOAD_STRING_LENGTH) {
                        // If you immediately remove the leading spaces and then use substring, some of the string gets cut off because of the spaces you removed.
                        // So remove the spaces when you append the new string.
                        bodyTextView.setText(removeLeadingAndTrailingSpaces(descString.substring(0, MAX_FIRST_LOAD_STRING_LENGTH)));
                        bodyTextView.postDelayed(setTextRunnable, FULL_LOAD_STRING_TIME_DELAY);
                    } else {
                        bodyTextView.setText(removeLeadingAndTrailingSpaces(descString));
                    }
                }

                TextView currentDateTextView;
                TextView currentHeaderTextView;
                // There are two header variants. With an image URL, the image and overlay text are
                // used. Without one, those views are hidden and the black text-only header is
                // shown.
                if (StringUtil.notNullorEmpty(content.getImageUrl())) {
                    // Sizes the image view to the item's ratio before the bitmap arrives, so the
                    // layout does not jump when it loads.
                    ContentItemView.resizeImageView(content.getHeightToWidthRatio(), imageView);
                    imageView.setVisibility(View.VISIBLE);
                    noImageHeaderBackground.setVisibility(View.GONE);
                    imageLoader.displayImage(content.getImageUrl(), imageView, imageLoadingOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // show the fail image without cropping it
                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }
                    });
                    currentDateTextView = dateTextView;
                    currentHeaderTextView = headerTextView;
                } else {
                    dateTextView.setVisibility(View.GONE);
                    headerTextView.setVisibility(View.GONE);
                    currentDateTextView = noImageDateTextView;
                    noImageHeaderBackground.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    // Cancels a load still running from an earlier bind, so a late bitmap does not
                    // arrive in the hidden view.
                    imageLoader.cancelDisplayTask(imageView);
                    currentHeaderTextView = noImageHeaderTextView;
                }

                currentHeaderTextView.setVisibility(View.VISIBLE);
                // A null header leaves whatever text the view already had.
                if (content.getContentHeader() != null) {
                    currentHeaderTextView.setText(content.getContentHeader());
                }

                currentDateTextView.setVisibility(View.VISIBLE);
                currentDateTextView.setText(ContentItemView.getDateString(content.getStartTime(), content.getEndTime()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posted so the scroll runs after the new text has been laid out. Scrolling before layout
        // could leave the view at its old offset.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Strips only newline and carriage-return characters at each end. Spaces and tabs stay. For
     * example, "\n\r Hi\n" becomes " Hi". A null input is returned as null.
     */
    public static String removeLeadingAndTrailingSpaces(String text) {
        if (text != null) {
            text = text.replaceAll("^[\\n\\r]+", "");
            text = text.replaceAll("[\\n\\r]+$", "");
        }
        return text;
    }

    @Override
    public void onClick(View view) {
        // Only the favourite button uses this listener. The find and share buttons have their own.
        switch (view.getId()) {
            case R.id.detail_view_favourite:
                onFavouriteClicked();
                break;
        }
    }

    /**
     * Toggles the favourite: an unset timestamp becomes the current time, and a set one becomes 0.
     * The new state is then saved in the background, passed to the listener and tracked. Segment
     * tracking happens only when an item is favourited.
     */
    private void onFavouriteClicked() {
        if (currentContent != null) {
            if (currentContent.getFavoriteTimestamp() <= 0) {
                currentContent.setFavoriteTimestamp(DateUtil.getTimeInMs());
                favouriteButton.setActivated(true);
                TrackingManager.onFavSeg(currentContent.getTargetSegments());
            } else {
                currentContent.setFavoriteTimestamp(0);
                favouriteButton.setActivated(false);
            }
            // The task receives the currentContent instance itself and writes its state off the UI
            // thread.
            new SaveFavouriteStateAsync().execute(currentContent);

            if (listener != null) {
                listener.onFavouriteClicked(currentContent);
            }
            TrackingManager.onFeedItemFavourited(currentContent.getContentId(), currentContent.getFavoriteTimestamp() > 0);
        }
    }

    /**
     * Implemented by the hosting activity. It is told after each toggle, with the content's
     * timestamp already updated.
     */
    public interface Listener {
        public void onFavouriteClicked(Content content);
    }

    /**
     * Implemented by the hosting activity. It supplies the toolbar whose background the scroll
     * listener recolours.
     */
    public interface Callback {
        public Toolbar getToolbar();
    }

    /**
     * Writes the favourite state to the database off the UI thread. A DbMainThreadInitException is
     * caught and ignored, so the in-memory state and the button still show the change.
     */
    private class SaveFavouriteStateAsync extends AsyncTask<Content, Void, Void> {

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         */
        @Override
        protected Void doInBackground(Content... params) {
            // Only the first parameter is used.
            if (params != null && params.length > 0) {
                try {
                    // The service receives the state twice: as a flag, true when the timestamp is
                    // greater than 0, and as the timestamp itself, which is 0 when the favourite
                    // is removed.
                    new ContentDbService(getActivity()).changeFavouriteState(params[0], params[0].getFavoriteTimestamp() > 0, params[0].getFavoriteTimestamp());
                } catch (DaoManager.DbMainThreadInitException e) {
                }
            }
            return null;
        }
    }

    private class GetFeedItemAsyncAndUpdateUi extends AsyncTask<String, Void, Content> {

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         */
        @Override
        protected Content doInBackground(String... params) {
            // Returns null when the id is null or the lookup throws DbMainThreadInitException.
            // bind then leaves the content views unfilled.
            if (params != null && params[0] != null) {
                try {
                    return new ContentDbService(getActivity()).getContentItem(params[0]);
                } catch (DaoManager.DbMainThreadInitException e) {
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.
         * <p/>
         * This method won't be invoked if the task was cancelled.
         *
         * @param content The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Content content) {
            // Runs on the UI thread, where bind may touch the views. A push tap is tracked only
            // when an item was found.
            bind(content);
            if (onPushAdvertTap && content!=null){
                TrackingManager.onSegPushTapped(content.getTargetSegments());
            }
        }
    }
}

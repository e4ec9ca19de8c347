package com.mibedor.aeon.android.feed.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.mibedor.aeon.android.AeonDialogBuilder;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.ToolbarHelper;
import com.mibedor.aeon.android.map3.FloorMapActivity3;
import com.mibedor.android.ToolbarActivity;
import com.mibedor.android.ui.OnSingleClickListener;
import com.mibedor.android.util.SimpleGestureFilter;
import com.mibedor.wander.Wander;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackingManager;

/**
 * An activity representing a single FeedItem detail screen.
 * <p/>
 * This activity is mostly just a 'shell' activity containing nothing more than a {@link ContentItemDetailFragment}.
 */
public class ContentItemDetailActivity extends ToolbarActivity implements ContentItemDetailFragment.Listener,
                                                                          ContentItemDetailFragment.Callback,
                                                                          SimpleGestureFilter.SimpleGestureListener {

  private static final String ON_PUSH_ADVERT_TAP = "onpadtap";
  private static final String FEED_ITEM_ID_KEY = "feedItemId";

  private String feedItemId;
  private SimpleGestureFilter simpleGestureFilter;
  private boolean hasFavouriteStateChanged = false;

  /**
   * Does nothing when advertId is null. From an Activity the result comes back to it under
   * activityCode; from any other context a new task is required and no result is returned.
   */
  public static void showFeedItem(Context context, String advertId, int activityCode, boolean onPushAdvertTap) {
    if (advertId != null) {
      Intent intent = new Intent(context, ContentItemDetailActivity.class);
      intent.putExtra(FEED_ITEM_ID_KEY, advertId);
      intent.putExtra(ON_PUSH_ADVERT_TAP, onPushAdvertTap);
      // Clear top reuses an existing detail screen in the stack rather than piling a second one on
      // top.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, activityCode);
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
      }
      else {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_feed_item_detail;
  }

  @Override
  protected void setupToolbar(Toolbar toolbar) {
    toolbar.setBackgroundColor(Color.TRANSPARENT);
    ToolbarHelper.addLogoWithBack(this, new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        TrackingManager.logEvent(TrackerEvent.CONTENT_DETAIL_LOGO_BACK_TAPPED);
        onBackPressed();
      }
    }, toolbar);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // savedInstanceState is non-null when there is fragment state
    // saved from previous configurations of this activity
    // (e.g. when rotating the screen from portrait to landscape).
    // In this case, the fragment will automatically be re-added
    // to its container so we don't need to manually add it.
    // For more information, see the Fragments API guide at:
    //
    // http://developer.android.com/guide/components/fragments.html
    //
    if (savedInstanceState == null) {
      // Create the detail fragment and add it to the activity
      // using a fragment transaction.
      ContentItemDetailFragment fragment = new ContentItemDetailFragment();
      if (getIntent().getExtras() != null) {
        // Kept on the activity so onSaveInstanceState can store it.
        feedItemId = getIntent().getStringExtra(FEED_ITEM_ID_KEY);
        fragment.setFeedItemId(feedItemId);
        fragment.setOnPushAdvertTap(getIntent().getBooleanExtra(ON_PUSH_ADVERT_TAP, false));
        // The push flag is cleared in the intent once it has been handed to the fragment, so a
        // later read of the same intent sees false.
        getIntent().putExtra(ON_PUSH_ADVERT_TAP, false);
      }
      getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    // Detect touched area
    simpleGestureFilter = new SimpleGestureFilter(this, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Wander.onActivityResumed(this);
    // The true flag starts a timed event that onPause ends, so each resume and pause pair measures
    // one visit.
    TrackingManager.logEvent(TrackerEvent.CONTENT_DETAIL_TIME_SPENT, true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    TrackingManager.endTimedEvent(TrackerEvent.CONTENT_DETAIL_TIME_SPENT);
    Wander.onActivityPaused(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Show the message of a launched activity that returned with invalid data
    if (resultCode == RESULT_CANCELED
        && requestCode == FloorMapActivity3.ACTIVITY_REQUEST_CODE
        && data != null
        && data.getStringExtra(FloorMapActivity3.INVALID_DATA_KEY) != null) {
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

  @Override
  public void onBackPressed() {
    // Each favourite tap flips the flag, so tapping twice counts as no change and the caller gets
    // RESULT_CANCELED.
    setResult(hasFavouriteStateChanged ? RESULT_OK : RESULT_CANCELED);
    // The result has to be set before super.onBackPressed finishes the activity, or it is not
    // delivered.
    super.onBackPressed();
    overridePendingTransition(R.anim.open_main, R.anim.close_next);
  }

  /**
   * Keeps track of which FeedItem is being displayed at the moment of screen rotation.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Stored under the same key as the intent extra, but onCreate reads only the intent, never the
    // saved bundle.
    savedInstanceState.putString(FEED_ITEM_ID_KEY, feedItemId);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onFavouriteClicked(Content content) {
    hasFavouriteStateChanged = !hasFavouriteStateChanged;
  }

  /**
   * Custom gesture handling implementation for the ContentItemDetailFragment/
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // The filter sees every touch before the normal dispatch, and its return value is ignored, so
    // swipes never stop child views from getting the event.
    simpleGestureFilter.onTouchEvent(event);
    return super.dispatchTouchEvent(event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean wasImplementationCalled = true;

    switch (item.getItemId()) {

      case android.R.id.home:
        onBackPressed();
        break;

      default:
        wasImplementationCalled = super.onOptionsItemSelected(item);
        break;
    }

    return wasImplementationCalled;
  }

  @Override
  public Toolbar getToolbar() {
    return mToolbar;
  }

  @Override
  public void onDoubleTap() {
  }

  @Override
  public boolean onSwipe(int direction) {
    boolean wasSwiped = true;

    switch (direction) {
      // swipe back gesture
      case 4:
        TrackingManager.logEvent(TrackerEvent.CONTENT_DETAIL_SWIPE_BACK);
        onBackPressed();
        break;
      default:
        wasSwiped = false;
        break;
    }

    return wasSwiped;
  }

}

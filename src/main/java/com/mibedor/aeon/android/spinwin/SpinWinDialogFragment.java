package com.mibedor.aeon.android.spinwin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.loopj.android.http.RequestHandle;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.mibedor.aeon.android.AeonApp;
import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.MainActivity;
import com.mibedor.aeon.android.R;
import com.mibedor.aeon.android.admin.CheatCodeManager;
import com.mibedor.aeon.android.feed.content.ContentItemView;
import com.mibedor.aeon.android.map3.FloorMapActivity3;
import com.mibedor.android.adwalk.AdWalkManager;
import com.mibedor.android.adwalk.data.EventDataParamKeys;
import com.mibedor.android.adwalk.data.EventNames;
import com.mibedor.android.ble.BleNotSupportedException;
import com.mibedor.android.comms.Envelope;
import com.mibedor.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.android.ui.OnSingleClickListener;
import com.mibedor.android.util.AnimationUtil;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.FileUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.android.util.GeneralUtil;
import com.mibedor.android.util.LocationUtil;
import com.mibedor.android.util.Screen;
import com.mibedor.android.util.ShareTask;
import com.mibedor.android.util.StringUtil;
import com.mibedor.android.util.TestUtil;
import com.mibedor.wander.Wander;
import com.mibedor.wander.beacon.BeaconManager;
import com.mibedor.wander.content.ContentDbService;
import com.mibedor.wander.content.NotificationDisplayerUtil;
import com.mibedor.wander.dao.BeaconArea;
import com.mibedor.wander.dao.BeaconAreaDao;
import com.mibedor.wander.dao.Content;
import com.mibedor.wander.dao.ContentDao;
import com.mibedor.wander.dao.ContentType;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.PushType;
import com.mibedor.wander.data.Beacon;
import com.mibedor.wander.http.ServerInitiator;
import com.mibedor.wander.store.WanderStore;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackerEventParam;
import com.mibedor.wander.tracking.TrackingManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements three callback roles. BeaconManager delivers scan results to onBeaconsDetect. The
 * location provider, reached through the host's Callback, delivers fixes to onLocationChanged.
 * ServerInitiator, built with this fragment as its handler, reports replies to onSuccess and
 * onFailure, where the key in handlerContext tells which request the reply belongs to.
 */
public class SpinWinDialogFragment extends DialogFragment implements BeaconManager.BeaconDetectionListener, LocationListener, HttpSimpleCallbackHandler {

    /**
     * Identifier passed with the notification that showSpinWinNotification posts.
     */
    public static final String SPIN_WIN_NOTIFICATION_ID = "SPIN_WIN_NOTIFICATION";

    /**
     * Minimum time the checking-location indicator stays up. If a result arrives sooner,
     * onUserLocationDetermined reruns itself later through LocationDetermineDelayedRunnable, and
     * the shortcut branches in initiateLocationCheck wait exactly this long.
     */
    private static final long MINIMUM_CHECK_LOCATION_WAIT_TIME = TimeUnit.SECONDS.toMillis(4);

    /**
     * While this is false, onBeaconsDetect counts only a beacon carrying an area map as the store,
     * unless the SPIN_ANYWHERE debug flag is set.
     */
    private static final boolean ALLOW_GAME_PLAY_NEAR_ANY_BEACON = false;

    /**
     * Number of scan callbacks without a store beacon after which onBeaconsDetect gives up and
     * reports the user as not at the store.
     */
    private static final int BEACON_WAIT_COUNT = 3;
    /**
     * Hour of day passed to getNextDayTimestamp, for both the next game and the next notification.
     */
    private static final int GAME_AVAILABLE_NEXT_DAY_HOUR = 7;
    /**
     * canRespin compares the stored respin counter against this value, so with 1 only the first
     * respin is offered until the counter is reset.
     */
    private static final int MAX_RESPIN_PER_DAY = 1;

    /**
     * Keys placed in the handlerContext map of each server request; onSuccess and onFailure route
     * a reply by which key is present, so each request must carry exactly one of them.
     */
    private static final String HANDLER_GRAND_PRIZE_CLAIM = "hgpc";
    private static final String HANDLER_PRIZE_ENQUIRY = "hgpe";


    private TextView mMessageView;
    private TextView mCheckingLocationView;
    private ImageView mCloseButton;
    private ImageView mStopButton;
    private RelativeLayout mSpinWinContainer;
    private View mSpinWinGameParent;
    private ObjectAnimator mCheckingLocationAnimator;

    /**
     * Current step of the game. startSpinning and stopSpinning compare its level so that each
     * phase starts once unless forced; the respin and redeem actions set it back to INIT.
     */
    private GameState mGameState = GameState.INIT;
    /**
     * Prize for this spin. It is first the server's prize-enquiry reply, may be replaced by
     * finalizeGameResult just before the stop, or is restored from preferences in onCreateView.
     */
    private SpinWinResult mSpinResult;
    /**
     * Deal chosen by FindDealAsync. It is set asynchronously, so a spin that stops before the task
     * finishes sees null here, and finalizeGameResult then falls back to NOTHING.
     */
    private Content mDeal;
    /**
     * Set when the user taps the deal card; dismiss then opens that deal after the exit animation.
     */
    private boolean mShowFavorites;
    /**
     * Counts beacon scan callbacks that had no store beacon; compared with BEACON_WAIT_COUNT.
     */
    private int mBeaconWaitCount;
    /**
     * Time the checking indicator started. It stays zero until onLocationCheckIsActive runs, and
     * while it is zero delayIfNeeded skips the minimum-wait delay.
     */
    private long mLocationCheckingStartTime;

    private Callback mCallback;

    /**
     * Guards against a second prize enquiry. onUserLocationDetermined calls initiatePrizeEnquiry
     * on every at-store result, and only the first call sends the request; onDetach clears the
     * flag.
     */
    private boolean mInitiatedPrizeEnquiry;
    /**
     * Set when the enquiry returns GRAND_PRIZE, then overwritten by the confirmation reply. While
     * it is true and the confirmation is still outstanding, the stop button asks the server
     * instead of stopping the wheel.
     */
    private boolean mUserCanWinGrandPrize;
    private boolean mUserGrandPrizeConfirmCallComplete;
    /**
     * Non-null only while the prize enquiry is pending. handlePrizeEnquiryResult and the timeout
     * both check it, so whichever of reply, failure or timeout comes first is handled and the
     * later ones are ignored.
     */
    private RequestHandle mPrizeEnquiryResultHandle;
    /**
     * Once this is set, initiateGrandPrizeConfirm never sends a second confirmation request.
     */
    private RequestHandle mGrandPrizeConfirmRequestHandle;
    private ServerInitiator mServerInitiator;
    /**
     * Message override held across the asynchronous prize enquiry, so it can be passed back into
     * onUserLocationDetermined when the reply arrives.
     */
    private String mLocationMessageOverride;
    /**
     * True when startBeaconScanning switched Bluetooth on itself, so that a not-at-store result
     * can switch it back off.
     */
    private boolean mBleForceOn;

    /* Game View */
    private View mGameResultView;
    private ImageView mWheel;
    private ImageView mSpinMarker;

    /**
     * Kept as fields so that stopSpinning can cancel the constant-speed loop and the marker's
     * ticking before it starts the stop animation.
     */
    private ObjectAnimator wheelConstantSpeedAnimator;
    private ObjectAnimator markerStartAnimator;

    /**
     * Every animator started by startSpinning and stopSpinning, kept so that onPause can cancel
     * them all.
     */
    private List<Animator> mAnimators = new LinkedList<>();

    public SpinWinDialogFragment() {

    }

    /**
     * Creates the fragment with an empty argument bundle; the fragment reads no arguments.
     */
    public static SpinWinDialogFragment newInstance() {
        SpinWinDialogFragment f = new SpinWinDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Implemented by the host activity, which owns location updates. The fragment registers itself
     * as the listener when it needs a fix, and unregisters once a fix arrives, on timeout and on
     * detach.
     */
    public interface Callback {
        void requestLocationUpdates(LocationListener locationListener);
        void stopLocationUpdates(LocationListener locationListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach, so that the later mCallback calls in the location path can rely on
        // a host that implements Callback.
        if (activity instanceof Callback) {
            mCallback = (Callback) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet SpinWinDialogFragment.Callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes any pending location timeout and minimum-wait rerun so they cannot fire after
        // detach, then stops location updates before dropping the callback reference.
        mCheckingLocationView.removeCallbacks(mLocationTimeoutRunnable);
        mCheckingLocationView.removeCallbacks(mLocationDetermineRunnable);
        mCallback.stopLocationUpdates(this);
        // Clearing the handle turns any late enquiry reply into a no-op in
        // handlePrizeEnquiryResult, and clearing the flag lets a new attachment send a fresh
        // enquiry.
        mPrizeEnquiryResultHandle = null;
        mInitiatedPrizeEnquiry = false;
        mCallback = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.SpinWin_Aeon);

        // Weights for the three offset bands that getStopRevolutions uses to place the landing
        // point inside the prize slice: band 0 at 35%, band 1 at 30% and band 2 at 35%, summing to
        // 1.
        drngPieResultLocation = new DistributedRandomNumberGenerator();
        drngPieResultLocation.addNumber(0, 0.35d);
        drngPieResultLocation.addNumber(1, 0.30d);
        drngPieResultLocation.addNumber(2, 0.35d);

        // Requests made through this initiator report back to this fragment's onSuccess and
        // onFailure.
        mServerInitiator = new ServerInitiator(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a timed tracking event, ended in onStop, that measures how long the game is
        // visible.
        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_TIME_SPENT, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackingManager.endTimedEvent(TrackerEvent.SPIN_WIN_TIME_SPENT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the stop animator sets its listener's cancelled flag, so a spin interrupted
        // here never reaches handleSpinWinResult; onResume later restarts the phase from
        // mGameState.
        for (Animator animator : mAnimators) {
            animator.cancel();
        }
        // Stops the quick scan and removes its listener so that no beacon result arrives while
        // paused; on devices without BLE the exception is ignored.
        try {
            BeaconManager.setBeaconListener(null);
            BeaconManager.stopQuickScan(getActivity());
        } catch (BleNotSupportedException e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes from the recorded step. INIT and LOADING rebuild the idle view and, if the
        // next-play time has passed, start the location check after 700 ms; otherwise they show
        // the already-played message. SPINNING and STOPPING re-run their phase with force, to
        // recreate the animators cancelled in onPause. RESULT leaves the view as it is.
        switch (mGameState) {
            case INIT:
            case LOADING:
                resetSpinWinGameView();
                // Example: with the next-play time set to 07:00 tomorrow, any resume before then
                // shows the already-played text and never starts a location check.
                if (DateUtil.getTimeInMs() > spinWinPrefStore.getGameNextAvailableTime()) {
                    mWheel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initiateLocationCheck();
                        }
                    }, 700);
                } else {
                    mMessageView.setVisibility(View.VISIBLE);
                    mMessageView.setText(getString(R.string.spinwin_already_played));
                }
                break;
            case SPINNING:
                startSpinning(true);
                break;
            case STOPPING:
                stopSpinning(true);
                break;
            case RESULT:
            default:
        }

    }

    @Override
    public void dismiss() {
        // Slides the whole container down by the screen height over 500 ms before really
        // dismissing. The deal is opened in onAnimationEnd, so it happens after the exit
        // animation, and only when the user tapped the deal card.
        AnimationUtil.exitAnimate(mSpinWinContainer, 500, 0, "translationY", new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mShowFavorites && mDeal != null) {
                    MainActivity.showSpinWinDeal(getActivity(), mDeal.getContentId());
                }
                SpinWinDialogFragment.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }, 0, Screen.getInstance(getActivity()).height());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog, so that the back key follows the same rule as the close button.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back is ignored while the wheel decelerates. Dismissing at that point would
                // pause the fragment, cancel the stop animator and skip handleSpinWinResult, which
                // stores the result and the next-play time. The tap is still tracked together with
                // the current state.
                if (mGameState != GameState.STOPPING) {
                    dismiss();
                }
                TrackingManager.logEvent(TrackerEvent.SPIN_WIN_ANDROID_BACK_TAPPED, mGameState != null ? TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_GAME_STATE, mGameState.toString()) : null);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static preference store must exist before any spinWinPrefStore access below.
        initPrefStore(inflater.getContext());
        View v = inflater.inflate(R.layout.fragment_spin_win, container, false);
        // An alpha of 230 out of 255 gives a mostly opaque black backdrop.
        v.setBackgroundColor(Color.argb(230, 0, 0, 0));
        mSpinWinContainer = (RelativeLayout) v.findViewById(R.id.spinwin_container);
        // All sizes and offsets in this method are given in a 1080-wide design canvas and are
        // scaled to the screen by setDimensionsAndLocation.
        setDimensionsAndLocation(mSpinWinContainer, new int[]{1046, 1485}, null);

        mMessageView = (TextView) v.findViewById(R.id.spinwin_message);
        mMessageView.setLineSpacing(0, 1.30f);
        setTextSizeAndTypeface(mMessageView, DEFAULT_MESSAGE_TEXT_SIZE, Font.BOLD);

        mCheckingLocationView = (TextView) v.findViewById(R.id.spinwin_findinglocation);
        setTextSizeAndTypeface(mCheckingLocationView, DEFAULT_MESSAGE_TEXT_SIZE, Font.BOLD);
        // Bg
        setDimensionsAndLocation(v.findViewById(R.id.spinwin_bg), new int[]{1046, 1485}, null);
        // Spin Win header
        setDimensionsAndLocation(v.findViewById(R.id.spinwin_header), new int[]{915, 299}, new int[]{52, 60});
        // Wheel Orange Bg
        setDimensionsAndLocation(v.findViewById(R.id.spinwin_wheel_orange), new int[]{842, 842}, new int[]{106, 276});

        mWheel = (ImageView) v.findViewById(R.id.spinwin_wheel);
        setDimensionsAndLocation(mWheel, new int[]{842, 842}, new int[]{106, 276});
        // Resting tilt of -2 degrees, which resetSpinWinGameView restores; the spin animators
        // start from 0.
        ViewHelper.setRotation(mWheel, -2);

        // Above wheel decor
        setDimensionsAndLocation(v.findViewById(R.id.spinwin_above_wheel), new int[]{806, 806}, new int[]{123, 294});

        mSpinMarker = (ImageView) v.findViewById(R.id.spinwin_marker);
        // The negative top offset lifts the marker above its anchor. The pivot set below sits at
        // 24/109 of the marker's height and 26/55 of its width, so rotation swings the marker
        // around that point rather than its centre; for example, at a height of 109 px the pivot
        // is 24 px from the top.
        setDimensionsAndLocation(mSpinMarker, new int[]{55, 109}, new int[]{0, -32});
        ViewHelper.setPivotY(mSpinMarker, mSpinMarker.getLayoutParams().height * 24 / 109);
        ViewHelper.setPivotX(mSpinMarker, mSpinMarker.getLayoutParams().width * 26 / 55);
        // Stop
        mStopButton = (ImageView) v.findViewById(R.id.spinwin_spin_stop_btn);
        // The activated state acts as a one-shot latch: the first tap stops the wheel, and later
        // taps do nothing until resetSpinWinGameView clears it for the next game.
        mStopButton.setOnClickListener(new OnSingleClickListener(400L) {
            @Override
            public void onSingleClick(View v) {
                if (!v.isActivated()) {
                    v.setActivated(true);
                    // If a grand-prize confirmation is pending, this call only sends the request,
                    // and handleGrandPrizeConfirmResult completes the stop when the reply arrives.
                    stopSpinning(false);
                    TrackingManager.logEvent(TrackerEvent.SPIN_WIN_STOP_TAPPED);
                }
            }
        });
        // Close
        mCloseButton = (ImageView) v.findViewById(R.id.spinwin_close_btn);
        // Same rule as the back key: closing is refused while the state is STOPPING.
        mCloseButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mGameState != GameState.STOPPING) {
                    dismiss();
                }
                TrackingManager.logEvent(TrackerEvent.SPIN_WIN_CROSS_TAPPED, mGameState != null ? TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_GAME_STATE, mGameState.toString()) : null);
            }
        });
        // Parent wrapper for loading messages or game
        mSpinWinGameParent = v.findViewById(R.id.spinwin_gameParent);

        // Slides the container up from one screen height below into place over 500 ms.
        AnimationUtil.enterAnimate(mSpinWinContainer, 500, 0, "translationY", Screen.getInstance(getActivity()).height(), 0);

        // Debug override that makes the game playable at once and resets the respin count.
        if (CheatCodeManager.instance.SPIN_ANYTIME) {
            spinWinPrefStore.setGameNextAvailableTime(0);
            spinWinPrefStore.setGameRespinCount(0);
        }

        // A stored RESULT is cleared once the next-play time has passed, but only for DEAL and
        // NOTHING. VOUCHER and GRAND_PRIZE results are kept and shown again without animation
        // until they are redeemed through the long-press popup, which calls cleanupGame.
        if (spinWinPrefStore.getGameState() == GameState.RESULT) {
            if (DateUtil.getTimeInMs() > spinWinPrefStore.getGameNextAvailableTime()
                    && (spinWinPrefStore.getGameResult().getPrizeType() == PrizeType.DEAL
                    || spinWinPrefStore.getGameResult().getPrizeType() == PrizeType.NOTHING)) {
                spinWinPrefStore.cleanupGame();
                mGameState = GameState.INIT;
            } else {
                mGameState = spinWinPrefStore.getGameState();
                mSpinResult = spinWinPrefStore.getGameResult();
                showGameResult(false);
            }
        } else if (DateUtil.getTimeInMs() > spinWinPrefStore.getGameNextAvailableTime()) {
            spinWinPrefStore.cleanupGame();
        }
        // Looks up a deal in the background each time the view is built; mDeal stays null until
        // the task finishes.
        new FindDealAsync().execute();
        return v;
    }

    /**
     * Sizes a view from a design width and height, keeping the design's aspect ratio, and
     * optionally offsets it with margins; the view must sit in a RelativeLayout. Example: the
     * wheel is 842x842 at 106,276. If the scaled width comes out as 421, the height is
     * 842*421/842=421, the left margin 106*421/842=53 and the top margin 421*276/842=138.
     */
    private void setDimensionsAndLocation(View view, int[] defaultDimensions, int[] defaultLocation) {
        int width = DimensionUtil.getScreenProportionalWidth(getActivity(), defaultDimensions[0], 1080);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = width;
        lp.height = defaultDimensions[1] * width / defaultDimensions[0];
        if (defaultLocation != null && defaultLocation.length == 2) {
            int leftMargin = 0;
            int topMargin = 0;
            // The positive-size checks avoid division by zero, and a location array of any length
            // other than 2 leaves the margins untouched.
            if (defaultDimensions[0] > 0) {
                leftMargin = defaultLocation[0] * width / defaultDimensions[0];
            }
            if (defaultDimensions[1] > 0) {
                // Scales the top offset by the height ratio, which equals the width ratio because
                // the height was derived from the width.
                topMargin = (view.getLayoutParams().height) * defaultLocation[1] / defaultDimensions[1];
            }
            lp.setMargins(leftMargin, topMargin, 0, 0);
        }
    }

    /**
     * A size of 0 or less keeps the XML text size and changes only the typeface; any positive
     * design size is scaled to pixels.
     */
    private void setTextSizeAndTypeface(TextView textView, int defaultTextSize, Font font) {
        if (defaultTextSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtil.getScreenProportionalWidth(getActivity(), defaultTextSize));
        }
        textView.setTypeface(FontUtil.getFont(getActivity(), font.fileName));
    }

    /**
     * Returns the game area to its idle look. It removes any result view, shows the
     * must-be-present message, hides and unlatches the stop button, and undoes the slide and fade
     * that showGameResult applied.
     */
    private void resetSpinWinGameView() {
        if (mGameResultView != null) {
            mSpinWinContainer.removeView(mGameResultView);
        }
        mMessageView.setVisibility(View.VISIBLE);
        mMessageView.setText(getString(R.string.spinwin_must_present_at_aeon));
        mStopButton.setVisibility(View.GONE);
        mStopButton.setActivated(false);
        mSpinWinGameParent.setVisibility(View.VISIBLE);

        ViewHelper.setRotation(mWheel, -2);
        ViewHelper.setTranslationX(mSpinWinGameParent, 0);
        ViewHelper.setAlpha(mSpinWinGameParent, 1);
    }


    /**
     * Chooses how to confirm that the user is at the store. Every path ends in
     * onUserLocationDetermined, except the No button of the not-opted-in dialog, which only logs
     * and leaves the idle message showing.
     */
    private void initiateLocationCheck() {

        // The checking text blinks by fading between 1 and 0 every 300 ms until
        // onUserLocationDetermined cancels it; the blinking starts only in
        // onLocationCheckIsActive.
        mCheckingLocationAnimator = ObjectAnimator.ofFloat(mCheckingLocationView, "alpha", 1, 0);
        mCheckingLocationAnimator.setDuration(300);
        mCheckingLocationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mCheckingLocationAnimator.setRepeatMode(ObjectAnimator.REVERSE);


        // Debug override: skips detection and reports the user as at the store after the minimum
        // wait.
        if (CheatCodeManager.instance.SPIN_ANYWHERE) {
            onLocationCheckIsActive();
            mSpinWinGameParent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onUserLocationDetermined(true, null);
                }
            }, MINIMUM_CHECK_LOCATION_WAIT_TIME);
            return;
        }

        // Bluetooth-capable devices use a beacon scan, unless the SPIN_NON_BLE debug flag forces
        // the location path; other devices use location.
        if (doesUserHaveBle(getActivity())) {
            try {

                // With Bluetooth already on, the scan starts straight away. An opted-in user whose
                // last known fix is near the property gets Bluetooth switched on and a scan
                // without any prompt, and anyone else is asked first.
                if (AdWalkManager.isBleEnabled(getActivity())) {
                    startBeaconScanning();
                } else if (Wander.isUserOptedInForDeals(getActivity())) {
                    if (isUserNearMidValleyStore(getActivity(), null)) {
                        startBeaconScanning();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.spinwin_is_user_at_midvalley))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        startBeaconScanning();
                                        Map<String, String> eventParams = TrackingManager.getEventParams(TrackerEventParam.CHOICE, "YES");
                                        eventParams.put(TrackerEventParam.OPT_IN_DEALS.toString(), "YES");
                                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_IS_AT_STORE_POPUP, eventParams);
                                    }
                                })
                                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Map<String, String> eventParams = TrackingManager.getEventParams(TrackerEventParam.CHOICE, "NO");
                                        eventParams.put(TrackerEventParam.OPT_IN_DEALS.toString(), "YES");
                                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_IS_AT_STORE_POPUP, eventParams);
                                        onUserLocationDetermined(false, getString(R.string.spinwin_must_present_at_aeon));
                                    }
                                })
                                .show();
                    }
                } else {
                    // Users who have not opted in for deals get three choices: opt in and scan,
                    // scan this once without opting in, or decline, which only logs the choice.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.spinwin_no_opt_in_need_ble))
                            .setPositiveButton(getString(R.string.spinwin_yes_as_needed), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Map<String, String> eventParams = TrackingManager.getEventParams(TrackerEventParam.CHOICE, "YES, AS NEEDED");
                                    eventParams.put(TrackerEventParam.OPT_IN_DEALS.toString(), "NO");
                                    TrackingManager.logEvent(TrackerEvent.SPIN_WIN_IS_AT_STORE_POPUP, eventParams);
                                    Wander.setUserOptedInForDeals(getActivity(), true);
                                    startBeaconScanning();
                                }
                            })
                            .setNeutralButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Map<String, String> eventParams = TrackingManager.getEventParams(TrackerEventParam.CHOICE, "YES");
                                    eventParams.put(TrackerEventParam.OPT_IN_DEALS.toString(), "NO");
                                    TrackingManager.logEvent(TrackerEvent.SPIN_WIN_IS_AT_STORE_POPUP, eventParams);
                                    startBeaconScanning();
                                }
                            })
                            .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Map<String, String> eventParams = TrackingManager.getEventParams(TrackerEventParam.CHOICE, "NO");
                                    eventParams.put(TrackerEventParam.OPT_IN_DEALS.toString(), "NO");
                                    TrackingManager.logEvent(TrackerEvent.SPIN_WIN_IS_AT_STORE_POPUP, eventParams);
                                }
                            })
                            .show();
                }

            } catch (BleNotSupportedException e) {
            }


        } else {

            // Without BLE, a last known fix near the property passes after the minimum wait.
            // Otherwise a fresh fix is requested with a 30 s timeout, or, if location is off, the
            // user is offered the settings screen or told they must be present.
            if (isUserNearMidValleyStore(getActivity(), null)) {
                onLocationCheckIsActive();
                mSpinWinGameParent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onUserLocationDetermined(true, null);
                    }
                }, MINIMUM_CHECK_LOCATION_WAIT_TIME);
            } else {
                if (LocationUtil.isLocationEnabled(getActivity())) {
                    // The timeout is posted before the updates are requested, so the check always
                    // ends; mLocationTimeoutRunnable then resolves it as at-store.
                    mCheckingLocationView.postDelayed(mLocationTimeoutRunnable, TimeUnit.SECONDS.toMillis(30));
                    onLocationCheckIsActive();
                    mCallback.requestLocationUpdates(this);
                } else {
                    // Choosing Settings leaves the check unresolved. When the user returns,
                    // onResume finds the state still INIT and runs the check again.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.spinwin_turn_location_on))
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Send the user to the settings page and hope they turn it on
                                    Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getActivity().startActivity(viewIntent);
                                }
                            })
                            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onUserLocationDetermined(false, getString(R.string.spinwin_must_present_at_aeon));
                                }
                            })
                            .show();
                }
            }
        }
    }


    /**
     * Records the start time used by the minimum-wait rule and starts the blinking indicator;
     * every detection path calls this before it waits.
     */
    private void onLocationCheckIsActive() {
        mLocationCheckingStartTime = DateUtil.getTimeInMs();
        mCheckingLocationView.setVisibility(View.VISIBLE);
        mCheckingLocationAnimator.start();
    }

    private void startBeaconScanning() {
        try {
            // If Bluetooth is off, it is switched on here, and mBleForceOn records that so a
            // not-at-store result can switch it off again.
            if (!AdWalkManager.isBleEnabled(AeonApp.getAppContext())) {
                AdWalkManager.changeBluetoothState(AeonApp.getAppContext(), true);
                mBleForceOn = true;
            }
            onLocationCheckIsActive();
            // Each scan counts its own misses.
            mBeaconWaitCount = 0;
            BeaconManager.startQuickScanMode(getActivity(), 500l, 5000l);
            // The listener is set after the scan starts; onBeaconsDetect clears it and stops the
            // scan once it reaches a decision.
            BeaconManager.setBeaconListener(this);
        } catch (BleNotSupportedException e) {
        }
    }

    /**
     * Fires 30 s after updates were requested if no fix arrived. It resolves the check as at-store
     * and then stops updates; exceptions, such as a null mCallback after detach, are swallowed.
     */
    private Runnable mLocationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                onUserLocationDetermined(true, null);
                mCallback.stopLocationUpdates(SpinWinDialogFragment.this);
            } catch (Exception e) {
            }
        }
    };

    private LocationDetermineDelayedRunnable mLocationDetermineRunnable = new LocationDetermineDelayedRunnable();

    /**
     * Central decision point, entered several times during one check, and the order of steps
     * matters. It first cancels the location timeout. Then delayIfNeeded postpones the call until
     * the indicator has shown for 4 s. For at-store results it then sends the prize enquiry once
     * and returns, because handlePrizeEnquiryResult calls back in. Only the final pass stops the
     * indicator and either starts the wheel or shows the not-at-store text.
     */
    private void onUserLocationDetermined(final boolean atStore, String overrideMessageString) {

        // Delayed reruns may arrive after the fragment has left its activity; nothing is done
        // then.
        if (getActivity() == null) {
            return;
        }

        mCheckingLocationView.removeCallbacks(mLocationTimeoutRunnable);

        // Example: a beacon found 1.5 s after the indicator started posts a rerun after
        // 4000-1500+30=2530 ms, and this call returns here.
        if (mLocationDetermineRunnable.delayIfNeeded(atStore, overrideMessageString)) {
            return;
        }

        // The first at-store pass sends the enquiry and returns. The second pass, coming from the
        // reply, a failure or the 3 s timeout, finds the flag already set and continues.
        if (atStore && initiatePrizeEnquiry(overrideMessageString)) {
            return;
        }

        // Stops the blinking animator, which otherwise repeats forever.
        if (mCheckingLocationAnimator != null) {
            mCheckingLocationAnimator.setRepeatCount(0);
            mCheckingLocationAnimator.cancel();
        }
        mCheckingLocationView.clearAnimation();
        mCheckingLocationView.setVisibility(View.GONE);

        if (atStore) {
            mMessageView.setVisibility(View.GONE);
            // The stop button appears only once spinning starts.
            mStopButton.setClickable(true);
            mStopButton.setVisibility(View.VISIBLE);
            startSpinning(false);
        } else {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setText(getString(R.string.spinwin_not_at_aeon));
            AnimationUtil.enterAnimate(mMessageView, 500, 0, "alpha", 0, 1);

            // Switches Bluetooth back off only if this fragment turned it on and the last known
            // fix is not near the property.
            if (mBleForceOn && !isUserNearMidValleyStore(getActivity(), null)) {
                try {
                    AdWalkManager.changeBluetoothState(AeonApp.getAppContext(), false);
                } catch (BleNotSupportedException e) {}
            }
        }

        // Any override replaces whatever message was set above, including the not-at-store text.
        if (overrideMessageString != null) {
            mMessageView.setText(overrideMessageString);
        }

    }

    /**
     * Beacons arrive nearest first, so only the first entry decides: a store beacon is one whose
     * area map is non-empty, and a null or empty list counts as a miss. A hit ends the check as
     * at-store, while three misses (BEACON_WAIT_COUNT) end it as not at the store; either way the
     * scan and its listener are stopped.
     */
    @Override
    public void onBeaconsDetect(List<Beacon> beaconsOrdredAsc) {
        try {

            boolean detectedStoreBeacon = false;

            if (ALLOW_GAME_PLAY_NEAR_ANY_BEACON || CheatCodeManager.instance.SPIN_ANYWHERE) {
                detectedStoreBeacon = true;
            } else if (beaconsOrdredAsc != null && beaconsOrdredAsc.size() > 0) {
                Beacon closestBeacon = beaconsOrdredAsc.get(0);
                if (closestBeacon.getAreaIdMap() != null && closestBeacon.getAreaIdMap().size() > 0) {
                    detectedStoreBeacon = true;
                } else {
                    detectedStoreBeacon = false;
                }
            }

            if (detectedStoreBeacon) {
                // Set next day
                spinWinPrefStore.setNextNotifAvailableTime(getNextDayTimestamp(GAME_AVAILABLE_NEXT_DAY_HOUR));
                onUserLocationDetermined(true, null);
                BeaconManager.setBeaconListener(null);
                BeaconManager.stopQuickScan(getActivity());
            } else {
                mBeaconWaitCount++;
                if (mBeaconWaitCount >= BEACON_WAIT_COUNT) {
                    onUserLocationDetermined(false, null);
                    BeaconManager.setBeaconListener(null);
                    BeaconManager.stopQuickScan(getActivity());
                }
            }
        } catch (BleNotSupportedException e) {
        }
    }

    /**
     * Sends the prize request once per attachment and arms a 3 s timeout. It returns true when it
     * started the request and false when one was already sent, which tells
     * onUserLocationDetermined whether to continue. The override message is held in
     * mLocationMessageOverride for the second pass.
     */
    private boolean initiatePrizeEnquiry(String overrideLocationMessageString) {
        boolean started = true;
        if (!mInitiatedPrizeEnquiry) {
            mInitiatedPrizeEnquiry = true;
            Map<String, String> handlerContext = new HashMap<>();
            handlerContext.put(HANDLER_PRIZE_ENQUIRY, HANDLER_PRIZE_ENQUIRY);

            mLocationMessageOverride = overrideLocationMessageString;

            mPrizeEnquiryResultHandle = mServerInitiator.getPrize(getActivity(), AdWalkManager.doesDeviceHaveBle(getActivity()), handlerContext);
            // Removing before posting keeps only one timeout pending.
            mWheel.removeCallbacks(mGrandPrizeEnquiryTimeout);
            mWheel.postDelayed(mGrandPrizeEnquiryTimeout, TimeUnit.SECONDS.toMillis(3));
        } else {
            started = false;
        }
        return started;
    }

    /**
     * After 3 s without a reply, the spin proceeds without a server result, and finalizeGameResult
     * later picks a fallback.
     */
    private Runnable mGrandPrizeEnquiryTimeout = new Runnable() {
        @Override
        public void run() {
            if (mPrizeEnquiryResultHandle != null) {
                handlePrizeEnquiryResult(null);
            }
        }
    };

    /**
     * Shared by success, failure and timeout. The handle check lets the first of them win, and
     * clearing the handle after the rerun makes the rest no-ops. A reply that cannot be read as a
     * SpinWinResult leaves mSpinResult unchanged, and only GRAND_PRIZE sets mUserCanWinGrandPrize.
     */
    private void handlePrizeEnquiryResult(Envelope envelope) {
        if (mPrizeEnquiryResultHandle != null) {
            if (envelope != null) {
                try {
                    mSpinResult = (SpinWinResult) envelope.getData();
                    if (mSpinResult != null && mSpinResult.getPrizeType() == PrizeType.GRAND_PRIZE) {
                        mUserCanWinGrandPrize = true;
                    }
                } catch (Exception e) {
                }
            }
            mWheel.removeCallbacks(mGrandPrizeEnquiryTimeout);
            onUserLocationDetermined(true, mLocationMessageOverride);
            mPrizeEnquiryResultHandle = null;
        }
    }

    /**
     * Called from stopSpinning when a grand prize is pending; the wheel keeps spinning until the
     * reply reaches handleGrandPrizeConfirmResult.
     */
    private void initiateGrandPrizeConfirm() {
        if (mGrandPrizeConfirmRequestHandle == null) {
            Map<String, String> handlerContext = new HashMap<>();
            handlerContext.put(HANDLER_GRAND_PRIZE_CLAIM, HANDLER_GRAND_PRIZE_CLAIM);
            mGrandPrizeConfirmRequestHandle = mServerInitiator.grandPrizeWinConfirmation(getActivity(), handlerContext);
        }
    }

    /**
     * The server's answer replaces mUserCanWinGrandPrize, and on failure the earlier value stays.
     * Marking the call complete before calling stopSpinning makes that call run the real stop
     * instead of asking the server again.
     */
    private void handleGrandPrizeConfirmResult(Envelope envelope) {
        if (envelope != null) {
            mUserCanWinGrandPrize = (boolean)envelope.getData();
        }
        mUserGrandPrizeConfirmCallComplete = true;
        stopSpinning(false);
    }

    /**
     * Builds the spin in two stages. An accelerating turn reaches 1 rev/s after 0.4 s, then a
     * linear loop runs 5 revolutions per 5000 ms, which is the same 1 rev/s, so the hand-off has
     * no jump. The marker ticks back and forth alongside, its swing widening and quickening as the
     * acceleration progresses. force lets onResume re-run this even though the state is already
     * SPINNING.
     */
    private void startSpinning(boolean force) {

        if (mGameState.level < GameState.SPINNING.level || force) {
            mGameState = GameState.SPINNING;

            // Example: with an acceleration of 2.5 rev/s² and a target of 1 rev/s, the
            // acceleration stage covers 1/(2*2.5)=0.2 revolutions, or 72 degrees.
            float numOfAccelerateRev = (float) computeAngularDistance(angularAcceleration, 0, finalAngularVelocity);

            final ObjectAnimator wheelAccelerateAnimator = ObjectAnimator.ofFloat(mWheel, "rotation", 0, 360f * numOfAccelerateRev);
            wheelAccelerateAnimator.setDuration((long) (accelerationDuration * 1000));
            // With these numbers the interpolator reduces to x², since 0.5*2.5*0.4²/0.2 = 1 and
            // the linear term is 0.
            wheelAccelerateAnimator.setInterpolator(new MechanicsInterpolator(0, angularAcceleration, accelerationDuration, numOfAccelerateRev));
            mAnimators.add(wheelAccelerateAnimator);

            markerStartAnimator = ObjectAnimator.ofFloat(mSpinMarker, "rotation", 0, -10);
            markerStartAnimator.setDuration(initialMarkerDuration);
            markerStartAnimator.setInterpolator(new AccelerateInterpolator());
            markerStartAnimator.setStartDelay(10);
            markerStartAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            markerStartAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            markerStartAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // On each swing, the marker's period and arc follow the wheel's acceleration
                    // fraction f: the duration goes from 550 to 120 ms and the arc from [0,-10] to
                    // [-20,-39]. Example: at f=0.5 the duration is 550-430*0.5=335 ms and the arc
                    // runs from -10 to -24.5 degrees. Once acceleration ends, f stays at 1, so the
                    // marker keeps the fast, wide swing.
                    markerStartAnimator.setDuration((long) (initialMarkerDuration - (initialMarkerDuration - finalMarkerDuration) * wheelAccelerateAnimator.getAnimatedFraction()));
                    markerStartAnimator.setFloatValues(-(initialMarkerStart + (finalMarkerStart - initialMarkerStart) * wheelAccelerateAnimator.getAnimatedFraction()), -(initialMarkerEnd + (finalMarkerEnd - initialMarkerEnd) * wheelAccelerateAnimator.getAnimatedFraction()));
                    markerStartAnimator.setStartDelay(0);
                }
            });

            // Continues from where the acceleration stage ended. Using RESTART with a range of
            // exactly 5 full turns keeps the visible angle continuous at each repeat.
            wheelConstantSpeedAnimator = ObjectAnimator.ofFloat(mWheel, "rotation", 360f * numOfAccelerateRev, 360f * (5 + numOfAccelerateRev));
            wheelConstantSpeedAnimator.setDuration(5000);
            wheelConstantSpeedAnimator.setInterpolator(new LinearInterpolator());
            wheelConstantSpeedAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            wheelConstantSpeedAnimator.setRepeatMode(ObjectAnimator.RESTART);

            wheelAccelerateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The constant-speed loop starts only when acceleration ends; stopSpinning
                    // cancels it.
                    wheelConstantSpeedAnimator.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            wheelAccelerateAnimator.start();

            markerStartAnimator.start();

            mAnimators.add(wheelConstantSpeedAnimator);
            mAnimators.add(markerStartAnimator);
        }
    }

    /**
     * Stops the wheel on the prize's slice. If the server flagged a grand prize and the
     * confirmation has not come back yet, it only sends that request and returns, leaving the
     * wheel spinning. Otherwise it fades out the close button, cancels the spin animators, settles
     * the result and the number of turns, and decelerates evenly from 1 rev/s to rest over exactly
     * that many turns.
     */
    private void stopSpinning(boolean force) {
        if (mGameState.level < GameState.STOPPING.level || force) {
            final ObjectAnimator wheelStopAnimator;
            if (mUserCanWinGrandPrize && !mUserGrandPrizeConfirmCallComplete) {
                initiateGrandPrizeConfirm();
            } else {
                AnimationUtil.exitAnimate(mCloseButton, 500, 0, "alpha", null, ViewHelper.getAlpha(mCloseButton), 0f);

                if (wheelConstantSpeedAnimator != null) {
                    wheelConstantSpeedAnimator.cancel();
                }
                if (markerStartAnimator != null) {
                    markerStartAnimator.cancel();
                }
                mGameState = GameState.STOPPING;
                float numOfRevs = getStopRevolutions(baseStopRevs);
                // Example: with 4.5 turns, the deceleration is (0-1)/(2*4.5) ≈ -0.111 rev/s² and
                // the time taken is (0-1)/-0.111 = 9 s; in general the time in seconds is twice
                // the number of turns.
                double deceleration = computeAngularAccelerationWithNoTime(numOfRevs, 0, finalAngularVelocity);
                double timeTaken = computeTimeTaken(deceleration, finalAngularVelocity, 0);

                float currentRotation = ViewHelper.getRotation(mWheel);

                // Starts from the current angle, so the stop follows on from wherever the
                // constant-speed loop was cancelled.
                wheelStopAnimator = ObjectAnimator.ofFloat(mWheel, "rotation", currentRotation, currentRotation + 360f * numOfRevs);

                wheelStopAnimator.setDuration((long) (timeTaken * 1000d));
                // For any turn count n this gives 2x - x². The slope of 2 at the start matches the
                // 1 rev/s the wheel was turning at, and the slope of 0 at the end brings it to
                // rest.
                wheelStopAnimator.setInterpolator(new MechanicsInterpolator(finalAngularVelocity, deceleration, timeTaken, numOfRevs));
                wheelStopAnimator.addListener(new Animator.AnimatorListener() {

                    // Animator calls onAnimationEnd after a cancel as well, so this flag keeps a
                    // stop interrupted by onPause from showing a result; onResume then re-runs
                    // stopSpinning.
                    private boolean cancelled;

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            // After a 60 ms pause, restores the close button and records and shows
                            // the result. For results other than VOUCHER and GRAND_PRIZE, it also
                            // reports the win to the server, logs a seen event for a won push deal
                            // and tracks the prize.
                            mWheel.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AnimationUtil.exitAnimate(mCloseButton, 300, 0, "alpha", null, ViewHelper.getAlpha(mCloseButton), 1f);
                                    handleSpinWinResult(true);
                                    if (mSpinResult != null && mSpinResult.getPrizeType() != PrizeType.GRAND_PRIZE && mSpinResult.getPrizeType() != PrizeType.VOUCHER) {
                                        Map<String, String> handlerContext = new HashMap<>();
                                        mServerInitiator.storeSpinWinWinner(getActivity(), handlerContext, mSpinResult);

                                        if (PrizeType.DEAL == mSpinResult.getPrizeType()
                                                && mDeal != null
                                                && mDeal.getContentId() != null
                                                && PushType.push.toString().equals(mDeal.getPushType())) {
                                            new LogSpinWinPushDealSeen().execute(mDeal.getContentId());
                                        }

                                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_PRIZE_WON, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));
                                    }
                                }
                            }, 60);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        this.cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // The marker decays from its current angle toward 0, reversing the start ramp as
                // the stop animator's fraction f grows: the duration grows from 120 to 550 ms and
                // the arc shrinks from [-20,-39] to [0,-10].
                final ObjectAnimator markerStopAnimator = ObjectAnimator.ofFloat(mSpinMarker, "rotation", ViewHelper.getRotation(mSpinMarker), 0);
                markerStopAnimator.setDuration(finalMarkerDuration);
                markerStopAnimator.setInterpolator(new AccelerateInterpolator());
                markerStopAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                markerStopAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                markerStopAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // Example: at f=0.5 the duration is 120+430*0.5=335 ms and the arc runs
                        // from -10 to -24.5 degrees.
                        markerStopAnimator.setDuration((long) (finalMarkerDuration + (initialMarkerDuration - finalMarkerDuration) * wheelStopAnimator.getAnimatedFraction()));
                        markerStopAnimator.setFloatValues(-(finalMarkerStart - (finalMarkerStart - initialMarkerStart) * wheelStopAnimator.getAnimatedFraction()), -(finalMarkerEnd - (finalMarkerEnd - initialMarkerEnd) * wheelStopAnimator.getAnimatedFraction()));
                        markerStopAnimator.setStartDelay(0);

                        // The infinite loop ends only once the wheel has fully stopped and the
                        // marker is back within 1 degree of rest.
                        if (wheelStopAnimator.getAnimatedFraction() >= 1f && ViewHelper.getRotation(mSpinMarker) >= -1) {
                            markerStopAnimator.cancel();
                        }
                    }
                });
                wheelStopAnimator.start();
                markerStopAnimator.start();
                mAnimators.add(wheelStopAnimator);
                mAnimators.add(markerStopAnimator);
            }
        }
    }

    /**
     * Returns the number of turns that bring the wheel to a chosen angle in the result's slice.
     * The wheel has 10 slices of 36 degrees, with slice k spanning 36k-18 to 36k+18. The landing
     * point is 36k-18 plus an offset drawn from one of three bands (2-12, 13-21, 22-34), so it
     * stays clear of the slice edges. Example: a voucher on slice 3 with an offset of 17 lands at
     * 90+17=107.
     */
    private float getStopRevolutions(float baseNumOfRevs) {
        // Must run first, so that mSpinResult is non-null before the slice lookup.
        finalizeGameResult();

        int[] pies = PIE_LOOKUP.get(mSpinResult.getPrizeType());

        int index = GeneralUtil.getRandomNumberBtw(0, pies.length - 1);
        int factor = pies[index];
        float prizeDegrees = 36 * factor - 18;
        switch (drngPieResultLocation.getDistributedRandomNumber()) {
            case 0:
                prizeDegrees += GeneralUtil.getRandomNumberBtw(2, 12);
                break;
            case 1:
                prizeDegrees += GeneralUtil.getRandomNumberBtw(13, 21);
                break;
            case 2:
                prizeDegrees += GeneralUtil.getRandomNumberBtw(22, 34);
                break;
            default:
                prizeDegrees += GeneralUtil.getRandomNumberBtw(13, 21);
        }

        // Only slice 0 can go negative: -18 plus an offset of 2 to 34 lies between -16 and 16, and
        // negatives wrap, so -8 becomes 352.
        if (prizeDegrees < 0) {
            prizeDegrees += 360;
        }

        float currentRotation = mWheel.getRotation();

        // Example: a rotation of 1000 gives 1000%360=280, and a target of 100 yields
        // (100-280)/360+4=3.5 turns, ending at 1000+1260=2260, which is 100 modulo 360. The gap
        // term lies within one turn, so the result is between 3 and 5 turns.
        float changeInRevolutions = ((prizeDegrees - (currentRotation % 360)) / 360f) + baseNumOfRevs;

        return changeInRevolutions;
    }

    /**
     * A debug result always wins. Otherwise a missing result, a missing type, a voucher without
     * voucher details, or a grand prize the server's confirmation refused is replaced: by DEAL
     * with an 80% chance if a deal was found, otherwise by NOTHING.
     */
    private void finalizeGameResult() {
        if (CheatCodeManager.instance.SPIN_GAME_RESULT == null) {
            if (mSpinResult == null
                    || mSpinResult.getPrizeType() == null
                    || (mSpinResult.getPrizeType() == PrizeType.VOUCHER && mSpinResult.getVoucher() == null)
                    || (mSpinResult.getPrizeType() == PrizeType.GRAND_PRIZE && !mUserCanWinGrandPrize)) {
                if (mDeal != null && Math.random() <= 0.8) {
                    mSpinResult = new SpinWinResult(PrizeType.DEAL);
                } else {
                    mSpinResult = new SpinWinResult(PrizeType.NOTHING);
                }
            }
        } else {
            mSpinResult = CheatCodeManager.instance.SPIN_GAME_RESULT;
        }
    }

    /**
     * Called once the wheel has stopped. DEAL makes the found deal a favourite in the background.
     * VOUCHER and GRAND_PRIZE persist the state and result so that onCreateView can show them
     * again later. Every non-null result then sets the next play to the next 07:00, mirrors that
     * time to the external file and shows the result view.
     */
    private void handleSpinWinResult(boolean animate) {
        mGameState = GameState.RESULT;

        if (mSpinResult != null && mSpinResult.getPrizeType() != null) {
            switch (mSpinResult.getPrizeType()) {
                case DEAL:
                    new UpdateDealWonAsync().execute(mDeal);
                    break;

                case VOUCHER:
                case GRAND_PRIZE:
                    storeGameProps(GameState.RESULT, mSpinResult);
                case NOTHING:
                default:
            }

            mGameState = GameState.RESULT;

            spinWinPrefStore.setGameNextAvailableTime(getNextDayTimestamp(GAME_AVAILABLE_NEXT_DAY_HOUR));
            storeExternalFileGameAvailableTime(spinWinPrefStore.getGameNextAvailableTime());
            showGameResult(animate);
        }
    }

    /**
     * Replaces any earlier result view. When animating, it slides the game area 180 dp to the
     * right while the result slides in from 180 dp to the left after 20 ms; when restoring, it
     * just hides the game area. Bringing the close button to the front keeps it above the newly
     * added result view.
     */
    private void showGameResult(boolean animate) {

        if (mGameResultView != null) {
            mSpinWinContainer.removeView(mGameResultView);
        }

        mGameResultView = generateResultView();

        mSpinWinContainer.addView(mGameResultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        float xTraversal = DimensionUtil.convertDpToPixel(180, getActivity());

        if (animate) {
            AnimationUtil.exitAnimate(mSpinWinGameParent, 400, 0, "translationX", new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSpinWinGameParent.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }, 0, xTraversal);

            AnimationUtil.enterAnimate(mGameResultView, 400, 20, "translationX", -xTraversal, 0);
        } else {
            mSpinWinGameParent.setVisibility(View.GONE);
        }
        mCloseButton.bringToFront();
    }

    /**
     * Text size in design pixels on the 1080-wide canvas.
     */
    private static final int DEFAULT_MESSAGE_TEXT_SIZE = 53;

    /**
     * Inflates and configures the result screen for mSpinResult, which must be non-null. For DEAL
     * and NOTHING, the claim button's tag marks whether it acts as respin (TRUE) or OK (FALSE).
     */
    private View generateResultView() {
        RelativeLayout resultView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_spinwin_result, null);
        RelativeLayout heroView = (RelativeLayout) resultView.findViewById(R.id.spinwin_result_hero);
        ImageView resultPic = (ImageView) resultView.findViewById(R.id.spinwin_result_static_pic);

        TextView instructionTextView = ((TextView) resultView.findViewById(R.id.spinwin_result_instructions));
        instructionTextView.setLineSpacing(0, 1.30f);
        setTextSizeAndTypeface(instructionTextView, DEFAULT_MESSAGE_TEXT_SIZE, Font.BOLD);

        TextView findCustomerTextView = ((TextView) resultView.findViewById(R.id.spinwin_result_find));
        findCustomerTextView.setLineSpacing(0, 1.30f);
        setTextSizeAndTypeface(findCustomerTextView, DEFAULT_MESSAGE_TEXT_SIZE, Font.BOLD);
        findCustomerTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                FloorMapActivity3.showCustomerServices(getActivity());
            }
        });

        ImageView claimBtn = (ImageView) resultView.findViewById(R.id.spinwin_result_btn);
        // For DEAL and NOTHING, a TRUE tag means respin. The player must share a random message
        // through ShareTask, and only choosing an app resets the next-play time, clears the game,
        // increments the respin counter and looks for a new deal; the state becomes INIT, so the
        // next onResume starts a fresh location check. Any other tag closes the dialog. VOUCHER
        // and GRAND_PRIZE show the redeem popup, which offers directions to customer services.
        claimBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (mSpinResult.getPrizeType()) {

                    case NOTHING:
                    case DEAL:
                        if (Boolean.TRUE.equals(v.getTag())) { // Respin
                            TrackingManager.logEvent(TrackerEvent.SPIN_WIN_RESPIN_TAPPED, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));

                            String[] shareMessages = getResources().getStringArray(R.array.spinwin_share_messages);
                            new ShareTask(getActivity(), null, shareMessages[GeneralUtil.getRandomNumberBtw(0, shareMessages.length - 1)], Color.BLACK, Color.WHITE, Color.parseColor("#33000000"), null, null, new ShareTask.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, ResolveInfo resolveInfo) {
                                    TrackingManager.logEvent(TrackerEvent.SPIW_WIN_RESPIN_APP_SELECTED, TrackingManager.getEventParams(TrackerEventParam.CHOICE, ShareTask.getAppLabel(getActivity(), resolveInfo)));

                                    spinWinPrefStore.setGameNextAvailableTime(0);
                                    spinWinPrefStore.cleanupGame();
                                    spinWinPrefStore.incrementGameRespinCounter(1);

                                    mSpinResult = null;
                                    mGameState = GameState.INIT;
                                    mDeal = null;
                                    new FindDealAsync().execute();
                                }
                            }, true).execute();
                        } else {
                            TrackingManager.logEvent(TrackerEvent.SPIN_WIN_OK_TAPPED, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));
                            dismiss();
                        }
                        break;
                    case VOUCHER:
                    case GRAND_PRIZE:
                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_REDEEM_TAPPED, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(getString(R.string.spinwin_redeem_popup_title))
                                .setMessage(getString(AdWalkManager.doesDeviceHaveBle(getActivity()) ? R.string.spinwin_redeem_popup_message_ble : R.string.spinwin_redeem_popup_message_noble))
                                .setNegativeButton(getString(R.string.spinwin_redeem_popup_negative), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_REDEEM_POPUP_DIRECTIONS_NO, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));
                                    }
                                })
                                .setPositiveButton(getString(R.string.spinwin_redeem_popup_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_REDEEM_POPUP_DIRECTIONS_YES, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));
                                        FloorMapActivity3.showCustomerServices(getActivity());
                                    }
                                })
                                .show();
                    default:
                        break;
                }
            }
        });
        // A long press on a voucher or grand prize offers the redeem step: confirming clears the
        // stored game and returns to INIT before closing, while cancelling just closes. Returning
        // true consumes the long press.
        claimBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                switch (mSpinResult.getPrizeType()) {

                    case NOTHING:
                    case DEAL:
                        break;
                    case VOUCHER:
                    case GRAND_PRIZE:
                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_REDEEM_LONG_TAPPED, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));

                        new AlertDialog.Builder(view.getContext())
                                .setTitle(getString(R.string.spinwin_redeem_long_click_popup_title))
                                .setMessage(getString(R.string.spinwin_redeem_long_click_popup_message))
                                .setNegativeButton(getString(R.string.spinwin_redeem_long_click_popup_negative), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_REDEEM_POPUP_CANCEL, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));
                                        dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.spinwin_redeem_long_click_popup_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        TrackingManager.logEvent(TrackerEvent.SPIN_WIN_REDEEM_POPUP_REDEEM, TrackingManager.getEventParams(TrackerEventParam.SPIN_WIN_RESULT_PRIZE_TYPE, mSpinResult.getPrizeType().toString()));
                                        spinWinPrefStore.cleanupGame();
                                        mGameState = GameState.INIT;
                                        dismiss();
                                    }
                                })
                                .show();
                    default:
                        break;
                }
                return true;
            }
        });

        instructionTextView.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams heroViewLayoutParams = ((RelativeLayout.LayoutParams) heroView.getLayoutParams());
        RelativeLayout.LayoutParams instructionsLayoutParams = ((RelativeLayout.LayoutParams) instructionTextView.getLayoutParams());
        RelativeLayout.LayoutParams claimLayoutParams = ((RelativeLayout.LayoutParams) claimBtn.getLayoutParams());
        // Passing 0 removes any BELOW rule taken from the layout XML, and the button gets a 30 dp
        // bottom margin.
        claimLayoutParams.addRule(RelativeLayout.BELOW, 0);
        claimLayoutParams.setMargins(claimLayoutParams.leftMargin, claimLayoutParams.topMargin, claimLayoutParams.rightMargin, (int) DimensionUtil.convertDpToPixel(30, getActivity()));

        //Modify for prize
        if (mSpinResult.getPrizeType() == PrizeType.GRAND_PRIZE) {

            // Every prize branch places the instructions between the hero area and the button,
            // then sets its own top margin and image.
            instructionsLayoutParams.addRule(RelativeLayout.BELOW, R.id.spinwin_result_hero);
            instructionsLayoutParams.addRule(RelativeLayout.ABOVE, R.id.spinwin_result_btn);
            instructionsLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            instructionsLayoutParams.setMargins((int) DimensionUtil.convertDpToPixel(9, getActivity()), 0, 0, 0);
            resultPic.setVisibility(View.VISIBLE);
            heroViewLayoutParams.setMargins(0, (int) DimensionUtil.convertDpToPixel(30, getActivity()), 0, 0);
            resultPic.setImageResource(R.drawable.spinwin_tv);
            claimBtn.setImageResource(R.drawable.spin_win_btn_claim);
        } else if (mSpinResult.getPrizeType() == PrizeType.VOUCHER) {

            instructionsLayoutParams.addRule(RelativeLayout.BELOW, R.id.spinwin_result_hero);
            instructionsLayoutParams.addRule(RelativeLayout.ABOVE, R.id.spinwin_result_btn);
            instructionsLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            resultPic.setVisibility(View.VISIBLE);
            heroViewLayoutParams.setMargins(0, (int) DimensionUtil.convertDpToPixel(34, getActivity()), 0, 0);

            resultPic.setImageResource(R.drawable.spinwin_voucher);

            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) resultPic.getLayoutParams());
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            claimBtn.setImageResource(R.drawable.spin_win_btn_claim);

            // Server-provided prize text replaces the layout's default instructions, and the
            // voucher image below comes from the result's voucher.
            if (mSpinResult.getPrizeText() != null) {
                instructionTextView.setText(mSpinResult.getPrizeText());
            }

            ImageView voucherImage = new ImageView(getActivity());
            voucherImage.setImageResource(mSpinResult.getVoucher().imageResourceId);

            RelativeLayout.LayoutParams voucherLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            voucherLp.addRule(RelativeLayout.BELOW, resultPic.getId());
            voucherLp.setMargins(0, (int) DimensionUtil.convertDpToPixel(14, getActivity()), 0, 0);
            voucherLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            heroView.addView(voucherImage, voucherLp);

        } else if (mSpinResult.getPrizeType() == PrizeType.NOTHING) {

            resultPic.setVisibility(View.VISIBLE);
            heroViewLayoutParams.setMargins(0, (int) DimensionUtil.convertDpToPixel(115, getActivity()), 0, 0);

            instructionsLayoutParams.addRule(RelativeLayout.BELOW, R.id.spinwin_result_hero);
            instructionsLayoutParams.addRule(RelativeLayout.ABOVE, R.id.spinwin_result_btn);
            instructionsLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            resultPic.setImageResource(R.drawable.spinwin_nothing);

            // Respin is offered while the stored respin count is below MAX_RESPIN_PER_DAY.
            if (canRespin()) {
                claimBtn.setTag(Boolean.TRUE);
                claimBtn.setImageResource(R.drawable.spin_win_btn_respin);
                instructionTextView.setText(getString(R.string.spinwin_nothing_respin_message));
            } else {
                claimBtn.setTag(Boolean.FALSE);
                claimBtn.setImageResource(R.drawable.spin_win_btn_ok);
                instructionTextView.setText(getString(R.string.spinwin_nothing_message));
            }

        } else if (mSpinResult.getPrizeType() == PrizeType.DEAL) {

            instructionsLayoutParams.addRule(RelativeLayout.BELOW, R.id.spinwin_result_hero);
            instructionsLayoutParams.addRule(RelativeLayout.ABOVE, R.id.spinwin_result_btn);
            instructionsLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

            heroViewLayoutParams.setMargins(0, (int) DimensionUtil.convertDpToPixel(30, getActivity()), 0, 0);
            instructionsLayoutParams.setMargins((int) DimensionUtil.convertDpToPixel(9, getActivity()), 0, 0, 0);

            // Without a found deal, the DEAL layout has no card and keeps the layout's default
            // button and text.
            if (mDeal != null) {

                if (canRespin()) {
                    claimBtn.setTag(Boolean.TRUE);
                    claimBtn.setImageResource(R.drawable.spin_win_btn_respin);
                    instructionTextView.setText(getString(R.string.spinwin_deal_respin_message));
                } else {
                    claimBtn.setTag(Boolean.FALSE);
                    claimBtn.setImageResource(R.drawable.spin_win_btn_ok);
                    instructionTextView.setText(getString(R.string.spinwin_deal_message));
                }
                RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) claimBtn.getLayoutParams());
                lp.setMargins(0, 0, 0, (int) DimensionUtil.convertDpToPixel(35, getActivity()));

                instructionTextView.setGravity(Gravity.CENTER_VERTICAL);

                // The deal card is 947 design pixels wide and capped at 700 tall. Taking the
                // scaled values as 947 and 700: a ratio of 0.5 gives 947x473, unchanged; a ratio
                // of 0.9 gives 852, so the height is capped at 700 and the width becomes
                // 700/0.9=777; a ratio of 1.2 gives 1136, and being taller than wide it becomes a
                // 700x700 square shown with CENTER_CROP.
                final int maxImageHeight = DimensionUtil.getScreenProportionalWidth(getActivity(), 700);
                int imageWidth = DimensionUtil.getScreenProportionalWidth(getActivity(), 947);
                int imageHeight = (int) (imageWidth * mDeal.getHeightToWidthRatio());

                if (imageHeight > maxImageHeight) {
                    if (mDeal.getHeightToWidthRatio() > 1) {
                        imageHeight = maxImageHeight;
                        imageWidth = imageHeight;
                    } else {
                        imageHeight = maxImageHeight;
                        imageWidth = (int) (imageHeight / mDeal.getHeightToWidthRatio());
                    }
                }

                ContentItemView contentItemView = new ContentItemView(getActivity());
                contentItemView.bind(mDeal, true, new int[]{imageWidth, imageHeight}, getString(R.string.spinwin_deal_headline));
                if (imageHeight == imageWidth) {
                    contentItemView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Tapping the card sets mShowFavorites, so dismiss opens the deal after the exit
                // animation.
                contentItemView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        mShowFavorites = true;
                        dismiss();
                    }
                });

                RelativeLayout.LayoutParams dealLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dealLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                heroView.addView(contentItemView, dealLp);
                // The hero area is narrowed to the card width so the card sits centred.
                heroView.getLayoutParams().width = imageWidth;
            }
        }
        return resultView;
    }

    /**
     * True while the persisted respin count is below MAX_RESPIN_PER_DAY; with a limit of 1, only a
     * count of 0 allows a respin.
     */
    private boolean canRespin() {
        return spinWinPrefStore.getGameRespinCount() < MAX_RESPIN_PER_DAY;
    }

    /**
     * Updates both the fields and the persisted copy, so that onCreateView can restore this result
     * in a later session.
     */
    private void storeGameProps(GameState gameState, SpinWinResult gameResult) {
        mGameState = gameState;
        mSpinResult = gameResult;
        spinWinPrefStore.setGameResult(gameResult);
        spinWinPrefStore.setGameState(gameState);
    }

    /**
     * One store shared by every instance and by the static entry points; each entry path calls
     * initPrefStore before using it.
     */
    private volatile static SpinWinPrefStore spinWinPrefStore = null;

    private static SpinWinPrefStore initPrefStore(Context context) {
        if (spinWinPrefStore == null) {
            spinWinPrefStore = new SpinWinPrefStore(context);
        }
        return spinWinPrefStore;
    }

    //////////////////
    /// Animations ///
    //////////////////

    private static final double accelerationDuration = 0.4;
    /**
     * Target spin speed in revolutions per second, shared by the acceleration, constant-speed and
     * stop stages.
     */
    private static final double finalAngularVelocity = 1.0;
    /**
     * Reaching 1 rev/s in 0.4 s gives (1-0)/0.4 = 2.5 rev/s².
     */
    private static final double angularAcceleration = computeAngularAcceleration(0, finalAngularVelocity, accelerationDuration);
    /**
     * Base number of turns before the slice adjustment, which puts the total between 3 and 5.
     */
    private static final float baseStopRevs = 4f;

    /**
     * Constant acceleration a = (v - u)/t; the parameter named finalAngularAcceleration is used as
     * the final velocity.
     */
    private static double computeAngularAcceleration(double initialAngularVelocity, double finalAngularAcceleration, double timeTaken) {
        return (finalAngularAcceleration - initialAngularVelocity) / timeTaken;
    }

    /**
     * From v² = u² + 2as it follows that a = (v² - u²)/(2s). Here the second parameter is the
     * final velocity and the third the initial one, so the stop gives (0-1)/(2n), which is
     * negative for deceleration.
     */
    private static double computeAngularAccelerationWithNoTime(double angularDisplacement, double finalAngularAcceleration, double initialAngularVelocity) {
        return (Math.pow(finalAngularAcceleration, 2) - Math.pow(initialAngularVelocity, 2)) / (2 * angularDisplacement);
    }

    /**
     * t = (v - u)/a. With the stop's negative deceleration, both numerator and denominator are
     * negative, giving a positive time.
     */
    private static double computeTimeTaken(double angularAcceleration, double initialAngularVelocity, double finalAngularVelocity) {
        return (finalAngularVelocity - initialAngularVelocity) / angularAcceleration;
    }

    /**
     * Marker swing limits in degrees, applied negated, and swing durations in ms, for the start of
     * acceleration and for full speed.
     */
    private static final int initialMarkerStart = 0;
    private static final int initialMarkerEnd = 10;
    private static final int initialMarkerDuration = 550;
    private static final int finalMarkerStart = 20;
    private static final int finalMarkerEnd = 39;
    private static final int finalMarkerDuration = 120;

    /**
     * Computes the angular distance between two different speeds
     *
     * @param angularAcceleration    The angular acceleration in rev per second squared
     * @param initialAngularVelocity The initial angular velocity in rev per second
     * @param finalAngularVelocity   The final angular velocity in rev per second
     * @return The angular distance in number of revolutions
     */
    private static double computeAngularDistance(double angularAcceleration, double initialAngularVelocity, double finalAngularVelocity) {

        // Example: (1² - 0²)/(2.5*2) = 0.2 revolutions for the start-up stage.
        return (Math.pow(finalAngularVelocity, 2) - Math.pow(initialAngularVelocity, 2)) / (angularAcceleration * 2);
    }

    private static DistributedRandomNumberGenerator resultGenerator;
    private DistributedRandomNumberGenerator drngPieResultLocation;

    /**
     * Slice numbers on the 10-slice wheel for each prize type. getStopRevolutions picks one at
     * random, so the wheel artwork must follow this order.
     */
    private static final Map<PrizeType, int[]> PIE_LOOKUP = new HashMap<>();

    static {
        PIE_LOOKUP.put(PrizeType.GRAND_PRIZE, new int[]{0});
        PIE_LOOKUP.put(PrizeType.VOUCHER, new int[]{1, 3, 9});
        PIE_LOOKUP.put(PrizeType.DEAL, new int[]{5, 7});
        PIE_LOOKUP.put(PrizeType.NOTHING, new int[]{2, 4, 6, 8});
    }

    @Override
    public void onLocationChanged(Location location) {
        double[] locationArray = null;

        if (location != null) {
            locationArray = new double[]{location.getLatitude(), location.getLongitude()};
        }

        if (mCallback != null) {
            mCallback.stopLocationUpdates(this);
        }

        onUserLocationDetermined(isUserNearMidValleyStore(getActivity(), locationArray), null);
    }

    /**
     * Routes a reply by which handler key is present in the context; a null context is ignored.
     */
    @Override
    public void onSuccess(Envelope envelope, Map<String, String> handlerContext) {
        if (handlerContext != null) {
            if (handlerContext.containsKey(HANDLER_PRIZE_ENQUIRY)) {
                handlePrizeEnquiryResult(envelope);
            } else if (handlerContext.containsKey(HANDLER_GRAND_PRIZE_CLAIM)) {
                handleGrandPrizeConfirmResult(envelope);
            }
        }
    }

    /**
     * Failures go to the same handlers with no envelope, so the flow continues just as it would
     * after a timeout.
     */
    @Override
    public void onFailure(int statusCode, String responseMessage, Map<String, String> handlerContext, Throwable throwable) {
        if (handlerContext != null) {
            if (handlerContext.containsKey(HANDLER_PRIZE_ENQUIRY)) {
                handlePrizeEnquiryResult(null);
            } else if (handlerContext.containsKey(HANDLER_GRAND_PRIZE_CLAIM)) {
                handleGrandPrizeConfirmResult(null);
            }
        }
    }

    /**
     * Maps animation time to the fraction of the total turns under constant acceleration. The
     * distance is v0·t + ½·a·t² with t = duration·x, divided by the total turns, so the output
     * runs from 0 to 1 when the parameters are consistent.
     */
    private static class MechanicsInterpolator implements Interpolator {
        private final float firstDegreeConstant;
        private final float secondDegreeConstant;

        public MechanicsInterpolator(double initialVelocity, double acceleration, double duration, double numOfRevs) {
            // Equation: y = (1/2)acceleration(duration*x)^2/numOfRevs + initialVelocity*duration*x/numOfRevs

            secondDegreeConstant = (float) (0.5 * acceleration * Math.pow(duration, 2) / numOfRevs);
            firstDegreeConstant = (float) (initialVelocity * duration / numOfRevs);

        }


        @Override
        public float getInterpolation(float input) {
            // A quadratic with no constant term, so an input of 0 always maps to 0.
            return firstDegreeConstant * input + secondDegreeConstant * (float) Math.pow(input, 2);
        }
    }

    //////////////////////
    /// Shared Methods ///
    //////////////////////
    private static boolean isUserNearMidValleyStore(Context context, double[] location) {
        // True when location is enabled and the given fix, or the last known one when none is
        // given, lies within 700 of the property location as measured by
        // LocationUtil.getDistanceBetweenPointsMeters. A disabled provider, a missing fix or any
        // exception yields false.
        WanderStore wanderStore = new WanderStore(context);
        boolean nearStore = false;
        try {
            if (LocationUtil.isLocationEnabled(context)) {
                double[] lastKnownLocation;
                if (location == null) {
                    lastKnownLocation = LocationUtil.getLastKnownLocation(context);
                } else {
                    lastKnownLocation = location;
                }

                if (lastKnownLocation != null) {
                    if (LocationUtil.getDistanceBetweenPointsMeters(lastKnownLocation, wanderStore.getPropertyLocation()) <= 700) {
                        nearStore = true;
                    } else {
                        nearStore = false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return nearStore;
    }

    /**
     * Decides which detection path initiateLocationCheck uses; the SPIN_NON_BLE debug flag forces
     * the location path even on BLE devices.
     */
    public static boolean doesUserHaveBle(Context context) {
        return AdWalkManager.doesDeviceHaveBle(context) && !CheatCodeManager.instance.SPIN_NON_BLE;
    }

    /**
     * Returns hourOfDay o'clock tomorrow, except between 00:00 and 03:59, when today's time is
     * used. Examples with 7: at 22:15 it gives 07:00 the next day, and at 02:30 it gives 07:00 the
     * same day, so a game played late at night still unlocks that morning.
     */
    private static long getNextDayTimestamp(int hourOfDay) {

        Calendar date = Calendar.getInstance();

        // Flush so second dates start from exact hour
        int currentHourOfDay = date.get(Calendar.HOUR_OF_DAY);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.DAY_OF_MONTH, currentHourOfDay > 3 ? 1 : 0);
        date.add(Calendar.HOUR_OF_DAY, hourOfDay);

        return date.getTimeInMillis();
    }

    //////////////////////
    /// Async Behaviors //
    //////////////////////

    private class FindDealAsync extends AsyncTask<Void, Void, Content> {

        @Override
        protected void onPostExecute(Content content) {
            // Runs on the main thread, so mDeal is assigned there rather than from the background
            // thread.
            mDeal = content;
        }

        /**
         * A debug deal id takes priority. Otherwise it returns the newest qualifying push deal,
         * then the newest feed deal, or null when none qualify.
         */
        @Override
        protected Content doInBackground(Void... params) {

            Content deal = null;

            // Deal to cheat to win
            if (CheatCodeManager.instance.SPIN_GAME_DEAL_TO_WIN != null) {
                try {
                    deal = new ContentDbService(getActivity()).getContentItem(CheatCodeManager.instance.SPIN_GAME_DEAL_TO_WIN);
                } catch (DaoManager.DbMainThreadInitException e) {
                }
            }

            // Looks for push first then feed
            if (deal == null) {
                deal = getSuitableDeal(PushType.push);
            }

            if (deal == null) {
                deal = getSuitableDeal(PushType.feed);
            }

            return deal;
        }

        /**
         * A qualifying deal is live now, has a non-empty image URL, has not been shown as a push
         * and is not a favourite; query errors give null. UpdateDealWonAsync marks a won deal as a
         * favourite, and push deals also as shown, so the same deal is not offered again.
         */
        private Content getSuitableDeal(@NonNull PushType pushType) {
            Content deal = null;
            try {
                List<Content> suitableDeals = DaoManager.session(getActivity()).getContentDao().queryBuilder()
                        .where(ContentDao.Properties.StartTime.le(DateUtil.getTimeInMs()),
                                ContentDao.Properties.EndTime.ge(DateUtil.getTimeInMs()),
                                ContentDao.Properties.PushType.eq(pushType.toString()),
                                ContentDao.Properties.ContentType.eq(ContentType.DEAL.toString()),
                                ContentDao.Properties.ImageUrl.isNotNull(),
                                ContentDao.Properties.ImageUrl.notEq(""),
                                ContentDao.Properties.PushTimestampShown.le(0),
                                ContentDao.Properties.FavoriteTimestamp.le(0))
                        .orderDesc(ContentDao.Properties.StartTime).limit(1).list();
                if (suitableDeals != null && suitableDeals.size() > 0) {
                    deal = suitableDeals.get(0);
                }
            } catch (Exception e) {
            }
            return deal;
        }
    }

    /**
     * For push deals, the start time and push-shown time are set to now before the deal is made a
     * favourite with the time of the win; failures are ignored.
     */
    private class UpdateDealWonAsync extends AsyncTask<Content, Void, Void> {

        @Override
        protected Void doInBackground(Content... params) {

            if (params != null && params.length > 0 && params[0] != null) {
                Content deal = params[0];
                if (PushType.push.toString().equals(deal.getPushType())) {
                    deal.setStartTime(DateUtil.getTimeInMs());
                    deal.setPushTimestampShown(DateUtil.getTimeInMs());
                }
                try {
                    ContentDbService contentDbService = new ContentDbService(getActivity());
                    contentDbService.changeFavouriteState(deal, true, DateUtil.getTimeInMs());
                } catch (Exception e) {
                }
            }

            return null;
        }
    }

    // Simply enforces a minimum finding location time
    private class LocationDetermineDelayedRunnable implements Runnable {

        /**
         * Arguments saved for the delayed rerun. Each delay overwrites them, so only the latest
         * result is replayed.
         */
        public boolean atStore;
        public String overrideMessageString;

        @Override
        public void run() {
            if (getActivity() != null) SpinWinDialogFragment.this.onUserLocationDetermined(atStore, overrideMessageString);
        }

        /**
         * Cancels any earlier pending rerun, then delays only when the check has started (start
         * time above 0), some time has passed, and more than 50 ms of the 4 s minimum remains. The
         * extra 30 ms makes the rerun land past the minimum, so it is not delayed again. Returns
         * whether the caller must stop.
         */
        private boolean delayIfNeeded(boolean atStore, String overrideMessageString) {
            SpinWinDialogFragment.this.mCheckingLocationView.removeCallbacks(this);
            boolean delayed = false;
            long locationCheckTimeTaken = DateUtil.getTimestampDiffFromCurrentTimeInMs(mLocationCheckingStartTime);
            if (mLocationCheckingStartTime > 0 && locationCheckTimeTaken > 0 && locationCheckTimeTaken < MINIMUM_CHECK_LOCATION_WAIT_TIME && MINIMUM_CHECK_LOCATION_WAIT_TIME - locationCheckTimeTaken > 50) {
                this.atStore = atStore;
                this.overrideMessageString = overrideMessageString;
                SpinWinDialogFragment.this.mCheckingLocationView.postDelayed(this, MINIMUM_CHECK_LOCATION_WAIT_TIME - locationCheckTimeTaken + 30);
                delayed = true;
            }
            return delayed;
        }
    }

    /**
     * Reports each deal id to AdWalkManager as a received push advert event coming from this game.
     */
    private class LogSpinWinPushDealSeen extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... dealIds) {

            if (dealIds != null) {
                for (String deal : dealIds) {
                    AdWalkManager.instance(getActivity()).onAdvertEvent(deal, EventNames.WANDER_RECEIVE_PUSH_AD, EventDataParamKeys.AD_DELIVERY_PARAM_VALUE_SPINWIN, DateUtil.getTimeInMs());
                }
            }
            return null;
        }
    }

    /**
     * Restores the next-play time from a file after the preferences have been wiped. The marker
     * value 42 is written first, so the file is read only when the stored marker differs. A
     * missing, empty or unparsable file gives 0, which leaves the preference untouched.
     */
    public static void runDataClearedCheck(@NonNull final Context context) {
        initPrefStore(context);
        if (spinWinPrefStore.getCacheClearTest() != 42) {
            spinWinPrefStore.setCacheClearTest(42);

            new AsyncTask<Void, Void, Long>() {
                @Override
                protected Long doInBackground(Void... voids) {

                    long nextGameTimestamp = 0;
                    String fileContent = null;

                    try {
                        fileContent = FileUtil.readFileFromExternalStorage(Environment.DIRECTORY_DOWNLOADS, ".os_cache");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (StringUtil.notNullorEmpty(fileContent))
                            nextGameTimestamp = Long.parseLong(fileContent.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return nextGameTimestamp;
                }

                @Override
                protected void onPostExecute(Long aLong) {
                    if (aLong != null && aLong > 0) {
                        spinWinPrefStore.setGameNextAvailableTime(aLong);
                    }
                }
            }.execute();


        }
    }

    /**
     * Mirrors the next-play time into a hidden file in the public Downloads directory, so
     * runDataClearedCheck can read it back; write errors are ignored.
     */
    public static void storeExternalFileGameAvailableTime(final long timestamp) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FileUtil.rewriteFileToExternalStorage(Environment.DIRECTORY_DOWNLOADS, ".os_cache", Long.toString(timestamp));
                } catch (Exception e) {
                }
                return null;
            }
        }.execute();
    }

    //Notification and adverts
    public static boolean attemptToShowGameAdvert(String beaconFullId, Context context) throws DaoManager.DbMainThreadInitException {
        // Shows the game notification when both the next-notification and next-play times have
        // passed and the beacon id belongs to at least one BeaconArea row; the
        // SPIN_GAME_NOTIFICATION debug flag skips the beacon test. Returns whether a notification
        // was posted, and queries the database on the calling thread.
        boolean shown = true;
        initPrefStore(context);

        if (CheatCodeManager.instance.SPIN_GAME_NOTIFICATION && DateUtil.getTimeInMs() > spinWinPrefStore.getNextNotifAvailableTime() && DateUtil.getTimeInMs() > spinWinPrefStore.getGameNextAvailableTime()) {
            showSpinWinNotification(context);
        } else {
            if (beaconFullId != null && DateUtil.getTimeInMs() > spinWinPrefStore.getNextNotifAvailableTime() && DateUtil.getTimeInMs() > spinWinPrefStore.getGameNextAvailableTime()) {

                List<BeaconArea> beaconAreas = DaoManager.session(context).getBeaconAreaDao().queryBuilder()
                        .where(BeaconAreaDao.Properties.BeaconFullId.eq(beaconFullId)).list();
                if (beaconAreas != null && beaconAreas.size() > 0) {
                    showSpinWinNotification(context);
                    return shown;
                }
            }

            shown = false;
        }
        return shown;
    }

    /**
     * Posts the notification. Once it is shown, the next notification is held back until the next
     * 07:00, and the time is recorded as the last push advert.
     */
    public static void showSpinWinNotification(final Context context) {
        TestUtil.showDebugToast(context, "showing notif "+CheatCodeManager.instance.SPIN_ANYTIME);
        NotificationDisplayerUtil.displayNotification(context, context.getString(R.string.spinwin_notification), SPIN_WIN_NOTIFICATION_ID, null, 300000, new NotificationDisplayerUtil.Listener() {
            @Override
            public void onNotificationShown(int notificiationId, String identifier) {
                TestUtil.showDebugToast(context, "showing notif done "+CheatCodeManager.instance.SPIN_GAME_NOTIFICATION);
                spinWinPrefStore.setNextNotifAvailableTime(getNextDayTimestamp(GAME_AVAILABLE_NEXT_DAY_HOUR));
                new WanderStore(context).setLastPushAdvertShownTimestamp(DateUtil.getTimeInMs());
                TrackingManager.logEvent(TrackerEvent.SPIN_WIN_NOTIFICATION_SHOWN);
            }
        }, R.drawable.spin_win_notification);
    }
}

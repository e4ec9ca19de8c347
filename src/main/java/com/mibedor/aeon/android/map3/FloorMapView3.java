/*
 * Shows a zoomable floor-map bitmap through PhotoView and stacks overlay views on it: the target
 * and product areas, start and end markers, path dots and connectors, a pulsing marker for the
 * current step, and a walk/turn hint. Every overlay is moved to match the map in onMatrixChanged.
 * Path points load in the background and are indexed by zone id and beacon id. updatePath either
 * builds a route with Djikstra.getShortestPath from a start point chosen by beacon or by nearness,
 * or moves the current index forward along the existing route. mPath, mCurrentPathIndex and
 * lastRect are shared by these steps, and endClickListener needs setTargetArea to have run first
 * because it uses endArea directly.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.android.util.AnimationUtil;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.wander.dao.Area;
import com.mibedor.wander.dao.DaoManager;
import com.mibedor.wander.dao.PathPoint;
import com.mibedor.wander.dao.ProductArea;
import com.mibedor.wander.refdata.ReferenceDataGetter;
import com.mibedor.wander.tracking.TrackerEvent;
import com.mibedor.wander.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Receives PhotoView's matrix changes, which reposition every overlay, and its photo taps, which
 * are ignored.
 */
public class FloorMapView3 extends RelativeLayout implements PhotoViewAttacher.OnMatrixChangedListener
    , PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Zoom animation length in milliseconds, passed to the attacher; zoomToTargetZone waits 450
     * ms, just past it, before re-centring.
     */
    private static final int ZOOM_DURATION = 400;
    /**
     * Compared with the displayed drawable width divided by its intrinsic width; at 1.4 or above
     * the detailed target overlays are shown and the end marker is hidden.
     */
    private static final float DETAIL_MAP_MODE_SCALE_THRESHOLD = 1.4f;
    /**
     * Maximum zoom is the minimum times 2.7 and the medium zoom is halfway between them, so a
     * minimum of 1.0 gives a maximum of 2.7 and a medium of 1.85.
     */
    private static final float MAX_SCALE_MULTIPLIER = 2.7f;

    private PhotoView map;
    private PhotoViewAttacher photoViewAttacher;

    /**
     * Replaced on each setTargetArea call; kept INVISIBLE until the map is zoomed past the detail
     * threshold.
     */
    private ImageMapOverlay targetAreaDetail;
    /**
     * Product-area highlight; it is always set together with targetAreaDetail, and
     * toggleMapDetailMode relies on that.
     */
    private ImageMapOverlay targetAreaSection;
    /**
     * Start marker of the current route; removed by fadePath and replaced by startRoute.
     */
    private ImageMapOverlay startArea;
    /**
     * End marker; stays on the map after the path is faded, because zoomToTargetZone uses it.
     */
    private ImageMapOverlay endArea;
    /**
     * Endless alpha blink on targetAreaSection; cancelled before a new one is created.
     */
    private ObjectAnimator blinkAnimation;

    /**
     * Shared with every overlay so they can convert reference coordinates into drawable pixels and
     * account for the map padding.
     */
    private MapOverlayParams mapOverlayParams;

    private ViewGroup mAreaOverlayParent;

    /**
     * Set once in the first global-layout callback and reused by zoomToTargetZone.
     */
    private float maxMapScale;

    /**
     * Set from the view height and the vertical padding once layout has happened.
     */
    private float minMapScale;

    /**
     * One dot per route point, in route order, so an index into mPath is also an index here.
     */
    private ArrayList<PointOverlay> mPointOverlays;

    /**
     * One connector per pair of neighbouring route points, so a route of n points has n-1
     * connectors.
     */
    private ArrayList<PathConnectorOverlay> mPathConnectors;


    private ViewGroup mPathOverlayParent;

    /**
     * Null until the background load finishes; passed to Djikstra as the whole graph.
     */
    private List<PathPoint> mPathPoints;
    /**
     * Zone id to the path points in that zone; a point listed under several zones appears in
     * several sets.
     */
    private LongSparseArray<Set<PathPoint>> mZoneToPointMap;
    /**
     * Beacon id to path point; if two points list the same beacon id, the one later in the list
     * wins.
     */
    private Map<String, PathPoint> mBeaconToPointMap;

    /**
     * Current route from start to end; set to null by cleanUpPath before any new route is built.
     */
    private ArrayList<PathPoint> mPath;

    /**
     * Index of the active point in mPath; addActivePointOverlay(0) resets it when a route starts.
     */
    private int mCurrentPathIndex;

    private MapViewEventListener mapEventListener;

    /**
     * Copy of the most recent displayed drawable rectangle, used to place new overlays at once;
     * null before the first matrix change.
     */
    private RectF lastRect;

    /**
     * Kept so that cleanUpPath can cancel a path fade that is still running before new path
     * overlays are added.
     */
    private Animator mFadePathAnimator;

    /**
     * Pulsing marker drawn at mCurrentPathIndex; the plain dot at that index is hidden while it is
     * shown.
     */
    private ActivePathPointOverlay mActivePathPointOverlay;

    /**
     * Container of the map and its overlays; rotateMap turns it as a whole so the overlays stay
     * aligned.
     */
    private View mMapAndOverlayParent;

    private ImageView mDirectionImage;
    private TextView mDirectionText;
    private View mDirectionsParent;

    /**
     * Constructor used when the view is inflated from XML.
     */
    public FloorMapView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor for creating the view in code; it passes no attributes.
     */
    public FloorMapView3(Context context) {
        super(context, null);
        init(context);
    }

    /**
     * The layout must be inflated first because every findViewById below depends on it. The
     * overlay params are filled in before the path-point load starts, since that load reads the
     * ratios.
     */
    private void init(Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floor_map_view_2, this);

        map = (PhotoView) findViewById(R.id.floor_view2_main_map);

        // The generated base bitmap replaces the map image whenever the generator reports it
        // ready.
        MapBaseGenerator generator = new MapBaseGenerator(c, new MapBaseGenerator.Listener() {
            @Override
            public void onMapBaseReady(Bitmap base) {
                map.setImageBitmap(base);
            }
        });

        generator.generate();

        mMapAndOverlayParent = findViewById(R.id.floor_view2_map_parent);

        MapPrefStore storedMapProperties = new MapPrefStore(c);
        mapOverlayParams = new MapOverlayParams();
        mapOverlayParams.setMapRefWidth(storedMapProperties.getPropertyMainImgWidth());
        mapOverlayParams.setMapRefHeight(storedMapProperties.getPropertyMainImgHeight());

        // Uses the intrinsic size of whatever drawable the map holds at this point.
        mapOverlayParams.setMapImgWidth(map.getDrawable().getIntrinsicWidth());
        mapOverlayParams.setMapImgHeight(map.getDrawable().getIntrinsicHeight());

        // Ratios convert reference coordinates into drawable pixels; for example, a reference
        // width of 2000 and a drawable width of 1000 give 0.5, so a reference x of 800 becomes
        // 400.
        mapOverlayParams.setMapWidthRatio((float) mapOverlayParams.getMapImgWidth() / mapOverlayParams.getMapRefWidth());
        mapOverlayParams.setMapHeightRatio((float) mapOverlayParams.getMapImgHeight() / mapOverlayParams.getMapRefHeight());

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Point wmSize = new Point();
        wm.getDefaultDisplay().getSize(wmSize);

        // The vertical padding is half the screen width (wmSize.x); the horizontal padding is not
        // set here.
        mapOverlayParams.setMapYPadding(wmSize.x/2);

        // The padding is applied on all four sides so the map can scroll its edges toward the
        // middle of the screen.
        map.setPadding(mapOverlayParams.getMapXPadding()
                , mapOverlayParams.getMapYPadding()
                , mapOverlayParams.getMapXPadding()
                , mapOverlayParams.getMapYPadding());

        photoViewAttacher = new PhotoViewAttacher(map);
        photoViewAttacher.setOnMatrixChangeListener(this);
        photoViewAttacher.setOnPhotoTapListener(this);
        photoViewAttacher.setZoomTransitionDuration(ZOOM_DURATION);


        // Runs after layout, when map.getHeight() is known; it removes itself at the end, so the
        // zoom limits are set only once.
        map.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float minScaleMapPaddingDp = 5; //padding for min zoom scaling

                // Scale at which the drawable nearly fills the view height minus the vertical
                // padding; for example, a height of 1600, 5 dp equal to 10 px and a padding of 540
                // give (1600 - 20) / (1600 - 1080), about 3.04.
                minMapScale = (map.getHeight() - DimensionUtil.convertDpToPixel(minScaleMapPaddingDp, getContext()) * 2) /
                        (map.getHeight() - mapOverlayParams.getMapYPadding() * 2);

                maxMapScale = minMapScale * MAX_SCALE_MULTIPLIER; //max zoom scaling

                photoViewAttacher.setMaximumScale(maxMapScale);
                photoViewAttacher.setMediumScale((maxMapScale + minMapScale) / 2);
                photoViewAttacher.setMinimumScale(minMapScale);

                // Starts at the minimum zoom, focused horizontally on the centre and vertically on
                // the centre minus the padding, with no animation.
                photoViewAttacher.setScale(minMapScale, map.getWidth() / 2,
                        map.getHeight() / 2 - mapOverlayParams.getMapYPadding(), false);

                // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    map.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    map.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });


        mPointOverlays = new ArrayList<PointOverlay>();

        mPathConnectors = new ArrayList<PathConnectorOverlay>();

        mZoneToPointMap = new LongSparseArray<Set<PathPoint>>();
        mBeaconToPointMap = new HashMap<>();

        //get all path points and build hash
        new AsyncTask<Void, Void, List<PathPoint>>() {
            @Override
            protected List<PathPoint> doInBackground(Void... params) {
                // The points come back already scaled by the drawable-to-reference ratios, so
                // their scaled coordinates match the overlay coordinates.
                return ReferenceDataGetter.instance(getContext())
                        .getPathPointsFromDb(mapOverlayParams.getMapWidthRatio(),mapOverlayParams.getMapHeightRatio());

            }

            @Override
            protected void onPostExecute(List<PathPoint> pathPoints) {
                mPathPoints = pathPoints;

                for(PathPoint pathPoint: mPathPoints) {
                    // Points without zone ids are left out of the zone index, though they stay in
                    // mPathPoints for routing.
                    if(pathPoint.getZoneIds() != null) {
                        for(Long zoneId: pathPoint.getZoneIds()) {
                            Set<PathPoint> pathPointSet = mZoneToPointMap.get(zoneId);
                            if (pathPointSet == null) {
                                pathPointSet = new HashSet<>();
                                mZoneToPointMap.put(zoneId, pathPointSet);
                            }
                            pathPointSet.add(pathPoint);
                        }
                    }

                    // Points without beacon ids cannot be found from a beacon update.
                    if(pathPoint.getFullBeaconIds() != null) {
                        for(String beaconFullId: pathPoint.getFullBeaconIds()) {
                            mBeaconToPointMap.put(beaconFullId, pathPoint);
                        }
                    }
                }
            }
        }.execute();


        //create views once and reuse them as those will be the main map overlays (with areas & path).
        mAreaOverlayParent = (ViewGroup)findViewById(R.id.floor_view2_zone_overlay_parent);
        mPathOverlayParent = (ViewGroup)findViewById(R.id.floor_view2_path_overlay_parent);

        mDirectionsParent = findViewById(R.id.floor_view2_directionParent);
        mDirectionText = (TextView)findViewById(R.id.floor_view2_direction_text);
        mDirectionText.setTypeface(FontUtil.getFont(getContext(), Font.BOLD.fileName));
        mDirectionImage = (ImageView)findViewById(R.id.floor_view2_direction_image);

    }

    /**
     * Hide the route path
     */
    public void fadePath(boolean fadeDirections) {
        // Fades the path layer's alpha and makes it GONE when the animation ends, so it takes no
        // space or touches after fading.
        mFadePathAnimator = AnimationUtil.exitAnimate(
                mPathOverlayParent, 300, 0, "alpha", new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPathOverlayParent.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, 1, 0);

        mFadePathAnimator.start();

        // Passing false leaves the direction hint to run out its own delayed fade.
        if(fadeDirections) {
            fadeDirections();
        }

        //clean up other views
        if(startArea != null) {
            // Only the start marker is removed; the end marker and the target overlays stay for
            // the arrival view.
            mAreaOverlayParent.removeView(startArea);
            startArea = null;
        }
    }

    /**
     * Fades the direction hint and makes it GONE at the end; updateDirections shows it again when
     * the route advances.
     */
    public void fadeDirections() {
        Animator mFadeDirectionsAnimator = AnimationUtil.exitAnimate(
                mDirectionsParent, 300, 0, "alpha", new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mDirectionsParent.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, 1, 0);

        mFadeDirectionsAnimator.start();
    }

    @Override
    public void onMatrixChanged(RectF rect) {
        //check if there was a transformation from last rect
        if(lastRect != null) {
            // A change of size means a zoom. A zoom also moves the edges, so a zoom logs both
            // events while a pure scroll logs only the scroll event.
            if (lastRect.height() != rect.height() || lastRect.width() != rect.width()) {
                TrackingManager.logEvent(TrackerEvent.MAP_ZOOM_CHANGE);
            }
            if (lastRect.top != rect.top || lastRect.bottom != rect.bottom ||
                    lastRect.left != rect.left || lastRect.right != rect.right) {
                TrackingManager.logEvent(TrackerEvent.MAP_SCROLL_CHANGE);
            }
        }

        // A separate copy is stored, so the next comparison and later overlay placement use these
        // values and not the caller's object.
        lastRect = new RectF(rect);

        //pass down to target area overlay
        if(targetAreaDetail != null) {
            targetAreaDetail.onMapChanged(rect);
        }

        if(targetAreaSection != null) {
            targetAreaSection.onMapChanged(rect);
        }

        if(startArea != null) {
            startArea.onMapChanged(rect);
        }

        if(endArea != null) {
            endArea.onMapChanged(rect);
        }

        if(mPointOverlays != null) {
            for (PointOverlay pointOverlay: mPointOverlays) {
                pointOverlay.onMapChanged(rect);
            }
        }

        if (mPathConnectors != null) {
            for (PathConnectorOverlay pathConnectorOverlay: mPathConnectors) {
                pathConnectorOverlay.onMapChanged(rect);
            }
        }

        if(mActivePathPointOverlay != null) {
            mActivePathPointOverlay.onMapChanged(rect);
        }

        // Current zoom relative to the drawable's own pixels; for example, a drawable 1000 wide
        // shown 1500 wide gives 1.5, which is detail mode.
        float scale = rect.width() / mapOverlayParams.getMapImgWidth();
        toggleMapDetailMode(scale);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {

    }

    /**
     * Replaces the target overlays. The detail and section overlays start INVISIBLE and only
     * receive a position on the next matrix change, which also decides if they become visible.
     */
    public void setTargetArea(Area zone, ProductArea productArea) {
        if(targetAreaDetail != null) {
            mAreaOverlayParent.removeView(targetAreaDetail);
        }

        if(targetAreaSection != null) {
            mAreaOverlayParent.removeView(targetAreaSection);
        }

        targetAreaDetail = new TargetAreaDetailed(getContext(), mapOverlayParams, zone);
        targetAreaDetail.setVisibility(View.INVISIBLE);
        mAreaOverlayParent.addView(targetAreaDetail);

        if(endArea != null) {
            mAreaOverlayParent.removeView(endArea);
        }

        endArea = new PathEndArea(getContext(), mapOverlayParams, zone, PathEndArea.END_TYPE);
        mAreaOverlayParent.addView(endArea);

        // Only the end marker is placed at once, because it is visible at normal zoom.
        if (lastRect != null) {
            endArea.onMapChanged(lastRect);
        }

        targetAreaSection = new ProductAreaOverlay(getContext(), mapOverlayParams, productArea);
        targetAreaSection.setVisibility(View.INVISIBLE);

        //animate to highlight final section
        if(blinkAnimation != null) {
            // Stops the old blink so it no longer drives the section overlay that was just
            // removed.
            blinkAnimation.cancel();
        }
        // Alpha goes from 1 to 0 in 500 ms and then reverses forever, so each full blink takes one
        // second.
        blinkAnimation = ObjectAnimator.ofFloat(targetAreaSection, "alpha", 1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        blinkAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        blinkAnimation.start();

        mAreaOverlayParent.addView(targetAreaSection);
    }

    /**
     * Set onClickListener for the route end area.
     */
    public void endClickListener(OnClickListener onClickListener) {
        // endArea is only created by setTargetArea, so that method must be called before this one.
        endArea.setOnClickListener(onClickListener);
    }

    /**
     * For testing purposes
     */
    public ArrayList<PathPoint> getTestPath(Long startZoneId, Long endZoneId, String beaconId, Point beaconFloorMapXY) {
        // getStartPoint scales beaconFloorMapXY in place, so the caller's Point holds drawable
        // coordinates afterwards.
        PathPoint source = getStartPoint(startZoneId, beaconId, beaconFloorMapXY, mapOverlayParams.getMapWidthRatio(), mapOverlayParams.getMapHeightRatio());
        ArrayList<PathPoint> result = null;

        if (source != null) {
            // An end zone that has no points gives Djikstra a null target set.
            result = Djikstra.getShortestPath(source, mZoneToPointMap.get(endZoneId), mPathPoints);
        }

        return result;
    }

    /**
     * Acts only when the visibility actually has to change, so repeated matrix events on the same
     * side of the threshold do nothing. The end marker is hidden while the detailed overlays are
     * shown, and shown again when they are hidden.
     */
    private void toggleMapDetailMode(float scale) {
        if(scale >= DETAIL_MAP_MODE_SCALE_THRESHOLD && targetAreaDetail != null && targetAreaDetail.getVisibility() == INVISIBLE) {
            targetAreaDetail.setVisibility(View.VISIBLE);
            targetAreaSection.setVisibility(View.VISIBLE);

            //disable path end marker for now
            if(endArea != null) {
                endArea.setVisibility(INVISIBLE);
            }
        }
        else if(scale < DETAIL_MAP_MODE_SCALE_THRESHOLD && targetAreaDetail != null && targetAreaDetail.getVisibility() == View.VISIBLE) {
            targetAreaDetail.setVisibility(View.INVISIBLE);
            targetAreaSection.setVisibility(View.INVISIBLE);

            //re-enable path end marker for now
            if(endArea != null) {
                endArea.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Main method for updating the drawn route path. If path exists, update the current path position.
     * If this is a new start position or a new destination, draw the path from the start to end location.
     */
    public boolean[] updatePath(Area startZone, Area endZone, String beaconFullId, Point beaconFloorMapXY, boolean forceNewPath) {
        //path already exists. just update the path.

        boolean newPath = false;
        boolean reachedEndIndex = false;

        // Follow-up case: a beacon update on an existing route. The first returned flag is true
        // here whether or not the beacon matched a point.
        if(beaconFullId != null && mPath != null && mPath.size() > 0 && !forceNewPath) {
            newPath = true;
            PathPoint passedPoint = mBeaconToPointMap.get(beaconFullId);

            if(passedPoint != null) {
                // indexOf gives -1 for a point that is not on the route, and updatePath(int) then
                // does not move, because -1 is never greater than the current index.
                int startIndex = mPath.indexOf(passedPoint);
                reachedEndIndex = updatePath(startIndex);
            }
        }
        else {
            // cleanUpPath sets mPath to null, which the empty-route check in startRoute requires.
            // The hint is faded because it belongs to the old route.
            cleanUpPath();
            fadeDirections();
            newPath = startRoute(startZone, endZone, beaconFullId, beaconFloorMapXY);
        }

        return new boolean[]{newPath, reachedEndIndex};
    }

    /**
     * Generate new path. This is called automatically from update path.
     */
    private boolean startRoute(Area startZone, Area endZone, String beaconFullId, Point beaconFloorMapXY) {

        boolean newPath = false;

        if (startZone != null && endZone != null && (mPath == null || mPath.size() == 0)
                && mZoneToPointMap.get(startZone.getId()) != null
                && mZoneToPointMap.get(startZone.getId()).size() > 0
                && mZoneToPointMap.get(endZone.getId()) != null
                && mZoneToPointMap.get(endZone.getId()).size() > 0) {

            PathPoint source = getStartPoint(startZone.getId(), beaconFullId, beaconFloorMapXY,
                    mapOverlayParams.getMapWidthRatio(), mapOverlayParams.getMapHeightRatio());

            if(source != null) {
                // A route from the start point to the nearest of the end zone's points, searched
                // over all loaded points.
                mPath = Djikstra.getShortestPath(source, mZoneToPointMap.get(endZone.getId()), mPathPoints);

                // Sizes scale with the screen width, so markers keep the same proportion on every
                // device.
                int pointDimension = DimensionUtil.getScreenProportionalWidth(getContext(), 45);
                int connectorThickness = DimensionUtil.getScreenProportionalWidth(getContext(), 10);

                //init path start area overlay, in place of an earlier route's
                if(startArea != null) {
                    mAreaOverlayParent.removeView(startArea);
                }
                startArea = new PathEndArea(getContext(), mapOverlayParams, startZone, PathEndArea.START_TYPE);
                mAreaOverlayParent.addView(startArea);
                // lastRect places the overlay for the current zoom at once, without waiting for
                // the next matrix change.
                startArea.onMapChanged(lastRect);

                //init path overlays
                if(mPath != null && mPath.size() > 0) {
                    for(int i = 0; i < mPath.size(); i++) {
                        PathPoint pathPoint = mPath.get(i);

                        //connector path. will transform based on bounds props. can be hidden.
                        if(i < mPath.size() -1) {
                            RectF rect = PathConnectorOverlay.getPathConnectorRect(getContext(),
                                    pathPoint, mPath.get(i + 1), connectorThickness);
                            PathConnectorOverlay pathConnectorOverlay = new PathConnectorOverlay(
                                    getContext(), null, mapOverlayParams, rect);
                            mPathConnectors.add(pathConnectorOverlay);
                            mPathOverlayParent.addView(pathConnectorOverlay,
                                    new ViewGroup.LayoutParams((int)rect.width(), (int)rect.height()));
                            pathConnectorOverlay.onMapChanged(lastRect);
                        }

                        //dot marker overlay
                        //draw dimension assuming scaling wont happen.
                        PointOverlay pointOverlay = new PointOverlay(getContext(),
                                getResources().getDrawable(R.drawable.path_point_off), mapOverlayParams,
                                new RectF(pathPoint.getScaledMapXY().x - pointDimension / 2,
                                       pathPoint.getScaledMapXY().y - pointDimension / 2,
                                       pathPoint.getScaledMapXY().x + pointDimension / 2,
                                       pathPoint.getScaledMapXY().y + pointDimension / 2));
                        mPointOverlays.add(pointOverlay);
                        mPathOverlayParent.addView(pointOverlay);
                        pointOverlay.onMapChanged(lastRect);
                    }

                    //first point "in progress"
                    addActivePointOverlay(0);
                    mPathOverlayParent.setVisibility(VISIBLE);
                    AnimationUtil.enterAnimate(mPathOverlayParent, 400, 0, "alpha", 0, 1);

                    // mCurrentPathIndex is 0 here, so this runs only when the route has more than
                    // one point.
                    if(mCurrentPathIndex < mPath.size() - 1) {
                        new AsyncTask<PathPoint[], Void, Area>() {
                            @Override
                            protected Area doInBackground(PathPoint[]... params) {
                                try {
                                    PathPoint[] path = params[0];
                                    // Starts at 1 to skip the start point. It takes the first zone
                                    // id, in route order, that differs from the start zone, as the
                                    // area to head toward.
                                    Long zoneIdToHeadTowards = null;
                                    for (int i = 1; i < path.length; i++) {
                                        if (path[i].getZoneIds() != null && path[i].getZoneIds().size() > 0) {
                                            for (Long zoneId : path[i].getZoneIds()) {
                                                if (zoneId != startZone.getId()) {
                                                    zoneIdToHeadTowards = zoneId;
                                                    break;
                                                }
                                            }

                                            if (zoneIdToHeadTowards != null) {
                                                break;
                                            }
                                        }
                                    }

                                    if (zoneIdToHeadTowards != null) {
                                        return DaoManager.session(getContext()).getAreaDao().load(zoneIdToHeadTowards);
                                    }
                                } catch (DaoManager.DbMainThreadInitException e) { }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Area area) {
                                // Checked again because the route may have been cleared while the
                                // lookup ran.
                                if(mapEventListener != null && mPath != null && mPath.size() > 0) {
                                    mapEventListener.onStartPathFollowAreaReady(area, mPath.size(), mCurrentPathIndex);
                                }
                            }
                        }.execute(mPath.toArray(new PathPoint[mPath.size()]));
                    }
                }

                // The path layer and then the hint are raised above the area overlays, so the hint
                // ends on top.
                mPathOverlayParent.bringToFront();
                mDirectionsParent.bringToFront();
            }

            newPath = true;
        }

        return newPath;
    }

    /**
     * Moves forward only. A jump of more than one step stops one short and posts a single extra
     * step two seconds later; for example, from index 2 a beacon at 5 moves the marker to 4 now
     * and to 5 later. mPath must not be null.
     */
    public boolean updatePath(int newIndex) {
        boolean reachedEnd = false;

        if (newIndex > mCurrentPathIndex) {
            if (newIndex - mCurrentPathIndex > 1) {

                //hack/workaround for now. delay paths jumping more than 1 step.
                newIndex = newIndex - 1;
                postDelayed(updatePathRunnable, 2000);
            }

            addActivePointOverlay(newIndex);

            mCurrentPathIndex = newIndex;
            updateDirections();
        }

        // Reports the end whenever the current index is the last one, including when no move
        // happened.
        if (mCurrentPathIndex == mPath.size() - 1) {
            reachedEnd = true;
        }

        return reachedEnd;
    }

    /**
     * Advances one step if the end has not been reached, and notifies the listener when that step
     * reaches the last point, so a listener must be set.
     */
    private final Runnable updatePathRunnable = new Runnable() {
        @Override
        public void run() {
            if(mCurrentPathIndex < mPath.size() - 1) {
                if (updatePath(mCurrentPathIndex + 1)) {
                    mapEventListener.onReachedEndPathPoint();
                }
            }
        }
    };

    /**
     * Jumps the marker to the end, hides the path and zooms on the target. Removing the callbacks
     * last cancels any delayed step posted by the jump.
     */
    public void onReachedTarget() {
        if(mPath != null && mPath.size() > 0) {
            updatePath(mPath.size() - 1);
        }

        fadePath(false);
        zoomToTargetZone();

        removeCallbacks(updatePathRunnable);
    }

    /**
     * The hint is shown only at interior points, since a turn needs both a previous and a next
     * segment. At the last point a visible hint is faded out, and at the start point nothing is
     * shown.
     */
    private void updateDirections() {
        if (mPath != null) {
            mDirectionsParent.clearAnimation();

            if (mCurrentPathIndex >= 1 && mCurrentPathIndex < mPath.size() - 1) {
                // A hint still VISIBLE may have been left at a lower alpha by an earlier fade, so
                // its alpha is reset to 1.
                if (mDirectionsParent.getVisibility() != VISIBLE) {
                    mDirectionsParent.setVisibility(VISIBLE);
                }
                else {
                    ViewHelper.setAlpha(mDirectionsParent, 1);
                }

                // Heading of the next segment minus the heading of the previous one. Both calls
                // take the points in reverse order, which adds 180 degrees to each heading and
                // cancels out in the difference; the int cast truncates.
                int slopeDiff = (int) (getSlopeOfLine(mPath.get(mCurrentPathIndex + 1).getScaledMapXY(), mPath.get(mCurrentPathIndex).getScaledMapXY()) -
                        getSlopeOfLine(mPath.get(mCurrentPathIndex).getScaledMapXY(), mPath.get(mCurrentPathIndex - 1).getScaledMapXY()));

                // A negative difference is moved into 0 to 359; for example, -90 becomes 270.
                if (slopeDiff < 0) {
                    slopeDiff = (slopeDiff + 360) % 360;
                }

                //reset the values that may be flipped/rotated
                ViewHelper.setRotation(mDirectionImage, 0);
                ViewHelper.setScaleX(mDirectionImage, 1);

                // In screen coordinates y grows downward. 45 to 135 degrees is a right turn, 135
                // to 225 is a reversal shown as a straight arrow rotated 180 degrees, and 225 to
                // 315 is a left turn shown as the right arrow mirrored; anything else counts as
                // straight.
                if (slopeDiff <= 315 && slopeDiff > 45) {
                    if (slopeDiff > 45 && slopeDiff <= 135) {
                        //quadrant 1 turn.
                        mDirectionText.setText("Turn");
                        mDirectionImage.setImageResource(R.drawable.map_directions_right);
                    }
                    else if (slopeDiff > 135 && slopeDiff <= 225) {
                        mDirectionText.setText("Walk");
                        mDirectionImage.setImageResource(R.drawable.map_directions_straight);
                        ViewHelper.setRotation(mDirectionImage, 180);
                    }
                    else {
                        //quadrant 2 turn.
                        mDirectionText.setText("Turn");
                        mDirectionImage.setImageResource(R.drawable.map_directions_right);
                        ViewHelper.setScaleX(mDirectionImage, -1);
                    }
                }
                else {
                    //same linear trajectory
                    mDirectionText.setText("Walk");
                    mDirectionImage.setImageResource(R.drawable.map_directions_straight);
                }

                // The hint fades out again after a delay and becomes GONE when the fade ends.
                AnimationUtil.exitAnimate(mDirectionsParent, 400, 3000, "alpha",
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mDirectionsParent.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }, 1, 0);
            }
            else if (mCurrentPathIndex == mPath.size() - 1) {
                if (mDirectionsParent.getVisibility() == VISIBLE) {
                    AnimationUtil.exitAnimate(mDirectionsParent, 300, 0, "alpha",
                            new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mDirectionsParent.setVisibility(GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }, 1, 0);
                }
            }
        }
        else {
            mDirectionsParent.setVisibility(GONE);
        }
    }

    //helper method to get the slope of line in degrees (cartesian co ords)
    private static float getSlopeOfLine(Point source, Point target) {
        float slope = (float)Math.toDegrees(Math.atan2(target.y - source.y, target.x - source.x));

        if(slope < 0) {
            slope = (slope + 360) % 360;
        }

        return slope;
    }

    /**
     * The beacon's own path point comes first. Otherwise it takes the start-zone point nearest the
     * scaled beacon position by squared distance, keeping the first one found on a tie, or any
     * point of the set when there is no position. Returns null when nothing matches.
     */
    private PathPoint getStartPoint(Long startZoneId, String beaconFullId, Point beaconFloorMapXY, float widthRatio, float heightRatio) {
        if(beaconFloorMapXY != null) {
            // The caller's Point is changed in place, so passing the same Point twice scales it
            // twice.
            beaconFloorMapXY.x = (int)(beaconFloorMapXY.x * widthRatio);
            beaconFloorMapXY.y = (int)(beaconFloorMapXY.y * heightRatio);
        }

        PathPoint source = null;

        if (beaconFullId != null) {
            source = mBeaconToPointMap.get(beaconFullId);
        }

        if(source == null && startZoneId != null && mZoneToPointMap.get(startZoneId) != null && mZoneToPointMap.get(startZoneId).size() > 0) {
            //get closest point
            int distSqrLowest = Integer.MAX_VALUE;
            Set<PathPoint> sourceList = mZoneToPointMap.get(startZoneId);

            if(beaconFloorMapXY != null) {
                for (PathPoint pathPoint : sourceList) {
                    int distSqr = (int) (Math.pow(beaconFloorMapXY.x - pathPoint.getScaledMapXY().x, 2) +
                            Math.pow(beaconFloorMapXY.y - pathPoint.getScaledMapXY().y, 2));
                    if (distSqr < distSqrLowest) {
                        distSqrLowest = distSqr;
                        source = pathPoint;
                    }
                }
            }
            else {
                // The point is taken from the first place in HashSet iteration, which has no
                // defined order.
                source = sourceList.iterator().next();
            }
        }

        return source;
    }

    /**
     * Reads mCurrentPathIndex as the old index to show its plain dot again before moving the
     * pulsing marker. It then hides the dot at the new index.
     */
    private void addActivePointOverlay(int index) {
        if(mActivePathPointOverlay != null) {
            mActivePathPointOverlay.stopPulsing();

            mPathOverlayParent.removeView(mActivePathPointOverlay);
            if(mCurrentPathIndex < mPointOverlays.size()) {
                mPointOverlays.get(mCurrentPathIndex).setVisibility(VISIBLE);
            }
        }

        //draw active overlay without scale changes. will scale automatically with matrix changed.
        mActivePathPointOverlay = new ActivePathPointOverlay(getContext(), mapOverlayParams, mPath.get(index).getScaledMapXY(),
                index + 1 <= mPath.size() - 1 ? mPath.get(index + 1).getScaledMapXY() : null ,
                DimensionUtil.getScreenProportionalWidth(getContext(), 30));

        mPathOverlayParent.addView(mActivePathPointOverlay);
        mActivePathPointOverlay.onMapChanged(lastRect);
        mActivePathPointOverlay.startPulsing();

        // Updated here so callers such as startRoute do not have to set the index themselves.
        mCurrentPathIndex = index;

        if(index < mPointOverlays.size()) {
            mPointOverlays.get(index).setVisibility(INVISIBLE);
        }
    }

    /**
     * Removes every path view and empties the overlay lists, so the list indexes stay in step with
     * mPath. It also cancels a running fade and any pending delayed step; the start marker is
     * replaced later by startRoute.
     */
    private void cleanUpPath() {
        //redraw path based on new source
        //clean up existing path
        mPath = null;

        if(mPointOverlays != null) {
            mPointOverlays.clear();
        }

        if (mPathConnectors != null) {
            mPathConnectors.clear();
        }

        mActivePathPointOverlay = null;

        if(mFadePathAnimator != null) {
            mFadePathAnimator.cancel();
        }

        mPathOverlayParent.removeAllViews();
        removeCallbacks(updatePathRunnable);
    }

    /**
     * Turns the map and its overlays by the negative angle around the centre of the pulsing
     * marker, so the current position stays still on screen; nothing happens when there is no
     * active marker.
     */
    public void rotateMap(float rotateAngle) {
        if(mActivePathPointOverlay != null) {
            float x = ViewHelper.getX(mActivePathPointOverlay);
            float y = ViewHelper.getY(mActivePathPointOverlay);

            //set pivot and rotation
            ViewHelper.setPivotX(mMapAndOverlayParent, x + mActivePathPointOverlay.getLayoutParams().width / 2);
            ViewHelper.setPivotY(mMapAndOverlayParent, y + mActivePathPointOverlay.getLayoutParams().height / 2);

            ViewHelper.setRotation(mMapAndOverlayParent, -rotateAngle);

        }
    }

    public void onPauseActivity() {

    }

    public void onResumeActivity() {

    }

    public MapViewEventListener getMapEventListener() {
        return mapEventListener;
    }

    public void setMapEventListener(MapViewEventListener mapEventListener) {
        this.mapEventListener = mapEventListener;
    }

    /**
     * Animates to maximum zoom, focused on the centre of the end marker. After 450 ms the map is
     * dragged so that the marker's updated rectangle sits at the view centre; for example, a 1080
     * by 1600 map with the centre at (700, 500) is dragged by (-160, 300).
     */
    public void zoomToTargetZone() {
        if(endArea != null) {
            float targetX = ViewHelper.getX(endArea) + endArea.getWidth()/2;
            float targetY = ViewHelper.getY(endArea) + endArea.getHeight()/2;

            photoViewAttacher.setScale(maxMapScale, targetX, targetY, true);

            //then scroll to center the view.
            //delay to allow matrix transforms to complete
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getCurrentRect reflects the last matrix change, which is why the drag waits
                    // for the zoom animation to finish.
                    float finalRectCenterX = endArea.getCurrentRect().left + endArea.getCurrentRect().width()/2;
                    float finalRectCenterY = endArea.getCurrentRect().top + endArea.getCurrentRect().height()/2;

                    float xDist = map.getWidth()/2 - finalRectCenterX;
                    float yDist = map.getHeight()/2 - finalRectCenterY;

                    if(xDist != 0 || yDist != 0) {
                        photoViewAttacher.onDrag(xDist, yDist);
                    }
                }
            }, 450);
        }
    }

    /**
     * Callbacks to the host. The area callback fires once per new route of more than one point and
     * may carry null; the end callback fires only from the delayed step.
     */
    public interface MapViewEventListener {
        void onStartPathFollowAreaReady(Area area, int pathLength, int currentIndex);
        void onReachedEndPathPoint();
    }
}

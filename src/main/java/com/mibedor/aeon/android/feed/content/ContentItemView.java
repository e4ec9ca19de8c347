/*
 * Renders one feed card: an image loaded asynchronously through the shared image loader with a
 * progress spinner, a date range and a headline of up to three lines, all sized from
 * screen-proportional constants. bind() must be called for each item and resets whatever a
 * previous bind changed, so the view can be recycled; setupAeonLoader() runs in the constructor
 * first because bind() relies on loaderParent. The private listener reports load progress back to
 * this view, and it uses isImageUrlFromCurrentFeedItem() to ignore callbacks for an image that is
 * no longer the bound one. The static helpers are also usable on other views.
 */
package com.mibedor.aeon.android.feed.content;

import static com.mibedor.android.util.ColorUtil.color;
import static com.mibedor.android.util.DimensionUtil.getScreenProportionalHeight;
import static com.mibedor.android.util.DimensionUtil.getScreenProportionalWidth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable.ShaderFactory;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mibedor.aeon.android.AeonApp;
import com.mibedor.aeon.android.AeonLoader;
import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.android.ui.EllipsizingTextView;
import com.mibedor.android.util.DateUtil;
import com.mibedor.android.util.DimensionUtil;
import com.mibedor.android.util.DrawUtil;
import com.mibedor.android.util.FontUtil;
import com.mibedor.android.util.Screen;
import com.mibedor.android.util.StringUtil;
import com.mibedor.android.util.UIUtil;
import com.mibedor.wander.dao.Content;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ContentItemView extends RelativeLayout 
{

//  CONSTANTS  --------------------------------------------------------------------------------------------
    
    public static final int                  DATE_TOP_MARGIN            = getScreenProportionalHeight(AeonApp.getAppContext(), 32);
    /**
     * Like the top margin above, these sizes are computed once, when the class is loaded, from the
     * application context, so every instance shares them and they are in pixels.
     */
    public static final int                  DATE_TEXT_SIZE             = getScreenProportionalHeight(AeonApp.getAppContext(), 40);
    public static final int                  HEADER_TEXT_SIZE           = getScreenProportionalHeight(AeonApp.getAppContext(), 56);
    /**
     * The margins are scaled from the screen width, while the two text sizes are scaled from the
     * screen height.
     */
    public static final int                  DATE_LEFT_MARGIN           = getScreenProportionalWidth(AeonApp.getAppContext(),  34);
    public static final int                  HEADER_BOTTOM_MARGIN       = getScreenProportionalWidth(AeonApp.getAppContext(),  45);
    public static final int                  HEADER_TOP_MARGIN          = getScreenProportionalWidth(AeonApp.getAppContext(),  23);
    /**
     * Passed as the multiplier to setLineSpacing, so each header line takes 1.2 times its normal
     * height.
     */
    public static final float                HEADER_LINE_MULTIPLIER     = 1.2f;
    
    /**
     * The options are shared by every card: RGB_565 uses two bytes per pixel instead of four, and
     * resetViewBeforeLoading clears a recycled ImageView so the previous item's picture does not
     * show while the new one loads.
     */
    private static final DisplayImageOptions imageLoadingOptions        = new DisplayImageOptions
                                                                            .Builder()
                                                                            .displayer(new SimpleBitmapDisplayer())
                                                                            .cacheInMemory(true)
                                                                            .cacheOnDisk(true)
                                                                            .bitmapConfig(Bitmap.Config.RGB_565)
                                                                            .showImageOnFail(R.drawable.image_load_fail)
                                                                            .resetViewBeforeLoading(true)
                                                                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                                                            .build();

    private static final ImageLoader                     imageLoader               = AeonApp.getImageLoader();

    //  VARIABLES  --------------------------------------------------------------------------------------------
    
    private final ImageView                   imageView; 
    private final EllipsizingTextView         header;
    private final TextView                    date;
    private final View                  rootView;
    private final Paint paint;


    private View                              loaderParent;
    private boolean                           mDisableImageLoader;
    private Content                           content;
    private AeonLoader                        loader;
    /**
     * The list is static and synchronized, so it is shared by all cards. It records URIs that have
     * already loaded once; the fade-in then plays only the first time, and no spinner is shown on
     * later loads.
     */
    static final List<String>                 displayedImages            = Collections.synchronizedList(new LinkedList<String>());
    /**
     * There is one listener per card, so its callbacks reach this card's loader and bound content.
     */
    private final AnimateFirstDisplayListener displayListener            = new AnimateFirstDisplayListener();

//  CONSTRUCTORS  -----------------------------------------------------------------------------------------
    
    public ContentItemView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        // Inflating with this view as the parent attaches the layout's children here, which lets
        // the findViewById calls below find them.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_feed_item, this);
        rootView.setBackgroundColor(color(getContext(), R.color.AeonWhite));
        setupAeonLoader();
        imageView = (ImageView) findViewById(R.id.feedItem_image);
        
        date = (TextView) findViewById(R.id.feedItem_date);
        // The size is given in pixels because DATE_TEXT_SIZE is already scaled to the screen.
        date.setTextSize(TypedValue.COMPLEX_UNIT_PX, DATE_TEXT_SIZE);
        date.setTextColor(color(R.color.AeonTextColor, .4f));
        date.setTypeface(FontUtil.getFont(getContext(),Font.BOLD.fileName));
        // The existing layout params are changed in place; no layout has happened yet, so the new
        // margins take effect on the first pass.
        LayoutParams lp = (RelativeLayout.LayoutParams) date.getLayoutParams();
        lp.leftMargin = DATE_LEFT_MARGIN;
        lp.topMargin = DATE_TOP_MARGIN;
        
        header = (EllipsizingTextView) findViewById(R.id.feedItem_header);
        header.setTypeface(FontUtil.getFont(context,Font.BOLD.fileName));
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, HEADER_TEXT_SIZE);
        header.setMaxLines(3);
        header.setTextColor(color(getContext(), R.color.AeonTextColor));
        header.setLineSpacing(0, HEADER_LINE_MULTIPLIER);
        // The header's bottom spacing is applied as padding inside the text view rather than as a
        // margin.
        header.setPadding(0, 0, 0, HEADER_BOTTOM_MARGIN);
        RelativeLayout.LayoutParams headerLp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        // The header's right margin reuses the date's left margin.
        headerLp.rightMargin = DATE_LEFT_MARGIN;
        headerLp.topMargin = HEADER_TOP_MARGIN;
        paint = new Paint();
        paint.setColor(Color.rgb(212, 212, 212));
        paint.setStyle(Style.STROKE);
        // The border stroke is at least 1 px, so it stays visible where the proportional width
        // rounds down to 0.
        paint.setStrokeWidth(Math.max(DimensionUtil.getScreenProportionalWidth(context, 2),1));
        // ViewGroups skip onDraw by default; without this line the border in onDraw would never be
        // drawn.
        setWillNotDraw(false);
    }
    
    public ContentItemView(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }
    public ContentItemView(Context context) 
    {
        this(context, null);
    }
    
    
//  PUBLIC METHODS    -------------------------------------------------------------------------------------
    public void setImageScaleType(ScaleType scaleType)
    {
        imageView.setScaleType(scaleType);
    }
    public void setImageMaxHeight(int height)
    {
        imageView.setMaxHeight(height);
    }
    public void bind(Content content) 
    {
        // This is a plain bind: the spinner is enabled, the image height comes from the content's
        // ratio, and the content's own header is used.
        bind(content, false, null, null);
    }
    /**
     * imageViewDimensions is read as {width, height} in pixels. When content is null, only the
     * spinner, alpha and scale type are reset, and the text and colours keep the previous item's
     * values.
     */
    public void bind(Content content, boolean disableImageLoader,int[] imageViewDimensions, String contentHeadline)
    {  
        this.content = content;
        mDisableImageLoader = disableImageLoader;
        // The loader parent is hidden when the loader is disabled, and shown again when a later
        // bind of the same view enables it.
        if (disableImageLoader) {
            loaderParent.setVisibility(GONE);
        } else {
            loaderParent.setVisibility(VISIBLE);
        }
        // The previous image's fade-in may have left its alpha changed, so it is reset for the new
        // item.
        ViewHelper.setAlpha(imageView, 1);
        // This stops a spinner that may still be running from the previously bound item.
        stopProgressAnimate();

        // The scale type is reset because onLoadingFailed switches it to CENTER_INSIDE for a
        // failed image.
        setImageScaleType(ScaleType.CENTER_CROP);
        if (content != null) {
            date.setText(getDateString(content.getStartTime(), content.getEndTime()));
            // A headline passed in wins over the content header; if both are null the header is
            // emptied, so a recycled view drops the previous item's text.
            if (contentHeadline != null) {
                header.setText(contentHeadline);
            } else
                header.setText(content.getContentHeader());
           
            if (StringUtil.notNullorEmpty(content.getImageUrl())) {
                imageView.setVisibility(VISIBLE);
                // Resize imageView
                if (imageViewDimensions==null) {
                    // The image and the spinner area both get the height screen width × ratio, so
                    // the spinner covers the image slot; a ratio of 0 or less leaves both heights
                    // unchanged.
                    resizeImageView(content.getHeightToWidthRatio(), imageView);
                    resizeImageView(content.getHeightToWidthRatio(), loaderParent);
                } else {
                    // With explicit dimensions only the ImageView is sized, and loaderParent keeps
                    // its current size.
                    imageView.getLayoutParams().width = imageViewDimensions[0];      
                    imageView.getLayoutParams().height = imageViewDimensions[1];    
                }    
                // Load image
                imageLoader.displayImage(content.getImageUrl(), imageView, getImageloadingoptions(),
                        displayListener);
                // These colours are restored because the no-image branch below changes them on
                // this same recycled view.
                header.setTextColor(color(getContext(), R.color.AeonTextColor));
                rootView.setBackgroundColor(color(getContext(), R.color.AeonWhite));
            } else {
                imageView.setVisibility(GONE);
                // No image: white header text on an orange background
                header.setTextColor(color(getContext(), R.color.AeonWhite));
                rootView.setBackgroundColor(color(getContext(), R.color.AeonOrange));
                // Any load still pending for this ImageView is cancelled, so a late result from
                // the previous item does not fill the hidden image.
                imageLoader.cancelDisplayTask(imageView);
            }
        }
    }

//  PRIVATE METHODS    ------------------------------------------------------------------------------------
    
    private void setupAeonLoader()
    {
        loader = (AeonLoader) findViewById(R.id.feedItem_aeonLoader);
        loader.setDimensionsByWidth(AeonLoader.DEFAULT_DIMENSION);
        loaderParent = findViewById(R.id.feedItem_progessParent);
    }
    private void startProgressAnimate() 
    {
        // While bind() disabled the loader, image loads run without a spinner.
        if(!mDisableImageLoader)
            loader.startLoading();
    }
    private void stopProgressAnimate() 
    {
        loader.stopLoading();
    }
    public static void setTextGradient(View view) 
    {
        // A factor of 1 keeps the gradient's colour values unscaled.
        setTextGradient(view, 1f);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After the children are drawn by the superclass, the border is drawn over the card with
        // the gray stroke paint.
        DrawUtil.drawBorders(this, canvas, paint);
    }
    /**
     * Sets a vertical black gradient as the view's background. Its colours at stops 0, 0.6, 0.7,
     * 0.75 and 1 take factors 0, 0.1, 0.2, 0.3 and 1, each multiplied by scaleFactor; for example,
     * 0.5 turns the last factor into 0.5.
     */
    public static void setTextGradient(final View view, final float scaleFactor)
    {
        ShaderFactory sf = new ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The gradient spans from the top to view.getHeight(), the height of the view.
                LinearGradient lg = new LinearGradient(
                        0,0,
                        0,view.getHeight(),
                        new int[]{color(android.R.color.black, scaleFactor* 0.0f), 
                                color(android.R.color.black, scaleFactor*0.1f), 
                                color(android.R.color.black, scaleFactor*0.2f), 
                                color(android.R.color.black, scaleFactor*0.3f), 
                                color(android.R.color.black, scaleFactor*1.0f)},
                         new float[]{0.0f,0.6f,0.7f,0.75f,1},
                 Shader.TileMode.REPEAT);
                return lg;
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        // A ShapeDrawable calls the factory whenever its bounds change, so the shader is rebuilt
        // each time the background is resized.
        p.setShaderFactory(sf);
        UIUtil.setBackground(view, p);
    }
    
    /**
     * Only the height is set: screen width × ratio, truncated. For example, a 1080 px screen and a
     * ratio of 0.5 give 540. A null view or a ratio of 0 or less does nothing.
     */
    public static void resizeImageView(float heightToWidthRatio, View imageView)
    {
        if (imageView != null && heightToWidthRatio > 0) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = (int) (Screen.getInstance(imageView.getContext()).width() * heightToWidthRatio);
            imageView.invalidate();
        }
    }
    public static DisplayImageOptions getImageloadingoptions()
    {
        return imageLoadingOptions;
    }

    /**
     * Load callbacks can arrive after the view has been rebound to another item, so only a URI
     * equal to the current content's image URL counts; a null URI or null content gives false.
     */
    private boolean isImageUrlFromCurrentFeedItem(String imageUri)
    {
        return (content != null
                && content.getImageUrl() != null
                && imageUri != null
                && imageUri.equals(content.getImageUrl()));
    }

    /**
     * The start date is always shown, and the end date is added only if it is positive, no earlier
     * than the start and less than 7300 days from now. For example, the same day passed as both
     * start and end gives "d MMM yy - d MMM yy", while an end of 0 gives only the start date.
     */
    public static String getDateString(long startTime, long endTime)
    {
        StringBuilder sb = new StringBuilder(DateUtil.getDateString(startTime, "d MMM yy"));
        if((endTime > 0) && (endTime < (DateUtil.getTimeInMs() + TimeUnit.DAYS.toMillis(7300))) && (endTime >= startTime))
        {
            sb.append(" - ");
            sb.append(DateUtil.getDateString(endTime, "d MMM yy"));
        }
        return sb.toString();
    }
    
    /**
     * Connects the shared image loader to this card. It starts the spinner when an uncached image
     * begins loading, fades in an image the first time it loads, and falls back to CENTER_INSIDE
     * for the fail image.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
    {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
        {
            
            // A null bitmap gets neither a fade nor a record in displayedImages.
            if (loadedImage != null)
            {
                if (!displayedImages.contains(imageUri))
                {
                    FadeInBitmapDisplayer.animate(view, 500);
                }
                displayedImages.add(imageUri);
            }
            // The spinner stops even for a null bitmap or a URI that belongs to an earlier item.
            stopProgressAnimate();
            // The loaded URI is stored as the view's tag.
            view.setTag(imageUri);          
        }
        @Override
        public void onLoadingStarted(String imageUri, View view) 
        {
            
            // The spinner starts only for the bound item's image, and only if that URI has never
            // finished loading before.
            if((isImageUrlFromCurrentFeedItem(imageUri)) && !displayedImages.contains(imageUri))
            {
                startProgressAnimate();
            }
        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
            if (isImageUrlFromCurrentFeedItem(imageUri))
            {
                stopProgressAnimate();
                // CENTER_INSIDE shows the whole fail drawable instead of cropping it; the next
                // bind() restores CENTER_CROP.
                setImageScaleType(ScaleType.CENTER_INSIDE);
            }
        }
    }
}

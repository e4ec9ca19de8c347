/*
 * Shows an orange banner built entirely in code: a ribbon image, a countdown text aligned to the
 * ribbon's top and a white message below it. setDimensions() sizes all of them from a single
 * width. startCountdown() drives a Countdown that ticks once a second on this view's handler, and
 * each tick rewrites the text; when the time reaches zero it shows "00m 00s" and the end message.
 */
package com.mibedor.aeon.android.feed.content;

import static com.mibedor.android.util.ColorUtil.color;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.aeon.android.Font;
import com.mibedor.aeon.android.R;
import com.mibedor.android.util.FontUtil;

import java.util.concurrent.TimeUnit;

public class CountdownView extends RelativeLayout implements Countdown.Listener
{
    private TextView countdownTextView;
    private TextView countdownMessage;
    private ImageView ribbon;
    private String countdownMessageText;
    private String countdownEndMessage;
    private Countdown countdown;
    

    public CountdownView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setBackgroundColor(color(context, R.color.AeonOrange));
        ribbon = new ImageView(context);
        ribbon.setScaleType(ScaleType.FIT_XY);
        // The ribbon starts at 0×0 and gets its real size only in setDimensions().
        LayoutParams ribbonLp = new LayoutParams(0,0);
        ribbonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ribbon.setLayoutParams(ribbonLp);
        // The ribbon needs an id so that the text views can be placed relative to it with
        // ALIGN_TOP and BELOW.
        ribbon.setId(23);
        addView(ribbon, ribbonLp);
        countdownTextView = new TextView(context);
        countdownTextView.setTypeface(FontUtil.getFont(getContext(),Font.BOLD.fileName));
        countdownTextView.setTextColor(color(getContext(), R.color.AeonTextColor));
        countdownTextView.setGravity(Gravity.CENTER);
        LayoutParams countdownTextViewLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0);
        countdownTextViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        countdownTextViewLp.addRule(RelativeLayout.ALIGN_TOP,ribbon.getId());
            
        addView(countdownTextView, countdownTextViewLp);
        countdownMessage = new TextView(context);
        countdownMessage.setTypeface(FontUtil.getFont(getContext(),Font.BOLD.fileName));
        countdownMessage.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams countdownMessageLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        countdownMessageLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        countdownMessageLp.addRule(RelativeLayout.BELOW,ribbon.getId());

        addView(countdownMessage, countdownMessageLp);
    }
    public CountdownView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    public CountdownView(Context context)
    {
        this(context, null);
    }
    /**
     * Sizes derive from a 1080×270 banner. For a width of 540 the banner height is 135, the ribbon
     * is 485×65 with a top margin of 30, the countdown text is 56 px tall at size 36, and the
     * message size is 25. With null params nothing changes.
     */
    public void setDimensions(int width, RelativeLayout.LayoutParams lp)
    {
       if (lp!=null) {
           lp.width = width;
           lp.height = lp.width*270/1080;
           RelativeLayout.LayoutParams ribbonLp = (LayoutParams) ribbon.getLayoutParams();
           ribbonLp.width = (lp.width*970)/1080;
           ribbonLp.height = (ribbonLp.width*130)/970;
           ribbonLp.topMargin = (ribbonLp.height*60/130);   
           LayoutParams countdownTextViewLp = (LayoutParams) countdownTextView.getLayoutParams();
           countdownTextViewLp.height = (ribbonLp.height*112)/130;
           countdownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ribbonLp.height*72/130);
           countdownMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, ribbonLp.height*50/130);
           
       }
    }
    public void startCountdown(long countdownTime, String message, String countdownEndMessage)
    {
        // Any running countdown is stopped first, so two never tick into this view at once.
        stopCountdown();
        if(countdownTime > 0)
        {
            // Ticks come once a second on the view's own handler. Countdown throws
            // NullPointerException if getHandler() returns null.
            countdown = new Countdown(this, countdownTime, TimeUnit.SECONDS.toMillis(1), getHandler());
            countdown.start();
        }
        countdownMessageText = message;
        this.countdownEndMessage = countdownEndMessage;    
        // The text is shown at once; a time of 0 or less shows the end state without starting a
        // Countdown.
        setCountdownText(countdownTime);
    }
    
    public void stopCountdown()
    {
        if(countdown != null)
        { countdown.stop(); }
    }

    @Override
    public void onTick(long durationLeft)
    {
        setCountdownText(durationLeft);        
    }
    private void setCountdownText(long durationLeft)
    {
        // A message that is null keeps whatever message text was already shown.
        if(durationLeft > 0)
        { 
            countdownTextView.setText(getCountdownString(durationLeft));
            if (countdownMessageText != null) {
                countdownMessage.setText(countdownMessageText);
            }
        }
        else//end
        { 
            countdownTextView.setText("00m 00s");
            if (countdownEndMessage != null) {
                countdownMessage.setText(countdownEndMessage);
            }
        }
    }
 
    /**
     * Days and hours appear only when strictly more than one unit remains, so exactly one day
     * gives "24h 00m 00s " and 90061000 ms gives "01d 01h 01m 01s ". Each part is zero-padded to
     * at least two digits and followed by a space.
     */
    public static String getCountdownString(long timeRemaining)
    {
        StringBuffer text = new StringBuffer("");
        long ms = timeRemaining;
        if (ms > DateUtils.DAY_IN_MILLIS) {  //more than one day remaining (day format)
            text.append(String.format("%02d", ms/DateUtils.DAY_IN_MILLIS)).append("d ");
            ms %= DateUtils.DAY_IN_MILLIS;
        }
        if (ms > DateUtils.HOUR_IN_MILLIS) {  //more than one hour remaining (hour format)
            text.append(String.format("%02d", ms/DateUtils.HOUR_IN_MILLIS)).append("h ");
            ms %= DateUtils.HOUR_IN_MILLIS;
        }
        text.append(String.format("%02d", ms/DateUtils.MINUTE_IN_MILLIS)).append("m ");
        ms %= DateUtils.MINUTE_IN_MILLIS;
        text.append(String.format("%02d", ms/DateUtils.SECOND_IN_MILLIS)).append("s ");
        return text.toString();
    }
}

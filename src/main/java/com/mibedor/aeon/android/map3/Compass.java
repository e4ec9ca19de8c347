/*
 * A compass arrow image that turns, with a 300 ms animation, to the nearest of 0, 90, 180 or 270
 * degrees when the heading moves more than 45 degrees from the one shown.
 */
package com.mibedor.aeon.android.map3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.mibedor.aeon.android.R;

public class Compass extends ImageView {
	
	public Compass(Context context) {
		this(context,null);
	}

	public Compass(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Compass(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.setImageResource(R.drawable.compass_arrow);
	}
	
	private int mCurrentDegrees; //in degrees
	
	/**
	 * Ignores moves of 45 degrees or less; otherwise it snaps to a quarter and animates the
	 * shorter way. For example, shown 0 and heading 300 snap to 270, whose gap exceeds 180, so the
	 * arrow animates from 0 to -90 while 270 is stored and returned.
	 */
	public int setCompassDegress(float degress, View view)
	{
		int newDegree = Math.round(degress);
		if(Math.abs(newDegree - mCurrentDegrees) > 45)
		{
			newDegree = smoothenDegress(degress);
			if(mCurrentDegrees!= newDegree)
			{
				int rotateToDegree = newDegree;
				if(Math.abs(newDegree - mCurrentDegrees) > 180 ){
					if(newDegree > 180)
					{
						rotateToDegree = newDegree - 360;
					}
					else{
						rotateToDegree = newDegree + 360;	
					}
				}
				ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat( this, "rotation", mCurrentDegrees, rotateToDegree);
				rotationAnimator.setDuration(300);
				rotationAnimator.start();
			
				mCurrentDegrees = newDegree;
			}
		}
		
		return mCurrentDegrees;
	}
	
	public static int smoothenDegress(float degrees) {
		// Assumes input in -360 to 360. 225 is the split between 180 and 270.
		if(degrees < 0) degrees += 360; 
		int newDegree = 0;
		// Buckets: above 315 or at most 45 gives 0, then 90, 180 and 270. For example, -60 shifts
		// to 300 and gives 270.
		if((degrees > 315) || (degrees <= 45))
			newDegree = 0;
		else if(degrees > 45 && degrees <= 135)
			newDegree = 90;
		else if(degrees > 135 && degrees <= 225)
			newDegree = 180;
		else if(degrees > 225 && degrees <= 315)
			newDegree = 270;
		return newDegree;
	}
}

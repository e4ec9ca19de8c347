/*
 * Counts a duration down in fixed steps by reposting one Runnable on a Handler, and reports the
 * remaining time to the listener on start and after each step until it reaches zero. pause()
 * removes the pending step, and a later start() resumes from the time left. stop() drops the
 * handler, so that instance never runs again.
 */
package com.mibedor.aeon.android.feed.content;

import android.os.Handler;

public class Countdown
{
	private long tickDuration;
	private long countdownDuration;
	private Listener listener;
	private Handler handler;

	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			countdownDuration -= tickDuration;
			if(listener != null)
			{
				// The reported time is clamped at 0: 2500 ms counted in 1000 ms steps reports
				// 2500, 1500, 500, then 0.
				listener.onTick(countdownDuration < 0 ? 0 : countdownDuration);
			}
			if(countdownDuration <= 0)//stop
			{
			    stop();
			}
			else//tick
			{
			    // A negative step is posted with no delay.
			    handler.postDelayed(tick, tickDuration > 0 ? tickDuration : 0);
			}
		};
	};

	public Countdown(Listener l, long countdownDuration, long tickDuration, Handler h) throws NullPointerException
	{
		if(l == null || h == null)
		{
			throw new NullPointerException();
		}
	    this.countdownDuration = countdownDuration;
		this.tickDuration = tickDuration;
		this.handler = h;
		this.listener = l;
	}
	
	public void start()
	{
	    if(handler != null)
	    {
	        if(listener != null)
	        { listener.onTick(countdownDuration > 0 ? countdownDuration : 0); }
	        handler.postDelayed(tick, tickDuration);
	    }
	}
	public void pause()
	{
	    if(handler != null)
	    { handler.removeCallbacks(tick); }
	}
	public void stop()
	{
	    if(handler != null)
	    {
    	    handler.removeCallbacks(tick);
    	    // With the handler null, any later call to start, pause or stop does nothing.
    	    handler = null;
    	    countdownDuration = 0;
    	    tickDuration = 0;
	    }
	}
	
	public interface Listener
	{ void onTick(long durationLeft); }
}

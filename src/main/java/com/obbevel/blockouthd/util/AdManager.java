/*
 * A single shared instance, created by initInstance from the main activity; getInstance throws
 * until that has happened. Each checkShowFullAd call first sends the play-time analytics
 * milestones and then decides whether to try an interstitial. It tries once more than three calls
 * have been counted, or once more than two minutes have passed since the last ready ad. The
 * counters live in memory, while the milestone flags persist in SaveData, so each milestone event
 * is sent once.
 */
package com.obbevel.blockouthd.util;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.blockouthd.BlockOutHD;
import com.obbevel.common.saves.SaveData;

public class AdManager {
	long timeIndex;
	long startTimeIndex;
	/**
	 * The thresholds are in milliseconds, measured from when the instance was created.
	 */
	long min30 = 30*60*1000;
	long min45 = 45*60*1000;
	long min60 = 60*60*1000;
	long min90 = 90*60*1000;
	
	
	int callIndex = 0;

	BlockOutHD context;
	SaveData saves;

	
	
	static AdManager INSTANCE;

	private AdManager(BlockOutHD context, SaveData saves){
		this.context = context;
		this.saves = saves;
		timeIndex = System.currentTimeMillis();
		startTimeIndex = System.currentTimeMillis();
	}
	
	private void trackPerfEvent(String event) {
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
		analytics.logEvent("Play" + event, null);
	}
	
	private boolean tryShowFullAd() {
		boolean isShow = false;
		// Any exception is swallowed and yields false. Only a ready ad resets the timer and the
		// counter.
		try {
			System.out.println("DDD try show");
			if (context.isAdMobInterReady() ) {
				timeIndex = System.currentTimeMillis();
				callIndex = 0;
				isShow = true;
			}
		} catch (Exception e) {
		}
		return isShow;
	}
	
	public void checkSendEvent(long currTime) {
		// After the 90-minute flag is stored, no milestone is checked again.
		if (saves.getBooleanParam("90min", false)) {
			return;
		}
		
		// The checks are nested, so a late first call, for example at 50 minutes, sends both the
		// 30 and 45 minute events.
		if ((currTime - startTimeIndex) > min30) {
			if (!saves.getBooleanParam("30min", false)) {
				saves.setBooleanParam("30min",true);
				trackPerfEvent("30min");
			}
			
			if ((currTime - startTimeIndex) > min45) {
				if (!saves.getBooleanParam("45min", false)) {
					saves.setBooleanParam("45min",true);
					trackPerfEvent("45min");
				}
				
				if ((currTime - startTimeIndex) > min60) {
					if (!saves.getBooleanParam("60min", false)) {
						saves.setBooleanParam("60min",true);
						trackPerfEvent("60min");
					}
					
					if ((currTime - startTimeIndex) > min90) {
						saves.setBooleanParam("90min",true);
						trackPerfEvent("90min");
					}
				}
			}
		}
		
		
	}
	
	public void checkShowFullAd() {
		long curTime = System.currentTimeMillis(); 
		checkSendEvent(curTime);
		
		// callIndex counts the calls since the last reset. Within two minutes, calls one to four
		// raise it to 4 and the fifth call tries. If the try fails the counter stays above 3, so
		// every later call tries again.
		if (callIndex > 3 || (curTime-timeIndex) > 120*1000 ) {
			tryShowFullAd();
		} else {
			callIndex++;
		}
	}
	
	public static AdManager getInstance() {
		 if (INSTANCE == null) {
	            throw new IllegalStateException("AdManager is not instanciated. Call initInstance from your main activity.");
	        }
	        return INSTANCE;
    }
	
	public static void initInstance(BlockOutHD context, SaveData saves) {
    	
        INSTANCE = new AdManager(context, saves);
    }
}

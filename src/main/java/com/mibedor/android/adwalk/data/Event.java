package com.mibedor.android.adwalk.data;

import com.mibedor.android.util.DateUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON fields are skipped, so payloads carrying extra keys still deserialize.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {
	
	public enum Type {
		BEACON,
		ADVERT
	}
	
	private String eventName;
	private Map<String, String> eventData; //e.g. advert id, user lat/lon
	/**
	 * Keys are UUID strings and values are nearness readings; this map is left out of toString.
	 */
	private Map<String, Float> beaconsDetected; //map from UUID to nearness
	private long creationTimestamp;
	
	public Event(){}
	
	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public Map<String, String> getEventData() {
		return eventData;
	}

	public void setEventData(Map<String, String> eventData) {
		this.eventData = eventData;
	}
	
	/**
	 * Returns null when the data map, the key or the mapped value is absent.
	 */
	public String getEventDataValue(String eventDataKey){
		String eventDataValue = null;
		if(eventData != null && eventDataKey != null){
			eventDataValue = eventData.get(eventDataKey);
		}
		return eventDataValue;
	}	

	public Map<String, Float> getBeaconsDetected() {
		return beaconsDetected;
	}

	public void setBeaconsDetected(Map<String, Float> beaconsDetected) {
		this.beaconsDetected = beaconsDetected;
	}
	
	public static Builder builder(String eventName){
		return new Builder(eventName);
	}

	@Override
	public String toString() {
		return "Event [eventName=" + eventName + ", creationTimestamp="
				+ creationTimestamp + ", eventData="
				+ eventData + "]";
	}

	/**
	 * The builder mutates a single Event, so every build call returns that same instance and later
	 * builder calls change an already built event.
	 */
	public static class Builder {
		private Event builderEvent;
		
		public Builder(String eventName){
			builderEvent = new Event();
			builderEvent.setEventName(eventName);
		}

		public Builder setEventName(String eventName) {
			builderEvent.setEventName(eventName);
			return this;
		}

		public Builder setTimestamp(long creationTimestamp) {
			builderEvent.setCreationTimestamp(creationTimestamp);
			return this;
		}

		public Builder setEventData(Map<String, String> eventData) {
			builderEvent.setEventData(eventData);
			return this;
		}

		public Builder setBeaconsDetected(Map<String, Float> beaconsDetected) {
			builderEvent.setBeaconsDetected(beaconsDetected);
			return this;
		}
		
		/**
		 * Null keys or values are silently dropped; the data map is created lazily on the first
		 * accepted pair.
		 */
		public Builder addEventDataParam(String key, String value){
			if(key != null && value != null){
				Map<String, String> paramsMap = builderEvent.getEventData();
				if(paramsMap == null){
					paramsMap = new HashMap<String, String>();
					builderEvent.setEventData(paramsMap);
				}
				paramsMap.put(key, value);
			}
			return this;		
		}
		
		public Builder addAdvertParam(String advertId){
			this.addEventDataParam(EventDataParamKeys.ADVERT_ID,advertId);
			return this;
		}
		
		public Builder addUserLatLonParam(String latLonString){
			this.addEventDataParam(EventDataParamKeys.USER_LAT_LON,latLonString);
			return this;
		}
		
		/**
		 * A timestamp of zero or below means unset and is replaced by the current time; the data
		 * map is never null afterwards.
		 */
		public Event build(){
			//TODO not sure if I should use builder methods on builderEvent or return a new object.
			if(builderEvent.getCreationTimestamp() <= 0){
				builderEvent.setCreationTimestamp(DateUtil.getTimeInMs()); //TODO there could be an issue if we're still using the builder after getTimeInMS changes...
			}
			if(builderEvent.getEventData() == null){
				builderEvent.setEventData(new HashMap<String, String>());
			}
			
			return builderEvent;
		}
	}
	
	/**
	 * Orders newest first: a larger creation timestamp sorts earlier, and equal timestamps compare
	 * as 0.
	 */
	public static class EventLatestFirstComparator implements Comparator<Event>{

		@Override
		public int compare(Event event1, Event event2) {
			
			int retVal = 0;
			//event2 comes before event1
			if(event1.getCreationTimestamp() < event2.getCreationTimestamp()){
				retVal = 1;
			}
			//event1 comes before event2
			else if (event1.getCreationTimestamp() > event2.getCreationTimestamp()){
				retVal = -1;
			}
			//TODO if they have exactly the same timestamp, we can compare other portions. I believe these events should be at least different objects if not, we can just return 0.
				
			return retVal;
		}
		
	}

}

/*
 * Keeps each event type in its own internal-storage text file, one JSON-serialised event per line,
 * and tracks per-type counts separately in a preference store. Public operations map the type to
 * its file name and delegate to synchronized private helpers that read, append to or rewrite the
 * file. They then update the matching counter. Because counts come from the preferences and not
 * from the file, logEvent, removeEvents and clearEvents each keep the counter in step after
 * changing the file. The helpers lock on this instance, so one store object serialises its own
 * file access.
 */
package com.mibedor.android.adwalk.eventstore;

import android.content.Context;

import com.mibedor.android.adwalk.data.Event;
import com.mibedor.android.util.BasePrefStore;
import com.mibedor.android.util.FileUtil;
import com.mibedor.android.util.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class FileEventStore extends EventStore {

	private EventInfoStore eventInfoStore;

	public FileEventStore(Context context) {
		super(context);
		eventInfoStore = new EventInfoStore(context);
	}

	@Override
	public List<Event> getEvents(Event.Type eventType) {
		return getEvents(getFileName(eventType));
	}

	@Override
	public void logEvent(Event event, Event.Type eventType) {
		logEvent(event, getFileName(eventType));
		// The counter is raised after the append, so getNoOfEvents can report it without reading
		// the file.
		eventInfoStore.incrementNoOfEvents(eventType);
	}

	@Override
	public void removeEvents(long beforeTimestamp, Event.Type eventType) {
		int noOfEventsLeft = removeEvents(getFileName(eventType),
				beforeTimestamp);
		// The counter is reset to the number of events the rewrite kept; it is not decremented.
		eventInfoStore.setNoEvents(noOfEventsLeft, eventType);
	}

	@Override
	public void clearEvents() {
		for (Event.Type eventType : Event.Type.values()) {
			clearEventsLog(getFileName(eventType));
			eventInfoStore.setNoEvents(0, eventType);
		}
	}

	@Override
	public long getNoOfEvents(Event.Type eventType) {
		return eventInfoStore.getNoOfEvents(eventType);
	}

	// synchronized means only one thread can run this at once
	private synchronized List<Event> getEvents(final String fileName) {
		// Returns null, not an empty list, when the read returns null or only whitespace. Lines
		// that fail to parse are skipped.
		List<Event> listOfEvents = null;
		String fileText = FileUtil.readFileFromInternalStorage(context,
				fileName);
		if (fileText != null && !"".equalsIgnoreCase(fileText.trim())) {
			String[] events = fileText.split("\\r?\\n");
			listOfEvents = new ArrayList<Event>();
			for (String eventString : events) {
				Event event = deserializeEventString(eventString);
				if (event != null) {
					listOfEvents.add(event);
				}
			}
		}
		return listOfEvents;
	}

	// synchronized means only one thread can run this at once
	private synchronized void logEvent(Event event, final String fileName) {
		if (event != null) {
			final String eventString = serializeEventObject(event);
			appendTextToFile(fileName, eventString);
		}
	}

	// synchronized means only one thread can run this at once
	private synchronized int removeEvents(final String fileName,
			long beforeTimestamp) {
		int indexOfFirstValidEvent = -1;
		// Calling the synchronized getEvents from here is allowed because Java monitors are
		// reentrant on the same instance.
		List<Event> events = getEvents(fileName);
		if (events != null && events.size() > 0) {
			// sort from oldest event first to latest event last
			Collections.sort(events, Collections.reverseOrder(new Event.EventLatestFirstComparator()));
			// Finds the first event newer than beforeTimestamp; since the list is sorted oldest
			// first, that event and all after it are kept. For timestamps 10, 20 and 30 with
			// beforeTimestamp 20, the index is 2, only the event at 30 is rewritten, and the
			// method returns 3 - 2 = 1.
			for (int i = 0; i < events.size(); i++) {
				Event event = events.get(i);
				if (event != null
						&& event.getCreationTimestamp() > beforeTimestamp) {
					indexOfFirstValidEvent = i;
					break;
				}
			}

			String unremovedEvents = "";
			if (indexOfFirstValidEvent >= 0) {
				for (int i = indexOfFirstValidEvent; i < events.size(); i++) {
					try {
						unremovedEvents += JSON
								.SerializeAsString(events.get(i)) + "\n";
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (JsonGenerationException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileUtil.writeFileToInternalStorage(context, fileName,
						unremovedEvents);
			} else {
				// No event is newer than the cutoff, so the whole file is emptied.
				clearEventsLog(fileName);
			}
		}

		// return no events left
		if (events != null && indexOfFirstValidEvent != -1) {
			return events.size() - indexOfFirstValidEvent;
		} else {
			return 0;
		}

	}

	// synchronized means only one thread can run this at once
	private synchronized void clearEventsLog(final String fileName) {
		FileUtil.writeFileToInternalStorage(context, fileName, "");
	}

	private Event deserializeEventString(String eventString) {
		Event event = null;
		// Blank lines yield null without a parse attempt. Parse errors are printed and also yield
		// null, which getEvents drops.
		if (eventString != null && !"".equalsIgnoreCase(eventString.trim())) {
			try {
				event = JSON.DeserializeAsObject(eventString, Event.class);
			} catch (JsonMappingException e) {
				System.out.println(FileEventStore.class.getName()
						+ ": deserializeEventString() | JsonMappingException - "
						+ e.getMessage());
			} catch (JsonParseException e) {
				System.out.println(FileEventStore.class.getName()
						+ ": deserializeEventString() | JsonParseException - "
						+ e.getMessage());
			} catch (IOException e) {
				System.out.println(FileEventStore.class.getName()
						+ ": deserializeEventString() | IOException - "
						+ e.getMessage());
			}
		}
		return event;
	}

	private String serializeEventObject(Event event) {
		// Returns null on any serialisation error, and appendTextToFile then ignores it.
		String eventString = null;
		if (event != null) {
			try {
				eventString = JSON.SerializeAsString(event);
			} catch (JsonMappingException e) {
				System.out.println(FileEventStore.class.getName()
						+ ": serializeEventObject() | JsonMappingException - "
						+ e.getMessage());
			} catch (JsonGenerationException e) {
				System.out.println(FileEventStore.class.getName()
						+ ": serializeEventObject() | JsonGenerationException - "
						+ e.getMessage());
			} catch (IOException e) {
				System.out.println(FileEventStore.class.getName()
						+ ": serializeEventObject() | IOException - "
						+ e.getMessage());
			}
		}
		return eventString;
	}

	private void appendTextToFile(final String fileName, final String text) {
		// Each appended record ends in a newline so getEvents can split the file back into one
		// event per line.
		if (text != null && !"".equalsIgnoreCase(text.trim())) {
			FileUtil.appendStringToFile(context, fileName,
					text.concat("\n"));
		}
	}

	private static String getFileName(Event.Type eventType) {
		// The file name is the enum constant's string followed by "_events_file", giving one file
		// per type.
		return eventType + "_events_file";
	}

	/**
	 * Per-type counters kept in a preference store; the key for each type is "noe" followed by the
	 * type's string.
	 */
	private class EventInfoStore extends BasePrefStore {

		public EventInfoStore(Context context) {
			super(context, "FileEventStore" + ".EventInfoStore");
		}

		public synchronized void incrementNoOfEvents(Event.Type eventType) {
			// Synchronized so that two concurrent increments on this object read and write the
			// counter one after another instead of losing a step.
			setNoEvents(getNoOfEvents(eventType) + 1, eventType);
		}

		public void setNoEvents(long noOfEvents, Event.Type eventType) {
			long noOfEventsToStore = noOfEvents < 0 ? 0 : noOfEvents;
			saveData(generateKey(eventType), Long.valueOf(noOfEventsToStore));
		}

		public long getNoOfEvents(Event.Type eventType) {
			return getObject(generateKey(eventType), Long.class).longValue();
		}

		private String generateKey(Event.Type eventType) {
			return "noe" + eventType;
		}

	}

}

package com.mibedor.aeon.android.feed;

import com.mibedor.wander.dao.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the feed: a Content, a SegmentationQuestion, or the Spin &amp; Win card's String.
 * Two items are equal when their data are.
 */
public class FeedItem {

	private final Object data;

	public FeedItem(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public static List<FeedItem> toFeedItems(List<Content> contents) {
		List<FeedItem> feedItems = new ArrayList<>();
		for (Content content : contents) {
			feedItems.add(new FeedItem(content));
		}
		return feedItems;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FeedItem && (data == null ? ((FeedItem) o).data == null : data.equals(((FeedItem) o).data));
	}

	@Override
	public int hashCode() {
		return data != null ? data.hashCode() : 0;
	}
}

/*
 * Callback a host implements to load feed items after a given id.
 */
package com.quaverix.isi.activity_v2;

public interface ActivityFeedMICEInterface {
	void activityFeedLoadMoreIntent(String lastFeedId);
}

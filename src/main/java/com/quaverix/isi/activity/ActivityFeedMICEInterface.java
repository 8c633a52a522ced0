/*
 * Callback asking the host to load more feed items after a last-modified marker.
 */
package com.quaverix.isi.activity;

public interface ActivityFeedMICEInterface {
    void activityFeedLoadMoreIntent(String lastModified);
}

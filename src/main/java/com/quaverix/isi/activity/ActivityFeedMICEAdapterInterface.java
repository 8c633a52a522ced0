/*
 * Callbacks an activity-feed list adapter makes to its host for favouriting, comments, likes and
 * sharing, mostly keyed by row position.
 */
package com.quaverix.isi.activity;

import com.quaverix.isi.LocalVariable;

import java.util.ArrayList;

public interface ActivityFeedMICEAdapterInterface {
    void submitFav(int position);

    void showCommentInfo(ArrayList<LocalVariable.feedCommentObj> feedCommentObjects,
                         int position,
                         int step);

    void showLikeInfo(ArrayList<LocalVariable.feedFavObj> feedFavObjects);

    void showShareBottomDialog(int position);
}

/*
 * Callbacks a feed list adapter uses to show comments and likes, submit favourites and open
 * sharing.
 */
package com.quaverix.isi.activity_v2;

import com.quaverix.isi.LocalVariable;

import java.util.ArrayList;

public interface ActivityFeedMICEAdapterInterface {
	void showCommentInfo(ArrayList<LocalVariable.feedCommentObj> list ,int activityId, int commentPosition);
	void showLikeInfo(ArrayList<LocalVariable.feedFavObj> list);
	void submitFav(int index);
	void showShareBottomDialog(int gravity);
}

/*
 * Shows the attendees of an event as cards in a RecyclerView and can update that list in place
 * with item animations. The constructor takes its own copy of the attendee list, and every later
 * change goes through that copy. onBindViewHolder fills in only the name and the badge text for
 * each card. animateTo changes the held list to match a new one in three passes (removals, then
 * additions, then moves), and each single change sends its own notify call so the RecyclerView can
 * animate it.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.util.ImageLoaderRound;

import java.util.ArrayList;
import java.util.List;

class EventAttendeeListAdapter
        extends RecyclerView.Adapter<EventAttendeeListAdapter.ViewHolder> {

  /**
   * The adapter's own copy of the data, which animateTo and the item helpers change directly;
   * positions in it are the adapter positions.
   */
  private List<LocalVariable_V2.attendeeListObj> mAttendeeListObjs;
  private String eventID;
  private Activity activity;


  EventAttendeeListAdapter(List<LocalVariable_V2.attendeeListObj> attendeeListObjs, String eventID, Activity activity) {

    // Copying into a new ArrayList means that later removals and inserts do not change the
    // caller's list, and the held list can always grow or shrink.
    mAttendeeListObjs = new ArrayList<>(attendeeListObjs);
    this.eventID = eventID;
    this.activity = activity;
  }

  @Override
  public int getItemCount() {
    return mAttendeeListObjs != null ? mAttendeeListObjs.size() : 0;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    View v = LayoutInflater.from(viewGroup.getContext()).inflate(
            R.layout.match_matching_cv, viewGroup, false);
    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ViewHolder viewHolder, int i) {

    viewHolder.attendeeName.setText(mAttendeeListObjs.get(i).username);

    viewHolder.attedeeBadgeName.setText(mAttendeeListObjs.get(i).attendeeTypeName);

    // The theme color is a static String read from EventDetailActivity, and the literal text
    // "null" means no color is set; in that case the icons keep their default look.
    if (!com.quaverix.isi.activity.EventDetailActivity.themeColor.equals("null")) {
      viewHolder.imageViewCompany.setColorFilter(Color.parseColor(com.quaverix.isi.activity.EventDetailActivity.themeColor));
      viewHolder.imageViewPosition.setColorFilter(Color.parseColor(com.quaverix.isi.activity.EventDetailActivity.themeColor));
    }


  }

  @Override
  public void onViewAttachedToWindow(ViewHolder holder) {
    super.onViewAttachedToWindow(holder);


  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);

  }


  /**
   * The ViewHolder class that keeps references to the card's widgets
   */
  static class ViewHolder extends RecyclerView.ViewHolder {

    final TextView attendeeName;
    final TextView attedeeBadgeName;
    final TextView attendeeCompanyName;
    final TextView attendeePositionName;
    final ImageView attendeePhoto;
    /**
     * Each holder creates its own loader from the application context.
     */
    final ImageLoaderRound imageLoader;
    final Context mContext;
    final CardView cardView;
    final ImageView imageViewCompany;
    final ImageView imageViewPosition;


    ViewHolder(View itemView) {
      super(itemView);

      this.mContext = itemView.getContext();
      imageLoader = new ImageLoaderRound(mContext.getApplicationContext());
      attendeeName = (TextView) itemView.findViewById(R.id.match_matching_attendee_full_name);
      attendeePhoto = (ImageView) itemView.findViewById(R.id.match_matching_attendee_photo);
      attedeeBadgeName = (TextView) itemView.findViewById(R.id.match_matching_attendee_badge);
      attendeeCompanyName = (TextView) itemView.findViewById(R.id.match_matching_attendee_comapny);
      attendeePositionName = (TextView) itemView.findViewById(R.id.match_making_matching_attendee_position);

      cardView = (CardView) itemView.findViewById(R.id.match_matching_cv);
      cardView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
      });
      // Both icon views start out GONE and nothing in this adapter makes them visible, so the tint
      // set in onBindViewHolder only affects hidden views.
      imageViewPosition = (ImageView) itemView.findViewById(R.id.match_matching_main_position_image);
      imageViewPosition.setVisibility(View.GONE);
      imageViewCompany = (ImageView) itemView.findViewById(R.id.match_matching_main_department_image);
      imageViewCompany.setVisibility(View.GONE);


    }

  }

  /**
   * Removes the item from the list before calling notifyItemRemoved, so the data already matches
   * when the RecyclerView reacts.
   */
  private LocalVariable_V2.attendeeListObj removeItem(int position) {
    final LocalVariable_V2.attendeeListObj listObj = mAttendeeListObjs.remove(position);

    notifyItemRemoved(position);
    return listObj;
  }

  private void addItem(int position, LocalVariable_V2.attendeeListObj listObj) {
    mAttendeeListObjs.add(position, listObj);
    notifyItemInserted(position);
  }

  /**
   * Removing and then inserting at toPosition gives the same order that notifyItemMoved reports.
   */
  private void moveItem(int fromPosition, int toPosition) {
    final LocalVariable_V2.attendeeListObj listObj = mAttendeeListObjs.remove(fromPosition);
    mAttendeeListObjs.add(toPosition, listObj);
    notifyItemMoved(fromPosition, toPosition);
  }

  /**
   * The pass order matters: removals first, so additions and moves only deal with items that stay.
   * For example, current [A,B,C] and new [C,A,D]: removing B gives [A,C], adding D at 2 gives
   * [A,C,D], and moving A from 0 to 1 gives [C,A,D].
   */
  public void animateTo(List<LocalVariable_V2.attendeeListObj> listObjs) {
    applyAndAnimateRemovals(listObjs);
    applyAndAnimateAdditions(listObjs);
    applyAndAnimateMovedItems(listObjs);
  }

  private void applyAndAnimateRemovals(List<LocalVariable_V2.attendeeListObj> newListObjs) {
    // Walks backwards so that removing index i does not shift the indices still to be checked.
    for (int i = mAttendeeListObjs.size() - 1; i >= 0; i--) {
      final LocalVariable_V2.attendeeListObj listObj = mAttendeeListObjs.get(i);
      // Matching uses contains, and so relies on the element's equals.
      if (!newListObjs.contains(listObj)) {
        removeItem(i);
      }
    }
  }

  private void applyAndAnimateAdditions(List<LocalVariable_V2.attendeeListObj> newListObjs) {
    for (int i = 0, count = newListObjs.size(); i < count; i++) {
      final LocalVariable_V2.attendeeListObj listObj = newListObjs.get(i);
      if (!mAttendeeListObjs.contains(listObj)) {
        // Inserts at the item's index in the new list. This works because earlier indices have
        // already been filled in, in order.
        addItem(i, listObj);
      }
    }
  }

  private void applyAndAnimateMovedItems(List<LocalVariable_V2.attendeeListObj> newListObjs) {
    // Goes from the last target position to the first and looks up each item's current index
    // fresh, because every move shifts the items between the two positions.
    for (int toPosition = newListObjs.size() - 1; toPosition >= 0; toPosition--) {
      final LocalVariable_V2.attendeeListObj listObj = newListObjs.get(toPosition);
      final int fromPosition = mAttendeeListObjs.indexOf(listObj);
      if (fromPosition >= 0 && fromPosition != toPosition) {
        moveItem(fromPosition, toPosition);
      }
    }
  }
}

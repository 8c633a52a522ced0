/*
 * Lists push notifications as cards in a RecyclerView. Unread cards are tinted light yellow and
 * the rest are white. The list is held in a static field, so every instance and the static helpers
 * getObject and updateAdapter share whichever list the last constructor received. Clicking a card
 * turns it white and calls PushNotificationFragment.updateAdapterStatus for that position. It then
 * replaces the event detail container with a PushNotificationDetailFragment for the card's
 * notification id.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.util.Utils;

import java.util.List;

class PushNotificationAdapter extends RecyclerView.Adapter<PushNotificationAdapter.MessageViewHolder> {


    /**
     * Static, so it is shared by every adapter instance and read by MessageViewHolder's click
     * handler.
     */
    private static List<LocalVariable.pushNotificationObj> mPushNotificationObj;

    FragmentActivity activity;

    PushNotificationAdapter(List<LocalVariable.pushNotificationObj> values, FragmentActivity callerActivity) {
        mPushNotificationObj = values;
        activity = callerActivity;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than an error.
        if (mPushNotificationObj != null) {
            return mPushNotificationObj.size();
        }
        else{
            return 0;
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.push_notification_cv, viewGroup, false);
        return new MessageViewHolder(v,activity);
    }



    @Override
    public void onBindViewHolder(MessageViewHolder webFeedViewHolder,  int i) {
        webFeedViewHolder.messageTitle.setText(Html.fromHtml(mPushNotificationObj.get(i).title));
        // strip tags and some entities for the short preview
        String content = mPushNotificationObj.get(i).content.replaceAll("<(.*?)\\>", " ");
        // Replaces a "<" whose tag is not closed before a line break, up to and including that
        // break. For example, "Hi <b" followed by a newline becomes "Hi  ".
        content = content.replaceAll("<(.*?)\\\n", " ");
        // Applied once: replaces the text from the start of the first line that still holds a ">"
        // through that ">". For example, "p> text" becomes "  text".
        content = content.replaceFirst("(.*?)\\>", " ");
        // "&nbsp;" becomes a plain space; "&amp;" is kept so that Html.fromHtml shows it as "&".
        content = content.replaceAll("&nbsp;", " ");
        webFeedViewHolder.messageDescription.setText(Html.fromHtml(content));
        // The stored timestamp is reformatted by Utils into a date string that includes the day.
        String dateCreated = Utils.convertDateStringToDateStringWithDay(mPushNotificationObj.get(i).timestamp);
        webFeedViewHolder.messageTimeStamp.setText(Html.fromHtml(dateCreated));
        // Views are recycled, so both branches set the colour; otherwise a reused card could keep
        // the tint of an earlier row.
        if(mPushNotificationObj.get(i).status.equals("unread")) {
            webFeedViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(webFeedViewHolder.mContext, R.color.lightYellow));
        }
        else{
            webFeedViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(webFeedViewHolder.mContext, R.color.white));
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(MessageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Returns a new object that copies all five fields of the entry at index. The local variable
     * shadows the static list inside this method.
     */
    static LocalVariable.pushNotificationObj getObject(int index){
        String notificationId = mPushNotificationObj.get(index).notificationId;
        String title = mPushNotificationObj.get(index).title;
        String content = mPushNotificationObj.get(index).content;
        String status = mPushNotificationObj.get(index).status;
        String timestamp = mPushNotificationObj.get(index).timestamp;

        LocalVariable.pushNotificationObj mPushNotificationObj = new LocalVariable.pushNotificationObj(notificationId,title,content,status,timestamp);

        return mPushNotificationObj;
    }

    /**
     * Copies only the status into the stored entry. A card already on screen keeps its colour
     * until it is bound again.
     */
    static void updateAdapter(int index,LocalVariable.pushNotificationObj mPushNotificationObjParam){
        mPushNotificationObj.get(index).status = mPushNotificationObjParam.status;
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView messageTitle,messageDescription,messageTimeStamp;
        final Context mContext;
        final CardView cardView;
        MessageViewHolder(View v,FragmentActivity activity) {
            super(v);
            mContext = v.getContext();
            messageTitle =  v.findViewById(R.id.push_notification_title);
            messageDescription =  v.findViewById(R.id.push_notification_description);
            messageTimeStamp =  v.findViewById(R.id.push_notification_time_stamp);
            cardView = (CardView) v.findViewById(R.id.push_notification_cv);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // NO_POSITION means the row no longer has a place in the adapter, for example
                    // while it is being removed, so the click is ignored.
                    int clickedPosition = getAdapterPosition();
                    if (clickedPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Turns the card white at once instead of waiting for a rebind.
                    cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    PushNotificationFragment.updateAdapterStatus(clickedPosition,mContext);
                    String notificationId = mPushNotificationObj.get(getAdapterPosition()).notificationId;

                    PushNotificationDetailFragment pushNotificationDetailFragment = new PushNotificationDetailFragment();
                    Bundle bundle = new Bundle();

                    bundle.putString("selectedNotificationId",notificationId);
                    pushNotificationDetailFragment.setArguments(bundle);
                    // Added to the back stack, so Back returns from the detail page to this list.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.event_detail_fragment_container, pushNotificationDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

}

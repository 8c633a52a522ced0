package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.List;

/**
 * Unread messages, with readStatus "0", get a light yellow card. Tapping a card marks it read and
 * opens its detail.
 */
class BroadcastMessageAdapter extends RecyclerView.Adapter<BroadcastMessageAdapter.ViewHolder> {

    /**
     * Static, so the static ViewHolder can read it, and shared by all instances. Building a new
     * adapter replaces the list every existing holder's click handler reads.
     */
    private static List<LocalVariable_V2.broadcastMessageObj> mBroadcastMessageObjs;
    private static String selectedEventId;
    private LocalVariable_V2.eventMenuObj eventMenuObj;
    private String userId;
    private BroadcastMessageInterface broadcastMessageInterface;
    private FragmentActivity activity;

    BroadcastMessageAdapter(List<LocalVariable_V2.broadcastMessageObj> broadcastMessageObjList, String eventId, LocalVariable_V2.eventMenuObj obj, String uid, FragmentActivity activity) {
        super();

        mBroadcastMessageObjs = broadcastMessageObjList;
        selectedEventId = eventId;
        this.eventMenuObj = obj;
        this.userId = uid;
        this.activity = activity;

    }

    public void setBroadcastMessageInterface(BroadcastMessageInterface broadcastMessageInterface){
        this.broadcastMessageInterface = broadcastMessageInterface;
    }

    @Override
    public int getItemCount() {
        return mBroadcastMessageObjs != null ? mBroadcastMessageObjs.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View pushNotificationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.push_notification_cv, parent, false);
        ViewHolder viewHolder = new ViewHolder(pushNotificationView, eventMenuObj, broadcastMessageInterface, userId, activity);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.textViewTitle.setText(mBroadcastMessageObjs.get(position).name);
        holder.textViewDescription.setVisibility(View.GONE);
        holder.textViewCreateTime.setText(mBroadcastMessageObjs.get(position).update_timestamp);

        // Both branches set a colour because holders are reused; a recycled row would otherwise
        // keep the previous row's background.
        if (mBroadcastMessageObjs.get(position).readStatus.equals("0")) {
            holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(holder.mContext, R.color.lightYellow));
        }else {
            holder.relativeLayout.setBackgroundColor(ContextCompat.getColor(holder.mContext, R.color.white));
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;

        final CardView cardView;
        final TextView textViewTitle;
        final TextView textViewDescription;
        final TextView textViewCreateTime;
        final RelativeLayout relativeLayout;


        ViewHolder(final View view, final LocalVariable_V2.eventMenuObj eventMenuObj, final BroadcastMessageInterface broadcastMessageInterface, final String userId, final FragmentActivity activity) {
            super(view);
            mContext = view.getContext();

            textViewTitle = (TextView) view.findViewById(R.id.push_notification_title);
            textViewCreateTime = (TextView) view.findViewById(R.id.push_notification_time_stamp);
            textViewDescription = (TextView) view.findViewById(R.id.push_notification_description);
            cardView = (CardView) view.findViewById(R.id.push_notification_cv);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
            textViewDescription.setVisibility(View.GONE);


            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // The position is read at click time, so the handler uses the row's current
                    // item. An unread card turns white at once, and the read update goes through
                    // the interface.
                    if (mBroadcastMessageObjs.get(position).readStatus.equals("0")) {
                        relativeLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                        broadcastMessageInterface.updateBroadcastMessage(userId, mBroadcastMessageObjs.get(position).id);
                    }


                    Fragment fragment = new BroadcastMessageDetailFragment();
                    Bundle bundle = new Bundle();
                    // The whole message is passed as a Serializable under "object", the key
                    // BroadcastMessageDetailFragment reads.
                    bundle.putSerializable("object", mBroadcastMessageObjs.get(position));
                    fragment.setArguments(bundle);
                    // addToBackStack(null) lets Back return to the message list.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.event_detail_fragment_container, fragment).addToBackStack(null).commit();

                }
            });
        }
    }
}

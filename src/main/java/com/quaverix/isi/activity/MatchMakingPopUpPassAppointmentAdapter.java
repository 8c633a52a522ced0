/*
 * Lists one attendee's appointments inside the detail dialog. Each row shows a direction line
 * naming the attendee, the date with its start and end times, and the status. The list and the
 * attendee are held in static fields, so every instance reads whatever the latest constructor call
 * stored.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable.matchMakingAppointmentObj;
import com.quaverix.isi.LocalVariable.matchMakingAttendeeObj;
import com.quaverix.isi.R;

import java.util.List;

import static com.quaverix.isi.service.LocalUtil.getFullName;

class MatchMakingPopUpPassAppointmentAdapter extends RecyclerView.Adapter<MatchMakingPopUpPassAppointmentAdapter.ViewHolder> {
    private static List<matchMakingAppointmentObj> mMatchMakingAppointmentObjs;
    private static matchMakingAttendeeObj matchMakingAttendeeObj;
    MatchMakingPopUpPassAppointmentAdapter(List<matchMakingAppointmentObj> matchMakingAppointmentObjs,
                                           matchMakingAttendeeObj matchMakingAttendeeObj) {
        // The list reference is kept, not copied; assigning through `this` writes the shared
        // static field.
        mMatchMakingAppointmentObjs = matchMakingAppointmentObjs;
        this.matchMakingAttendeeObj =matchMakingAttendeeObj;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final  TextView textViewName;//attendee name
        final  TextView textViewDate; //attendee date/time
        final  TextView textViewStatus; //attendee appointment stauts
        final  Context mContext;
        ViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            textViewName = (TextView) itemView.findViewById(R.id.match_making_pop_pass_appointment_name_text_view);
            textViewDate=(TextView) itemView.findViewById(R.id.match_making_pop_pass_appointment_date_text_view);
            textViewStatus=(TextView) itemView.findViewById(R.id.match_making_pop_pass_appointment_status_text_view);
        }
    }

    @Override
    public int getItemCount() {
        return (mMatchMakingAppointmentObjs != null) ? mMatchMakingAppointmentObjs.size() : 0;
    }

    @Override
    public MatchMakingPopUpPassAppointmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflator = LayoutInflater.from(parent.getContext());
        View view = inflator.inflate(R.layout.match_making_pop_up_pass_appointment_adapter, parent, false);
        final MatchMakingPopUpPassAppointmentAdapter.ViewHolder holder =
                new MatchMakingPopUpPassAppointmentAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        matchMakingAppointmentObj app=mMatchMakingAppointmentObjs.get(position);
        // The name is the same for every row, since it comes from the one attendee shown in the
        // dialog.
        String fullName=getFullName(matchMakingAttendeeObj.salutation,matchMakingAttendeeObj.firstName,matchMakingAttendeeObj.middleName,matchMakingAttendeeObj.lastName);
        // A direction of "receiver" or "requester" picks a string resource formatted with the full
        // name; any other value hides the name line. Visibility is set in each branch because
        // holders are recycled.
        if(app.direction.equals("receiver")){
            holder.textViewName.setVisibility(View.VISIBLE);
            holder.textViewName.setText(holder.mContext.getString(R.string.receiver_message,fullName));
        }else if(app.direction.equals("requester")){
            holder.textViewName.setVisibility(View.VISIBLE);
            holder.textViewName.setText(holder.mContext.getString(R.string.requester_message,fullName));
        }else{
            holder.textViewName.setVisibility(View.GONE);
        }
        // For example, startDate "Day 1", startTime "09:00" and endTime "09:30" give "Day 1: 09:00
        // to 09:30".
        String dateString=app.startDate+": "+app.startTime+" to "+app.endTime;
        holder.textViewDate.setText(dateString);

        // The status is inserted into a formatted string resource rather than shown on its own.
        holder.textViewStatus.setText(holder.mContext.getString(R.string.match_making_pop_up_pass_appointment_status,app.status));
    }
    /**
     * Only defers to the base class.
     */
    public void onViewAttachedToWindow(MatchMakingPopUpPassAppointmentAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

}

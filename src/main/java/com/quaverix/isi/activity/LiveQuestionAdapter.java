/*
 * Binds a list of live questions to cards in a RecyclerView, showing each question, its post time,
 * vote count and asker (or an anonymous label), with a thumb icon that reflects whether the
 * attendee has voted. Tapping the icon reads the vote state and question id stored as tags on the
 * icon during binding and starts HttpRequestService with a vote or revoke request. The question
 * list, context, type and last tapped position are static, so every instance shares them and the
 * newest constructor call or view holder wins.
 */
package com.quaverix.isi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;

import java.util.List;

public class LiveQuestionAdapter extends RecyclerView.Adapter<LiveQuestionAdapter.QuestionViewHolder> {
    /**
     * Because this is static, constructing another adapter replaces the list seen by all
     * instances; a null list yields a count of zero.
     */
    static List<LocalVariable.questionObj> mQuestionObj;
    static final String isAnonymous = "yes";
    /**
     * Set from each new view holder's view, so submitQuestion and the anonymous label work only
     * after at least one holder has been created.
     */
    private static Context mContext;
    /**
     * Adapter position of the most recently tapped vote icon; it is RecyclerView.NO_POSITION if
     * the holder is not bound at tap time.
     */
    public static int pos;
    public static String selectedType;


    LiveQuestionAdapter(  List<LocalVariable.questionObj> data, String type) {
        mQuestionObj = data;
        selectedType = type;
    }

    @Override
    public int getItemCount() {
        if (mQuestionObj != null) {
            return mQuestionObj.size();
        } else {
            return 0;
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_question_cv, parent, false);
        QuestionViewHolder pvh = new QuestionViewHolder(view);
        return pvh;
    }


    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        holder.questionTitle.setText(mQuestionObj.get(position).question);
        holder.questionPostTime.setText(mQuestionObj.get(position).postTimestamp);
        holder.voteCount.setText(mQuestionObj.get(position).numberOfVoter);
        holder.voteIcon.setTag(R.id.TAG_QUESTION_ID, mQuestionObj.get(position).questionId);

        // Expects isVotedByAttendee to be non-null; the tag written here is what the click handler
        // later reads, so binding must precede any tap.
        if (mQuestionObj.get(position).isVotedByAttendee.equals("true")) {
            holder.voteIcon.setImageResource(R.drawable.thumb_up_filled);
            holder.voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "true");
        } else {
            holder.voteIcon.setImageResource(R.drawable.thumb_up);
            holder.voteIcon.setTag(R.id.TAG_QUESTION_RESULT, "false");
        }

        // The literal string "null" marks no theme color; any other value goes to
        // Color.parseColor, which throws on an unparsable string.
        if (!EventDetailActivity.themeColor.equals("null")) {
            holder.voteIcon.setColorFilter(Color.parseColor(EventDetailActivity.themeColor));
        }

        if (mQuestionObj.get(position).askAsAnonymous.equals(isAnonymous)) {
            holder.questionerName.setText(mContext.getString(R.string.live_question_anonymous));
        } else {
            holder.questionerName.setText(LocalUtil.getFullName(mQuestionObj.get(position).questionerSalutation, mQuestionObj.get(position).questionerFirstName, mQuestionObj.get(position).questionerMiddleName, mQuestionObj.get(position).questionerLastName));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public static class QuestionViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final TextView questionTitle;
        final TextView questionPostTime;
        final TextView questionerName;
        final TextView voteCount;
        final ImageView voteIcon;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            questionTitle = itemView.findViewById(R.id.question_title_tv);
            questionPostTime = itemView.findViewById(R.id.question_post_time_tv);
            questionerName = itemView.findViewById(R.id.questioner_name_tv);
            voteCount = itemView.findViewById(R.id.vote_count_text_tv);
            cardView = itemView.findViewById(R.id.question_cv);
            voteIcon = itemView.findViewById(R.id.vote_icon);

            voteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pos = getAdapterPosition();
                    // an already voted question is revoked, otherwise it is voted
                    if(voteIcon.getTag(R.id.TAG_QUESTION_RESULT).toString().equals("true")){
                        submitQuestion(voteIcon.getTag(R.id.TAG_QUESTION_ID).toString(), LiveQuestionFragment.selectedEventAttendeeId, "revoked", selectedType);
                    }else{
                        // Any tag other than "true" lands here; the icon and tag are not changed
                        // locally, so they only update when the card is bound again.
                        submitQuestion(voteIcon.getTag(R.id.TAG_QUESTION_ID).toString(), LiveQuestionFragment.selectedEventAttendeeId, "voted", selectedType);
                    }
                }
            });
        }
    }
    private static void submitQuestion(String question_id, String attendee_id, String status, String type) {

        // With a null type no request is started and the tap has no effect.
        if (type != null) {
            // Uses the shared static context, so the request goes through whichever context the
            // latest view holder captured.
            Intent intent = new Intent(mContext, HttpRequestService.class);
            intent.setAction("com.quaverix.event.vote_question_request");
            intent.putExtra("question_id", question_id);
            intent.putExtra("attendee_id", attendee_id);
            intent.putExtra("status", status);
            intent.putExtra("type", type);
            mContext.startService(intent);
        }
    }
}

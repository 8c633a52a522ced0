/*
 * Displays live questions as cards, each showing the asker's name, the question title, its text
 * and its creation time from one liveQuestionObj. The adapter keeps the list it is given by
 * reference, so the caller owns it. The fragment builds a fresh list and a fresh adapter for each
 * result rather than changing this one.
 */
package com.quaverix.isi.activity_v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2.liveQuestionObj;
import com.quaverix.isi.R;

import java.util.List;

public class LiveQuestionDetailAdapter extends RecyclerView.Adapter<LiveQuestionDetailAdapter.QuestionViewHolder> {
    List<liveQuestionObj> liveQuestionObjs;

    LiveQuestionDetailAdapter(List<liveQuestionObj> liveQuestionObjs){
        this.liveQuestionObjs=liveQuestionObjs;
    }

    @Override
    public int getItemCount() {
        if (liveQuestionObjs !=null){
            return liveQuestionObjs.size();
        }else {
            return 0;
        }
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_question_cv, parent,false);
        QuestionViewHolder questionViewHolder=new QuestionViewHolder(view);
        return questionViewHolder;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // All four fields go straight to setText, so the creation time appears exactly as stored
        // in the object, with no formatting.
        liveQuestionObj liveQuestionObj = liveQuestionObjs.get(position);
        holder.questionerName.setText(liveQuestionObj.username);
        holder.questionTitle.setText(liveQuestionObj.name);
        holder.questionDescription.setText(liveQuestionObj.value);
        holder.questionPostTime.setText(liveQuestionObj.createAt);
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder{
        final TextView questionTitle, questionPostTime, questionerName, voteCount, questionDescription;
        final CardView cardView;
        final ImageView voteIcon;
        public QuestionViewHolder(View itemView) {
            super(itemView);
            itemView.getContext();
            questionTitle = itemView.findViewById(R.id.question_title_tv);
            questionPostTime = itemView.findViewById(R.id.question_post_time_tv);
            questionerName = itemView.findViewById(R.id.questioner_name_tv);
            voteCount = itemView.findViewById(R.id.vote_count_text_tv);
            cardView = itemView.findViewById(R.id.question_cv);
            voteIcon = itemView.findViewById(R.id.vote_icon);
            questionDescription = itemView.findViewById(R.id.question_description_tv);

            // Vote icon and count are hidden once, when the holder is created. Binding never
            // touches them, so recycled rows stay hidden too.
            voteIcon.setVisibility(View.GONE);
            voteCount.setVisibility(View.GONE);
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}

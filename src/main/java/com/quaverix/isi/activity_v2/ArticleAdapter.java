/*
 * Binds a list of article entries to cards that show only the entry name. Tapping a card replaces
 * the activity's event detail container with an ArticleDetailFragment and adds that change to the
 * back stack. The entry's value is passed to the fragment under the key "articleId". Each
 * ViewHolder reads the adapter's own list at click time, so the row shown and the entry opened
 * come from the same copy.
 */
package com.quaverix.isi.activity_v2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;
import java.util.List;

class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {
    /**
     * Each adapter instance holds its own list. The ViewHolder click handler reads the list of the
     * adapter that created the row.
     */
    private List<LocalVariable_V2.articleObj> articleObjList;
    private FragmentActivity activity;


    ArticleAdapter(List<LocalVariable_V2.articleObj> articleObjList, FragmentActivity activity) {
        // Shallow copy: the list is new but its elements are shared with the caller. Later adds or
        // removes by the caller do not change the rows, but a null argument throws here.
        this.articleObjList = new ArrayList<>(articleObjList);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        if (articleObjList != null)
            return articleObjList.size();
        else
            return 0;
    }

    @Override
    public ArticleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.information_cv,parent,false);
        // The activity is handed to each holder so a click can reach its support fragment manager.
        ViewHolder vh = new ViewHolder(v, activity);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound; the detail text view is hidden when the holder is created.
        holder.textViewArticleName.setText(articleObjList.get(position).name);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView textViewArticleName, textViewDetail;
        CardView cardView;
        Context mContext;

        ViewHolder(final View view, final FragmentActivity activity){
            super(view);

            mContext = view.getContext();

            textViewArticleName = (TextView)view.findViewById(R.id.event_information_header);
            textViewDetail = (TextView)view.findViewById(R.id.event_information_content);
            // Hidden once per holder, so every card shows the header alone.
            textViewDetail.setVisibility(View.GONE);

            cardView = (CardView)view.findViewById(R.id.event_information_main_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not captured at bind time, so
                    // recycled holders open the row they show now. It is NO_POSITION while an
                    // update is pending, and the click is then ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                    Bundle bundle = new Bundle();
                    // The detail fragment receives the entry's value, not its name.
                    bundle.putString("articleId", articleObjList.get(position).value);
                    articleDetailFragment.setArguments(bundle);
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    // Because of addToBackStack, pressing Back returns to the article list.
                    fragmentManager.beginTransaction()
                            .replace(R.id.event_detail_fragment_container, articleDetailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });

        }
    }
}

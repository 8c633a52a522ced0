/*
 * Binds a list of event information entries to cards in a RecyclerView and opens a detail page
 * when a card is tapped. Each bind sets the header and, unless the type is "travel", a plain-text
 * version of the HTML content. The list, type and hosting activity are held in static fields, so
 * the static view holder can read them and every instance shares the values from the latest
 * constructor call. A tap puts an InformationDetailFragment for the tapped entry's id into the
 * activity's detail container and adds the change to the back stack.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable.eventInfoObj;
import com.quaverix.isi.R;

import java.util.List;

class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.InfoViewHolder> {
    private static List<eventInfoObj> mEventObj;
    private static String type;
    private static FragmentActivity activity;

    /**
     * Overwrites the shared static fields that every adapter and holder read.
     */
    InformationAdapter(List<eventInfoObj> eventObjList, String type,  FragmentActivity fragmentActivity) {
        mEventObj = eventObjList;
        this.type=type;
        activity = fragmentActivity;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.information_cv, parent, false);
        return new InfoViewHolder(v, activity);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        holder.infoHeader.setText(mEventObj.get(position).informationHeader);

        String contentWithTag = mEventObj.get(position).informationContent;
        // Turns every complete tag into a space. For example, "<p>A &amp; B</p>" becomes " A &amp;
        // B " here, which is displayed as " A & B ".
        String contentTagFree = contentWithTag.replaceAll("<(.*?)\\>", " ");
        // After complete tags are gone, a "<" whose tag is cut by a line break is removed up to
        // and including the newline. For example, "Hi <b", a newline, then "there" becomes "Hi
        // there".
        String contentLineTagFree = contentTagFree.replaceAll("<(.*?)\\\n", " ");
        // Next, the text up to and including the first ">" still on a line becomes one space,
        // which drops a tag cut off at the start. For example, "br>Hello" becomes " Hello".
        String contentOpenTagFree = contentLineTagFree.replaceFirst("(.*?)\\>", " ");
        // Non-breaking-space entities become plain spaces before the HTML is parsed.
        String returnTagFree = contentOpenTagFree.replaceAll("&nbsp;", " ");
        // "&amp;" is kept so that Html.fromHtml turns it into a literal "&".
        String andTagFree = returnTagFree;


        // Entries of type "travel" show only their header.
        if(!type.equals("travel")) {
            holder.infoContent.setVisibility(View.VISIBLE);
            holder.infoContent.setText(Html.fromHtml(andTagFree));
        } else {
            holder.infoContent.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if (mEventObj != null) {
            return mEventObj.size();
        } else {
            return 0;
        }
    }

    static class InfoViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView infoHeader, infoContent;
        final CardView cardView;

        InfoViewHolder(View itemView, final FragmentActivity activity) {
            super(itemView);
            mContext = itemView.getContext();

            infoHeader = (TextView) itemView.findViewById(R.id.event_information_header);
            infoContent = (TextView) itemView.findViewById(R.id.event_information_content);
            cardView = (CardView) itemView.findViewById(R.id.event_information_main_cv);
            cardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The position is read when the card is tapped, so it follows the item the
                    // holder shows at that moment.
                    int adapterPosition = InfoViewHolder.this.getAdapterPosition();
                    String selectedEventId = mEventObj.get(adapterPosition).informationId;
                    Fragment fragment = new InformationDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("selectedInformationId",selectedEventId);
                    fragment.setArguments(args);
                    // The detail fragment replaces whatever is in the container, and the back
                    // stack entry lets Back return to this list.
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.event_detail_fragment_container, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }
}

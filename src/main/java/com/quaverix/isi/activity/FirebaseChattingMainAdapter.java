/*
 * Shows chat groups as cards, one for each entry of the list passed to the constructor, binding
 * only each group's title.
 */
package com.quaverix.isi.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

/**
 * The list is held by reference, not copied, so changes the caller makes to it appear once the
 * adapter is notified.
 */
public class FirebaseChattingMainAdapter extends RecyclerView.Adapter<FirebaseChattingMainAdapter.MainViewHolder> {
	/**
	 * Per instance, so each adapter reads the list passed to its own constructor.
	 */
	private List<LocalVariable.firebaseGroupClass> mGroupObjs;

	FirebaseChattingMainAdapter(List<LocalVariable.firebaseGroupClass> groupObjs) {
		mGroupObjs = groupObjs;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be set before any groups are loaded.
		return mGroupObjs != null ? mGroupObjs.size() : 0;
	}

	@Override
	public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firebase_chatting_main_adapter, parent, false);
		return new MainViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MainViewHolder holder, final int position) {
		// The position indexes straight into the list held since construction; only the title is
		// bound.
		final LocalVariable.firebaseGroupClass mGroupObj = mGroupObjs.get(position);
		holder.groupName.setText(mGroupObj.group_title);
	}

	@Override
	public void onViewAttachedToWindow(MainViewHolder holder) {
		super.onViewAttachedToWindow(holder);
	}

	/**
	 * Looks up the title text and card views once for each inflated item, so binding only has to
	 * set the text.
	 */
	public static class MainViewHolder extends RecyclerView.ViewHolder {
		final TextView groupName;
		final CardView cardView;

		public MainViewHolder(final View itemView) {
			super(itemView);
			groupName = (TextView) itemView.findViewById(R.id.firebase_chatting_main_group_title);
			cardView = (CardView) itemView.findViewById(R.id.firebase_chatting_main_card_view);
			cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
	}
}

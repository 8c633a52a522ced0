/*
 * Shows one date's matchmaking items in a list and lets the current attendee act on them through
 * dialogs. Tapping a pending request sent to this attendee opens an approve/reject dialog that
 * sends an "update_match_making" intent to HttpRequestService. Tapping a confirmed meeting opens a
 * dialog with this attendee's QR code and a button that starts ScanBarCodeActivity; the scanned
 * code is decoded in onActivityResult and sent as "submit_match_making_action". The tap handler
 * and the dialog buttons store the item in selectedItinerary and the choice in selection, and
 * ResponseReceiver later reads both fields to update the list, so a status broadcast is applied to
 * whichever item was tapped last.
 */
package com.quaverix.isi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.util.ImageLoaderRound;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PendingMatchmakingApprovalFragment extends Fragment {

	ListView listView;
	/**
	 * Items for this page's date, taken from the "match_making" argument; it must be non-null
	 * because createUI calls size() on it.
	 */
	ArrayList<LocalVariable.myItineraryObj2> itineraryObj2ArrayList;
	PendingMatchmakingApprovalAdapter adapter;

	ResponseReceiver mResponseReceiver;
	IntentFilter updateMatchMakingActionIntentFilter;
	String selectedDate;
	private Context mContext;
	private String selectedEventId;
	private String selectedAttendeeId;
	/**
	 * Last tapped item; set by the list click handler and read by ResponseReceiver when a status
	 * broadcast arrives.
	 */
	LocalVariable.myItineraryObj2 selectedItinerary;
	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult.
	 */
	static final int scanBarcodeIntent = 0;
	/**
	 * Choice for selectedItinerary: 0 means nothing chosen yet, 1 approve, 2 reject.
	 */
	int selection = 0;
	/**
	 * This attendee's QR code image; stays null if encoding fails, and the QR dialog then shows no
	 * image.
	 */
	Bitmap qrCodeResult = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for the broadcast manager, service starts and resources,
		// so those calls do not hold the activity.
		mContext = getActivity().getApplicationContext();
		Bundle bundle = getArguments();
		this.selectedEventId = bundle.getString("com.quaverix.event.selectedEventId");
		this.selectedAttendeeId = bundle.getString("com.quaverix.event.selectedAttendeeId");
		this.selectedDate = bundle.getString("selectedDate");
		itineraryObj2ArrayList = (ArrayList<LocalVariable.myItineraryObj2>) bundle.getSerializable("match_making");
		updateMatchMakingActionIntentFilter = new IntentFilter("com.micapps.itbasia.UPDATE_MATCH_MAKING_STATUS");
		mResponseReceiver = new PendingMatchmakingApprovalFragment.ResponseReceiver();
		// onResume registers this receiver and onPause unregisters it, so status broadcasts
		// are handled only while the page is in front.

		String base64AttendeeId = Base64.encodeToString(this.selectedAttendeeId.getBytes(), Base64.DEFAULT);

		// The QR code holds the Base64 form of the attendee id, and onActivityResult decodes a
		// scanned code the same way to get the other attendee's id.
		QRCodeWriter qrCodeWriter = new QRCodeWriter();
		try {
			// A 100 by 100 module matrix, turned into a bitmap of the same size by matrixToBitmap;
			// on WriterException the bitmap stays null.
			com.google.zxing.common.BitMatrix bitMatrix = qrCodeWriter.encode(base64AttendeeId, BarcodeFormat.QR_CODE, 100, 100);
			qrCodeResult = matrixToBitmap(bitMatrix);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.itinerary_fragment, container, false);
		listView = (ListView) layout.findViewById(R.id.itinerary_fragment_list_view);
		// createUI needs listView, so it runs only after the view is found.
		createUI();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, updateMatchMakingActionIntentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
	}


	private void createUI() {
		// With no items, no adapter or click listener is set and the list stays blank; the
		// receiver reaches the adapter only when it finds an item in this list, which an empty
		// list never yields.
		if (itineraryObj2ArrayList.size() > 0) {
			adapter = new PendingMatchmakingApprovalAdapter(mContext, itineraryObj2ArrayList, selectedAttendeeId);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LocalVariable.myItineraryObj2 detail = itineraryObj2ArrayList.get(position);
					selectedItinerary = detail;
					// Reset so an approve or reject choice made for an earlier item is not applied
					// to this one.
					selection = 0;
					showPopUpDetail(detail);
				}
			});
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == scanBarcodeIntent) {
			if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
				// The scanner returns a Barcode parcel under "barcode"; its displayValue is the
				// Base64 text shown in another attendee's QR dialog.
				Barcode barcode = data.getParcelableExtra("barcode");
				String base64AttendeeId = barcode.displayValue;
				try {
					// Flag 0 is Base64.DEFAULT, matching the encoder in onCreate; text that is not
					// valid Base64 throws IllegalArgumentException, which is caught below so
					// nothing is submitted.
					String attendeeId = new String(Base64.decode(base64AttendeeId, 0), "UTF-8");
					// call service to submit match making.
					submitMatchMakingAction(attendeeId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void submitMatchMakingAction(String attendeeId) {
		Intent intent = new Intent(mContext, HttpRequestService.class);
		intent.setAction("submit_match_making_action");
		// The current attendee is sent as "attendee_a" and the scanned attendee as "attendee_b",
		// with an empty "action" extra.
		intent.putExtra("attendee_a", this.selectedAttendeeId);
		intent.putExtra("attendee_b", attendeeId);
		intent.putExtra("action", "");
		mContext.startService(intent);
	}

	/**
	 * Only "Match Making" items open a dialog. Confirmed ones open the QR dialog. Pending ones
	 * open the approve/reject dialog only when the current attendee is the receiver and not the
	 * requester, so the attendee's own outgoing requests, and any other status, open nothing.
	 */
	private void showPopUpDetail(LocalVariable.myItineraryObj2 itinerary) {
		if (itinerary.type.equals("Match Making")) {
			if (itinerary.makingStatus.equals("confirmed")) {
				showPopUpForMatchMaking(itinerary);
			} else if (itinerary.makingStatus.equals("pending")) {
				if (!itinerary.requesterId.equals(this.selectedAttendeeId)) {
					if (itinerary.receiverId.equals(this.selectedAttendeeId)) {
						showPopUpConfirmation(itinerary);
					}
				}
			}
		}
	}

	private void showPopUpConfirmation(LocalVariable.myItineraryObj2 itinerary) {
		// Reuses the attendee detail layout: the send button, email, badge, message field and
		// divider are hidden and the approve/reject row is shown.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_social_matching_attendee_detail_old, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(view);
		TextView attendeeName = (TextView) view.findViewById(R.id.attendee_name_text_view);
		TextView attendeePosition = (TextView) view.findViewById(R.id.attendee_position_text_view);
		TextView attendeeCompany = (TextView) view.findViewById(R.id.attendee_company_text_view);
		TextView attendeeEmail = (TextView) view.findViewById(R.id.attendee_email_text_view);
		TextView attendeeMessage = (TextView) view.findViewById(R.id.attendee_message_text_view);
		ImageView photo = (ImageView) view.findViewById(R.id.attendee_photo_image_view);
		ImageLoaderRound imageLoader = new ImageLoaderRound(mContext);
		EditText message = (EditText) view.findViewById(R.id.pop_social_matching_message_editText);
		LinearLayout sendBtn = (LinearLayout) view.findViewById(R.id.pop_social_matching_send_layout);
		TextView badge = (TextView) view.findViewById(R.id.attendee_badge_text_view);
		View divider = view.findViewById(R.id.pop_social_divider);
		LinearLayout approveRejectLayout = (LinearLayout) view.findViewById(R.id.pop_social_matching_approve_reject_layout);
		LinearLayout approveBtn = (LinearLayout) view.findViewById(R.id.pop_social_matching_approve_layout);
		LinearLayout rejectBtn = (LinearLayout) view.findViewById(R.id.pop_social_matching_reject_layout);

		sendBtn.setVisibility(View.GONE);
		approveRejectLayout.setVisibility(View.VISIBLE);
		badge.setVisibility(View.GONE);
		attendeeMessage.setVisibility(View.VISIBLE);
		attendeeEmail.setVisibility(View.GONE);
		message.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);

		attendeeName.setText(itinerary.requesterName);
		// The text "null" marks a missing value from the server, so the field is hidden instead of
		// showing that word.
		if (itinerary.requesterCompany.equals("null")) {
			attendeeCompany.setVisibility(View.GONE);
		} else {
			attendeeCompany.setVisibility(View.VISIBLE);
			attendeeCompany.setText(itinerary.requesterCompany);
		}
		if (itinerary.requesterPosition.equals("null")) {
			attendeePosition.setVisibility(View.GONE);
		} else {
			attendeePosition.setVisibility(View.VISIBLE);
			attendeePosition.setText(itinerary.requesterPosition);
		}

		attendeeMessage.setVisibility(View.GONE);
		// Without a photo, a grey round badge shows the initials: first name "Ann" and last name
		// "Lee" give "AL"; an empty first name gives just "L", and both empty give an empty badge.
		if (itinerary.requesterPhoto.equals("null")) {
			String firstname = itinerary.requesterFirstName.trim();
			String lastname = itinerary.requesterLastName.trim();
			String text = "";
			if (firstname.length() > 0) {
				text = firstname.substring(0, 1);
			}
			if (lastname.length() > 0) {
				text = text + lastname.substring(0, 1);
			}
			TextDrawable drawable = TextDrawable.builder().buildRound(text, ContextCompat.getColor(mContext, R.color.grey));
			photo.setImageDrawable(drawable);
		} else {
			imageLoader.DisplayImage(itinerary.requesterPhoto, photo, 512);
		}

		// The event's theme color is used unless it is the text "null"; any other value must be a
		// color string that Color.parseColor accepts, or it throws IllegalArgumentException.
		if (EventDetailActivity.themeColor.equals("null")) {
			sendBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
		} else {
			sendBtn.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
		}

		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		// The dialog is created before the listeners are set because both buttons capture it in
		// order to dismiss it.
		alertDialog.show();

		approveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stored in the field, not just passed on, because ResponseReceiver reads
				// selection later to choose the new status.
				selection = 1;
				submitMatchMatchingStatus(selection, itinerary);
				alertDialog.dismiss();
			}
		});

		rejectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selection = 2;
				submitMatchMatchingStatus(selection, itinerary);
				alertDialog.dismiss();
			}
		});
	}


	/**
	 * Sends the status change for one item to HttpRequestService. "receiver_id" is always the
	 * other party: if requester R sent the request to the current attendee C, then C is the
	 * receiver and R's id is sent.
	 */
	public void submitMatchMatchingStatus(int selection, LocalVariable.myItineraryObj2 itinerary) {

		Intent intent = new Intent(mContext, HttpRequestService.class);
		intent.setAction("update_match_making");

		intent.putExtra("match_making_id", itinerary.typeId);
		if (itinerary.receiverId.equals(this.selectedAttendeeId)) {
			intent.putExtra("receiver_id", itinerary.requesterId);
		} else {
			intent.putExtra("receiver_id", itinerary.receiverId);
		}
		intent.putExtra("event_id", this.selectedEventId);
		// A selection other than 1 or 2 sends the intent with no "status" extra.
		if (selection == 1) {
			intent.putExtra("status", "confirmed");
		} else if (selection == 2) {
			intent.putExtra("status", "rejected");
		}
		mContext.startService(intent);
	}


	private void showPopUpForMatchMaking(LocalVariable.myItineraryObj2 itinerary) {
		// The image pager and its dots are hidden, so the dialog shows only this attendee's QR
		// code, an instruction and the send button.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_social_matching_attendee_detail, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(view);
		LinearLayout sendBtn = (LinearLayout) view.findViewById(R.id.pop_social_matching_send_layout);
		LinearLayout viewPagerLinearLayout = (LinearLayout) view.findViewById(R.id.viewPagerCountDots);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager_introduction);
		ImageView qrCodeImage = (ImageView) view.findViewById(R.id.pop_social_matching_attendee_QR_Code_image_view);
		TextView qrCodeInstruction = (TextView) view.findViewById(R.id.pop_social_matching_attendee_text);
		viewPagerLinearLayout.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		if (EventDetailActivity.themeColor.equals("null")) {
			sendBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
		} else {
			sendBtn.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
		}

		qrCodeInstruction.setText(mContext.getString(R.string.scan_attendee_code_match_making));
		qrCodeImage.setImageBitmap(this.qrCodeResult);
		qrCodeImage.setVisibility(View.VISIBLE);

		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a network the dialog stays open and a toast is shown; with one, the
				// dialog closes and the scanner starts.
				if (LocalUtil.isNetworkAvailable(mContext)) {
					alertDialog.dismiss();
					startQRCodeScanner();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void startQRCodeScanner() {
		Intent intent = new Intent(getActivity(), ScanBarCodeActivity.class);
		startActivityForResult(intent, scanBarcodeIntent);
	}

	/**
	 * Paints each module one pixel, black for set bits and white otherwise; for the 100 by 100
	 * matrix made in onCreate that is 10,000 setPixel calls. RGB_565 is used since the image has
	 * no transparency.
	 */
	private static Bitmap matrixToBitmap(@NonNull BitMatrix matrix) {
		int height = matrix.getHeight();
		int width = matrix.getWidth();

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bmp;
	}

	private void removeObjFromPendingList(LocalVariable.myItineraryObj2 obj) {
		// Removes the item from the parent fragment's static list, which is shared with every date
		// page.
		PendingMatchmakingFragment.removePendingItineraryFromList(obj, mContext);
	}

	/**
	 * Handles the status-update broadcast for the last tapped item. When the server accepted the
	 * update, it drops that item from the parent's shared pending list. On this page, a confirmed
	 * item stays with its new status, a rejected item is removed, and selection 0 leaves the page
	 * untouched.
	 */
	private class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action matches the filter registered in onResume; the status text is read from
			// the "com.quaverix.itbasia.LOGIN_RESULT" extra.
			if (intent.getAction().equals("com.micapps.itbasia.UPDATE_MATCH_MAKING_STATUS")) {
				String status = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
				// Only a reply of data "true" changes the item; any other leaves it pending.
				try {
					if (!new JSONObject(status).getString("data").equals("true")) return;
				} catch (JSONException e) {
					return;
				}
				// The index is taken first; -1 means the tapped item is not in this page's list,
				// and then only the parent list is changed.
				int index = itineraryObj2ArrayList.indexOf(selectedItinerary);
				removeObjFromPendingList(selectedItinerary);
				if (index != -1) {
					if (selection == 1) {
						selectedItinerary.setMakingStatus("confirmed");
					} else if (selection == 2) {
						selectedItinerary.setMakingStatus("rejected");
					}
					if (selection != 0) {
						if (selection == 1) {
							// The item object was already given its new status above, so setting
							// it back at the same index leaves the list order as it was.
							itineraryObj2ArrayList.set(index, selectedItinerary);
						} else if (selection == 2) {
							itineraryObj2ArrayList.remove(index);
						}
						adapter.dataChange();
					}
				}
			}
		}
	}

}

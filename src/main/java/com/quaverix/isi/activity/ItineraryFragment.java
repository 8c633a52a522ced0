/*
 * Shows one day's itinerary for an attendee and runs the match-making flow from it. onCreate reads
 * the event, the attendee and the entry list from the fragment arguments, and renders a 100 by 100
 * QR code holding the attendee id in Base64. Tapping a confirmed match-making entry shows that
 * code and a button that opens the scanner; the scanned code is Base64-decoded and sent to
 * HttpRequestService as the second attendee. Tapping a pending entry addressed to this attendee
 * opens an approve/reject dialog, and the choice is sent as a status update. ResponseReceiver,
 * registered only between onResume and onPause, handles the service's replies: it shows toasts for
 * submits and edits the list after a successful status update.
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryFragment extends Fragment
{
	private Context mContext;
	private String selectedEventId;
	/**
	 * Must be present in the arguments: onCreate calls getBytes on it to build the QR payload.
	 */
	private String selectedAttendeeId;
	String selectedDate;

	/**
	 * Request code passed with the scanner launch and checked in onActivityResult.
	 */
	static final int scanBarcodeIntent = 0;

	//List View Attribute
	ListView listView;

	ItineraryAdapter adapter;
	/**
	 * Shared with the adapter by reference; the receiver replaces or removes entries in it
	 * directly.
	 */
	ArrayList<LocalVariable.myItineraryObj2> itineraryObj2ArrayList;

	ResponseReceiver mResponseReceiver;
	IntentFilter mSubmitItineraryActionIntentFilter;
	IntentFilter updateMatchMakingActionIntentFilter;

	/**
	 * Entry last tapped; the receiver looks it up again by indexOf when a status reply arrives.
	 */
	LocalVariable.myItineraryObj2 selectedItinerary;

	/**
	 * 0 means tapped but not decided, 1 approve, 2 reject; the receiver edits the list only for 1
	 * or 2.
	 */
	int selection = 0;

	/**
	 * Stays null if encoding throws, in which case the QR dialog shows no code.
	 */
	Bitmap qrCodeResult = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The application context, not the activity, is used for the receiver registration,
		// service starts and toasts below.
		mContext = getActivity().getApplicationContext();

		Bundle args 			= getArguments();
		selectedEventId 		= args.getString("com.quaverix.event.selectedEventId");
		selectedAttendeeId 		= args.getString("com.quaverix.event.selectedAttendeeId");
		selectedDate 			= args.getString("selectedDate");
		// Unchecked cast; if the key is missing the list is null, and createUI then treats it as
		// empty.
		itineraryObj2ArrayList 	=  (ArrayList<LocalVariable.myItineraryObj2>) args.getSerializable("match_making");

		mSubmitItineraryActionIntentFilter = new IntentFilter("com.quaverix.itbasia.SUBMIT_MATCH_MAKING_ACTION");
		updateMatchMakingActionIntentFilter = new IntentFilter("com.micapps.itbasia.UPDATE_MATCH_MAKING_STATUS");
		mResponseReceiver = new ResponseReceiver();

		// The QR payload is the id's bytes in Base64, for example id "42" encodes as NDI=;
		// onActivityResult reverses this for a scanned code.
		String uniqueID = Base64.encodeToString(selectedAttendeeId.getBytes(), Base64.DEFAULT);
		QRCodeWriter writer 	= new QRCodeWriter();

		try
		{
			com.google.zxing.common.BitMatrix result = writer.encode(uniqueID, BarcodeFormat.QR_CODE, 100, 100);
			qrCodeResult = matrixToBitmap(result);
		}
		catch (WriterException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.itinerary_fragment, container, false);

		listView 		= (ListView) v.findViewById(R.id.itinerary_fragment_list_view);

		createUI();
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		//Register the response receiver for both actions
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
				mSubmitItineraryActionIntentFilter);

		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver,
				updateMatchMakingActionIntentFilter);

	}

	@Override
	public void onPause() {
		super.onPause();


		//Unregister the response receiver
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);

	}
	
	private void createUI()
	{
		// With no entries, neither an adapter nor a click handler is set, and the list stays
		// empty.
		if(itineraryObj2ArrayList != null && itineraryObj2ArrayList.size() >0) {
			adapter = new ItineraryAdapter(mContext,itineraryObj2ArrayList, selectedAttendeeId);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// The row index maps directly to the list index because the list view has no
					// header rows.
					LocalVariable.myItineraryObj2 selectedObj = itineraryObj2ArrayList.get(i);

					selectedItinerary = selectedObj;
					// Reset so that a status reply with no decision behind it leaves the list
					// untouched.
					selection = 0;

					showPopUpDetail(selectedObj);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful scan that carries a "barcode" extra gets past these checks; anything
		// else returns quietly.
		if (requestCode == scanBarcodeIntent && resultCode == CommonStatusCodes.SUCCESS) {
			if (data == null) {
				return;
			}

			Barcode barcode = data.getParcelableExtra("barcode");
			if (barcode == null) {
				return;
			}
			String stringResult = barcode.displayValue;

			try {

				// Malformed Base64 throws IllegalArgumentException, which is caught below; a
				// scanned NDI= decodes to "42" and is submitted.
				byte[] decodeValue = Base64.decode(stringResult, Base64.DEFAULT);
				String userID = new String(decodeValue, "UTF-8");

				submitMatchMakingAction(userID);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the service to pair this attendee (attendee_a) with the scanned one (attendee_b); the
	 * reply comes back as the submit broadcast that ResponseReceiver turns into a toast.
	 */
	private void submitMatchMakingAction(String secondAttendee) {

		Intent intent = new Intent(mContext, HttpRequestService.class);
		intent.setAction("submit_match_making_action");
		intent.putExtra("attendee_a", selectedAttendeeId);
		intent.putExtra("attendee_b", secondAttendee);
		intent.putExtra("action", "");
		mContext.startService(intent);

	}

	/**
	 * Only match-making entries react. A confirmed entry opens the QR dialog whichever side the
	 * viewer is on. A pending entry opens the decision dialog only when the viewer is its receiver
	 * and not its requester. All other statuses and types do nothing.
	 */
	private void showPopUpDetail(LocalVariable.myItineraryObj2 obj) {
		if(obj.type.equals("Match Making")) {
			if(obj.makingStatus.equals("confirmed")) {
				showPopUpForMatchMaking(obj);
			} else if(obj.makingStatus.equals("pending")){
				if(!obj.requesterId.equals(this.selectedAttendeeId)) {
					if(obj.receiverId.equals(this.selectedAttendeeId)) {
						showPopUpConfirmation(obj);
					}
				}
			}
		}
	}

	private void showPopUpConfirmation(final LocalVariable.myItineraryObj2 itinerary) {
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
		View mView = layoutInflaterAndroid.inflate(R.layout.pop_social_matching_attendee_detail_old, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(mView);

		//init popup views
		final TextView attendeeName = (TextView) mView.findViewById(R.id.attendee_name_text_view);
		final TextView attendeePosition = (TextView) mView.findViewById(R.id.attendee_position_text_view);
		final TextView attendeeCompany = (TextView) mView.findViewById(R.id.attendee_company_text_view);
		final TextView attendeeEmail = (TextView) mView.findViewById(R.id.attendee_email_text_view);
		final TextView attendeeDescription = (TextView) mView.findViewById(R.id.attendee_message_text_view);
		final ImageView attendeePhoto = (ImageView) mView.findViewById(R.id.attendee_photo_image_view);
		final ImageLoaderRound imageLoader = new ImageLoaderRound(mContext);
		final EditText socialMatchingMessage = (EditText) mView.findViewById(R.id.pop_social_matching_message_editText);
		final LinearLayout send_text  = (LinearLayout)  mView.findViewById(R.id.pop_social_matching_send_layout);
		final TextView send_text_title  = (TextView)  mView.findViewById(R.id.attendee_badge_text_view);
		final View divider = mView.findViewById(R.id.pop_social_divider);
		final LinearLayout buttonLayout = (LinearLayout) mView.findViewById(R.id.pop_social_matching_approve_reject_layout);
		final LinearLayout approveLayout = (LinearLayout) mView.findViewById(R.id.pop_social_matching_approve_layout);
		final LinearLayout rejectLayout = (LinearLayout) mView.findViewById(R.id.pop_social_matching_reject_layout);

		// This dialog hides the message, email and badge fields and shows only the approve/reject
		// buttons.
		send_text.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.VISIBLE);
		send_text_title.setVisibility(View.GONE);
		attendeeDescription.setVisibility(View.VISIBLE);
		attendeeEmail.setVisibility(View.GONE);
		socialMatchingMessage.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);

		attendeeName.setText(itinerary.requesterName);

		// The literal string "null" marks a missing value here, and the matching field is hidden.
		if(itinerary.requesterCompany.equals("null")) {
			attendeeCompany.setVisibility(View.GONE);
		} else {
			attendeeCompany.setVisibility(View.VISIBLE);
			attendeeCompany.setText(itinerary.requesterCompany);
		}
		if(itinerary.requesterPosition.equals("null")) {
			attendeePosition.setVisibility(View.GONE);
		} else {
			attendeePosition.setVisibility(View.VISIBLE);
			attendeePosition.setText(itinerary.requesterPosition);
		}

		attendeeDescription.setVisibility(View.GONE);

		// Without a photo, a grey round icon shows the requester's initials: first name " Ana" and
		// last name "Lee " trim to "AL"; an empty part adds nothing, so two empty parts give a
		// blank icon.
		if(itinerary.requesterPhoto.equals("null")) {
			String firstInitial = "";
			String lastInitial = "";
			String newFirstName 	= itinerary.requesterFirstName.trim();
			String newLastName 		= itinerary.requesterLastName.trim();

			if (newFirstName.length() > 0)
			{
				firstInitial 	= newFirstName.substring(0,1);
			}

			if (newLastName.length() > 0)
			{
				lastInitial = newLastName.substring(0,1);
			}

			String nameForPhoto = firstInitial + lastInitial;

			TextDrawable profileTextIcon = TextDrawable.builder().buildRound(nameForPhoto, ContextCompat.getColor(mContext, R.color.grey));
			attendeePhoto.setImageDrawable(profileTextIcon);
		}  else {
			imageLoader.DisplayImage(itinerary.requesterPhoto, attendeePhoto, 512);
		}

		// Color.parseColor throws IllegalArgumentException if the shared theme string is not a
		// colour it can parse; "null" falls back to the forest green resource.
		if(!EventDetailActivity.themeColor.equals("null")) {
			send_text.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
		} else {
			send_text.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
		}

		alertDialogBuilder.setCancelable(true);

		// Created before the listeners are attached so that both buttons can dismiss it.
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		approveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stored on the field so the receiver knows which way to update selectedItinerary
				// when the reply arrives.
				selection = 1;
				submitMatchMatchingStatus(selection, itinerary);
				alertDialog.dismiss();
			}
		});

		rejectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selection = 2;
				submitMatchMatchingStatus(selection, itinerary);
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Sends the decision to the service. When the viewer is the receiver, the two ids are swapped:
	 * with requester A and receiver B viewed by B, receiver_id gets A and requestor_id gets B. A
	 * selection other than 1 or 2 sends no status extra.
	 */
	public void submitMatchMatchingStatus(int selection, LocalVariable.myItineraryObj2 matchMaking) {
		Intent intent = new Intent(mContext, HttpRequestService.class);

		intent.setAction("update_match_making");
		intent.putExtra("match_making_id", matchMaking.typeId);
		if(matchMaking.receiverId.equals(this.selectedAttendeeId)) {
			intent.putExtra("receiver_id", matchMaking.requesterId);
			intent.putExtra("requestor_id", matchMaking.receiverId);
		} else {
			intent.putExtra("receiver_id", matchMaking.receiverId);
			intent.putExtra("requestor_id", matchMaking.requesterId);
		}
		intent.putExtra("event_id", this.selectedEventId);
		intent.putExtra("branding_id", "3");

		if(selection == 1) {
			intent.putExtra("status", "confirmed");
		} else if(selection == 2) {
			intent.putExtra("status", "rejected");
		}

		mContext.startService(intent);
	}

	/**
	 * Reuses the social-matching detail layout with its pager hidden, and shows this attendee's
	 * own QR code along with a button that opens the scanner.
	 */
	private void showPopUpForMatchMaking(LocalVariable.myItineraryObj2 obj) {
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
		View mView = layoutInflaterAndroid.inflate(R.layout.pop_social_matching_attendee_detail, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setView(mView);

		final LinearLayout send_text  = (LinearLayout)  mView.findViewById(R.id.pop_social_matching_send_layout);
		final LinearLayout pagerCountDots = (LinearLayout) mView.findViewById(R.id.viewPagerCountDots);
		final ViewPager introductionViewPager = (ViewPager) mView.findViewById(R.id.pager_introduction);
		final ImageView qrCodeImageView = (ImageView) mView.findViewById(R.id.pop_social_matching_attendee_QR_Code_image_view);
		final TextView attendeeTextview = (TextView) mView.findViewById(R.id.pop_social_matching_attendee_text);

		pagerCountDots.setVisibility(View.GONE);
		introductionViewPager.setVisibility(View.GONE);

		if(!EventDetailActivity.themeColor.equals("null")) {
			send_text.setBackgroundColor(Color.parseColor(EventDetailActivity.themeColor));
		} else {
			send_text.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forest_green));
		}

		attendeeTextview.setText(mContext.getString(R.string.scan_attendee_code_match_making));
		qrCodeImageView.setImageBitmap(qrCodeResult);
		qrCodeImageView.setVisibility(View.VISIBLE);

		alertDialogBuilder.setCancelable(true);

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

		send_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes and the scanner opens only when a network is available,
				// because a scan goes straight on to a submit request; otherwise the dialog stays
				// open and a toast appears.
				if(LocalUtil.isNetworkAvailable(mContext)) {
					alertDialog.dismiss();
					startQRCodeScanner();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void startQRCodeScanner()
	{
		Intent scanBarCode = new Intent(getActivity(), ScanBarCodeActivity.class);
		// Launched from the fragment, so the result returns to this fragment's onActivityResult
		// along with the scanBarcodeIntent code.
		startActivityForResult(scanBarCode, scanBarcodeIntent);
	}

	/**
	 * Maps each QR module to one pixel, black when set and white otherwise, so a 100 by 100 matrix
	 * takes 10,000 setPixel calls; RGB_565 stores no alpha.
	 */
	private static Bitmap matrixToBitmap(BitMatrix matrix) {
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

	//Broadcast Receiver
	private class ResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.quaverix.itbasia.SUBMIT_MATCH_MAKING_ACTION"))
			{
				// Both replies carry JSON under this extra key; a "data" value of "true" means
				// success, and a JSONException only logs, with no toast.
				String response = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");

				try
				{
					JSONObject jsonResponse = new JSONObject(response);
					String result = jsonResponse.getString("data");

					if(result.equals("true")) {
						Toast.makeText(mContext, mContext.getString(R.string.qr_code_submitted_success), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.qr_code_submitted_error), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			} else if(intent.getAction().equals("com.micapps.itbasia.UPDATE_MATCH_MAKING_STATUS")) {
				String response = intent.getStringExtra("com.quaverix.itbasia.LOGIN_RESULT");
				// Only a reply of data "true" changes the item; any other leaves it pending.
				try {
					if (!new JSONObject(response).getString("data").equals("true")) return;
				} catch (JSONException e) {
					return;
				}

				// The position is found before the entry is handed to the pending-list removal; if
				// the entry is no longer in this list, indexOf gives -1 and nothing changes here.
				int position = itineraryObj2ArrayList.indexOf(selectedItinerary);
				removeObjFromPendingList(selectedItinerary);

				if(position != -1) {
					if(selection == 1) {
						// The status is changed on the shared object itself, so an approved entry
						// stays in place and redraws as accepted in green, while a rejected one is
						// removed from the list.
						selectedItinerary.setMakingStatus("confirmed");
					} else if(selection == 2) {
						selectedItinerary.setMakingStatus("rejected");
					}

					if(selection != 0) {
						if(selection == 1) {
							itineraryObj2ArrayList.set(position, selectedItinerary);
						} else if(selection == 2) {
							itineraryObj2ArrayList.remove(position);
						}
						// The adapter exists at this point because a found position means the list
						// was non-empty when createUI ran.
						adapter.dataChange();
					}
				}
			}
		}
	}

	/**
	 * Passes the entry and the application context to the static removePendingItineraryFromList on
	 * ItineraryFragmentWithTab2.
	 */
	private void removeObjFromPendingList(LocalVariable.myItineraryObj2 selectedItinerary) {
		ItineraryFragmentWithTab2.removePendingItineraryFromList(selectedItinerary, mContext);
	}

}

/*
 * Shows the articles of one event menu in a RecyclerView, loading them through a background
 * service when online and from a local database otherwise. onCreate reads the event id, menu entry
 * and chosen language, and registers a receiver for two local broadcasts. onCreateView builds the
 * UI, then either loads the articles or, when the menu requires it, logs in first. Login sends
 * stored or newly entered credentials through CheckLogin, and its reply is checked against this
 * event before articles load. Each online reply replaces the menu's stored rows, keeping the
 * offline copy in step, and each successful load ends in attachData.
 */
package com.quaverix.isi.activity_v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;
import com.quaverix.isi.service.LocalUtil;
import com.quaverix.isi.storage_v2.ArticleDBAdapter_v2;
import com.quaverix.isi.util.CheckLogin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleFragment extends Fragment {

	/**
	 * Articles shown by the list. getLocalObj and storeArticle replace it wholesale, and
	 * getArticle reuses it when it is not empty, so a later load while online sends no request.
	 */
	ArrayList<LocalVariable_V2.articleObj> articleObjArrayList = new ArrayList<LocalVariable_V2.articleObj>();
	RecyclerView recyclerView;
	Context mContext;
	String selectedLanguage, eventId;
	View rootView;
	LocalVariable_V2.eventMenuObj eventMenuObj;
	ProgressBar progressBar, progressBarLogin;
	TextView textViewEmpty;
	ResponseReceiver mResponseReceiver;
	CheckLogin checkLogin;
	/**
	 * Credentials for the current login attempt, filled from storage in tryLogin or from the login
	 * activity's result; validateData stores them back once the server accepts the attendee for
	 * this event.
	 */
	String loginEmail, loginPassword, qrCode, directLoginCode;
	TextView textViewRequestLogin;
	Button buttonRequestLogin;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity().getApplicationContext();
		// A missing eventId becomes the string "null", which then goes as is into database queries
		// and the event match in validateData.
		eventId = getArguments().getString("eventId","null");
		// The menu entry supplies the menu id for requests and stored rows, and the
		// isRequiredLogin flag read in onCreateView.
		eventMenuObj = (LocalVariable_V2.eventMenuObj)getArguments().getSerializable("object");
		// The language chosen in the settings (SettingDetailFragment.storeLanguage): articles are
		// asked and stored in it.
		selectedLanguage = mContext.getSharedPreferences(mContext.getString(R.string.com_quaverix_isi_selected_language_code), 0)
				.getString(mContext.getString(R.string.com_quaverix_isi_selected_language_code), "");

		// One receiver handles both actions, and onReceive tells them apart by action. It stays
		// registered from onCreate until onDestroy, so replies are delivered for the fragment's
		// whole life, not only while its view exists.
		IntentFilter filter = new IntentFilter("com.quaverix.itbasia.GET_ARTICLE");
		IntentFilter filter1 = new IntentFilter("com.quaverix.itbasia.REQUEST_LOGIN_V2");
		mResponseReceiver = new ResponseReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, filter1);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
		super.onDestroy();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.article_fragment, container, false);

		recyclerView = (RecyclerView)rootView.findViewById(R.id.article_recycle_view);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar_article);
		textViewEmpty = (TextView)rootView.findViewById(R.id.empty_text_view);
		textViewRequestLogin = (TextView)rootView.findViewById(R.id.article_fragment_with_tab_request_login_text_view);
		buttonRequestLogin = (Button)rootView.findViewById(R.id.article_fragment_with_tab_request_login_button);
		progressBarLogin = (ProgressBar)rootView.findViewById(R.id.article_fragment_wit_tab_progressbar);

		// setupUI needs the views found above, and it leaves progressBar visible so loading shows
		// until attachData or a failure hides it.
		setupUI(ArticleFragment.this);

		checkLogin = new CheckLogin(mContext);

		// A menu flagged "1" requires login, and its articles load only after the login reply
		// passes validateData; any other value loads them at once.
		if(eventMenuObj.isRequiredLogin.equals("1")){
			tryLogin();
		}else{
			getArticle();
		}

		return rootView;
	}

	/**
	 * Passes the fragment itself to the login button handler so CheckLogin can start the login
	 * activity for a result that returns to onActivityResult here.
	 */
	private void setupUI(final Fragment articleFragment){

		// -------- recycle view --------
		mLayoutManager = new LinearLayoutManager(mContext);
		// As a field, mCurrentLayoutManagerType outlasts view recreation, so a grid chosen earlier
		// is kept; the first time it defaults to a linear list.
		if (mCurrentLayoutManagerType == null) {
			mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}
		setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

		// -------- progress bar --------
		if(!EventDetailActivity.themeColor.equals("null")) {
			// themeColor is the string "null" when no event colour is set; any other value goes to
			// Color.parseColor, which throws if it is not a colour string such as "#FF5722".
			progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
		}else{
			progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
		}

		// -------- empty text view --------
		textViewEmpty.setText(mContext.getString(R.string.empty_info_list));

		// -------- request login --------
		textViewRequestLogin.setText(mContext.getString(R.string.request_login));
		buttonRequestLogin.setText(mContext.getString(R.string.login));
		buttonRequestLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 112 is the request code that onActivityResult checks to recognise this login
				// activity's result.
				checkLogin.openLoginActivity(getActivity(), articleFragment, mContext, eventId, EventDetailActivity.themeColor, 112);
			}
		});
		if(!EventDetailActivity.themeColor.equals("null")) {
			progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
			progressBarLogin.getIndeterminateDrawable().setColorFilter(Color.parseColor(EventDetailActivity.themeColor), PorterDuff.Mode.SRC_IN);
		}else{
			progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
			progressBarLogin.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.base_color), PorterDuff.Mode.SRC_IN);
		}

		progressBar.setVisibility(View.VISIBLE);

	}

	/**
	 * Tries stored credentials in priority order: a direct login code alone, then a QR code with
	 * email and password, then email and password alone. The reply comes back as the
	 * REQUEST_LOGIN_V2 broadcast. With none stored, the login prompt appears instead.
	 */
	private void tryLogin(){
		if (LocalUtil.isNetworkAvailable(mContext)) {
			loginEmail = checkLogin.getStoredLoginEmail(mContext);
			loginPassword = checkLogin.getStoredLoginPassword(mContext);
			qrCode = checkLogin.getStoredQRCode(mContext);
			directLoginCode = checkLogin.getStoredLoginCode(mContext);

			if(directLoginCode != null && !directLoginCode.equals("")){
				checkLogin.processLogin("","","",directLoginCode,mContext);
			}else if(qrCode != null && !qrCode.equals("")){
				checkLogin.processLogin(loginEmail,loginPassword,qrCode,"",mContext);
			}else if(loginEmail != null && loginPassword != null){
				checkLogin.processLogin(loginEmail,loginPassword,"","",mContext);
			}else{
				progressBar.setVisibility(View.GONE);
				textViewRequestLogin.setVisibility(View.VISIBLE);
				buttonRequestLogin.setVisibility(View.VISIBLE);
			}
		} else {
			// Without a network, articles behind a login are not loaded at all, not even from the
			// local store as getArticle's offline path would.
			progressBar.setVisibility(View.GONE);
			Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login activity returns the credentials it used; they are kept here so
		// validateData can store them if the server accepts them.
		if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
			textViewRequestLogin.setVisibility(View.GONE);
			buttonRequestLogin.setVisibility(View.GONE);
			loginEmail = data.getStringExtra("email");
			loginPassword = data.getStringExtra("password");
			qrCode = data.getStringExtra("qr_code");
			directLoginCode = data.getStringExtra("direct_login_key");
			checkLogin.processLogin(loginEmail,loginPassword,qrCode,directLoginCode,mContext);
		}else if (requestCode == 112 && resultCode == Activity.RESULT_CANCELED) {
			// Cancelling leaves only the prompt, so the user can try again.
			textViewRequestLogin.setVisibility(View.VISIBLE);
			buttonRequestLogin.setVisibility(View.VISIBLE);
		}
	}

	protected RecyclerView.LayoutManager mLayoutManager;

	protected LayoutManagerType mCurrentLayoutManagerType;

	/**
	 * Swaps the layout manager but keeps the place: the first fully visible item under the old
	 * manager becomes the new one's scroll target, so item 7 stays on screen after a switch to a
	 * two-column grid. The cast holds for both types because GridLayoutManager extends
	 * LinearLayoutManager.
	 */
	public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
		int scrollPosition = 0;

		if (recyclerView.getLayoutManager() != null) {
			scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
					.findFirstCompletelyVisibleItemPosition();
		}

		switch (layoutManagerType) {
			case GRID_LAYOUT_MANAGER:
				mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
				mCurrentLayoutManagerType = LayoutManagerType.GRID_LAYOUT_MANAGER;
				break;
			case LINEAR_LAYOUT_MANAGER:
				mLayoutManager = new LinearLayoutManager(mContext);
				mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
				break;
			default:
				mLayoutManager = new LinearLayoutManager(mContext);
				mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
		}

		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.scrollToPosition(scrollPosition);
	}

	final String KEY_LAYOUT_MANAGER = "layoutManager";
	/**
	 * Number of columns when the grid layout is chosen.
	 */
	final int SPAN_COUNT = 2;

	private enum LayoutManagerType {
		GRID_LAYOUT_MANAGER,
		LINEAR_LAYOUT_MANAGER
	}

	/**
	 * Online, it reuses articles already held and requests them only when the list is empty, so a
	 * menu with no articles is requested again on every call. Offline, it falls back to the rows
	 * stored for this event, menu and language.
	 */
	private void getArticle(){
		if (LocalUtil.isNetworkAvailable(mContext)) {
			if (articleObjArrayList.size() == 0){
				getArticleOnline();
			} else {
				attachData(articleObjArrayList);
			}
		} else {
			getLocalObj();
		}
	}

	/**
	 * Rebuilds the list from the database rows for this event, menu and language. The COL_
	 * constants are cursor column indexes, so they must match the order of the query's columns.
	 */
	private void getLocalObj() {
		articleObjArrayList = new ArrayList<LocalVariable_V2.articleObj>();
		ArticleDBAdapter_v2 articleDBAdapter_v2 = new ArticleDBAdapter_v2(mContext);
		articleDBAdapter_v2.open();
		Cursor cursor = articleDBAdapter_v2.getRowByEventId(eventId, eventMenuObj.id, selectedLanguage);
		// An empty cursor skips the loop and leaves the list empty, which makes attachData show
		// the empty message.
		if (cursor.moveToFirst()){
			do{
				LocalVariable_V2.articleObj articleObj = new LocalVariable_V2.articleObj();
				articleObj.setId(cursor.getString(ArticleDBAdapter_v2.COL_ARTICLE_ID));
				articleObj.setAppId(cursor.getString(ArticleDBAdapter_v2.COL_APP_ID));
				articleObj.setLayoutGroupId(cursor.getString(ArticleDBAdapter_v2.COL_LAYOUT_GROUP_ID));
				articleObj.setPermissionId(cursor.getString(ArticleDBAdapter_v2.COL_PERMISSION_ID));
				articleObj.setName(cursor.getString(ArticleDBAdapter_v2.COL_NAME));
				articleObj.setValue(cursor.getString(ArticleDBAdapter_v2.COL_VALUE));
				articleObj.setCode(cursor.getString(ArticleDBAdapter_v2.COL_CODE));
				articleObj.setFeatured(cursor.getString(ArticleDBAdapter_v2.COL_FEATURE));
				articleObj.setCreateTime(cursor.getString(ArticleDBAdapter_v2.COL_CREATE_DATE));
				articleObj.setUpdateTime(cursor.getString(ArticleDBAdapter_v2.COL_UPDATE_DATE));
				articleObj.setEventId(eventId);
				articleObj.setLanguage(cursor.getString(ArticleDBAdapter_v2.COL_LANGUAGE));
				articleObjArrayList.add(articleObj);
			} while (cursor.moveToNext());
		}
		// The cursor reads from the adapter's open database, so it is closed before the adapter.
		cursor.close();

		articleDBAdapter_v2.close();

		attachData(articleObjArrayList);
	}

	/**
	 * The service's reply comes back as the GET_ARTICLE broadcast, and ResponseReceiver passes it
	 * to storeArticle when its status is "200".
	 */
	private void getArticleOnline() {
		progressBar.setVisibility(View.VISIBLE);
		Intent getArticleIntent = new Intent(mContext, HttpRequestService_v2.class);
		getArticleIntent.setAction("get_article");
		getArticleIntent.putExtra("menu_id", eventMenuObj.id);
		getArticleIntent.putExtra("selected_language", selectedLanguage);
		mContext.startService(getArticleIntent);
	}

	private void storeArticle(String jsonString){
		articleObjArrayList = new ArrayList<LocalVariable_V2.articleObj>();

		ArticleDBAdapter_v2 articleDBAdapter_v2 = new ArticleDBAdapter_v2(mContext);
		articleDBAdapter_v2.open();
		// This menu's stored rows give way to the reply's, so the offline list neither repeats
		// articles nor keeps removed ones.
		articleDBAdapter_v2.deleteRowByEventId(eventId, eventMenuObj.id, selectedLanguage);

		try {
			JSONObject mainObject = new JSONObject(jsonString);
			JSONArray object2 = mainObject.getJSONArray("result");
			for(int i = 0; i < object2.length(); i++){
				LocalVariable_V2.articleObj articleObj = new LocalVariable_V2.articleObj();
				// A missing key stops filling that article, yet it is still inserted and shown
				// with the fields set before it. An item without "code", say, keeps id through
				// value and lacks the rest, including event, menu and language.
				try {
					articleObj.setId(object2.getJSONObject(i).getString("id"));
					articleObj.setAppId(object2.getJSONObject(i).getString("app_id"));
					articleObj.setLayoutGroupId(object2.getJSONObject(i).getString("layout_group_id"));
					articleObj.setPermissionId(object2.getJSONObject(i).getString("permission_id"));
					articleObj.setName(object2.getJSONObject(i).getString("name"));
					articleObj.setValue(object2.getJSONObject(i).getString("value"));
					articleObj.setCode(object2.getJSONObject(i).getString("code"));
					articleObj.setFeatured(object2.getJSONObject(i).getString("featured"));
					articleObj.setCreateTime(object2.getJSONObject(i).getString("created_at"));
					articleObj.setUpdateTime(object2.getJSONObject(i).getString("updated_at"));
					articleObj.setEventId(eventId);
					articleObj.setMenuId(eventMenuObj.id);
					articleObj.setLanguage(selectedLanguage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				articleDBAdapter_v2.inserRowWithObj(articleObj);
				articleObjArrayList.add(articleObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		articleDBAdapter_v2.close();

		attachData(articleObjArrayList);
	}

	/**
	 * Builds a new adapter on each call, so every load replaces the data shown, and hides the
	 * progress bar for each path that reaches it.
	 */
	private void attachData(ArrayList<LocalVariable_V2.articleObj> articleObjArrayList){
		progressBar.setVisibility(View.GONE);
		// -------- set adapter --------
		ArticleAdapter articleAdapter = new ArticleAdapter(articleObjArrayList, getActivity());
		recyclerView.setAdapter(articleAdapter);

		// -------- if empty --------
		if (articleObjArrayList.size() == 0) {
			textViewEmpty.setVisibility(View.VISIBLE);
		} else {
			textViewEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Accepts the login reply only when the email is validated, the user fields are present and
	 * attended_events lists this event with is_deleted "0". Only then are the current credentials
	 * stored, with the attendee's code passed in the QR code slot. Any other case, or any parse
	 * failure, returns false.
	 */
	private boolean validateData(JSONObject jsonObject){
		progressBar.setVisibility(View.VISIBLE);
		try {
			JSONObject object2 = jsonObject.getJSONObject("result");
			if(object2.getString("email_validated").equals("1")){
				// these fields must be present, otherwise validation fails
				object2.getString("id");
				object2.getString("display_name");
				object2.getString("email");
				String attendeeCode = object2.getString("code");
				object2.getString("attribute");
				try {
					JSONArray object3 = object2.getJSONArray("attended_events");
					// An entry that fails to parse is skipped and the search goes on; the first
					// entry with this event's id and is_deleted "0" wins.
					for(int i = 0; i < object3.length(); i++){
						try {
							JSONObject object4 = object3.getJSONObject(i);
							if(object4.getString("id").equals(eventId)){
								if(object4.getString("is_deleted").equals("0")){
									checkLogin.storeAttendeeLoginEmailPasswordQRCodeDirectLoginCode(loginEmail, loginPassword, attendeeCode, directLoginCode, mContext);
									return true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * LocalBroadcastManager delivers on the main thread, so onReceive can update the views
	 * directly.
	 */
	private class ResponseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.quaverix.itbasia.GET_ARTICLE")) {
				progressBar.setVisibility(View.GONE);
				String data = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
				// The service reports failures as the plain strings checked here instead of JSON.
				// Anything else is parsed, and a status other than "200" is dropped with no
				// message, leaving the list unchanged.
				if (!data.equals("no_network_available")) {
					if (!data.equals("request time out")) {
						try {
							JSONObject jsonObject = new JSONObject(data);
							if (jsonObject.getString("status").equals("200")) {
								storeArticle(data);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.request_time_out), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}else if(intent.getAction().equals("com.quaverix.itbasia.REQUEST_LOGIN_V2")){
				String data = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A "200" status means the request succeeded, but validateData still decides
					// whether this attendee may see the event's articles; any other status shows
					// the server's message.
					if(jsonObject.getString("status").equals("200")){
						if(validateData(jsonObject)){
							// Uses getArticle, not getArticleOnline, so if the network has dropped
							// by now the stored rows are shown.
							getArticle();
						}else{
							progressBar.setVisibility(View.GONE);
							textViewRequestLogin.setVisibility(View.VISIBLE);
							buttonRequestLogin.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(mContext,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
						textViewRequestLogin.setVisibility(View.VISIBLE);
						buttonRequestLogin.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					textViewRequestLogin.setVisibility(View.VISIBLE);
					buttonRequestLogin.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}

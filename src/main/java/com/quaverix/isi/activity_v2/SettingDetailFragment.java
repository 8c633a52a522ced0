/*
 * Settings screen that shows the stored display language and lets the user pick a new one from a
 * list loaded on demand. Tapping the language row starts HttpRequestService_v2 with the action
 * "getLanguage". The reply comes back as a local broadcast, and the inner receiver parses it into
 * a name-to-code map and an ordered name list. It then opens a radio-button dialog. Confirming a
 * choice stores both the code and the name through storeLanguage, then shows a prompt that
 * finishes the host activity. The receiver is registered in onCreate and unregistered in
 * onDestroy, so replies are handled for the whole life of the fragment.
 */
package com.quaverix.isi.activity_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaverix.isi.R;
import com.quaverix.isi.service.HttpRequestService_v2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDetailFragment extends Fragment implements SettingDetailInterface{

    View rootView;
    Context mContext;
    String eventId;
    TextView textViewSelectedLanguage;
    ImageView imageViewSelectLanguage;
    LinearLayout linearLayoutLanguage;

    /**
     * Maps each display name to its language code. The receiver fills it and the confirm handler
     * reads it. For duplicate names, the last code wins: entries English/en then English/en-GB
     * leave English mapped to en-GB.
     */
    HashMap<String, String> languageMap;
    /**
     * Display names in response order; a name's index here is the tag stored on its radio button.
     */
    ArrayList<String> supportedLanguageArray;
    String selectedLanguageCode;
    /**
     * Set to this fragment in onCreate; the confirm handler stores the choice through it.
     */
    SettingDetailInterface settingDetailInterface;

    IntentFilter getEventLanguageIntentFilter;
    ResponseReceiver mResponseReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same application context is used to register and unregister the receiver, so the
        // instances match across onCreate and onDestroy.
        mContext = getActivity().getApplicationContext();
        // The fragment must be created with an arguments bundle; without one, getArguments()
        // returns null and this line throws.
        eventId = getArguments().getString("eventId");

        getEventLanguageIntentFilter = new IntentFilter("com.quaverix.itbasia.GET_LANGUAGE");
        mResponseReceiver = new ResponseReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mResponseReceiver, getEventLanguageIntentFilter);

        settingDetailInterface = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        imageViewSelectLanguage = rootView.findViewById(R.id.settings_change_language);
        linearLayoutLanguage = rootView.findViewById(R.id.language_layout);
        textViewSelectedLanguage = rootView.findViewById(R.id.settings_selected_language_text_view);

        // setupUI needs the three views looked up above, so it must come after them.
        setupUI();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mResponseReceiver);
    }

    private void setupUI(){
        linearLayoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportLanguage();
            }
        });

        // Reads from the preferences file whose name is the same string as the key; storeLanguage
        // writes the name under that same file and key.
        String selectedLanguageName = mContext.getSharedPreferences(
                mContext.getString(R.string.com_quaverix_isi_selected_language),
                Context.MODE_PRIVATE).getString(mContext.getString(R.string.com_quaverix_isi_selected_language),"");

        if (selectedLanguageName != null) {
            // The empty default means no language has been stored, so the label stays hidden.
            if (!selectedLanguageName.equals("")) {
                textViewSelectedLanguage.setText(mContext.getString(R.string.selected_language, selectedLanguageName));
                textViewSelectedLanguage.setVisibility(View.VISIBLE);
            }else{
                textViewSelectedLanguage.setVisibility(View.GONE);
            }
        }
    }

    private void getSupportLanguage(){
        Intent intent = new Intent(mContext, HttpRequestService_v2.class);
        intent.setAction("getLanguage");
        // Nothing comes back through this call; the reply is handled only by ResponseReceiver.
        mContext.startService(intent);
    }

    private void showLanguageSelection(){

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.pop_language_selection, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final RadioGroup radioGroup = dialogView.findViewById(R.id.language_select_radio_group);

        // The layout is emptied first so the group holds only the buttons added below, one per
        // supported name.
        radioGroup.removeAllViews();

        for (int i = 0; i < supportedLanguageArray.size(); i++) {

            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setText(supportedLanguageArray.get(i));
            // The list index is stored as a tag because the checked button is later found by its
            // generated view id, which says nothing about the list position.
            radioButton.setTag(R.id.TAG_RADIO_POS, i);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Leaves a 10-pixel gap below each button.
            params.setMargins(0,0,0,10);

            radioButton.setLayoutParams(params);
            radioGroup.addView(radioButton);
        }

        builder.setView(dialogView);
        // The dialog cannot be cancelled, so it closes only through its two buttons.
        builder.setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        RadioButton radioButton = radioGroup.findViewById(selectedId);
                        // nothing was selected
                        if (radioButton == null) {
                            // With nothing checked, no language is stored and no restart prompt
                            // appears.
                            return;
                        }
                        int pos = (Integer) radioButton.getTag(R.id.TAG_RADIO_POS);

                        String languageName = supportedLanguageArray.get(pos);

                        // The name is mapped back to its code. Because of duplicates, the stored
                        // code can come from a later entry with the same name.
                        selectedLanguageCode = languageMap.get(languageName);

                        settingDetailInterface.storeLanguage(selectedLanguageCode, languageName);

                        dialog.dismiss();

                        // The prompt opens only after the choice has been written through
                        // storeLanguage.
                        showRestartMessage();
                    }
                });
        builder.setNegativeButton(mContext.getString(R.string.confirm_download_negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    private void showRestartMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(mContext.getString(R.string.setting_restart));
        builder.setCancelable(false);
        builder.setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The prompt cannot be cancelled, so finishing the host activity is the only way
                // out.
                getActivity().finish();
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.quaverix.itbasia.GET_LANGUAGE")){

                // This extra holds either one of the two fixed failure strings checked below or a
                // JSON response body.
                String result = intent.getStringExtra("com.quaverix.itbasia.REQUEST_RESULT_V2");

                // On either failure string the receiver does nothing and shows no message.
                if(!result.equals("no_network_available") && !result.equals("request time out")){
                    try{
                        JSONObject response_obj = new JSONObject(result);
                        // getString turns a numeric status into text, so both 200 and "200" pass
                        // this check.
                        if(response_obj.getString("status").equals("200")){
                            // Each successful response rebuilds both collections from scratch,
                            // replacing anything from an earlier response.
                            languageMap = new HashMap<>();
                            supportedLanguageArray = new ArrayList<>();
                            try{
                                JSONArray json_array = response_obj.getJSONArray("result");
                                for(int i=0; i<json_array.length(); i++){
                                    // An entry that lacks "name" or "code" fails before put or
                                    // add, so it is skipped as a whole while the rest still load.
                                    try{
                                        JSONObject json_object = json_array.getJSONObject(i);
                                        languageMap.put(json_object.getString("name"), json_object.getString("code"));
                                        supportedLanguageArray.add(json_object.getString("name"));
                                    }catch (JSONException e){}

                                }
                            }catch (JSONException e){
                            }

                            // The dialog opens only if at least one entry was parsed.
                            if(supportedLanguageArray.size() > 0){
                                showLanguageSelection();
                            }
                        }
                    }catch (JSONException e){
                    }
                }

            }
        }
    }

    @Override
    public void storeLanguage(String languageCode, String languageName) {
        // The code and the name go into two separate preferences files, each named after its own
        // key string. Readers must use the matching string for both the file name and the key.
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                mContext.getString(R.string.com_quaverix_isi_selected_language_code),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPref.edit();
        sharedPreferencesEditor.putString(mContext.getString(R.string.com_quaverix_isi_selected_language_code), languageCode);
        // apply writes to disk in the background, but the new value can be read at once from the
        // same preferences.
        sharedPreferencesEditor.apply();

        SharedPreferences sharedPref2 = mContext.getSharedPreferences(
                mContext.getString(R.string.com_quaverix_isi_selected_language),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor2 = sharedPref2.edit();
        sharedPreferencesEditor2.putString(mContext.getString(R.string.com_quaverix_isi_selected_language), languageName);
        sharedPreferencesEditor2.apply();
    }
}

/*
 * Fills a RecyclerView with one social-link header row followed by one card per contact in the
 * supplied list. getItemViewType marks only position 0 as the header, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills contact cards from list element position - 1, so
 * the list index always trails the adapter position by one. The header's three click handlers
 * start ACTION_VIEW intents through the given Activity, each choosing an app URI or a web URL
 * depending on what is installed. The static theme colour read from EventDetailActivity is shared
 * state that drives the link colours of every card.
 */
package com.quaverix.isi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.List;

class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Literal text that marks a contact field as absent; fields are compared as strings, so every
     * field must be a non-null String for the checks in onBindViewHolder to run.
     */
    private static final String nullItem = "null";
    private static final String emptyItem = "";

    private Context mContext;

    /**
     * Held by reference as given by the constructor; list index i is shown at adapter position i +
     * 1.
     */
    private List<LocalVariable.contactObj> mContactObj;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct.
     */
    private static final int TYPE_SOCIAL_HEADER = 0;
    private static final int TYPE_NORMAL_CONTACT = 1;

    /**
     * Used to start the intents fired by the header's click handlers.
     */
    private Activity activity;

    public static int pos = -1;

    ContactAdapter(List<LocalVariable.contactObj> contactObjList, Context context, Activity activity){
        this.mContactObj = contactObjList;
        mContext = context;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 3 contacts give 4 rows, positions 1 to 3 showing list
        // elements 0 to 2. A null list gives 0 rows, so no header is shown either.
        return mContactObj != null ? mContactObj.size()+1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than the header falls through to the contact card layout.
        switch (viewType){
            case TYPE_SOCIAL_HEADER:
                v = inflater.inflate(R.layout.contact_media_header_layout, parent, false);
                viewHolder = new SocialMediaViewHolder(v, activity);
                break;
            default:
                v = inflater.inflate(R.layout.contact_cv, parent, false);
                viewHolder = new ContactViewHolder(v, activity);
                break;
        }
        return viewHolder;
    }

    /**
     * Wires its click handlers once when created; onBindViewHolder does nothing for this holder,
     * so the links do not depend on position.
     */
    static class SocialMediaViewHolder extends RecyclerView.ViewHolder{

        LinearLayout linearLayoutFacebookSocialMedia, linearLayoutTwitterSocialMedia, linearLayoutLinkedInSocialMedia;

        Context mContext;

        SocialMediaViewHolder (View v, Activity activity){
            super(v);

            // The holder's own view context, used for package manager lookups when a link is
            // tapped.
            mContext = v.getContext();

            linearLayoutFacebookSocialMedia = v.findViewById(R.id.itb_asia_social_facebook_layout);
            linearLayoutTwitterSocialMedia = v.findViewById(R.id.itb_asia_social_twitter_layout);
            linearLayoutLinkedInSocialMedia = v.findViewById(R.id.itb_asia_social_linkedin_layout);

            linearLayoutFacebookSocialMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    // The URI is chosen at tap time, so it reflects whether the app is installed
                    // at that moment.
                    String facebookUrl = getFacebookPageURL(mContext);
                    facebookIntent.setData(Uri.parse(facebookUrl));
                    activity.startActivity(facebookIntent);
                }
            });

            linearLayoutTwitterSocialMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no activity handles the app scheme, startActivity throws and the catch
                    // opens the web profile instead.
                    try{
                        Intent twitterInt = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("twitter://user?screen_name=ExampleEvent"));
                        activity.startActivity(twitterInt);
                    } catch (Exception e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://twitter.com/#!/ExampleEvent")));
                    }
                }
            });

            linearLayoutLinkedInSocialMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String linkedInInt = "linkedin://groups/1234567";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedInInt));
                    // verify if the Linked In app exist on device
                    PackageManager packageManager = mContext.getPackageManager();
                    // MATCH_DEFAULT_ONLY limits the check to activities that accept the default
                    // category, which is what an implicit startActivity resolves against.
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.isEmpty()) {
                        // if the Linked In app is not installed on device,
                        // open the LinkedIn group page in a browser.
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.linkedin.com/groups/1234567"));
                    }

                    activity.startActivity(intent);
                    // if the Linked In app is installed on device, this same intent
                    // will launch the Linked In app.
                }
            });
        }
    }

    /**
     * Returns one of three URIs: the plain web URL when the package lookup throws
     * NameNotFoundException, a facewebmodal URI wrapping the web URL when the installed
     * versionCode is at or above the threshold, or a page URI built from a numeric id when it is
     * below. For example, an installed versionCode under the threshold takes the page-URI branch.
     */
    public static String getFacebookPageURL(Context context) {
        String FACEBOOK_URL = "https://www.facebook.com/exampleevent";
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + "100000000000000";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    /**
     * Only looks up its views; all text and visibility are set in onBindViewHolder.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView contactDescription, contactPhoneNumber,
                contactMobileNumber, contactFax, contactEmail,
                contactAddr1, contactAddr2, contactCity, contactPostalCode;

        Context mContext;

        ContactViewHolder(View v, Activity activity){
            super(v);

            mContext = v.getContext();

            contactDescription = v.findViewById(R.id.event_contact_description);
            contactPhoneNumber = v.findViewById(R.id.event_contact_phone_number);
            contactMobileNumber = v.findViewById(R.id.event_contact_mobile_number);
            contactFax = v.findViewById(R.id.event_contact_fax);
            contactEmail = v.findViewById(R.id.event_contact_email);
            contactAddr1 = v.findViewById(R.id.event_contact_addr1);
            contactAddr2 = v.findViewById(R.id.event_contact_addr2);
            contactCity = v.findViewById(R.id.event_contact_city);
            contactPostalCode = v.findViewById(R.id.event_contact_postal_code);

            cardView = v.findViewById(R.id.event_contact_main_cv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Only the header type is bound differently; every other type is cast to
        // ContactViewHolder, which matches what onCreateViewHolder built for it.
        if (viewHolder.getItemViewType() != TYPE_SOCIAL_HEADER) {

           ContactViewHolder holder = (ContactViewHolder) viewHolder;

            // The description is rendered as HTML and, unlike the other fields, is not checked
            // against the absent markers.
            holder.contactDescription.setText(Html.fromHtml(mContactObj.get(position - 1).contactDescription));

            // The theme colour is the text "null" when unset; otherwise Color.parseColor must
            // accept it, or it throws IllegalArgumentException. Only the four contact-method
            // fields get the link colour.
            if (!EventDetailActivity.themeColor.equals(nullItem)){
                holder.contactPhoneNumber.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
                holder.contactMobileNumber.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
                holder.contactFax.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));
                holder.contactEmail.setLinkTextColor(Color.parseColor(EventDetailActivity.themeColor));

            }

            // Each field follows one rule: the text "null" or "" hides the view with GONE,
            // anything else is formatted through its string resource and shown. Both branches set
            // visibility because holders are recycled, so a view hidden for one contact must be
            // made visible again for the next.
            if (!mContactObj.get(position - 1).contactPhoneNumber.equals(nullItem)){
                if (!mContactObj.get(position - 1).contactPhoneNumber.equals(emptyItem)){
                    holder.contactPhoneNumber.setText(mContext.getString(R.string.event_contact_phone_number, mContactObj.get(position - 1).contactPhoneNumber));
                    holder.contactPhoneNumber.setVisibility(View.VISIBLE);
                } else{
                    holder.contactPhoneNumber.setVisibility(View.GONE);
                }
            } else{
                holder.contactPhoneNumber.setVisibility(View.GONE);
            }

            if (!mContactObj.get(position - 1).contactMobileNumber.equals(nullItem)){
                if (!mContactObj.get(position - 1).contactMobileNumber.equals(emptyItem)){
                    holder.contactMobileNumber.setText(mContext.getString(R.string.event_contact_mobile_number, mContactObj.get(position - 1).contactMobileNumber));
                    holder.contactMobileNumber.setVisibility(View.VISIBLE);
                } else{
                    holder.contactMobileNumber.setVisibility(View.GONE);
                }
            } else{
                holder.contactMobileNumber.setVisibility(View.GONE);
            }

            if (!mContactObj.get(position - 1).contactFax.equals(nullItem)){
                if (!mContactObj.get(position - 1).contactFax.equals(emptyItem)){
                    holder.contactFax.setText(mContext.getString(R.string.event_contact_fax, mContactObj.get(position - 1).contactFax));
                    holder.contactFax.setVisibility(View.VISIBLE);
                } else{
                    holder.contactFax.setVisibility(View.GONE);
                }
            } else{
                holder.contactFax.setVisibility(View.GONE);
            }

            if (!mContactObj.get(position - 1).contactEmail.equals(nullItem)){
                if (!mContactObj.get(position - 1).contactEmail.equals(emptyItem)){
                    holder.contactEmail.setText(mContext.getString(R.string.event_contact_email, mContactObj.get(position - 1).contactEmail));
                    holder.contactEmail.setVisibility(View.VISIBLE);
                } else{
                    holder.contactEmail.setVisibility(View.GONE);
                }
            } else{
                holder.contactEmail.setVisibility(View.GONE);
            }

            // The address lines, city and postal code use the same hide-or-format rule, each with
            // its own string resource.
            if (!mContactObj.get(position - 1).contactAddress1.equals(nullItem)){
                if (!mContactObj.get(position - 1).contactAddress1.equals(emptyItem)){
                    holder.contactAddr1.setText(mContext.getString(R.string.event_contact_addr1, mContactObj.get(position - 1).contactAddress1));
                    holder.contactAddr1.setVisibility(View.VISIBLE);
                } else{
                    holder.contactAddr1.setVisibility(View.GONE);
                }
            } else{
                holder.contactAddr1.setVisibility(View.GONE);
            }

            if (!mContactObj.get(position - 1).contactAddress2.equals(nullItem)){
                if (!mContactObj.get(position - 1).contactAddress2.equals(emptyItem)){
                    holder.contactAddr2.setText(mContext.getString(R.string.event_contact_addr2, mContactObj.get(position - 1).contactAddress2));
                    holder.contactAddr2.setVisibility(View.VISIBLE);
                } else{
                    holder.contactAddr2.setVisibility(View.GONE);
                }
            } else{
                holder.contactAddr2.setVisibility(View.GONE);
            }

            if (!mContactObj.get(position - 1).contactCity.equals(nullItem)){
                if (!mContactObj.get(position - 1).contactCity.equals(emptyItem)){
                    holder.contactCity.setText(mContext.getString(R.string.event_contact_city, mContactObj.get(position - 1).contactCity));
                    holder.contactCity.setVisibility(View.VISIBLE);
                } else{
                    holder.contactCity.setVisibility(View.GONE);
                }
            } else{
                holder.contactCity.setVisibility(View.GONE);
            }

            if (!mContactObj.get(position - 1).contactPostalCode.equals(nullItem)){
                if (!mContactObj.get(position - 1).contactPostalCode.equals(emptyItem)){
                    holder.contactPostalCode.setText(mContext.getString(R.string.event_contact_postal_code, mContactObj.get(position - 1).contactPostalCode));
                    holder.contactPostalCode.setVisibility(View.VISIBLE);
                } else{
                    holder.contactPostalCode.setVisibility(View.GONE);
                }
            } else{
                holder.contactPostalCode.setVisibility(View.GONE);
            }

        } else {
            // Header rows need no per-position binding, since their listeners are fixed at
            // creation.
            SocialMediaViewHolder holder = (SocialMediaViewHolder) viewHolder;

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) // The first row holds the social media header buttons
            return TYPE_SOCIAL_HEADER;
        else
            return TYPE_NORMAL_CONTACT;
    }
}

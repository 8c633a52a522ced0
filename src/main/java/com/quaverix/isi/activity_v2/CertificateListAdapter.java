/*
 * It holds the caller's certificate list and binds each row to a card showing the certificate
 * name. A tap reads that row's URL at the moment of the tap and asks the system, through the given
 * activity, to show it. When no installed app can handle the URL, the URL text itself appears in a
 * toast.
 */
package com.quaverix.isi.activity_v2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable_V2;
import com.quaverix.isi.R;

import java.util.ArrayList;

/**
 * Lists the attendee's certificates by name. Tapping one opens its URL with ACTION_VIEW (the
 * browser or a PDF viewer, which downloads it).
 */
class CertificateListAdapter extends RecyclerView.Adapter<CertificateListAdapter.CertificateViewHolder> {
    private ArrayList<LocalVariable_V2.certificateObj> certificateObjs;
    String eventId;
    LocalVariable_V2.eventMenuObj eventMenuObj;
    FragmentActivity activity;

    CertificateListAdapter(ArrayList<LocalVariable_V2.certificateObj> certificateObjs, String eventId, LocalVariable_V2.eventMenuObj eventMenuObj, FragmentActivity activity) {
        this.certificateObjs = certificateObjs;
        this.eventId = eventId;
        this.eventMenuObj = eventMenuObj;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return certificateObjs != null ? certificateObjs.size() : 0;
    }

    @NonNull
    @Override
    public CertificateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.certificate_list_adapter, parent, false);
        return new CertificateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CertificateViewHolder holder, int position) {
        holder.textViewName.setText(certificateObjs.get(position).certificateName);
        // The listener is set again on every bind, so a recycled card opens its current
        // certificate.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time. NO_POSITION means the row is leaving the list
                // or not yet laid out, so the tap is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                String url = certificateObjs.get(adapterPosition).certificateURL;
                try {
                    // Starting from the activity, not an application context, means no new-task
                    // flag is needed.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app accepts this URL, so its text is shown instead and the tap still
                    // gives the user something.
                    Toast.makeText(activity, url, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The card and name views are looked up once per created view, so each bind only sets text and
     * the listener.
     */
    static class CertificateViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final TextView textViewName;

        CertificateViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.certificate_list_adapter_card_view);
            textViewName = itemView.findViewById(R.id.certificate_list_adapter_name);
        }
    }
}

/*
 * Lists certificate names in the speaker-file card layout. Tapping a name reads the row's current
 * position, replaces the spaces in its URL and sends an ACTION_VIEW intent. A toast is shown when
 * no installed app can handle the intent.
 */
package com.quaverix.isi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;

import java.util.ArrayList;

/**
 * The attendee's certificates by name. Tapping one opens its URL with whatever app handles it
 * (browser or PDF viewer).
 */
class CertificateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<LocalVariable.certificateObj> mCertificateObjs;
    private final FragmentActivity activity;

    CertificateAdapter(ArrayList<LocalVariable.certificateObj> certificateObjs, FragmentActivity activity) {
        mCertificateObjs = certificateObjs;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mCertificateObjs != null ? mCertificateObjs.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_file_cv, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView title = (TextView) holder.itemView.findViewById(R.id.speaker_file_title);
        title.setText(mCertificateObjs.get(position).certificateName);
        // Only the title text reacts to taps, not the whole card.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time; it is NO_POSITION while the row is being removed or before a
                // pending layout, which would index -1.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only spaces are encoded: ".../My Cert.pdf" becomes ".../My%20Cert.pdf". The
                // regex " " matches a literal space.
                String url = mCertificateObjs.get(adapterPosition).certificateURL.replaceAll(" ", "%20");
                try {
                    // The system resolves the handler from the URI; a URL without a scheme may
                    // match no activity.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // Raised when no installed activity accepts the intent.
                    Toast.makeText(activity, R.string.certificate_no_viewer, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

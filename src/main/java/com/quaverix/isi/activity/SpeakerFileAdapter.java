/*
 * Shows an event's speaker files as a list of titles, and opens or downloads the file behind a
 * tapped title. A tap first checks the public Downloads directory for a file named from the file's
 * id and name. If one is there, it picks a MIME type from the file type, checks that some app can
 * view that type, and opens the file through a FileProvider content URI. Otherwise a confirmation
 * dialog enqueues a DownloadManager download into that same Downloads path. The tap handler writes
 * the download URL and file name into static fields, and the dialog's confirm button reads them
 * later; these fields are shared by every adapter instance.
 */
package com.quaverix.isi.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;

import java.io.File;
import java.util.List;

class SpeakerFileAdapter extends RecyclerView.Adapter<SpeakerFileAdapter.SpeakerFileViewHolder> {

    /**
     * Per adapter, so each view holder reads its own adapter's list. Clicks read it at tap time
     * through getAdapterPosition().
     */
    private List<LocalVariable.speakerFileObj> mSpeakerFileObjs;
    /**
     * Static, so all instances share these; each tap overwrites them, and the download dialog
     * reads whatever the most recent tap stored.
     */
    private static String storageFileName;
    private static String filePath;
    private static String fileTypeForIntent = "";

    /**
     * Each MIME type is used twice: first to ask whether any viewer exists, then as the type of
     * the intent that opens the file.
     */
    private static final String msWordFormat = "application/msword";
    private static final String pdfFormat = "application/pdf";
    private static final String msPowerPointFormat = "application/vnd.ms-powerpoint";

    /**
     * Keeps the caller's list itself, not a copy, so binding and taps read whatever that list
     * holds at the time.
     */
    SpeakerFileAdapter(List<LocalVariable.speakerFileObj> sessionFileObjs) {
        mSpeakerFileObjs = sessionFileObjs;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (mSpeakerFileObjs != null) {
            return mSpeakerFileObjs.size();
        } else {
            return 0;
        }
    }

    @Override
    public SpeakerFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.speaker_file_cv, viewGroup, false);
        SpeakerFileViewHolder sessionFileVH = new SpeakerFileViewHolder(view);
        return sessionFileVH;
    }

    @Override
    public void onBindViewHolder(SpeakerFileViewHolder viewHolder, int i) {
        viewHolder.speakerFileTitle.setText(mSpeakerFileObjs.get(i).speakerFileName);
    }

    class SpeakerFileViewHolder extends RecyclerView.ViewHolder {
        final TextView speakerFileTitle;
        final Context mContext;
        SpeakerFileViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            speakerFileTitle = (TextView) itemView.findViewById(R.id.speaker_file_title);
            // Returning true consumes the long press, so no click is delivered after the hint
            // toast.
            speakerFileTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext, mContext.getString(R.string.long_click_session_link), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            speakerFileTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The holder can lack an adapter position, for example while its item is being
                    // removed; the tap is then ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final String FileId = mSpeakerFileObjs.get(position).speakerFileId;
                    String fileName = mSpeakerFileObjs.get(position).speakerFileName;
                    filePath = mSpeakerFileObjs.get(position).speakerFilePath;
                    // Only spaces are escaped, so that Uri.parse gives DownloadManager a usable
                    // URL; for example "my talk.pdf" becomes "my%20talk.pdf".
                    filePath = filePath.replaceAll(" ", "%20");
                    // For id "12" and name "slides.pdf" this gives "12_slides.pdf". The existence
                    // check, the FileProvider path and the download destination all use this name,
                    // so they must stay in step.
                    storageFileName = FileId + "_" + fileName;
                    String fileType = mSpeakerFileObjs.get(position).speakerFileType;

                    // When external storage is not mounted, no check is made and the tap goes
                    // straight to the download dialog.
                    boolean fileExist = isExternalStorageWritable() && checkFileAvailability(storageFileName);
                    if (fileExist) {
                        // Reset first, so a type left by an earlier tap cannot open this file
                        // under the wrong type.
                        fileTypeForIntent = "";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Matching is exact and case-sensitive. Only "PDF" has an upper-case case,
                        // so a type such as "PPT" matches nothing and ends at the no-application
                        // toast.
                        switch (fileType) {
                            case "ppt":
                            case "pptx": {
                                intent.setType(msPowerPointFormat);
                                fileTypeForIntent = msPowerPointFormat;
                                break;
                            }
                            case "pdf":
                            case "PDF": {
                                intent.setType(pdfFormat);
                                fileTypeForIntent = pdfFormat;
                                break;
                            }
                            case "doc":
                            case "docx": {
                                intent.setType(msWordFormat);
                                fileTypeForIntent = msWordFormat;
                                break;
                            }
                        }
                        if (!fileTypeForIntent.equals("")) {
                            // The probe intent carries only a type and no data. MATCH_DEFAULT_ONLY
                            // limits results to activities that accept the default category, as
                            // startActivity requires.
                            PackageManager pm = mContext.getPackageManager();
                            List resInfo = pm.queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                            if (resInfo.size() > 0) {
                                Intent openIntent = new Intent();
                                openIntent.setAction(Intent.ACTION_VIEW);

                                // getUriForFile throws unless a provider with this authority is
                                // declared and its paths cover the public Downloads directory.
                                Uri fileUri = FileProvider.getUriForFile
                                        (mContext, mContext.getPackageName() + ".fileprovider", new File(Environment.getExternalStoragePublicDirectory
                                                (Environment.DIRECTORY_DOWNLOADS), storageFileName));

                                openIntent.setDataAndType(fileUri, fileTypeForIntent);
                                // Lets the receiving viewer read the content URI without any
                                // storage permission of its own.
                                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(openIntent);
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_application_support),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_application_support),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.confirm_download_caption))
                                .setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With no network, the confirm button just closes the
                                        // dialog and gives no message.
                                        if (LocalUtil.isNetworkAvailable(mContext)) {
                                            // These are the static values at confirm time, which
                                            // come from the most recent tap.
                                            final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filePath));
                                            request.setTitle(storageFileName);
                                            request.allowScanningByMediaScanner();
                                            // The system notification stays visible during the
                                            // download and after it completes.
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                            // This is the same directory and name that
                                            // checkFileAvailability looks for, so once the
                                            // download completes, the next tap opens the file.
                                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, storageFileName);
                                            DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                            // The returned download id is not kept, and nothing
                                            // here watches for completion or refreshes the list.
                                            dm.enqueue(request);
                                        }
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.confirm_download_negative), new DialogInterface.OnClickListener() {
                                    // Leaves the handler empty; the button press still dismisses
                                    // the dialog.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
        }
    }

    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED, the read-write state, passes; a read-only mount counts as
        // unavailable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static boolean checkFileAvailability(String storageFileName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), storageFileName);
        // Any existing entry with this name counts as available, whatever its size or contents.
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }
}

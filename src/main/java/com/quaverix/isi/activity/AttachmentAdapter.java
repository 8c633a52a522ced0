/*
 * Lists attachments by name and handles taps on them. A tap builds a local file name from the
 * attachment id, name and the adapter's type string. If that file exists in the public Downloads
 * folder, it is opened with an app that handles its document type; otherwise a dialog offers to
 * download it there with DownloadManager. The same name is used to check, open and save the file.
 * The tap handler stores the URL and file name in static fields, and the dialog's download button
 * reads them back later.
 */
package com.quaverix.isi.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.LocalVariable;
import com.quaverix.isi.R;
import com.quaverix.isi.service.LocalUtil;

import java.io.File;
import java.util.List;

class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

    /**
     * Each ViewHolder reads the list and type of its own adapter, and all click handlers share
     * filePath and storageFileName, which are static fields.
     */
    private List<LocalVariable.attachmentObj> mAttachmentObjs;
    /**
     * These document types are chosen from the attachment's attachmentType, not from the file
     * name, because the saved name has no extension.
     */
    private static final String pdfFormat = "application/pdf", msWordFormat = "application/msword", msPowerPointFormat = "application/vnd.ms-powerpoint";
    /**
     * fileTypeForIntent is reset to an empty string at each open attempt; it stays empty when the
     * attachment type is not one of the handled values.
     */
    private static String fileTypeForIntent = "", filePath, storageFileName;
    private String type;

    AttachmentAdapter(List<LocalVariable.attachmentObj> fileObjs, String s) {
        mAttachmentObjs = fileObjs;
        type = s;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero items.
        return mAttachmentObjs != null ? mAttachmentObjs.size() : 0;
    }

    @NonNull
    @Override
    public AttachmentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_file_cv, parent, false);
        return new AttachmentAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.attachlemtTitle.setText(mAttachmentObjs.get(position).attachmentName);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final Context mContext;
        final TextView attachlemtTitle;

        ViewHolder(View view) {
            super(view);
            mContext = view.getContext();

            attachlemtTitle = view.findViewById(R.id.speaker_file_title);
            attachlemtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps that arrive while the item has no adapter position, for example during
                    // a layout change, are ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String fileId = mAttachmentObjs.get(getAdapterPosition()).id;
                    String fileTitle = mAttachmentObjs.get(getAdapterPosition()).attachmentName;
                    filePath = mAttachmentObjs.get(getAdapterPosition()).attachmentURL;
                    // Only spaces are encoded; "a b.pdf" becomes "a%20b.pdf", and other characters
                    // are left as they are.
                    filePath = filePath.replaceAll(" ", "%20");
                    // For example, id 12, name "Slides" and type "speaker" give
                    // "12_Slides_speaker".
                    storageFileName = fileId + "_" + fileTitle + "_" + type;

                    String storageCategory = mAttachmentObjs.get(getAdapterPosition()).attachmentType;
                    boolean boo;
                    // When storage is not mounted, the file counts as absent, so the download
                    // dialog is offered.
                    if(isExternalStorageWritable()) {
                        boo = checkFileAvailability(storageFileName);
                    } else boo = false;


                    if (boo) {
                        fileTypeForIntent = "";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The match is case-sensitive: "PDF" and "pdf" are handled, but "PPT" or
                        // "DOCX" fall to default and show the unsupported toast. A null type
                        // throws NullPointerException in this switch.
                        switch (storageCategory) {
                            case "pptx":
                            case "ppt": {
                                intent.setType(msPowerPointFormat);
                                fileTypeForIntent = msPowerPointFormat;
                            }
                            break;
                            case "pdf":
                            case "PDF": {
                                intent.setType(pdfFormat);
                                fileTypeForIntent = pdfFormat;
                            }
                            break;
                            case "doc":
                            case "docx": {
                                intent.setType(msWordFormat);
                                fileTypeForIntent = msWordFormat;
                            }
                            break;
                            default:
                                break;
                        }

                        if (!fileTypeForIntent.equals("")) {
                            PackageManager packageManager = mContext.getPackageManager();
                            // The bare type intent is only used to check that some app can view
                            // this type before the real intent is started.
                            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            boolean isIntentSafe = activities.size() > 0;

                            if (isIntentSafe) {
                                Intent intent2 = new Intent();
                                intent2.setAction(android.content.Intent.ACTION_VIEW);
                                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), storageFileName);
                                // getUriForFile needs a provider registered under this authority
                                // whose paths cover the Downloads file, otherwise it throws
                                // IllegalArgumentException. The read grant lets the viewing app
                                // open the content URI.
                                intent2.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file), fileTypeForIntent);
                                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mContext.startActivity(intent2);
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.confirm_download_caption))
                                .setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Without a network the dialog simply closes; nothing is
                                        // queued and no message is shown.
                                        if (LocalUtil.isNetworkAvailable(mContext)) {
                                            DownloadManager downloadManager;
                                            // These are the static values stored by the tap that
                                            // opened this dialog.
                                            String DOWNLOAD_URL = filePath;

                                            DownloadManager.Request request1 = new DownloadManager.Request(Uri.parse(DOWNLOAD_URL));

                                            request1.setTitle(storageFileName);

                                            request1.allowScanningByMediaScanner();
                                            request1.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                            // The file is saved under the same name in the same
                                            // Downloads folder that checkFileAvailability checks,
                                            // so the next tap opens it instead of offering the
                                            // download again.
                                            request1.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, storageFileName);

                                            downloadManager= (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                            downloadManager.enqueue(request1);
                                        }
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.confirm_download_negative), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                    }
                                });
                        // Create the AlertDialog object and show it
                        AlertDialog titleDetailDialog = builder.create();
                        titleDetailDialog.show();
                    }
                }
            });
        }
    }

    private static boolean isExternalStorageWritable() {
        // Only the MEDIA_MOUNTED state counts as writable; read-only or absent storage returns
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean checkFileAvailability(String fileTitle) {
        boolean boo;

        // Only the file's existence is checked, not its size or content.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileTitle);
        boo = file.exists();

        return boo;
    }
}

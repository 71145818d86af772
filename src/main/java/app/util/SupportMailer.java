package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.ui.SessionManager2;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for creating the customer support intent.
 * The intent will attach any application internal logs.
 *
 */
public class SupportMailer {

    private final Context appContext = VoxoxApp.getInstance();

    private String userDescription;

    public SupportMailer() {
    }

    public SupportMailer(String userInId) {
        this.userDescription = userInId;
    }

    public Intent createIntent() {
        return buildIntent(buildSubject(), buildBody(), listLogFiles());
    }

    private String buildSubject() {
        return SessionManager2.INSTANCE.getAccountEmail()
                + " - " + VoxoxApp.getInstance().getString(R.string.application_name) + " Android support request";
    }

    private String buildBody() {
        String out = "";

        String descriptionSection = "";
        // The description section appears only when the user supplied text; the no-argument
        // constructor leaves it out.
        if (!TextUtils.isEmpty(userDescription)) {
            descriptionSection = "\nUser description\n" + userDescription + "\n";
        }

        out += descriptionSection + AppHelper.buildAccountInfo()
                + "\n" + AppHelper.buildAppInfo()
                + "\n" + AppHelper.buildDeviceInfo()
                + "\n" + AppHelper.buildNetworkInfo()
                + "\n\n";

        return out;
    }

    private Uri toShareableUri(File file) {
        Uri uri = null;
        try {
            // Only files under a path configured for this provider authority can be shared;
            // anything else throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(
                    appContext, "com.belrorix.cloudphone.fileprovider", file);
        } catch (IllegalArgumentException e) {
            AppLog.logDebug("CollectLogs", "File cannot be shared: "
                    + file.getName());
        }
        return uri;
    }

    private Intent buildIntent(String subject, String body, List<File> atts) {
        // If there are no attachments use an ACTION_SEND intent,
        // if one attachment use an ACTION_SEND, if more than one
        // attachment use an ACTION_SEND_MULTIPLE, in order to
        // provide the EXTRA_STREAM as Parcelable array list.
        //
        Intent mail;
        // With no log files no EXTRA_STREAM is set, so the mail goes out without attachments.
        if (atts.isEmpty()) {
            // If no attachments are given create normal intent
            mail = new Intent(android.content.Intent.ACTION_SEND);

        } else if (1 == atts.size()) {
            // If just one element presents create the SEND request
            mail = new Intent(android.content.Intent.ACTION_SEND);

            // toShareableUri returns null when the provider refuses the file, and that null is
            // still put as the stream.
            Uri uri = toShareableUri(atts.get(0));
            mail.putExtra(Intent.EXTRA_STREAM, uri);

        } else {
            // If more than one element presents create the
            // mail intent with the SEND_MULTIPLE request
            mail = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

            ArrayList<Uri> uris = new ArrayList<>();
            for (File file : atts) {
                // A file the provider refuses adds a null entry, so the list always has one entry
                // per file.
                uris.add(toShareableUri(file));
            }

            // Set the attachments into the mail intent
            mail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        final String to = SessionManager2.INSTANCE.getSupportEmail(VoxoxApp.getInstance());

        // Build the intent with all required data
        mail.setType("message/rfc822");
        mail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        mail.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        mail.putExtra(android.content.Intent.EXTRA_TEXT, body);

        return mail;
    }

    public ArrayList<File> collectLogFiles() {
        ArrayList<File> logFiles = new ArrayList<>();

        File logDirectory = AppStorage.getSubdirectory(appContext, "logs");
        if (logDirectory != null && logDirectory.exists() && logDirectory.isDirectory()) {
            final File[] logFilesInDirectory = logDirectory.listFiles();

            // listFiles returns null on an I/O error, which gives an empty list.
            if (logFilesInDirectory != null) {
                for (File file : logFilesInDirectory) {
                    // Only regular files whose names start with application are attached;
                    // subdirectories are skipped.
                    if (file.isFile() && file.getName().startsWith("application")) {
                        logFiles.add(file);
                    }
                }
            }
        }

        return logFiles;
    }

    private ArrayList<File> listLogFiles() {
        return collectLogFiles();
    }

}

package common.lib.support.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import common.lib.support.platform.ShareChannelEvent;

/**
 * Stand-in for the maker's share library (not served): sends the saved file through the app's
 * FileProvider, with the title and hashtags as text, to the channel's app, or to the system's
 * chooser where that app is not installed.
 */
public class ShareEventLogger {
    public static void log(Context context, ShareChannelEvent channel, String title, String hashtags, String outputPath) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(outputPath));
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").setPackage(channel.packageName)
                .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, (title + " " + hashtags).trim())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(send);
        } catch (ActivityNotFoundException e) {
            context.startActivity(Intent.createChooser(send.setPackage(null), null));
        }
    }
}

/*
 * Builds a changelog dialog from a raw resource. The constructor compares the version name last
 * stored in shared preferences with the installed one, then stores the installed one. buildHtml
 * turns the marker-prefixed lines of the resource into HTML, which is shown in a WebView inside an
 * AlertDialog. The HTML is built in the shared htmlBuffer and listMode fields, with openList and
 * closeList keeping each <ol> or <ul> properly closed.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChangeLog {
    private final Context context;
    private String savedVersion;
    private String currentVersion;
    private Listmode listMode = Listmode.NONE;
    private StringBuffer htmlBuffer = null;

    public ChangeLog(Context context) {
        this(context, PreferenceManager.getDefaultSharedPreferences(context));
    }

    public ChangeLog(Context context, SharedPreferences sp) {
        this.context = context;
        // The old value is read before the current version is written below, so hasVersionChanged
        // reflects the state at construction. A second ChangeLog created later sees the two
        // versions as equal.
        savedVersion = sp.getString("PREFS_VERSION_KEY", "");

        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, "?" becomes the current version and is then stored
            // as the saved version.
            currentVersion = "?";
            Log.e("ChangeLog", "could not get version name from manifest!");
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PREFS_VERSION_KEY", currentVersion);
        // commit writes synchronously, so the new version is persisted before the constructor
        // returns.
        editor.commit();
    }

    /**
     * Emits the closing tags for the open list, if there is one, and resets listMode so the next
     * openList starts a fresh list.
     */
    private void closeList() {
        if (listMode == Listmode.ORDERED) {
            htmlBuffer.append("</ol></div>\n");
        } else if (listMode == Listmode.UNORDERED) {
            htmlBuffer.append("</ul></div>\n");
        }
        listMode = Listmode.NONE;
    }

    private AlertDialog createDialog(boolean full) {
        WebView wv = new WebView(context);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.loadDataWithBaseURL(null, buildHtml(full),
                "text/html", "UTF-8", null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The full flag chooses between the two title strings. setCancelable(false) leaves the OK
        // button as the way to close the dialog.
        builder.setTitle(context.getResources().getString(full ? StringResources.changelog_full_title : StringResources.changelog_title))
                .setView(wv)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(StringResources.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    dialog.cancel();
                                } catch (Exception ex) {
                                }
                            }
                        });

        return builder.create();
    }

    /**
     * Line markers: '$' starts a version section, '%' a title, '_' a subtitle, '!' free text, '#'
     * an ordered item and '*' an unordered item. Other lines, blank ones included, are output as
     * they are. Text is inserted without escaping, so any HTML in the resource is rendered. On
     * IOException, whatever was built so far is returned.
     */
    private String buildHtml(boolean full) {
        htmlBuffer = new StringBuffer();

        try {
            InputStream ins = context.getResources().openRawResource(AboutIds.changelog);
            BufferedReader br = new BufferedReader(new InputStreamReader(ins));
            String line = null;
            // When advance is true, lines are skipped. Example with full false and savedVersion
            // "1.1": the "$ 1.2" section keeps its items, "$ 1.1" starts skipping, and skipping
            // lasts until "$ END_OF_CHANGE_LOG", so only the 1.2 entries appear. In full mode
            // nothing is skipped.
            boolean advance = false;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // An empty line gets marker 0, which falls into the default branch.
                char marker = line.length() > 0 ? line.charAt(0) : 0;
                if (marker == '$') {
                    // Every version line closes an open list, even inside a skipped section.
                    closeList();
                    String version = line.substring(1).trim();
                    // skip sections from the last seen version until the end marker
                    if (!full) {
                        if (savedVersion.equals(version)) {
                            advance = true;
                        } else if (version.equals("END_OF_CHANGE_LOG")) {
                            advance = false;
                        }
                    }
                } else if (!advance) {
                    switch (marker) {
                        case '%':
                            closeList();
                            htmlBuffer.append("<div class='title'>" + line.substring(1).trim() + "</div>\n");
                            break;
                        case '_':
                            closeList();
                            htmlBuffer.append("<div class='subtitle'>" + line.substring(1).trim() + "</div>\n");
                            break;
                        case '!':
                            closeList();
                            htmlBuffer.append("<div class='freetext'>" + line.substring(1).trim() + "</div>\n");
                            break;
                        case '#':
                            openList(Listmode.ORDERED);
                            htmlBuffer.append("<li>" + line.substring(1).trim() + "</li>\n");
                            break;
                        case '*':
                            openList(Listmode.UNORDERED);
                            htmlBuffer.append("<li>" + line.substring(1).trim() + "</li>\n");
                            break;
                        default:
                            closeList();
                            htmlBuffer.append(line + "\n");
                            break;
                    }
                }
            }
            // Closes any list still open at the end of the file and leaves listMode at NONE for
            // the next build.
            closeList();
            br.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return htmlBuffer.toString();
    }

    private void openList(Listmode listMode) {
        // Consecutive items of the same kind share one list. A switch, for example '#' followed by
        // '*', closes the <ol> before opening a <ul>.
        if (this.listMode != listMode) {
            closeList();
            if (listMode == Listmode.ORDERED) {
                htmlBuffer.append("<div class='list'><ol>\n");
            } else if (listMode == Listmode.UNORDERED) {
                htmlBuffer.append("<div class='list'><ul>\n");
            }
            this.listMode = listMode;
        }
    }

    public boolean hasVersionChanged() {
        return !savedVersion.equals(currentVersion);
    }

    /**
     * Always builds the non-full form, so the sections from the saved version up to the end marker
     * are left out.
     */
    public AlertDialog getDialog() {
        return createDialog(false);
    }

    private enum Listmode {
        NONE, ORDERED, UNORDERED
    }
}

/*
 * Lets the user pick a ZIP archive for a RestoreFragment by starting a document picker filtered to
 * several ZIP MIME types. The result comes back to the fragment's onActivityResult under request
 * code 1, which the fragment has to match.
 */
package app.ui.callbacks;

import android.view.View;

import app.mapdb.WorkspaceFiles;

/**
 * Opens the file chooser activity
 */
public final class OpenZipClickListener implements View.OnClickListener {
    // region Attributes
    /**
     * The fragment that displays the content
     */
    public final RestoreFragment fragment;
    // endregion

    /**
     * Default constructor
     *
     * @param fragment The fragment that starts the file chooser
     */
    public OpenZipClickListener(RestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivityForResult(
                WorkspaceFiles.openDocumentIntent(new String[] {
                        "application/octet-stream", "application/zip",
                        "application/x-zip", "application/x-zip-compressed",
                        "multipart/x-zip"
                }), 1
        );
    }
}

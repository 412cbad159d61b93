/*
 * Shows a talk abstract as a local HTML page in a WebView. The page path comes from the path query
 * parameter of the launching intent's data URI and is resolved under the .web folder of the SD
 * card data directory. The file is loaded only when its canonical form lies inside that folder;
 * otherwise, or without a URI, a toast is shown and the activity closes.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.SDCard;
import de.teldatix.android.eyeguidecf.eular2012.R;

import java.io.File;

public class TalkAbstractsActivity extends EyeGuideCFActivity {

    @Override
    protected boolean preloadsData() {
        return false;
    }

    @Override
    protected boolean usesLoadDialog() {
        return false;
    }

    @Override
    protected void initializeUI(Bundle savedInstanceState) throws Exception {
        setContentView(R.layout.talk_abstracts);

        Intent i = this.getIntent();
        Uri uri = i.getData();
        Log.d("eyeGuideCF", "TalkAbstractsActivity" + " initialize " + i.getData());
        if (uri != null) {
            Log.d("talkabstracts", "" + uri);
            // A missing parameter gives null, and the concatenation below turns it into the name
            // .webnull, which the check rejects; a path without a leading separator, such as
            // x.html, becomes .webx.html and is rejected too.
            String path = uri.getQueryParameter(EyeGuideCFApp.i().URI_PARAM_PATH);
            String webBase = SDCard.INSTANCE.getDataDir()
                + File.separator + ".web";
            if (!isInsideDir(webBase, webBase + path)) {
                Toast.makeText(this, R.string.no_abstract, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            WebView wv = (WebView) findViewById(R.id.talk_abstracts_wv);
            wv.getSettings().setBuiltInZoomControls(true);
            // Uri.fromFile escapes the checked name, so the WebView loads that very file.
            wv.loadUrl(Uri.fromFile(new File(webBase + path)).toString());
        } else {
            Toast.makeText(this, R.string.no_abstract, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links, so a path like /../other.html fails;
     * the appended separator keeps a sibling such as .web2 from matching the .web prefix and
     * rejects the folder itself. An IOException from canonicalization propagates out of
     * initializeUI.
     */
    private static boolean isInsideDir(String dir, String file) throws java.io.IOException {
        String dirPath = new File(dir).getCanonicalPath();
        String filePath = new File(file).getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }
}

/*
 * Builds a camera-capture Intent whose output target is a media file named from the company id and
 * a timestamp, with a "dbf_" prefix and ".jpg" suffix.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import de.teldatix.android.eyeguidecf.Logger;
import de.teldatix.android.eyeguidecf.SDCard;

import java.io.IOException;

public class TakeNotesHelper {
    public static final int REQUEST_IMAGE_CAPTURE = 1;


    public static Intent getTakeImageIntent(String companyId) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SDCard.INSTANCE.getMediaFile("dbf_" + companyId + "_" + CommonTools.getTimeStamp() + ".jpg", false)));
        }  catch (IOException ex) {
            // If getting the file fails, the Intent is still returned, but without an output
            // location.
            Logger.log(ex);
        }

        return takePictureIntent;
    }


}

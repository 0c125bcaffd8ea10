/*
 * Copies a named asset into the app's private files directory once; when a file of that name
 * already exists, nothing is read or written.
 */
package com.zalvomex.android.playerpack.reference.player.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class Utils {
    public static void setupEndpoint(Context ctx, String endpointFileName) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        List<String> filelist = Arrays.asList(ctx.fileList());
        if (!filelist.contains(endpointFileName)){
            try {
                in = ctx.getAssets().open(endpointFileName);
                byte[] endbuffer = new byte[in.available()];    
                in.read(endbuffer);
                // MODE_PRIVATE creates or overwrites the file so that only this app can read it.
                out = ctx.openFileOutput(endpointFileName, Context.MODE_PRIVATE);
                out.write(endbuffer);
                out.close();
                in.close();
            } catch (IOException e) {
                // An IOException during the copy closes whatever was opened and is not rethrown;
                // only a failure while closing here leaves the method.
                if (out != null) out.close();
                if (in != null) in.close();
            }
        }
    }
}

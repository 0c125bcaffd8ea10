/*
 * Extracts every entry of a zip file into a destination directory on an AsyncTask background
 * thread, then reports the outcome to registered observers. unzip records the start time and
 * starts a fresh task with the source and destination paths. doInBackground walks the entries
 * through unzipEntry, which checks each path with resolveEntry. onPostExecute logs the elapsed
 * time and notifies observers with true or false.
 */
package com.dalretra.mdm.zip;

import android.content.Context;
import android.os.AsyncTask;

import com.dalretra.mdm.exception.MDMException;
import com.dalretra.mdm.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipper extends Observable {
    
    private long startTime;
    
    private long endTime;
    
    private static final String TAG = "Zip";
    
    private String mSrcPath ;
    private String mDestinationPath;

    
    public UnZipper(Context context,String srcPath, String destinationPath ) {
        
        mSrcPath = srcPath;
        mDestinationPath = destinationPath;
    }
    
    public String getDestinationPath(){
        return mDestinationPath;
    }
    public UnZipTask task;
    public void unzip(){
        startTime = System.currentTimeMillis();
        LogUtil.d(TAG,"unzipping "+mSrcPath+" to "+mDestinationPath);
        task = new UnZipTask();
        task.execute(mSrcPath, mDestinationPath);
    }

    class UnZipTask extends AsyncTask<String, String, Boolean> {

        private void unzipEntry(ZipFile zipfile, ZipEntry entry,
                String outputDir) throws IOException {

            if (entry.isDirectory()) {
                createDir(resolveEntry(outputDir, entry.getName()));
                return;
            }

            File outputFile = resolveEntry(outputDir, entry.getName());
            // Parent directories are created on demand, so an entry still extracts when its
            // directory entry comes later or is absent.
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            LogUtil.v(TAG, "Extracting: " + entry);
            BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

            // IOUtils.copy streams the whole entry. The finally block closes the output first, so
            // its buffer is flushed to the file.
            try {
                IOUtils.copy(inputStream, outputStream);
            } finally {
                outputStream.close();
                inputStream.close();
            }
        }

        /**
         * Rejects names that resolve outside outputDir after canonicalization. For example, with
         * outputDir /data/out and name ../x, targetPath is /data/x. That neither equals /data/out
         * nor starts with /data/out/, so an IOException is thrown.
         */
        private File resolveEntry(String outputDir, String name) throws IOException {
            String basePath = new File(outputDir, ".").getCanonicalPath();
            File target = new File(outputDir, name);
            String targetPath = target.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/outside from passing the prefix
            // test for /data/out.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
                throw new IOException("Entry is outside of the target dir: " + name);
            }
            return target;
        }

        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }
            LogUtil.v(TAG, "Creating dir " + dir.getName());

            // MDMException is thrown here without a throws clause, so it is unchecked. The catch
            // of Exception in doInBackground turns it into a false result.
            if (!dir.mkdirs()) {
                throw new MDMException("Can not create dir " + dir);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String inPath = params[0];
            String outPath = params[1];

            File zipFile = new File(inPath);
            try (ZipFile zipfile = new ZipFile(zipFile)) {
                for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements();) {
                    unzipEntry(zipfile, e.nextElement(), outPath);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "Error while extracting file " + zipFile, e);
                // Extraction stops at the failing entry, and files already written stay on disk.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            endTime = System.currentTimeMillis();
            // Runs on the main thread. Elapsed time is integer-divided, so 2500 ms logs as 2
            // seconds.
            LogUtil.d(TAG, "Unzip completed!  spend time : " + ((endTime - startTime)/1000) + " seconds.");
            // Without setChanged, notifyObservers would do nothing.
            setChanged();
            notifyObservers(result);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }
    }

}

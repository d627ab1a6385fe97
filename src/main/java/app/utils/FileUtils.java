/*
 * Static helpers for bundled assets, file copies, path joining and turning content URIs into
 * file-system paths. getPath picks a strategy by API level and URI authority, then calls
 * getDataColumnLoader, getDataColumn (with getMediaContentUri for media documents) or
 * copyUriToFile. resolvePath combines hasAsset with FileBase and PathUtils lookups, and copyFile
 * hands its opened stream to copyStream. Most failures come back as null or false.
 */
package app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;

import app.ui.util.FileBase;
import app.ui.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils extends FileBase {
    
    //returns true if the file exists in the given asset directory
    public static boolean hasAsset(Context context, String dir, String filename) {
        // Stays false when the asset manager or listing is null, or when listing throws the
        // IOException swallowed below; matching is exact and case-sensitive, over direct entries
        // of dir only.
        boolean isFound = false;
        try {
            AssetManager assetManager = context.getAssets();
            if (assetManager != null) {
                String[] names = assetManager.list(dir);
                if (names != null) {
                    for (String name : names) {
                        if (name.equals(filename)) {
                            isFound = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (IOException e) {

        }
        return isFound;
    }

    // The address under which the app's file provider (the manifest's ".file.provider") hands the file to other apps
    public static Uri getProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".file.provider", file);
    }

    /**
     * Plain concatenation with no normalising: joinPath("a/", "b") gives "a//b".
     */
    public static String joinPath(String dir, String filename) {
        return dir + "/" + filename;
    }
    
    public static String joinPath(String part1, String part2, String part3) {
        return part1 + "/" + part2 + "/" + part3;
    }

    /**
     * Tries three places in order: the bare name from PathUtils.getFileName if it exists at
     * PathUtils.getFullPath or at the asset root, then folderPath/name if that asset folder holds
     * it, else currentPath unchanged. With a name "x.png" found only in asset folder "icons", the
     * result is "icons/x.png".
     */
    public static String resolvePath(Context context, String currentPath, String folderPath) {
        String fileName = PathUtils.getFileName(currentPath);
        if (FileBase.exists(PathUtils.getFullPath(fileName))
                || FileUtils.hasAsset(context, "", fileName)) {
            return fileName;
        } else {
            if (FileUtils.hasAsset(context, folderPath, fileName)) {
                return FileUtils.joinPath(folderPath, fileName);
            } else {
                return currentPath;
            }
        }
    }



    /**
     * Reads the DATA column of the first row; returns null when there is no cursor, no row or no
     * such column, and closes the cursor before returning.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};

        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            boolean found = cursor.moveToFirst();
            int index = cursor.getColumnIndex(projection[0]);
            String path = found && index >= 0 ? cursor.getString(index) : null;
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * The constant is the receiver of equals, so a URI without authority gives false.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    public static boolean isMediaDocumentUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Any prefix other than these three, or null, gives null, which getPath turns into a null
     * path.
     */
    private static Uri getMediaContentUri(String prefix) {
        if (prefix != null) {
            if (prefix.equals("image")) {
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (prefix.equals("audio")) {
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else if (prefix.equals("video")) {
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
        }
        return null;
    }

    /**
     * loadInBackground runs the query on the calling thread; unlike getDataColumn, a missing
     * column throws IllegalArgumentException from getColumnIndexOrThrow.
     */
    @SuppressLint("NewApi")
    public static String getDataColumnLoader(Context context, Uri uri) {
        String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};

        CursorLoader loader = new CursorLoader(context, uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();

        if (cursor != null) {
            int index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
        else {
            return null;
        }
    }

    /**
     * Below KitKat every URI goes through the loader; from KitKat on, document URIs resolve only
     * from the media documents provider, other document URIs give null, Google Photos content is
     * copied to a local JPEG, and any other URI is queried for its DATA column.
     */
    public static String getPath(Context context, Uri uri) {
        String path = null;
        // Document URIs need separate handling from KitKat (Android 4.4) on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            path = getDataColumnLoader(context, uri);
        }
        else if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isMediaDocumentUri(uri)) {
                String wholeID = DocumentsContract.getDocumentId(uri);

                // A media document id has the form type:id; "image:42" selects the Images table
                // and the query matches _id = 42.
                String split[] = wholeID.split(":");
                String mediaPrefix = split[0];
                String id = split[1];

                String selection = "_id=?";
                String[] selectionArgs = {id};
                Uri mediaContentUri = getMediaContentUri(mediaPrefix);
                path = mediaContentUri != null ? getDataColumn(context, mediaContentUri, selection, selectionArgs) : null;
            }
        }
        else if (isGooglePhotosUri(uri)) {
            path = copyUriToFile(context, uri);
        }
        else {
            path = getDataColumn(context, uri, null, null);
        }
        return path;
    }

    /**
     * Re-encodes the content as JPEG at quality 90 into temp.jpg in the external storage root,
     * replacing it on each call; returns its absolute path, or null if the authority is null, the
     * URI cannot be opened or writing fails.
     */
    private static String copyUriToFile(Context context, Uri uri) {
        String path = null;

        String authority = uri.getAuthority();
        if (authority != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);

                // decodeStream gives null for undecodable data; compress then throws inside the
                // inner try, which logs it and leaves the path null.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                File storage = Environment.getExternalStorageDirectory();
                File file = new File(storage, "temp.jpg");
                try (FileOutputStream os = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                    os.flush();
                    bitmap.recycle();
                    path = file.getAbsolutePath();
                }
                catch (Exception e) {
                   e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return path;
    }

    /**
     * The scan runs asynchronously with no MIME type given; the listener only logs the path and
     * resulting URI.
     */
    public static void scanFile(Context ctx, String path) {
        MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("Media", "Scanned " + path + ":");
                Log.i("Media", "-> uri=" + uri);
            }
        };
        MediaScannerConnection.scanFile(ctx,new String[] { path }, null, listener);
    }

    //return true if at least one file with the specified suffix is found
    //the file names are lower-cased before the comparison
    //return false if the path is invalid or if the path is not a directory
    @SuppressLint("DefaultLocale")
    public static boolean hasFileWithSuffix(String path, String suffix) {
        // Checks direct children only, directories included, and lower-cases only the names, so
        // suffix must be lower case: ".png" matches "Photo.PNG", ".PNG" matches nothing.
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName().toLowerCase();
                    if (name.endsWith(suffix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    // Method used to copy a file from the assets folder to a target location on the device
    public static boolean copyAsset(Context context, String fromAsset, String targetPath) {
        // Initialize an InputStream to read the asset file
        InputStream in = null;

        // Initialize an OutputStream to write to the target location
        OutputStream out = null;

        // Used to store the status of the copy operation
        boolean success = false;

        // The parent directory is prepared first because FileOutputStream cannot create missing
        // directories and would throw.
        try {
            // Open the asset file as an InputStream
            in = context.getAssets().open(fromAsset);

            // Prepare the target's parent directory
            FileBase.makeDirs(FileBase.getParentPath(targetPath));

            // Initialize a target file and its OutputStream
            File targetFile = new File(targetPath);
            out = new FileOutputStream(targetFile);

            // Define a buffer to read the asset file in chunks
            byte[] buffer = new byte[1024];

            int read;
            // Loop to read from the InputStream and write to the OutputStream
            while ((read = in.read(buffer)) != -1) {
                // Only the count just read is written, since the last chunk is usually short: 2500
                // bytes copy as 1024, 1024 and 452.
                out.write(buffer, 0, read);
            }

            // If the copy is successful, set success to true
            success = true;
        } catch (IOException e) {
            // Log an error message if the copy fails
            Log.e("tag", "Failed to copy file");
        } finally {
            // Close the InputStream and OutputStream
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // No further handling needed
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // No further handling needed
                }
            }
        }

        // Return the success status of the copy operation
        return success;
    }



    /**
     * A missing or unreadable src gives false before dst is touched.
     */
    public static boolean copyFile(File src, File dst) {
        boolean result;
        try {
            result = copyStream(new FileInputStream(src), dst);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Copies from position 0 through FileChannel.transferTo into dst, which is created or
     * truncated; closing the input channel also closes instream, so callers must not reuse it.
     */
    public static boolean copyStream(FileInputStream instream, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = instream.getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Opens name as a full asset path and closes it at once; any IOException means false.
     */
    public static boolean assetExists(Context context, String name) {
        AssetManager assetManager = context.getAssets();
        InputStream stream = null;
        try {
            stream = assetManager.open(name);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

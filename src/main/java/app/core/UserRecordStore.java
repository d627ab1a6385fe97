/*
 * Keeps User records in text files, one file per date name, under a "users" folder inside the
 * storage data directory taken from the application's session. Adding a record reads that date's
 * file, appends to it, re-serializes the whole list and writes it back. Loading either reads one
 * date's file or merges every file in the folder into a single UserList. A current-user string is
 * kept in memory only and starts empty.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import app.book.AppContext;
import app.base.TextFileReader;
import app.ui.util.FileBase;
import app.ui.util.PathUtils;
import app.user.User;
import app.base.model.UserList;
import app.base.model.UserListParser;
import app.base.model.UserListSerializer;
import app.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class UserRecordStore {
    private String currentUser;
    private Context context;

    public UserRecordStore(Context context, AppContext appContext) {
        // getSessionState casts this context to BaseApplication, so the application object must be
        // of that type.
        this.context = context.getApplicationContext();
        // An empty string counts as no current user for hasCurrentUser.
        this.currentUser = "";
    }

    private SessionState getSessionState() {
        return ((BaseApplication) context).getSession();
    }

    /**
     * Storage is looked up through the session on each call rather than being stored in a field.
     */
    private Storage getStorage() {
        return getSessionState().getStorage();
    }

    private List<String> listUserFiles() {
        String userDir = getUsersDirectory();
        return FileBase.listFiles(userDir);
    }

    private String getUsersDirectory() {
        Storage storage = getStorage();
        String appDir = storage.getDataDirectory();
        return FileUtils.joinPath(appDir, "users");
    }

    private String getUserFilePath(Date date) {
        // The serializer derives the file name from the date, so records whose dates map to the
        // same name share one file.
        String fileName = UserListSerializer.getFileName(date);
        String usersDir = getUsersDirectory();
        return FileUtils.joinPath(usersDir, fileName);
    }

    private void parseRecords(UserList records, String filePath) {
        // When readText returns null, the list is left unchanged.
        StringBuilder builder = TextFileReader.readText(filePath);
        if (builder != null) {
            try {
                // The text is re-encoded as UTF-8 bytes because the parser reads from a stream.
                ByteArrayInputStream stream = new ByteArrayInputStream(builder.toString().getBytes("UTF-8"));
                try {
                    UserListParser parser = new UserListParser();
                    parser.setTarget(records);
                    parser.setInput(stream);
                    parser.parse();
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                // I/O errors are logged and swallowed, so records keeps whatever was parsed before
                // the failure.
                Log.e("Users", e.getMessage());
            }
        }
    }

    public void addRecord(User record, Date date) {
        UserList records = loadRecordsForDate(date);
        // Null means no file exists for that date, so a fresh list is started.
        if (records == null) {
            records = new UserList();
        }
        records.add(record);
        saveRecords(records, date);
    }

    public String getCurrentUser() {
        return this.currentUser;
    }

    public boolean hasCurrentUser() {
        return PathUtils.hasText(this.currentUser);
    }

    public UserList loadAllRecords() {
        List<String> userFiles = listUserFiles();
        String usersDir = getUsersDirectory();
        UserList records = new UserList();
        // A null or empty listing yields an empty list, never null.
        if (userFiles != null && !userFiles.isEmpty()) {
            for (String file : userFiles) {
                parseRecords(records, FileUtils.joinPath(usersDir, file));
            }
        }
        return records;
    }

    public UserList loadRecordsForDate(Date date) {
        // Stays null rather than empty when the date's file is absent, which addRecord relies on.
        UserList records = null;
        String filePath = getUserFilePath(date);
        if (FileBase.exists(filePath)) {
            records = new UserList();
            parseRecords(records, filePath);
        }
        return records;
    }

    public void saveRecords(UserList records, Date date) {
        String filePath = getUserFilePath(date);
        // The whole list is serialized, so the write replaces the file's previous contents.
        String content = new UserListSerializer().serialize(records, date);
        // The parent directory is created first so the first save for a new folder succeeds.
        FileBase.makeDirs(FileBase.getParentPath(filePath));
        getStorage().writeFile(filePath, content);
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }
}

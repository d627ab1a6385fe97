package app.base.model;

import app.ui.text.XmlWriter;
import app.ui.util.PathUtils;
import app.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UserListSerializer.java
 *
 * Writes the users recorded on a date as XML, one file per date.
 *
 */
public class UserListSerializer extends XmlWriter {

    private static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    // The name of the file that holds the users recorded on the date
    public static String getFileName(Date date) {
        return "users-" + formatDate(date) + ".xml";
    }

    public String serialize(UserList users, Date date) {
        reset();
        writeLine("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        writeLine("<users date=\"" + formatDate(date) + "\">");
        for (User user : users) {
            writeIndented(1, "<user id=\"" + escape(user.getId()) + "\" name=\"" + escape(user.getName()) + "\"/>");
        }
        writeLine("</users>");
        return getOutput();
    }

    private String escape(String text) {
        return PathUtils.isNotEmpty(text) ? escapeXml(text) : "";
    }
}

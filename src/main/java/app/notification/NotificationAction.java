/*
 * Holds a button label and the string extras that its tap intent carries; NotificationBuilder
 * turns each into a notification action.
 */
package app.notification;

import java.util.Map;

public class NotificationAction {
    private Map<String, String> data;
    private String label;

    public NotificationAction(String label, Map<String, String> data) {
        this.label = label;
        this.data = data;
    }

    public String getLabel() {
        return this.label;
    }

    public Map<String, String> getData() {
        return this.data;
    }
}

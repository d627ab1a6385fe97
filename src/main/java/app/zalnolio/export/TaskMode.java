/*
 * Defines two task modes, several tasks or one job, each tagged with a short label. Initializing
 * the class fills a private map keyed by those labels.
 */
package app.zalnolio.export;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TaskMode {
    MULTIPLE_TASKS("tasks"),
    SINGLE_JOB("job");

    private String label;
    private static final Map<String, TaskMode> byLabel = new HashMap<>();

    private TaskMode(String label) {
        this.label = label;
    }

    static {
        for (TaskMode mode : EnumSet.allOf(TaskMode.class)) {
            byLabel.put(mode.getLabel(), mode);
        }
    }

    public String getLabel() {
        return label;
    }
}

// Stand-in for the FCBH Digital Bible Platform SDK's audio location: a server that holds an audio set, and its priority.
package com.faithcomesbyhearing.dbt.model;

public class AudioLocation {

    private final String baseUrl;
    private final int priority;

    public AudioLocation(String baseUrl, int priority) {
        this.baseUrl = baseUrl;
        this.priority = priority;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // Lower numbers are tried first
    public int getPriority() {
        return priority;
    }
}

package org.renvaren.app.android.scripture.media;

import android.util.Log;

import c.a.a.d_2;

import com.faithcomesbyhearing.dbt.model.AudioLocation;

import java.util.List;

import app.book.AppContext;
import app.book.Bible;
import app.book.Book;
import app.book.Book2;
import app.book.Annotation;
import app.ui.model.AudioClip;
import app.utils.FileUtils;

/**
 * FcbhAudio.java
 *
 * Chapter audio streamed from Faith Comes By Hearing: the server of highest priority that holds
 * the source's audio set, as the FCBH SDK names it, gives the URL of a chapter's file.
 *
 */
public class FcbhAudio implements d_2.LocationCallback {

    private final AppContext session;
    private String baseUrl = null;

    public FcbhAudio(AppContext session) {
        this.session = session;
    }

    // The URL of the chapter's audio file, null when no server answers
    public String getAudioUrl(Bible bible, Book2 book, Annotation chapter) {
        // A chapter without audio has no URL.
        Book audio = book.getAudioFor(chapter);
        if (audio == null) {
            return null;
        }
        AudioClip clip = audio.getMainItem();
        // Cleared first, so a URL found for an earlier chapter is never returned for this one.
        baseUrl = null;
        d_2.d(session.getMediaEntryFor(clip).getDamId());
        d_2.b(this);
        // Read right after the calls, so only locations given back during them count.
        return baseUrl != null ? FileUtils.joinPath(baseUrl, clip.getFilename()) : null;
    }

    @Override
    public void onLocations(List<AudioLocation> locations) {
        // The lowest priority number wins, and ties keep the first; an empty list leaves no URL.
        AudioLocation best = null;
        for (AudioLocation location : locations) {
            if (best == null || location.getPriority() < best.getPriority()) {
                best = location;
            }
        }
        baseUrl = best != null ? best.getBaseUrl() : null;
    }

    @Override
    public void onFailure(String message) {
        Log.w("FCBH", message);
    }
}

package org.renvaren.app.android.scripture.media;

import java.util.ArrayList;

import app.book.Bible;

/**
 * BookSet.java
 *
 * The book collections the reader has open.
 *
 */
public class BookSet extends ArrayList<Bible> {
}

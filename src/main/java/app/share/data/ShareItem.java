/*
 * Share data entry kept in ShareItemList, with the same key lookups.
 */
package app.share.data;

public class ShareItem extends ShareData {
}

/* EOF */

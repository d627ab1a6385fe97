/*
 * Ordered list of share configurations with no added behavior.
 */
package app.share.config;

import java.util.ArrayList;

public class ShareConfigList extends ArrayList<ShareConfig> {
}

/* EOF */

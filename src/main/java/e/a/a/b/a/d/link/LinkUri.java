/*
 * Wraps a URI string and classifies it by its scheme. http and https give URL, any other scheme
 * gives CUSTOM_URI, and no scheme leaves NONE. setType can override the result later.
 */
package e.a.a.b.a.d.link;

import app.ui.util.PathUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkUri {

    private LinkType type;
    private String uri;
    private String scheme;

    public LinkUri(String uri) {
        this.uri = uri;
        this.type = LinkType.NONE;

        String regex = "([a-z][a-z0-9-.+]*)://([\\w-.]*)(/.*)?";
        Pattern pattern = Pattern.compile(regex);
        // The uri must be non-null, because Pattern.matcher throws NullPointerException on null.
        Matcher matcher = pattern.matcher(uri);

        // find searches the whole string, so the match need not start at the first character.
        if (matcher.find()) {
            scheme = matcher.group(1);
            matcher.group(2);
            matcher.group(3);
        }

        if (hasScheme()) {
            if (scheme.equalsIgnoreCase("http")
                    || scheme.equalsIgnoreCase("https")) {
                this.type = LinkType.URL;
            } else {
                this.type = LinkType.CUSTOM_URI;
            }
        }
    }

    public LinkType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public boolean hasScheme() {
        return PathUtils.isNotEmpty(scheme);
    }

    public void setType(LinkType t) {
        type = t;
    }
}

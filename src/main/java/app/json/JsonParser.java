package app.json;

import java.util.ArrayList;
import java.util.List;

/**
* JsonParser.java
* 
* Parses a JSON string into JsonObject and JsonArray values.
*
 */
public class JsonParser {

    private JsonObject rootObject;
    /**
     * Open objects, innermost last; values always go to the top one.
     */
    private List<JsonObject> stack;

    {
        this.stack = new ArrayList<>();
    }

    /**
     * With no open object the value is dropped; inside an open array the name is ignored.
     */
    private void addValue(String name, Object value) {

        JsonObject currentObject = this.peek();

        if (currentObject != null) {

            if (currentObject.hasLastArray()) {
                // The value is within an array
                currentObject.getLastArray().add(value);
            }
            else {
                // The value is outside of an array
                currentObject.put(name, value);
            }
        }
    }

    private JsonObject peek() {
        int size = this.stack.size();

        return size > 0 ? this.stack.get(size - 1) : null;
    }

    private boolean isWhitespace(char c) {
        return c == ' '
            || c == '\n'
            || c == '\t'
            || c == '\r'
            || c == '\f';
    }

    /**
     * One parser per document: rootObject and stack persist, so a later call returns the first
     * root.
     */
    public JsonObject parse(String json) {

        if (json != null) {

            StringBuilder value;
            char c = 0;
            String pairName = "";
            boolean inName = false;
            boolean inString = false;
            // True after ':' and inside arrays; only then can a quote, digit, '-', 't' or 'f'
            // start a value.
            boolean canStartValue = false;
            // True while the current text opened with a quote; unquoted values end at ',',
            // whitespace, '}' or ']'.
            boolean quoted = false;

            value = new StringBuilder();

            for(int i = 0; i < json.length(); i++) {

                c = json.charAt(i);

                // A backslash with no character after it falls through and is handled as a plain
                // character.
                if (c == '\\' && (inName || inString) && i + 1 < json.length()) {
                    // An escaped quote or backslash is text; other escapes stay as written
                    c = json.charAt(++i);
                    if (c != '"' && c != '\\') {
                        value.append('\\');
                    }
                    value.append(c);
                    continue;
                }
                else if (c == '"') {

                    // A string value begins or ends
                    if (inName) {
                        // A property name ends
                        pairName = value.toString();
                        inName = false;
                        quoted = false;
                    }
                    else if (inString) {
                        // A string ends
                        this.addValue(pairName, value.toString());
                        inString = false;
                        quoted = false;
                    }
                    else {
                       // A name or string begins
                       value.setLength(0);

                       // The same quote character opens a name or a value; only canStartValue
                       // tells them apart.
                       if (canStartValue) {
                           // A quoted string value
                           inString = true;
                           canStartValue = false;
                       }
                       else {
                           // A name
                           inName = true;
                       }

                       quoted = true;
                    }

                    continue;
                }
                else if (c == ':' && !inName && !inString) {
                    // A property name ends
                    canStartValue = true;
                }
                else if (c == ',') {

                    if (inString && !quoted) {
                        // An unquoted value ends
                        this.addValue(pairName, value.toString());
                        inString = false;
                        // Inside an array the next element may start right after the comma.
                        canStartValue = this.peek() != null && this.peek().hasLastArray();
                        continue;
                    }
                    else if (inName || inString) {
                        // A comma within a quoted name or string
                        value.append(c);
                        continue;
                    }

                    // Within an array, another value follows
                    canStartValue = this.peek() != null && this.peek().hasLastArray();
                }
                else if (inString && !quoted && this.isWhitespace(c)) {
                    // Whitespace ends an unquoted value
                    this.addValue(pairName, value.toString());
                    inString = false;
                    continue;
                }

                if (c == '{' && !inName && !inString) {

                    JsonObject object = new JsonObject();

                    if (this.rootObject == null) {
                        // A starting root object is created
                        this.rootObject = object;
                    }
                    else {
                        // An object is created within another
                        this.addValue(pairName, object);
                    }

                    this.stack.add(object);
                    canStartValue = false;
                }
                else if (c == '}' && !inName) {

                    // An object ends
                    if (inString && !quoted) {
                        this.addValue(pairName, value.toString());
                        inString = false;
                    }

                    if (!inString) {
                        // A '}' with no open object throws IndexOutOfBoundsException.
                        this.stack.remove(this.stack.size() - 1);
                        continue;
                    }
                    else {
                        // A brace in a string
                        value.append('}');
                    }
                }
                else if (c == '[' && !inName && !inString) {
                    // An array begins
                    JsonObject jsonObject = this.peek();

                    if (jsonObject != null) {
                        jsonObject.putArray(pairName);
                    }

                    canStartValue = true;
                }
                else if (c == ']' && !inName && !(inString && quoted)) {
                    // An array ends
                    if (inString) {
                        // after an unquoted value
                        this.addValue(pairName, value.toString());
                        inString = false;
                    }

                    JsonObject jsonObject = this.peek();

                    if (jsonObject != null) {
                        // Later values become named properties of the object again.
                        jsonObject.clearLastArray();
                    }

                    canStartValue = false;
                }
                else if ((!canStartValue || (c < '0' || c > '9') && c != '-') && (!canStartValue || c != 't' && c != 'f')) {
                    // The remainder must be an unquoted string, within a name or string
                    if (inName || inString) {
                        value.append(c);
                    }
                }
                else {
                    // A value begins
                    canStartValue = false;
                    value.setLength(0);
                    value.append(c);
                    inString = true;
                }
            }
        }

        // Null when json is null or no '{' was seen.
        return this.rootObject;
    }
}

/* EOF */

/*
 * Tests a JSON parser that turns text into an object tree. Scalars come back as strings, nested
 * objects as objects, and arrays of scalars as lists of strings. The cases cover nesting, arrays
 * followed by more keys, brackets and commas inside strings, escaped quotes, and unquoted
 * booleans.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonParserTest {

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json);
    }

    @Test
    public void parsesAnAppConfiguration() {
        JsonObject root = parse("{\"name\": \"Scripture\", \"version\": 3, \"audio\": {\"enabled\": true,"
            + " \"speeds\": [0.75, 1, 1.5]}, \"books\": [{\"id\": \"MAT\"}, {\"id\": \"MRK\"}]}");

        assertEquals("Scripture", root.getString("name"));
        // Numbers keep their text, so version 3 reads back as "3".
        assertEquals("3", root.getString("version"));
        JsonObject audio = root.getObject("audio");
        assertTrue(audio.getBoolean("enabled"));
        // An array of numbers reads back as the list of their text forms: 0.75, 1, 1.5.
        assertEquals(java.util.Arrays.asList("0.75", "1", "1.5"), audio.getValue("speeds"));
        // An array of objects comes back as a JsonArray whose items are JsonObjects.
        JsonArray books = (JsonArray) root.getValue("books");
        assertEquals(2, books.size());
        assertEquals("MRK", ((JsonObject) books.get(1)).getString("id"));
    }

    @Test
    public void nestedObjectsKeepTheirOwnValues() {
        JsonObject root = parse("{\"a\":{\"b\":{\"c\":\"deep\"},\"d\":\"mid\"},\"e\":\"top\"}");

        assertEquals("deep", root.getObject("a").getObject("b").getString("c"));
        assertEquals("mid", root.getObject("a").getString("d"));
        assertEquals("top", root.getString("e"));
        // Asking for an object under a key that holds a string gives null.
        assertNull(root.getObject("e"));
    }

    @Test
    public void arraysKeepEveryValueAndTheKeysAfterThem() {
        JsonObject root = parse("{\"n\":[1,2,3],\"s\":[\"x\",\"y\",\"z\"],\"one\":[5],\"k\":\"v\"}");

        assertEquals(java.util.Arrays.asList("1", "2", "3"), root.getValue("n"));
        assertEquals(java.util.Arrays.asList("x", "y", "z"), root.getValue("s"));
        assertEquals(java.util.Arrays.asList("5"), root.getValue("one"));
        assertEquals("v", root.getString("k"));
        // After parsing, getLastArray is null even though the input held three arrays.
        assertNull(root.getLastArray());
    }

    @Test
    public void bracketsAndCommasInsideStringsAreText() {
        // Braces, brackets and commas inside quoted values must not end the value or the array,
        // and the keys after them must still be found.
        JsonObject root = parse("{\"a\":\"x{y}\",\"b\":\"[1, 2]\",\"c\":[\"p]q\"],\"d\":\"ok\"}");

        assertEquals("x{y}", root.getString("a"));
        assertEquals("[1, 2]", root.getString("b"));
        assertEquals(java.util.Arrays.asList("p]q"), root.getValue("c"));
        assertEquals("ok", root.getString("d"));
    }

    @Test
    public void escapedQuotesAreText() {
        // In Java source, \\\" becomes \" in the JSON text: an escaped quote that the parser turns
        // into a plain quote.
        JsonObject root = parse("{\"q\":\"say \\\"hi\\\"\",\"k\":\"v\"}");

        assertEquals("say \"hi\"", root.getString("q"));
        assertEquals("v", root.getString("k"));
    }

    @Test
    public void booleansAreReadUnquoted() {
        JsonObject root = parse("{\"yes\":true,\"no\":false,\"list\":[true,false]}");

        assertTrue(root.isTrue("yes"));
        assertFalse(root.getBoolean("no"));
        // A missing key reads as false rather than failing.
        assertFalse(root.getBoolean("missing"));
        assertEquals(java.util.Arrays.asList("true", "false"), root.getValue("list"));
    }
}

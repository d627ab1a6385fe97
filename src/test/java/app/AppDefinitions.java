/*
 * Builds an AppContext by parsing the shipped appDef.xml with BookXmlHandler, so tests get the app
 * the definition makes. The String overload splices extra elements in right after the opening
 * app-definition tag. Any read or parse failure becomes an IllegalStateException.
 */
package app;

import app.bible.book.sax.BookXmlHandler;
import app.book.AppContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.xml.parsers.SAXParserFactory;

// The app as the shipped app definition makes it
public class AppDefinitions {

    public static AppContext load() {
        return load("");
    }

    // The shipped app definition with these elements before its own
    public static AppContext load(String elements) {
        AppContext app = new AppContext();
        BookXmlHandler handler = new BookXmlHandler();
        handler.setLibrary(app);
        try {
            // The path is relative, so it resolves only when tests run from the module root.
            String xml = Files.readString(Paths.get("src/main/assets/appDef.xml")).replace("<app-definition>", "<app-definition>" + elements);
            SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return app;
    }
}

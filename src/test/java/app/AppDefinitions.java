package app;

import app.bible.book.sax.BookXmlHandler;
import app.book.AppContext;

import java.io.FileInputStream;
import java.io.InputStream;
import javax.xml.parsers.SAXParserFactory;

// The app as the shipped app definition makes it
public class AppDefinitions {

    public static AppContext load() {
        AppContext app = new AppContext();
        BookXmlHandler handler = new BookXmlHandler();
        handler.setBible(app);
        try (InputStream in = new FileInputStream("src/main/assets/appDef.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return app;
    }
}

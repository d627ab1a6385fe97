/*
 * Fills a UserList from XML. Set the target and the input stream first, then call parse, which
 * runs a SAX parser with this object as its handler. Each user element adds one User, built from
 * its id and name attributes.
 */
package app.base.model;

import app.ui.xml.SaxHandler;
import app.user.User;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * UserListParser.java
 *
 * Reads the users of a file that UserListSerializer wrote into a UserList.
 *
 */
public class UserListParser extends SaxHandler {

    private UserList target;
    private InputStream input;

    public void setTarget(UserList target) {
        this.target = target;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public void parse() throws IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(input, this);
        } catch (ParserConfigurationException | SAXException e) {
            // Configuration and SAX errors are rethrown as IOException, so callers handle only
            // that one checked exception.
            throw new IOException("Cannot read the users: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onStartElement(String tag, Attributes attributes) {
        if (tag.equals("user")) {
            // A missing attribute gives null for that field.
            target.add(new User(attributes.getValue("id"), attributes.getValue("name")));
        }
    }

    @Override
    protected void onEndElement(String tag, String text) {
    }
}

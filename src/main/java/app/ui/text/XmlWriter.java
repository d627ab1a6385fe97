package app.ui.text;

/**
 * Builds an XML document line by line.
 */
public class XmlWriter {

    private final StringBuilder output = new StringBuilder();

    // Start a new document
    public void reset() {
        output.setLength(0);
    }

    public void writeLine(String line) {
        output.append(line).append('\n');
    }

    // A line indented by two spaces for each level
    public void writeIndented(int level, String line) {
        for (int i = 0; i < level; i++) {
            output.append("  ");
        }
        writeLine(line);
    }

    // Text or attribute value with the XML special characters escaped
    public String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public String getOutput() {
        return output.toString();
    }
}

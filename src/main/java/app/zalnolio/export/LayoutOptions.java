/*
 * Declares a constructor and one setter each for left margin, right margin, spacing and
 * LengthMode, with the margins and spacing taken as doubles.
 */
package app.zalnolio.export;

public class LayoutOptions {

    public LayoutOptions() {
        LengthMode mode = LengthMode.NONE;
    }

    public void setLeftMargin(double leftMargin) {

    }

    public void setRightMargin(double rightMargin) {

    }

    public void setLengthMode(LengthMode mode) {

    }

    public void setSpacing(double spacing) {

    }
}

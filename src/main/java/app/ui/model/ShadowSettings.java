/*
 * Stores the settings of one shadow or glow effect: color, opacity, offsets, spread, thickness,
 * rotation, padding, quality, and an image source with its width and height. Offsets, spread and
 * thickness each pair a number with a SizeUnit. The resolve and compute methods turn these into
 * whole pixels, taking percents of the stored height or of a size the caller passes. Width and
 * height start at 0, so setHeight must run before resolveOffsetY, resolveThickness or the percent
 * conversions can give useful values.
 */
package app.ui.model;

import app.ui.util.PathUtils;

public class ShadowSettings {

    private String label;
    private int count = 0;
    private boolean enabled = false;
    private float offsetX = 8;
    private float offsetY = 8;
    /**
     * Unit of offsetY only; setOffsetY sets both together, and setOffsetX leaves it untouched.
     */
    private SizeUnit offsetUnit = SizeUnit.PERCENT;
    private Alignment position = Alignment.NONE;
    private float glowSize = 84;
    /**
     * computeSpread reads this in the unit held by spreadUnit; setSpread sets both together.
     */
    private int glowSpread = 0;
    private SizeUnit spreadUnit = SizeUnit.PERCENT;
    private HorizontalAlignment anchor = HorizontalAlignment.CENTER;
    private boolean outlined;
    private boolean shadowed;
    private boolean selected = false;
    private boolean disabled = false;
    /**
     * Kept as "#RRGGBB" text; setColor converts it from an int.
     */
    private String color = "#FFFFFF";
    private int opacity = 100;
    /**
     * Defaults to 7 percent of the height; resolveThickness turns it into pixels.
     */
    private float thickness = 7;
    private SizeUnit thicknessUnit = SizeUnit.PERCENT;
    private float rotation = 0;
    private VerticalAlignment style = VerticalAlignment.GLOW;
    private float intensity = 0.15f;
    private int quality = 75;
    /**
     * Padding sides start at 0, so hasPadding is false until a setter or copyPadding gives some
     * side a nonzero value.
     */
    private int padTop = 0;
    private int padRight = 0;
    private int padBottom = 0;
    private int padLeft = 0;
    /**
     * The source stays null, and hasSource false, until setSource supplies a type and a value
     * together.
     */
    private SourceType sourceType = SourceType.ASSETS;
    private String source;
    private int width;
    private int height;
    private String path = null;

    /**
     * Masking drops the top byte, which holds any alpha, before formatting six uppercase hex
     * digits: 0xFF336699 gives "#336699" and 0x000A0B gives "#000A0B".
     */
    private String toHexColor(int color) {
        color &= 0x00FFFFFF;
        return String.format("#%06X", color);
    }

    public float getGlowSize() {
        return glowSize;
    }

    public Alignment getPosition() {
        return position;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * A pixel value is cast, which drops any fraction; a percent value takes that share of the
     * height, so offsetY 8 with height 500 gives 40.
     */
    public int resolveOffsetY() {
        int offset;
        switch (getOffsetUnit()) {
            case PIXELS:
                offset = (int) offsetY;
                break;
            case PERCENT:
                offset = percentToHeight(offsetY);
                break;
            default:
                offset = 0;
                break;
        }
        return offset;
    }

    public SizeUnit getOffsetUnit() {
        return offsetUnit;
    }

    public boolean hasPath() {
        return PathUtils.hasText(path);
    }

    public boolean hasSource() {
        return PathUtils.hasText(source);
    }

    /**
     * Only a positive count counts; zero and negative counts report none.
     */
    public boolean hasCount() {
        return count > 0;
    }

    /**
     * Any nonzero side counts as padding, including a negative one.
     */
    public boolean hasPadding() {
        return padTop != 0 || padRight != 0 || padBottom != 0 || padLeft != 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isOutlined() {
        return outlined;
    }

    public boolean isShadowed() {
        return shadowed;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPadLeft(int padLeft) {
        this.padLeft = padLeft;
    }

    public void setPadTop(int padTop) {
        this.padTop = padTop;
    }

    public void setPadRight(int padRight) {
        this.padRight = padRight;
    }

    public void setSource(SourceType sourceType, String source) {
        this.sourceType = sourceType;
        this.source = source;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPadBottom(int padBottom) {
        this.padBottom = padBottom;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setSpread(SizeUnit spreadUnit, int spread) {
        this.spreadUnit = spreadUnit;
        this.glowSpread = spread;
    }

    /**
     * Copies all four sides from other, which must not be null.
     */
    public void copyPadding(ShadowSettings other) {
        padTop = other.getPadTop();
        padRight = other.getPadRight();
        padBottom = other.getPadBottom();
        padLeft = other.getPadLeft();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
    }

    public int getPadLeft() {
        return padLeft;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getPadTop() {
        return padTop;
    }

    public void setStyle(VerticalAlignment style) {
        this.style = style;
    }

    public void setGlowSize(float glowSize) {
        this.glowSize = glowSize;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public int getPadRight() {
        return padRight;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setAnchor(HorizontalAlignment anchor) {
        this.anchor = anchor;
    }

    public String getSource() {
        return source;
    }

    /**
     * Stores the color as hex text through toHexColor, so getColor returns a string, not the int
     * passed in.
     */
    public void setColor(int color) {
        this.color = toHexColor(color);
    }

    public int getHeight() {
        return height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPadBottom() {
        return padBottom;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getWidth() {
        return width;
    }

    public void setThickness(SizeUnit thicknessUnit, float thickness) {
        this.thicknessUnit = thicknessUnit;
        this.thickness = thickness;
    }

    public float getRotation() {
        return rotation;
    }

    public int getGlowSpread() {
        return glowSpread;
    }

    public void setPosition(Alignment position) {
        this.position = position;
    }

    /**
     * In pixels the size is ignored. In percent, int math multiplies before dividing and
     * truncates, so size 250 with spread 10 gives 25, and size 99 with spread 1 gives 0.
     */
    public int computeSpread(int size) {
        int spread;
        switch (getSpreadUnit()) {
            case PIXELS:
                spread = getGlowSpread();
                break;
            case PERCENT:
                spread = size * getGlowSpread() / 100;
                break;
            default:
                spread = 0;
                break;
        }
        return spread;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public SizeUnit getSpreadUnit() {
        return spreadUnit;
    }

    public void setOffsetY(SizeUnit offsetUnit, float offsetY) {
        this.offsetUnit = offsetUnit;
        this.offsetY = offsetY;
    }

    public int getCount() {
        return count;
    }

    /**
     * The product is taken in float and then truncated: 12.5 percent of width 320 gives 40.
     */
    public int percentToWidth(float percent) {
        return (int) (percent * width / 100);
    }

    public int getQuality() {
        return quality;
    }

    public int percentToHeight(float percent) {
        return (int) (percent * height / 100);
    }

    public VerticalAlignment getStyle() {
        return style;
    }

    /**
     * Inverse of percentToHeight, computed in double: 40 pixels of height 500 gives 8.0. With
     * height 0 the division gives infinity, or NaN for 0 pixels, rather than throwing.
     */
    public float pixelsToPercentHeight(int pixels) {
        return (float) ((double) pixels * 100f / (double) height);
    }

    public float getIntensity() {
        return intensity;
    }

    public HorizontalAlignment getAnchor() {
        return anchor;
    }

    public String getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public int getOpacity() {
        return opacity;
    }

    public float getThickness() {
        return thickness;
    }

    /**
     * Follows the same scheme as resolveOffsetY; the default 7 percent of height 600 gives 42
     * pixels.
     */
    public int resolveThickness() {
        int thickness;
        switch (getThicknessUnit()) {
            case PIXELS:
                thickness = (int) this.thickness;
                break;
            case PERCENT:
                thickness = percentToHeight(this.thickness);
                break;
            default:
                thickness = 0;
                break;
        }
        return thickness;
    }

    public SizeUnit getThicknessUnit() {
        return thicknessUnit;
    }

}

/*
 * Writes a fixed rule table into the font styles held by AppSettings. applyStyles walks the table
 * in order. Each row with a selector either overwrites the CSS of the style already stored under
 * that selector or adds a new style, and that style is then enabled. A row without a selector only
 * looks up an existing style by its name and never creates one. Every style found or added ends up
 * with type "text" and with the app-level scope as its only scope.
 */
package app.ui.model;

import app.core.lib.text.common.model.styles.FontStyleInfo;
import app.ui.model.styles.FontScope;
import app.ui.settings.AppSettings;
import app.ui.util.PathUtils;
import java.util.EnumSet;

/*
    Built-in app-level text styles; rows with an empty selector are section headers.
 */
public class StyleSheet {

    /**
     * Each row holds a selector, a display name and a CSS string. Words such as BackgroundColor
     * and TitlesColor stand where CSS expects colors and are stored verbatim. Two rows may share a
     * name, as the left and right checkboxes do: lookup goes by selector, so each row becomes its
     * own style.
     */
    private static final String[][] STYLE_RULES = {

        {"", "Settings", ""},

        {
            "body.settings",
            "Settings Body",
            "margin-top: 6px; margin-bottom: 6px; margin-left: 0; margin-right: 0; background-color: BackgroundColor; font-size: 16px;"
        },

        {
            "body.settings-list",
            "Settings List Body",
            "margin-top: 6px; margin-bottom: 6px; margin-left: 3px; margin-right: 3px; background-color: DialogBackgroundColor; font-size: 16px;"
        },

        {
            "div.settings-category",
            "Settings Category",
            "color: TitlesColor; font-weight:bold; margin-top:12px; margin-left: 6px; margin-right: 6px;"
        },

        {
            "div.settings-item",
            "Settings Item",
            "padding: 16px;"
        },

        {
            "div.settings-separator",
            "Settings Separator",
            "border-top: 1px solid SettingsSeparatorColor;"
        },

        {
            "div.settings-title",
            "Settings Item Title",
            "color: SettingsTitleColor;"
        },

        {
            "div.settings-summary",
            "Settings Item Summary",
            "color: SettingsSummaryColor; font-size: 90%; margin-top: 2px;"
        },

        {
            "div.settings-checkbox-right",
            "Settings Checkbox",
            "float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"
        },

        {
            "div.settings-checkbox-left",
            "Settings Checkbox",
            "float:left; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"
        },

        {
            "div.settings-list-title",
            "Settings List Title",
            "color: TitlesColor; font-size: 20px; font-weight:bold; margin-top:12px; margin-bottom: 16px;"
        },

        {
            "div.settings-list-entry",
            "Settings List Entry",
            "margin-top: 16px; margin-bottom: 16px;"
        },

        {
            "div.settings-list-entry-name",
            "Settings List Entry Name",
            "color: SettingsTitleColor; overflow:hidden; font-size: 18px; margin-top: 6px;"
        },

        {
            "div.settings-radio-left",
            "Settings Radio Button",
            "float:left; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"
        },

        {
            "div.settings-radio-right",
            "Settings Radio Button",
            "float:right; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"
        },

        {"", "Message Box", ""},

        {
            "body.message",
            "Message Box Body",
            "margin: 0; background-color: white; font-size: 16px;"
        },

        {
            "div.message-title",
            "Message Box Title",
            "padding-left:20px; padding-right:20px; padding-bottom:8px; color: rgba(0,0,0,0.9); font-weight:bold; font-size: 125%;"
        },

        {
            "div.message-text",
            "Message Box Text",
            "padding-left:20px; padding-right:20px; color: rgba(0,0,0,0.75); font-size: 100%;"
        },

        {
            "div.message-checkbox",
            "Message Box Checkbox Block",
            "padding-left:20px; padding-right:20px; padding-top:24px; padding-bottom:12px;"
        },

        {
            "div.message-checkbox-caption",
            "Message Box Checkbox Caption",
            "color: rgba(0,0,0,0.75); font-size: 100%; overflow: hidden;"
        },

        {
            "div.message-checkbox-left",
            "Message Box Checkbox",
            "float:left; overflow:hidden; width: 28px; margin-left: 1px; margin-right: 3px; margin-top: 0px;"
        },

        {
            "div.message-checkbox-right",
            "Message Box Checkbox",
            "float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 1px; margin-top: 0px;"
        },

        {
            "div.message-footer",
            "Message Box Footer",
            "position: absolute; bottom: 0; margin: 0; min-height: 52px; width: 100%;"
        },

        {
            "button.message-button",
            "Message Box Button",
            "color: TitlesColor; background-color: transparent; font-weight: bold; letter-spacing: .08929em; text-transform: uppercase; height: 36px; min-width: 64px; vertical-align: middle; border: none; outline: none; padding: 0 16px;"
        }

    };

    /**
     * Running this again rewrites the CSS of every listed selector, so changes made to the CSS of
     * those styles do not survive a call.
     */
    public static void applyStyles(AppSettings settings) {
        for (String[] style : STYLE_RULES) {
            // A new set is built for each row, so no two styles are handed the same set object.
            EnumSet<FontScope> scopes = EnumSet.noneOf(FontScope.class);
            scopes.add(FontScope.APP_LEVEL);
            String selector = style[0];
            String name = style[1];
            String css = style[2];
            FontStyleInfo fontStyle;
            if (PathUtils.hasText(selector)) {
                fontStyle = settings.getFontStyles().findStyle(selector);
                if (fontStyle != null) {
                    // An existing style keeps its name; only its CSS is replaced.
                    fontStyle.setCss(css);
                }
                else {
                    // A new style gets the row's name and the type "text".
                    fontStyle = settings.getFontStyles().addStyle(selector, name, css, "text");
                }
                // The style is switched on even if it had been disabled before.
                fontStyle.setEnabled(true);
            }
            else {
                // A header row looks up by name only; if no style has that name, the result is
                // null and the row does nothing.
                fontStyle = settings.getFontStyles().findStyleByName(name);
            }
            if (fontStyle != null) {
                // Header styles found by name get this type too, whatever type they had before.
                fontStyle.setType("text");
                // Replaces whatever scopes the style had with APP_LEVEL alone, rather than adding
                // to them.
                fontStyle.setScopes(scopes);
            }
        }
    }

}

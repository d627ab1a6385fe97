/*
 * Builds the app's color styles for each theme option and supplies shade colors for numbered
 * items. applyTheme first calls addDefaultOptions. Then applyThemeColors copies every color row
 * that matches the app type into the style registry, one entry per theme option. When the named
 * palette is found, it overwrites selected Normal entries and two Dark entries with shades derived
 * from the palette's color group. getPaletteColor does not touch the registry: it maps a number to
 * a row of shadePalette and returns either that row's dark color or a group color at that row's
 * shade.
 */
package app.ui.settings;

import e.a.a.b.a.d.theme.Palette;
import e.a.a.b.a.d.theme.Style;
import e.a.a.b.a.d.theme.StyleRegistry;
import e.a.a.b.a.d.theme.ThemeDefaults;
import e.a.a.b.a.d.theme.ThemeOption;
import reader.app.lib.common.core.util.ColorUtils;
import app.ui.util.PathUtils;

public class ThemeColors extends ThemeDefaults
{
	// Flags, style name, normal, sepia, dark
	private static final String[][] colorDefinitions =
		{
			{"SR", "PrimaryColor", "#3F51B5", "#4E342E", "#181818"},
			{"SR", "PrimaryDarkColor", "#303F9F", "#3E2723", "#121212"},
			{"SR", "AccentColor", "#000000", "#3E2723", "#121212"},
			{"SR", "ActionBarColor", "PrimaryColor", "PrimaryColor", "PrimaryColor"},
			{"SR", "StatusBarColor", "PrimaryDarkColor", "PrimaryDarkColor", "PrimaryDarkColor"},
			{"SR", "TextColor", "#000000", "#5a4129", "#e0e0e0"},
			{"SR", "TitlesColor", "#000000", "#513a24", "#e0e0e0"},
			{"S-", "VerseNumberColor", "blue", "#8d6e63", "#e0e0e0"},
			{"SR", "TextHighlightColor", "#ffff99", "#ffff99", "#404040"},
			{"SR", "LinkColor", "#000000", "#513a24", "#e0e0e0"},
			{"SR", "BackgroundColor", "#f0f0f0", "#e9d8ba", "#000000"},
			{"SR", "DialogBackgroundColor", "#f0f0f0", "#e9d8ba", "#303030"},
			{"SR", "FootnoteBackgroundColor", "#e0e0e0", "#e9d8ba", "#1a1a1a"},
			{"SR", "PopupBackgroundColor", "#e6e6e6", "#e9d8ba", "#202020"},
			{"SR", "FooterBackgroundColor", "#e0e0e0", "#e0e0e0", "#303030"},
			{"S-", "AnnotationItemBackgroundColor", "#ffffff", "#ECDDC4", "#202020"},
			{"S-", "HistoryItemBackgroundColor", "#ffffff", "#ECDDC4", "#202020"},
			{"SR", "DividerColor", "#d0d0d0", "#d1c3a8", "#404040"},
			{"S-", "ImageTabsBackgroundColor", "#ffffff", "#e9d8ba", "#303030"},
			{"SR", "SliderBarColor", "#D3D3D3", "#d1c3a8", "#FFFFFF"},
			{"SR", "SliderProgressColor", "PrimaryColor", "#8d6e63", "#e0e0e0"},
			{"SR", "DialogButtonColor", "PrimaryColor", "PrimaryColor", "#e0e0e0"},
			{"SR", "ShareButtonColor", "PrimaryColor", "PrimaryColor", "PrimaryColor"},
			{"SR", "ShareButtonTextColor", "#ffffff", "#ffffff", "#ffffff"},
			{"S-", "Pane1BackgroundColor", "#f0f0f0", "#e9d8ba", "#000000"},
			{"S-", "Pane2BackgroundColor", "#e0e0e0", "#E6D3B2", "#101010"},
			{"S-", "Pane1NameTextColor", "#909090", "#AA796E", "#707070"},
			{"S-", "Pane2NameTextColor", "#909090", "#AA796E", "#707070"},
			{"S-", "PaneSeparatorColor", "#d0d0d0", "#AA796E", "#505050"},
			{"S-", "PaneSeparatorHandleColor", "#c0c0c0", "#AA796E", "#909090"},
			{"S-", "PaneSeparatorHandleGripColor", "#f0f0f0", "#D9C4BF", "#040404"},
			{"S-", "PaneNameBorderColor", "#d3d3d3", "#AA796E", "#707070"},
			{"SR", "ChapterButtonColor", "#dddded", "#D7CCC8", "#202020"},
			{"SR", "ChapterButtonTextColor", "#000000", "#000000", "#e0e0e0"},
			{"SR", "ChapterButtonIntroColor", "#e5e5d8", "#EFEBE9", "#303030"},
			{"SR", "BookListDefaultColor", "#e8e8e8", "#ded4c1", "#101010"},
			{"SR", "BookButtonDefaultColor", "#dddded", "#D7CCC8", "#202020"},
			{"SR", "BookButtonTextColor", "#000000", "#000000", "#e0e0e0"},
			{"SR", "ButtonSelectedColor", "#cccccc", "#BCAAA4", "#101010"},
			{"SR", "DrawerBackgroundColor", "#FFFFFF", "#e9d8ba", "#101010"},
			{"SR", "DrawerItemTextColor", "#212121", "#212121", "#D0D0D0"},
			{"SR", "DrawerItemIconColor", "#757575", "#757575", "#C0C0C0"},
			{"SR", "SearchTextColor", "#000000", "#000000", "#e0e0e0"},
			{"SR", "SearchButtonColor", "#505050", "#505050", "#505050"},
			{"SR", "SearchButtonTextColor", "#FFFFFF", "#FFFFFF", "#FFFFFF"},
			{"SR", "SearchProgressButtonColor", "#a0a0a0", "#a0a0a0", "#a0a0a0"},
			{"SR", "SearchProgressButtonTextColor", "#FFFFFF", "#FFFFFF", "#FFFFFF"},
			{"SR", "SettingsTitleColor", "#000000", "#000000", "#e0e0e0"},
			{"SR", "SettingsSummaryColor", "#606060", "#606060", "#b0b0b0"},
			{"SR", "SettingsSeparatorColor", "#e0e0e0", "#c9c2c0", "#404040"},
			{"S-", "HighlighterPenYellow", "#FFFFCC", "#FFFFCC", "#FFFFCC"},
			{"S-", "HighlighterPenGreen", "#D6FFEA", "#D6FFEA", "#D6FFEA"},
			{"S-", "HighlighterPenBlue", "#B8FBF9", "#B8FBF9", "#B8FBF9"},
			{"S-", "HighlighterPenOrange", "#FFE6BC", "#FFE6BC", "#FFE6BC"},
			{"S-", "HighlighterPenPink", "#FFD6FF", "#FFD6FF", "#FFD6FF"},
			{"S-", "HighlighterPenTextColor", "#000000", "#5a4129", "#000000"},
			{"SR", "AudioBarColor", "#ffffff", "#ECDDC4", "#101010"},
			{"SR", "AudioBarIconColor", "#757575", "#757575", "#C0C0C0"},
			{"SR", "ToolbarShadowColor", "#d0d0d0", "#D0B294", "#404040"},
			{"SR", "VideoBackgroundColor", "#e0e0e0", "#e0e0e0", "#303030"},
			{"S-", "TextSelectionBarColor", "#ffffff", "#ECDDC4", "#101010"},
			{"S-", "TextSelectionBarIconColor", "#757575", "#757575", "#C0C0C0"},
			{"SR", "ContentsBackgroundColor", "#f4f4f4", "#e9d8ba", "#000000"},
			{"SR", "ContentsItemBlockRefColor", "#ffffff", "#f2e9d8", "#202020"},
			{"SR", "ContentsItemBlockScreenColor", "#fdfdfd", "#f2e9d8", "#202020"},
			{"SR", "ContentsItemBlockShadowColor", "#e0e0e0", "#e0e0e0", "#101010"},
			{"SR", "ContentsItemTouchColor", "#eeeeee", "#eeeeee", "#151515"},
			{"SR", "ContentsTitleColor", "#000000", "#513a24", "#e0e0e0"},
			{"SR", "ContentsSubtitleColor", "#000000", "#5a4129", "#e0e0e0"},
			{"SR", "ContentsReferenceColor", "#000000", "#5a4129", "#e0e0e0"},
			{"S-", "VerseByVerseColor1", "#000080", "#000080", "#e0ffff"},
			{"S-", "VerseByVerseColor2", "#8b008b", "#8b008b", "#ffb6c1"},
			{"SR", "CustomColor1", "#FF0000", "#FF0000", "#FF0000"},
			{"SR", "CustomColor2", "#00FF00", "#00FF00", "#00FF00"},
			{"SR", "CustomColor3", "#0000FF", "#0000FF", "#0000FF"},
			{"SR", "CustomColor4", "#00FFFF", "#00FFFF", "#00FFFF"},
			{"SR", "CustomColor5", "#FFFF00", "#FFFF00", "#FFFF00"},
		};
	
	// Number, shade, dark color
	private static final String[][] shadePalette =
		{
			{"0", "150", "#151515"},
			{"1", "80", "#303030"},
			{"2", "125", "#252525"},
			{"3", "175", "#181818"},
			{"4", "100", "#292929"},
			{"5", "75", "#101010"},
			{"6", "120", "#303030"},
			{"7", "90", "#212121"},
			{"8", "140", "#151515"},
			{"9", "100", "#282828"},
		};
	
	/**
	 * Apply the app theme styles
	 */
	public static void applyTheme(AppSettings appSettings)
	{
		// This runs before the color rows are applied, because applyColorRows writes one entry per
		// item of appSettings.getThemeOptions().
		ThemeDefaults.addDefaultOptions(appSettings);

		StyleRegistry styles = appSettings.getStyleRegistry();
		
		// Apply the theme colors to the style registry
		applyThemeColors(appSettings, styles);
	}
	
	public static void applyThemeColors(AppSettings appSettings, StyleRegistry styles)
	{
		// Row layout is flags, style name, then the Normal, Sepia and Dark values in columns 2 to
		// 4. A value may be another style's name such as PrimaryColor, which is stored as the text
		// given. This pass runs first so the palette overrides below replace its Normal entries.
		ThemeColors.applyColorRows(appSettings, styles, colorDefinitions);
		
		// If no palette matches getPaletteName, findByName yields null and the values from
		// colorDefinitions stand unchanged.
		Palette palette = createPalettes().findByName(appSettings.getPaletteName());
		if (palette != null)
		{
			String colorGroup = palette.getColorGroup();
			String colorPrimary = ColorUtils.getColor(colorGroup, palette.getPrimaryShade());
			int colorShade = PathUtils.toInt(palette.getPrimaryShade());
			// The dark variant is a fixed step above the primary shade: primary 500 gives 500 +
			// 200 = 700, while a shade of 1000 or more steps by 100 only.
			int colorDarkIncrement = (colorShade < 1000 ? 200 : 100);
			
			// Each derived color picks a fixed shade from the palette's group: the title shade for
			// titles and links, 700 for verse numbers, 300 for slider progress, 200 for selected
			// buttons, 100 for chapter buttons and 75 for intro chapters.
			String colorFont = resolveColor(colorGroup, palette.getTitleShade(), "#000000");
			String colorVerseNumber = resolveColor(colorGroup, "700", "#000000");
			String darkColor = resolveColor(colorGroup, Integer.toString(colorShade + colorDarkIncrement), "#000000");
			String colorProgress = resolveColor(colorGroup, "300", "#c0c0c0");
			String colorSelected = resolveColor(colorGroup, "200", "#d0d0d0");
			String colorChapter = resolveColor(colorGroup, "100", "#e0e0e0");
			String colorIntroChapter = resolveColor(colorGroup, "75", "#f0f0f0");
			
			// Apply altered colors
			setStyleProperty(styles, "PrimaryColor", "Normal", colorPrimary);
			setStyleProperty(styles, "PrimaryDarkColor", "Normal", darkColor);
			// The accent is taken from the palette directly, not from the color group.
			setStyleProperty(styles, "AccentColor", "Normal", palette.getAccentColor());
			
			setStyleProperty(styles, "TitlesColor", "Normal", colorFont);
			setStyleProperty(styles, "ContentsTitleColor", "Normal", colorFont);
			setStyleProperty(styles, "LinkColor", "Normal", colorFont);
			// Only two Dark entries are replaced by the palette, and every Sepia entry keeps its
			// value from colorDefinitions.
			setStyleProperty(styles, "LinkColor", "Dark", colorChapter);
			// The VerseNumberColor row is flagged S-, so applyColorRows does not add it in a
			// reduced app. This check skips both writes when the registry lacks the style.
			if (appSettings.getStyleRegistry().hasStyle("VerseNumberColor"))
			{
				setStyleProperty(styles, "VerseNumberColor", "Normal", colorVerseNumber);
				setStyleProperty(styles, "VerseNumberColor", "Dark", colorChapter);
			}
			
			// Use grey shades for black or white palettes
			if (palette.getName().equals("Black") || palette.getName().equals("White"))
			{
				// These replacements happen after the LinkColor and VerseNumberColor Dark entries
				// were already set from the group's 100 shade. Only the button colors below use
				// the grey shades.
				colorSelected = resolveColor("Grey", "400", "#d0d0d0");
				colorChapter = resolveColor("Grey", "350", "#e0e0e0");
				colorIntroChapter = resolveColor("Grey", "320", "#f0f0f0");
			}
			
			setStyleProperty(styles, "ChapterButtonColor", "Normal", colorChapter);
			setStyleProperty(styles, "BookButtonDefaultColor", "Normal", colorChapter);
			setStyleProperty(styles, "ChapterButtonIntroColor", "Normal", colorIntroChapter);
			setStyleProperty(styles, "ButtonSelectedColor", "Normal", colorSelected);
			
			setStyleProperty(styles, "SliderProgressColor", "Normal", colorProgress);
		}
	}
	
	/**
	 * For each row whose flags match the app type, finds or adds the named style and stores one
	 * color per theme option. Rows flagged S- are used only in a standard app, and a row flagged
	 * SR is used in either type.
	 */
	private static void applyColorRows(AppSettings appSettings, StyleRegistry styles, String[][] rows)
	{
		for (String[] row : rows)
		{
			String modes = row[0];

			// Check if this style is used
			if ((appSettings.isStandardApp() && modes.contains("S")) || (appSettings.isReducedApp() && modes.contains("R")))
			{
				// Find or create the style
				String styleName = row[1];
				Style style = styles.findStyle(styleName);
				// Styles missing from the registry are added, so every matching row ends with a
				// style to hold its colors.
				if (style == null) style = styles.addStyle(styleName);

				for (ThemeOption option : appSettings.getThemeOptions())
				{
					// Get and apply the color
					int column = paletteColumn(option.getName());
					// The column comes from the option name. For example, option Sepia reads
					// row[3], so TextColor gets #5a4129.
					String color = row[column];
					style.put(option.getName(), color);
				}
				
				// The flag is set on every style a matching row touches, whether it was found or
				// newly added.
				style.setFlag(true);
			}
		}
	}
	
	/**
	 * Maps a theme option name to its value column: Normal gives 2, Sepia 3, Dark 4. Any other
	 * name falls back to 2, the Normal color.
	 */
	private static int paletteColumn(String optionName)
	{
		int column = 2;
		if (!optionName.equals("Normal"))
		{
			if (optionName.equals("Sepia")) column = 3;
			else if (optionName.equals("Dark")) column = 4;
		}
		return column;
	}
	
	/**
	 * Returns a color for item number colorNumber in the given palette and theme mode. Only the
	 * last digit counts, so a non-negative number is expected. For example, 23 uses row 3, with
	 * shade 175 and dark color #181818.
	 */
	public static String getPaletteColor(String paletteName, String themeMode, int colorNumber)
	{
		String sourceColor = null;
		int index = colorNumber % 10;
		
		// Dark mode ignores the palette name and returns the row's fixed dark color, such as
		// #181818 for 23.
		if (themeMode.equals("Dark")) sourceColor = shadePalette[index][2];
		else
		{
			String colorGroup;
			// Sepia always draws from the Brown group. White and Black palettes use Grey, and any
			// other palette name is looked up with findGroup.
			if (themeMode.equals("Sepia")) colorGroup = "Brown";
			else {
				if (paletteName.equals("White") || paletteName.equals("Black")) colorGroup = "Grey";
				else colorGroup = findGroup(paletteName);
			}
			
			// The shade column is converted to an int before the lookup, so for 23 the group's
			// shade 175 is requested.
			if (PathUtils.isNotEmpty(colorGroup)) sourceColor = ColorUtils.getColor(colorGroup, PathUtils.toInt(shadePalette[index][1]));
			// If the group was empty or no color came back, the light fallback #dddded is returned
			// instead.
			if (PathUtils.isEmpty(sourceColor)) sourceColor = "#dddded";
		}

		return sourceColor;
	}

}

package app.main.core.engine.book.importer.html;

import app.main.core.engine.common.model.css.CssStyle;
import app.ui.model.AudioClip;
import app.ui.model.MediaEntry;
import app.ui.model.ImageMotionRange;
import app.ui.util.PathUtils;
import app.main.core.engine.common.xml.AttributeParser;
import app.book.Book;
import app.book.StartAction;
import app.book.Book2;
import app.book.BookType;
import app.book.Annotation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

/**
 * Splits Bloom-style page HTML at each div whose class contains "bloom-page". Each body page
 * becomes a page with the shared head, stripped markup, a background and audio.
 */
public class PageHtmlImporter {

	/**
	 * Class names that can be removed from div, span and img tags
	 */
	private static final String[] pageClasses = new String[] {
		"bloom-editable",
		"bloom-page",
		"cke_contents_ltr",
		"cke_editable_inline",
		"cke_editable",
		"cke_focus",
		"marginBox",
		"numberedPage",
		"position-top",
		"position-bottom",
		"split-pane-component-inner",
		"split-pane-component",
		"split-pane-resize-shim",
		"split-pane",
		"horizontal-percent",
		"bloom-translationGroup",
		"A5Portrait", "A5Landscape",
		"B5Portrait",
		"A4Landscape", "A4Portrait",
		"A6Portrait", "A6Landscape",
		"QuarterLetterPortrait", "QuarterLetterLandscape",
		"HalfLetterPortrait", "HalfLetterLandscape",
		"LetterPortrait", "LetterLandscape",
		"HalfLegalPortrait", "HalfLegalLandscape",
		"LegalPortrait", "LegalLandscape",
		"Device16x9Landscape", "Device16x9Portrait",
	};

	/**
	 * Attributes that can be removed from div, span and img tags
	 */
	private static final String[] pageAttributes = new String[] {
		"aria-label", 
		"aria-describedby", 
		"data-hasqtip", 
		"data-hint", 
		"data-default-languages",
		"data-languagetipcontent",
		"data-pagelineage", 
		"data-page",
		"contenteditable",
		"recordingmd5",
		"spellcheck",
		"min-height",
		"min-width", 
		"role",
		"style",
		"tabindex",	 
	};

	
	private Book2 bookBuilder;
	

	public PageHtmlImporter(Book2 bookBuilder) {
		this.bookBuilder = bookBuilder;
	}


	/**
	 * Adds the phrase audio clips and the background audio to the block
	 * of a page that has no audio yet.
	 * 
	 * @param block The page
	 * @param backgroundAudioFile The filename of the audio track
	 * @param backgroundVolume The volume of the audio track
	 * @param backgroundDuration The page duration, if any
	 * @param phraseAudios The ids of the audio sentences
	 * @param media The media entry, may be null
	 */
	private void addAudioToBlock(Annotation block, String backgroundAudioFile, String backgroundVolume,
			String backgroundDuration, List<String> phraseAudios, MediaEntry media) {
		           
		// A block that already has audio is left unchanged.
		if (block.getAudio() == null) {
			Book book = getBookBuilder().getAudio(block.getPageNumber());
			if (PathUtils.isNotEmpty(backgroundDuration)) {
				book.setDurationText(backgroundDuration);
			}
			
			for (String audio : phraseAudios) {
				
				String filename = audioFileName(audio);
				// Only sentence ids whose ".mp3" name is among the builder's frames get a clip.
				if (bookBuilder.getFrames().contains(filename)) {
					if (PathUtils.isNotEmpty(filename)) {
						AudioClip clip = book.newItem(filename);
						clip.setSentenceId(audio);
						if (media != null) {
							clip.setType(media.getType());
						}						
					}
				}
			}

			if (PathUtils.isNotEmpty(backgroundAudioFile)) {
					book.getAltItem().setFilename(PathUtils.getFileName(backgroundAudioFile));
					if (media != null) {
						book.getAltItem().setType(media.getType());
					}
					book.setStartAction(StartAction.PLAY_FILE);
					if (PathUtils.isNotEmpty(backgroundVolume)) {
						// The result is stored as a percentage, truncated: 0.5 becomes 50 and
						// 0.333 becomes 33. Values of zero or below leave the volume unset.
						double volume = book.parseDuration(backgroundVolume);
						if (volume > 0) {
							book.getAltItem().setVolume((int)(volume*100));
						}
					}
					
			} else {
				// No background audio: continue from the previous block
				// when the builder's phrase flag is set.
				if (getBookBuilder().hasTimings()) {
					book.setStartAction(StartAction.CONTINUE_FROM_PREVIOUS);					
				}
			}
		}
	}


	/**
	 * Transfers the background image (if specified) and motion range
	 * to the page, unless the page already has them.
	 */
	private void applyBackground(Annotation page, String backgroundSrc, ImageMotionRange motion) {
		
		// An existing background or motion is never replaced. A missing motion is set even when
		// the given one is null.
		if (!page.hasBackground() && PathUtils.isNotEmpty(backgroundSrc)) {
			page.setBackground(backgroundSrc);
		}
		if (!page.hasMotion()) {
			page.setMotion(motion);
		}
	}
	
	/**
	 * Creates a page from a chunk of page HTML, wrapped in a document
	 * with the given head.
	 */
	private Annotation createPage(String dstHead, String html, int pageNumber) {
		// Whole elements must be removed first. The removal test reads class names such as
		// "bloom-editable", which stripUnusedAttributes would delete.
		String pageHtml = stripRemovedElements(html);
		pageHtml = stripUnusedAttributes(pageHtml);
		String nl = System.getProperty("line.separator");
		Annotation page = getBookBuilder().getOrCreatePage(pageNumber);
		String source = "<html>"+ nl +
			dstHead + nl +
			"<body class=\"story\">"+ nl +
			pageHtml + nl +		
			"</body>"+ nl +
			"</html>";
		// Replaces any content the page already had.
		page.setContent(source);
		return page;
	}

	
	/**
	 * Decode the URL stored into the HTML.  Replaces codes of the form %nn with 
	 * characters.
	 * 
	 * @param urlEncoded The URL encoded as a string.
	 * 
	 * @return The URL in plain text.
	 */
	private String decodeUrl(String urlEncoded) {
		if (urlEncoded != null) {
			try {
				// URLDecoder also turns "+" into a space. If decoding throws, the encoded text is
				// returned unchanged.
				return URLDecoder.decode(urlEncoded, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return urlEncoded;
	}
	
	
	/**
	 * Create the mp3 file name from an audio sentence id.
	 * 
	 * @param avtag The audio sentence id
	 * @return The file name, or an empty string if there is no id
	 */
	private String audioFileName(String avtag) {
		if (PathUtils.isNotEmpty(avtag)) {
			return avtag + ".mp3";
		}
		return "";
	}


	
	/**
	 * Get the page header (for use on all pages)
	 * 
	 * @param htm The HTML document
	 * @return The head element as a string.
	 */
	private String extractHead(String htm) {
		String head = "";
		// DOTALL lets the head span lines, and the lazy match stops at the first "</head>". Only a
		// lowercase "<head>" with no attributes matches, otherwise the result is "".
		Pattern p = Pattern.compile("<head>.*?</head>", Pattern.DOTALL);
		Matcher m = p.matcher(htm);
		if (m.find()) {
			head = m.group(0);
		}		
		return head;
	}

	
	/**
	 * Return true if name is in the pageAttributes array.
	 */
	private boolean isPageAttribute(String name) {
		boolean match = false;
		for (String attribute : pageAttributes) {
			if (name.equalsIgnoreCase(attribute)) {
				match = true;
				break;
			}
		}
		return match;
	}

	/**
	 * Test if the HTML file is in (some Bloom) format.
	 */
	public static boolean hasFormatVersion(String htm) {
		// A plain substring test anywhere in the document.
		return (htm.contains("BloomFormatVersion"));
	}


	/**
	 * Return true if name is in the pageClasses array.
	 */
	private boolean isPageClass(String name) {
		boolean match = false;
		for (String className : pageClasses) {
			if (name.equalsIgnoreCase(className)) {
				match = true;
				break;
			}
		}
		return match;		
	}

	
	/**
	 * Returns true if a div holds text (or other content) that is removed
	 * from the page.
	 * 
	 * @param classNames Class names used in the div element
	 * @param language Language code used in the div element
	 * @return
	 */
	private boolean shouldRemoveDiv(String classNames, String language) {
		// The language is not used. Each test is a substring match, so class names that merely
		// contain these words also count.
		boolean isText = false;
		if (classNames.contains("bloom-editable") && !classNames.contains("bloom-visibility-code-on")) {
			isText = true;
		}
		if (!isText && classNames.contains("box-header-off")) {
			isText = true;
		}
		if (!isText && (classNames.contains("pageLabel") || classNames.contains("pageDescription"))) {
			isText = true;
		}
		if (!isText && classNames.contains("split-pane-divider")) {
			isText = true;
		}
		if (!isText && classNames.contains("bloom-imageContainer")) {
			isText = true;
		}
		return isText;
	}

	
	/**
	 * Test if a page is a body page, i.e. not part of the cover, title,
	 * frontMatter or backMatter.
	 * 
	 * @param classNames The class name(s) of the page
	 * @return false if the page is a cover, title, frontMatter or backMatter page.
	 */
	private boolean isBodyPage(String classNames) {

		boolean isNotFrontOrBack = true;
		if (classNames.contains("cover")) {
			isNotFrontOrBack = false;
		}
		if (classNames.contains("titlePage")) {
			isNotFrontOrBack = false;
		}
		if (classNames.contains("bloom-frontMatter")) {
			isNotFrontOrBack = false;
		}
		if (classNames.contains("bloom-backMatter")) {
			isNotFrontOrBack = false;
		}
		return isNotFrontOrBack;		
	}


	/**
	 * Test if a span should be removed, on the basis of its style name
	 * and language attribute. Currently no span is removed.
	 * 
	 * @param style The span class
	 * @param language The span lang code
	 * @return true if the span and its innerHTML should be deleted.
	 */
	private boolean shouldRemoveSpan(String style, String language) {
		// Always false, so no span chunk is ever recorded.
		return false;
	}

	
	/**
	 * Removes the divs for which shouldRemoveDiv is true and the spans for
	 * which shouldRemoveSpan is true, together with their content,
	 * then removes empty lines.
	 * 
	 * @param html The HTML of a page
	 * @return The HTML with those chunks stripped out.
	 */
	private String stripRemovedElements(String html) {

		// One pass tracks div and span nesting depth separately. A removed div runs from its start
		// tag to the end tag that brings the depth back to the level it opened at.
		class IndexRange {
			private int start;
			private int end;
			
			IndexRange(int start, int end) {
				this.start = start;
				this.end = end;
			}

			public int getEnd() {
				return end;
			}

			public int getStart() {
				return start;
			}
		}

		List<IndexRange> foundChunks = new ArrayList<IndexRange>();
		Pattern divPattern = Pattern.compile("<(/?)(div|span|img)(.*?)>");
		Matcher m = divPattern.matcher(html);

		int divCount = 0;
		// 0 means no delete is pending. A recorded depth is always at least 1, because the count
		// rises before it is stored.
		int deleteFromDiv = 0;
		int deleteToDiv = 0;

		int spanCount = 0;
		int deleteFromSpan = 0;
		int deleteToSpan = 0;

		while (m.find()) {
			boolean isEndTag = PathUtils.isNotEmpty(m.group(1));
			String element = m.group(2);
			boolean isDiv = element.equalsIgnoreCase("div");
			boolean isSpan = element.equalsIgnoreCase("span");
	
			if (!isEndTag) {
				if (isDiv) {
					divCount++;
				} else if (isSpan) {
					spanCount++;
				}
				Attributes attr = AttributeParser.parse(m.group(3));
				
				String classNames = attr.getValue("class");
				if (classNames == null) {
					classNames = "";
				}
				String lang = attr.getValue("lang");
				if (lang == null) {
					lang = "";
				}
				// While a delete is pending, removable divs nested inside it are not started
				// again; the outer chunk already covers them.
				if (isDiv && deleteToDiv == 0) {
					// Start a new delete if the div holds text
					if (shouldRemoveDiv(classNames, lang)) {
						deleteFromDiv = m.start();
						deleteToDiv = divCount;
					}
				} else if (isSpan && deleteToSpan == 0) {
					if (shouldRemoveSpan(classNames, lang)) {
						deleteFromSpan = m.start();
						deleteToSpan = spanCount;
					}
				}
			} else {
				// isEndtag
				if (isDiv) {
					// For example, "<div><div class="bloom-editable">x</div></div>" records depth
					// 2, and the first "</div>" closes the chunk.
					if (divCount == deleteToDiv) {
						int endPosition = m.end();
						foundChunks.add(new IndexRange(deleteFromDiv, endPosition));
						
						deleteToDiv = 0;				
					}
					divCount--;
				} else if (isSpan) {
					if (spanCount == deleteToSpan) {
						int endPosition = m.end();
						foundChunks.add(new IndexRange(deleteFromSpan, endPosition));
						
						deleteToSpan = 0;				
					}
					spanCount--;				
				}
			}
		}
			
		StringBuilder b = new StringBuilder();
		int safeStart = 0;
		// The ranges arrive in ascending, non-overlapping order, which these substring calls
		// depend on.
		for (IndexRange r : foundChunks) {
			// Copy up to the character before the removed chunk.
			String stripped = html.substring(safeStart, r.getStart());
			b.append(stripped);
			safeStart = r.getEnd();
		}
		b.append(html.substring(safeStart));
		String tidied = b.toString();

		// (?m) lets ^ match at every line start, so lines left holding only spaces or tabs are
		// dropped, including CRLF ones.
		tidied = tidied.replaceAll("(?m)^[ \t]*\r?\n", ""); // remove empty lines
		return tidied;
		
	}
	
	
	/**
	 * Removes the attributes listed in pageAttributes and the class
	 * names listed in pageClasses from div, span and img start tags,
	 * then drops empty class attributes and empty divs.
	 * 
	 * @param htm The html document as a string
	 * @return The document with unused attributes removed
	 */
	private String stripUnusedAttributes(String htm) {

		class IndexRange {
			private int start;
			private int end;
			
			IndexRange(int start, int end) {
				this.start = start;
				this.end = end;
			}

			public int getEnd() {
				return end;
			}

			public int getStart() {
				return start;
			}
		};

		List<IndexRange> foundRanges = new ArrayList<IndexRange>();
		Pattern p = Pattern.compile("<(/?)(div|span|img)(.*?)>");
		Matcher m = p.matcher(htm);
		while (m.find()) {
			String slashGroup = m.group(1);
			if (PathUtils.isNotEmpty(slashGroup)) {
				continue; // skip end element tags
			}
			String attributeGroup = m.group(3);
			if (PathUtils.isNotEmpty(attributeGroup)) {
				// find the attribute to delete
				Pattern p2 = Pattern.compile("\\s(\\S+)=\\\"(.*?)\\\"");
				Matcher m2 = p2.matcher(attributeGroup);
				while (m2.find()) {
					String attrName = m2.group(1);
					String attrValue = m2.group(2);
					if (isPageAttribute(attrName)) {
						int groupStart = m.start(3);
						// Offsets inside the tag text are shifted by the group start to index into
						// htm.
						foundRanges.add(new IndexRange(groupStart + m2.start(), groupStart + m2.end()));						
					} else if (attrName.equalsIgnoreCase("class")) {
						// Find the classes to delete
				        Pattern p3 = Pattern.compile("(\\S+)(\\s?)");   // get a word
				        Matcher m3 = p3.matcher(attrValue);    // get the matcher object
				        while(m3.find()) {
				        	String className = m3.group(1);
				        	if (isPageClass(className)) {
				        		// Offset of the class attribute value in the document
				        		int attrStart = m.start(3) + m2.start(2);
				        		foundRanges.add(new IndexRange(attrStart + m3.start(), attrStart + m3.end()));
				        	}
				        }						
					}
				}
			}
		}
		StringBuilder b = new StringBuilder();
		int startIx = 0;
		for (IndexRange range : foundRanges) {
			// Copy the area between the end of the previous area and the start
			// of this area.
			String stripped = htm.substring(startIx, range.getStart());
			b.append(stripped);
			startIx = range.getEnd();
		}
		b.append(htm.substring(startIx));
		String tidied = b.toString();
		// A class attribute whose words were all removed ends up as class="".
		tidied = tidied.replaceAll(" class=\"\"", "");
		// Only divs left with no attributes at all are dropped.
		tidied = PathUtils.replaceAll(tidied, "<div>\\s*</div>", "");
		return tidied;	
	}
	
	
	/**
	 * Import the body pages from the source HTML.
	 * 
	 * @param sourceHTML The HTML of this file.
	 * @param media The media entry, may be null
	 */
	public void importPages(String sourceHTML, MediaEntry media) {

		// Page elements
		String dstHead = extractHead(sourceHTML);
		String bgSource = null; // Missing source is valid. It means there is no background
		String bgAudio = null; 
		String bgVolume = null;
		String bgDuration = null;
		List<String> phraseAudios = new ArrayList<String>();
		ImageMotionRange imageMotion = null;

		int pageNumber = 1;
		boolean isBodyPage = true;

		// Stays -1 until the first bloom-page div is seen.
		int pageStartPosition = -1;

		Pattern divPattern = Pattern.compile("<(/?)(div|span|img)(.*?)>");
		Matcher m = divPattern.matcher(sourceHTML);

		while (m.find()) {
			String element = m.group(2);
			boolean isDiv = element.equalsIgnoreCase("div");
			boolean isSpan = element.equalsIgnoreCase("span");
			boolean isImg = element.equalsIgnoreCase("img");

			Attributes attr = AttributeParser.parse(m.group(3));
			String classNames = attr.getValue("class");
			if (classNames == null) {
				classNames = "";
			}

			if (isDiv && classNames.contains("bloom-page")) {
				// Begin a new page
				int start = m.start();
				// A page is emitted only when the next one begins, using the state gathered since
				// its start. Only body pages advance pageNumber, so they are numbered 1, 2, 3
				// without gaps.
				if (isBodyPage && pageStartPosition > 0) {
					Annotation page = createPage(dstHead, sourceHTML.substring(pageStartPosition, start), pageNumber);
					applyBackground(page, bgSource, imageMotion);
					addAudioToBlock(page, bgAudio, bgVolume, bgDuration, phraseAudios, media);
					pageNumber++;
				}

				// From here on the per-page state belongs to the page just starting.
				isBodyPage = isBodyPage(classNames);
				phraseAudios.clear();
				bgSource = null;
				bgAudio = decodeUrl(attr.getValue("data-backgroundaudio"));
				bgVolume = attr.getValue("data-backgroundaudiovolume");
				pageStartPosition = start;
				bgDuration = null;
				imageMotion = null;
				
			} else if (isDiv && classNames.contains("bloom-backgroundImage")) {
				// The background image. If there is more than one of these
				// the last one is used.
				String style = attr.getValue("style");
				// Turning &quot; into ' lets the url('...') pattern match. For example
				// url(&quot;a%20b.jpg&quot;) yields "a b.jpg".
				CssStyle css = new CssStyle(style != null ? style.replaceAll("&quot;", "'") : "");
				String backgroundImage = css.getProperty("background-image");
				if (PathUtils.isNotEmpty(backgroundImage)) {
					Pattern imageUrlPattern = Pattern.compile("url\\('(.*?)'\\)"); 
					Matcher urlMatcher = imageUrlPattern.matcher(backgroundImage);
					if (urlMatcher.find()) {
						bgSource = decodeUrl(urlMatcher.group(1));
					}
				}
				
				// detect motion attributes
				String initialRect = attr.getValue("data-initialrect");
				if (PathUtils.isNotEmpty(initialRect)) {
					imageMotion = new ImageMotionRange();
					imageMotion.setInitialRect(initialRect);
				}
				String finalRect = attr.getValue("data-finalrect");
				if (PathUtils.isNotEmpty(finalRect)) {
					// A final rect without an initial rect is ignored.
					if (imageMotion != null) {
						imageMotion.setFinalRect(finalRect);
					}
				}
				// Each background div overwrites the duration, with null when the attribute is
				// absent.
				bgDuration = attr.getValue("data-duration");
				
				// At this point we know we are a picture story
				getBookBuilder().setBookType(BookType.PICTURE_STORY);
			} else if (isImg) {
				// Use the first image as the background unless one is already set.
				String imageSrc = attr.getValue("src");
				// A later bloom-backgroundImage div still overrides this, since that branch sets
				// bgSource unconditionally.
				if (PathUtils.isNotEmpty(imageSrc) && (bgSource == null)) {
					bgSource = decodeUrl(imageSrc);
				} 
			} else if (isSpan && classNames.contains("audio-sentence")) {
				String id = attr.getValue("id");
				// A missing id is added as null and yields an empty file name.
				phraseAudios.add(id);
			}
		}
		
		// The last page runs to the end of the text, with its closing body and html tags removed.
		if (isBodyPage && pageStartPosition > 0) {
			String htm = sourceHTML.substring(pageStartPosition);
			htm = htm.replace("</html>", "");
			htm = htm.replace("</body>", "");
			Annotation page = createPage(dstHead, htm, pageNumber);
			applyBackground(page, bgSource, imageMotion);
			addAudioToBlock(page, bgAudio, bgVolume, bgDuration, phraseAudios, media);
		}
	}

	
	/**
	 * @return the bookBuilder
	 */
	public Book2 getBookBuilder() {
		return bookBuilder;
	}	
	
}

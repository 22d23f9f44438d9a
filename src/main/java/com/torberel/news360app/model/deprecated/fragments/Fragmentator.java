/*
 * Scans the HTML with one tag pattern. Text between tags is entity-decoded and its whitespace
 * collapsed, and each opening or closing tag goes to a handler that pushes or pops styles, opens
 * or closes list groups, or adds block boundaries. All state is held in fields and reset by
 * getHtmlFragments, so an instance parses one document at a time. The fragments field points at
 * the list being filled: the top level or the innermost open list, with parents holding the outer
 * ones.
 */
package com.torberel.news360app.model.deprecated.fragments;

import com.torberel.news360app.model.deprecated.model.videos.Video;
import com.torberel.news360app.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an article's HTML into fragments: styled text runs, block boundaries (paragraphs,
 * headers, lists, list items, preformatted text), list groups with their item markers, images and
 * videos.
 * Unknown tags are skipped and their text is kept.
 */
public class Fragmentator {

	/**
	 * Group 1 is a closing tag's slash, group 2 the name and group 3 the raw attribute text.
	 * Comments match the second alternative, leave group 2 null and are dropped. DOTALL lets a
	 * comment span lines.
	 */
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>|<!--.*?-->", Pattern.DOTALL);
	/**
	 * A value may be double-quoted, single-quoted, or bare up to whitespace or '>'.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z_:-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
	/**
	 * Matches named, decimal and hex references. An ampersand not followed by a full reference and
	 * ';' is left as is.
	 */
	private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-zA-Z]+);");

	private List<Fragment> fragments;
	/**
	 * One saved outer list per open ul or ol. listCounters is kept at the same depth.
	 */
	private final List<List<Fragment>> parents = new ArrayList<List<Fragment>>();
	/**
	 * For an ordered list, the next number to show (starting at 1). For an unordered list, 0.
	 */
	private final List<Integer> listCounters = new ArrayList<Integer>();
	/**
	 * Style stack. The bottom entry is the default style and is never popped.
	 */
	private final List<TextStyle> styles = new ArrayList<TextStyle>();
	/**
	 * Set by li so that the following text goes inside the marker. Any block boundary, image or
	 * video clears it.
	 */
	private MarkerTextFragment marker;
	/**
	 * When true, the next text drops its leading space.
	 */
	private boolean isLineStart;
	/**
	 * Nesting depth of open pre tags. Above 0, whitespace is kept as written.
	 */
	private int preformatted;

	public List<Fragment> getHtmlFragments(String html) {
		// Resetting every field lets the same instance parse another document.
		fragments = new ArrayList<Fragment>();
		parents.clear();
		listCounters.clear();
		styles.clear();
		styles.add(new TextStyle());
		marker = null;
		isLineStart = true;
		preformatted = 0;

		if (html == null) {
			return fragments;
		}

		Matcher matcher = TAG.matcher(html);
		int position = 0;
		while (matcher.find()) {
			appendText(html.substring(position, matcher.start()));
			position = matcher.end();
			if (matcher.group(2) != null) {
				String name = matcher.group(2).toLowerCase(Locale.US);
				// For an opening tag group 1 is an empty string, not null, because it always takes
				// part in the tag alternative.
				if (matcher.group(1).length() > 0) {
					closeTag(name);
				} else {
					openTag(name, matcher.group(3));
				}
			}
		}
		appendText(html.substring(position));

		// Without this, unclosed lists would leave fragments pointing into a nested list, and the
		// outer fragments would not be the ones returned.
		while (!parents.isEmpty()) {
			closeList();
		}
		return fragments;
	}

	private void openTag(String name, String attributes) {
		// Each tag copies the current top style and changes one attribute, so b inside i gives
		// bold italic. Tags that return early push nothing, which matches closeTag popping only
		// for tags that pushed.
		TextStyle style = new TextStyle(styles.get(styles.size() - 1));
		if ("p".equals(name) || "div".equals(name) || "blockquote".equals(name)) {
			addBlock(BlockFragment.BlockType.Paragraph, true);
		} else if (name.matches("h[1-6]")) {
			addBlock(BlockFragment.BlockType.Header, true);
			// h1 and h2 become primary headers; h3 to h6 become secondary headers.
			style.textType = name.charAt(1) <= '2' ? TextStyle.TextType.PrimaryHeader : TextStyle.TextType.SecondaryHeader;
		} else if ("pre".equals(name)) {
			addBlock(BlockFragment.BlockType.Preformatted, true);
			style.textType = TextStyle.TextType.Preformatted;
			preformatted++;
		} else if ("ul".equals(name) || "ol".equals(name)) {
			addBlock(BlockFragment.BlockType.List, true);
			ListFragment list = new ListFragment();
			fragments.add(list);
			parents.add(fragments);
			fragments = list.fragments;
			listCounters.add("ol".equals(name) ? 1 : 0);
			return;
		} else if ("li".equals(name)) {
			addBlock(BlockFragment.BlockType.ListItem, true);
			// An li outside any list is treated like one in an unordered list and gets a bullet.
			int index = listCounters.isEmpty() ? 0 : listCounters.size() - 1;
			int counter = listCounters.isEmpty() ? 0 : listCounters.get(index);
			// For the third item of an ol, the marker shows "3." and the counter becomes 4.
			marker = new MarkerTextFragment(counter > 0 ? counter + "." : "\u2022");
			if (counter > 0) {
				listCounters.set(index, counter + 1);
			}
			fragments.add(marker);
		} else if ("br".equals(name)) {
			// A forced newline in the current style. isLineStart then drops the space that usually
			// follows it in the source.
			appendRun("\n", styles.get(styles.size() - 1));
			isLineStart = true;
			return;
		} else if ("img".equals(name)) {
			addImage(attributes);
			return;
		} else if ("video".equals(name)) {
			addVideo(attributes);
			return;
		} else if ("b".equals(name) || "strong".equals(name)) {
			style.setBold(true);
		} else if ("i".equals(name) || "em".equals(name) || "cite".equals(name)) {
			style.setItalic(true);
		} else if ("u".equals(name) || "ins".equals(name)) {
			style.setUnderline(true);
		} else if ("s".equals(name) || "strike".equals(name) || "del".equals(name)) {
			style.setStrike(true);
		} else if ("sup".equals(name)) {
			style.setBaselineModifier(style.getBaselineModifier() + 1);
		} else if ("sub".equals(name)) {
			style.setBaselineModifier(style.getBaselineModifier() - 1);
		} else if ("big".equals(name)) {
			style.setSizeModifier(style.getSizeModifier() + 1);
		} else if ("small".equals(name)) {
			style.setSizeModifier(style.getSizeModifier() - 1);
		} else if ("code".equals(name) || "tt".equals(name)) {
			style.textType = TextStyle.TextType.Preformatted;
		} else if ("a".equals(name)) {
			style.href = getAttribute(attributes, "href");
		} else {
			// Unknown tag: nothing is pushed, so its text keeps the enclosing style.
			return;
		}
		styles.add(style);
	}

	private void closeTag(String name) {
		if ("p".equals(name) || "div".equals(name) || "blockquote".equals(name)) {
			addBlock(BlockFragment.BlockType.Paragraph, false);
		} else if (name.matches("h[1-6]")) {
			addBlock(BlockFragment.BlockType.Header, false);
		} else if ("pre".equals(name)) {
			addBlock(BlockFragment.BlockType.Preformatted, false);
			// Clamped so that a stray </pre> cannot make the depth negative.
			preformatted = Math.max(0, preformatted - 1);
		} else if ("ul".equals(name) || "ol".equals(name)) {
			// A closing list tag outside any list is ignored.
			if (!parents.isEmpty()) {
				closeList();
			}
			return;
		} else if ("li".equals(name)) {
			addBlock(BlockFragment.BlockType.ListItem, false);
		} else if (!name.matches("b|strong|i|em|cite|u|ins|s|strike|del|sup|sub|big|small|code|tt|a")) {
			return;
		}
		// Pops the style the matching opening tag pushed; the base style stays.
		if (styles.size() > 1) {
			styles.remove(styles.size() - 1);
		}
	}

	private void closeList() {
		// The parent list is restored before the end boundary is added, so the boundary lands
		// after the ListFragment, not inside it.
		fragments = parents.remove(parents.size() - 1);
		listCounters.remove(listCounters.size() - 1);
		addBlock(BlockFragment.BlockType.List, false);
	}

	/**
	 * Boundaries that follow each other with no text between join into one fragment.
	 */
	private void addBlock(BlockFragment.BlockType type, boolean isStart) {
		// A boundary ends the current list item's marker text and starts a new line.
		marker = null;
		isLineStart = true;
		Fragment last = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
		BlockFragment block;
		// For example, </p><p> yields a single BlockFragment holding a Paragraph end and a
		// Paragraph start.
		if (last instanceof BlockFragment) {
			block = (BlockFragment) last;
		} else {
			block = new BlockFragment();
			fragments.add(block);
		}
		block.addBlock(type, isStart);
	}

	private void addImage(String attributes) {
		ImageFragment image = new ImageFragment();
		image.src = getAttribute(attributes, "src");
		// An img without a src adds nothing.
		if (StringUtil.isNullOrEmpty(image.src)) {
			return;
		}
		image.srcSelected = getAttribute(attributes, "data-src-selected");
		image.width = getIntAttribute(attributes, "width");
		image.height = getIntAttribute(attributes, "height");
		image.maxWidth = getIntAttribute(attributes, "data-max-width");
		image.maxHeight = getIntAttribute(attributes, "data-max-height");
		image.mimeType = getAttribute(attributes, "data-mime-type");
		image.alt = getAttribute(attributes, "alt");
		marker = null;
		isLineStart = true;
		fragments.add(image);
	}

	/**
	 * A video's fields as the API names them: src is its stream, poster its poster, and the page,
	 * type, YouTube id and duration come from data- attributes.
	 */
	private void addVideo(String attributes) {
		JSONObject json = new JSONObject();
		try {
			// A missing attribute yields null, and org.json's put removes the key for a null
			// value, so Video.fromJson sees it as absent. Numeric attributes default to 0 instead.
			json.put("type", getAttribute(attributes, "data-type"))
					.put("url", getAttribute(attributes, "data-url"))
					.put("stream_url", getAttribute(attributes, "src"))
					.put("youtube_id", getAttribute(attributes, "data-youtube-id"))
					.put("poster_url", getAttribute(attributes, "poster"))
					.put("width", getIntAttribute(attributes, "width"))
					.put("height", getIntAttribute(attributes, "height"))
					.put("duration", getIntAttribute(attributes, "data-duration"));
		} catch (JSONException e) {
			return;
		}
		marker = null;
		isLineStart = true;
		fragments.add(new VideoFragment(Video.fromJson(json)));
	}

	private void appendText(String raw) {
		if (raw.length() == 0) {
			return;
		}
		String text = decodeEntities(raw);
		if (preformatted == 0) {
			// Outside pre, each whitespace run becomes one space, so "a \n  b" becomes "a b". A
			// decoded &nbsp; is not matched by \s and survives.
			text = text.replaceAll("\\s+", " ");
			if (isLineStart) {
				// Drops the leading space after a line start or after text that already ended in a
				// space.
				text = text.replaceFirst("^ ", "");
			}
		}
		if (text.length() > 0) {
			appendRun(text, styles.get(styles.size() - 1));
			// Outside pre, the next text drops its leading space if this text ended with one.
			// Inside pre, the flag is set only after a newline.
			isLineStart = preformatted == 0 ? text.endsWith(" ") : text.endsWith("\n");
		}
	}

	private void appendRun(String text, TextStyle style) {
		TextFragment fragment = new TextFragment(text, style);
		// While a list item is open, its text is nested in the item's marker fragment.
		if (marker != null) {
			marker.fragments.add(fragment);
		} else {
			fragments.add(fragment);
		}
	}

	private String getAttribute(String attributes, String name) {
		Matcher matcher = ATTRIBUTE.matcher(attributes);
		while (matcher.find()) {
			if (matcher.group(1).equalsIgnoreCase(name)) {
				String value = matcher.group(2);
				if (value.startsWith("\"") || value.startsWith("'")) {
					// Strips the surrounding quotes from a quoted value.
					value = value.substring(1, value.length() - 1);
				}
				return decodeEntities(value);
			}
		}
		return null;
	}

	private int getIntAttribute(String attributes, String name) {
		String value = getAttribute(attributes, name);
		try {
			// Non-digits are removed first, so "300px" gives 300. An empty or overlong result
			// throws and becomes 0.
			return value != null ? Integer.parseInt(value.replaceAll("[^0-9]", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String decodeEntities(String text) {
		// Fast path: text with no ampersand needs no decoding.
		if (text.indexOf('&') < 0) {
			return text;
		}
		StringBuffer result = new StringBuffer();
		Matcher matcher = ENTITY.matcher(text);
		while (matcher.find()) {
			String entity = matcher.group(1);
			String value;
			if (entity.startsWith("#x") || entity.startsWith("#X")) {
				try {
					// An invalid code point makes Character.toChars throw
					// IllegalArgumentException. NumberFormatException is a subclass of it, so both
					// cases keep the reference's literal text.
					value = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
				} catch (IllegalArgumentException e) {
					value = matcher.group();
				}
			} else if (entity.startsWith("#")) {
				try {
					value = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
				} catch (IllegalArgumentException e) {
					value = matcher.group();
				}
			} else if ("amp".equals(entity)) {
				value = "&";
			} else if ("lt".equals(entity)) {
				value = "<";
			} else if ("gt".equals(entity)) {
				value = ">";
			} else if ("quot".equals(entity)) {
				value = "\"";
			} else if ("apos".equals(entity)) {
				value = "'";
			} else if ("nbsp".equals(entity)) {
				value = "\u00a0";
			} else {
				value = matcher.group();
			}
			// quoteReplacement stops a '$' or '\' in the decoded value from being read as a group
			// reference.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}

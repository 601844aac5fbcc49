/*
 * Turns plain text into an AboutItem by finding URLs with a regular expression, then renders that
 * item in a StyledText and makes its links react to the mouse. scan is static and needs no
 * instance. An instance wires its listeners in the constructor, but no link is active until
 * setItem is called, because getLinkAt returns null while no item is set. Mouse positions are
 * mapped to character offsets and looked up in the item's ranges.
 */
package com.velrator.e2studio.installer.internal.ui.about;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.program.Program;

/**
 * Shows an {@link AboutItem} in a {@link StyledText}: its URLs are underlined,
 * show a hand cursor and open in the system browser when clicked.
 */
public class AboutTextManager {

	/**
	 * Matches an http, https or ftp scheme followed by characters other than whitespace, angle
	 * brackets, quotes or parentheses. The last character may also not be trailing punctuation, so
	 * a period or comma that ends a sentence stays out of the link.
	 */
	private static final Pattern URL_PATTERN = Pattern.compile("(https?|ftp)://[^\\s<>\"()]*[^\\s<>\"().,;:!?']"); //$NON-NLS-1$

	private final StyledText styledText;
	private final Cursor handCursor;
	private AboutItem item;

	/**
	 * Finds the URLs in the text.
	 */
	public static AboutItem scan(String text) {
		List<int[]> ranges = new ArrayList<>();
		List<String> hrefs = new ArrayList<>();
		Matcher matcher = URL_PATTERN.matcher(text != null ? text : ""); //$NON-NLS-1$
		while (matcher.find()) {
			// Stores {offset, length} rather than {start, end}, the form that AboutItem.getLinkAt
			// and StyleRange both take; a match from 10 to 30 gives {10, 20}.
			ranges.add(new int[] { matcher.start(), matcher.end() - matcher.start() });
			hrefs.add(matcher.group());
		}
		return new AboutItem(text, ranges.toArray(new int[0][]), hrefs.toArray(new String[0]));
	}

	public AboutTextManager(StyledText styledText) {
		this.styledText = styledText;
		this.handCursor = new Cursor(styledText.getDisplay(), SWT.CURSOR_HAND);
		styledText.addDisposeListener(e -> handCursor.dispose());
		// Opens the link only for the left button and only when no text is selected, so a drag
		// that selects text and ends on a link does not launch it.
		styledText.addListener(SWT.MouseUp, event -> {
			String href = getLinkAt(event.x, event.y);
			if (href != null && event.button == 1 && styledText.getSelectionCount() == 0)
				Program.launch(href);
		});
		styledText.addListener(SWT.MouseMove, event ->
			styledText.setCursor(getLinkAt(event.x, event.y) != null ? handCursor : null));
	}

	public void setItem(AboutItem item) {
		this.item = item;
		if (item == null)
			return;
		styledText.setText(item.getText() != null ? item.getText() : ""); //$NON-NLS-1$
		for (int[] range : item.getLinkRanges()) {
			StyleRange style = new StyleRange(range[0], range[1], JFaceColors.getHyperlinkText(styledText.getDisplay()), null);
			style.underline = true;
			styledText.setStyleRange(style);
		}
	}

	private String getLinkAt(int x, int y) {
		if (item == null)
			return null;
		int offset = styledText.getOffsetAtPoint(new Point(x, y));
		return offset >= 0 ? item.getLinkAt(offset) : null;
	}
}

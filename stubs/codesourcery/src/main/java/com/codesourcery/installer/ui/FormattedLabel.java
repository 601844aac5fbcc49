// Stand-in for the CodeSourcery installer framework (com.codesourcery.installer.ui.FormattedLabel), written from com.velrator.e2studio.installer's callers.
package com.codesourcery.installer.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/** A read-only label whose text may hold &lt;b&gt;bold&lt;/b&gt; and &lt;i&gt;italic&lt;/i&gt; parts. */
public class FormattedLabel extends StyledText {
	private static final Pattern TAG = Pattern.compile("<(/?)([bi])>"); //$NON-NLS-1$

	public FormattedLabel(Composite parent, int style) {
		super(parent, style | SWT.READ_ONLY | SWT.MULTI);
		setEditable(false);
		setCaret(null);
		setBackground(parent.getBackground());
	}

	/** Sets the text; the tags become styles. */
	@Override
	public void setText(String text) {
		String formattedText = text != null ? text : ""; //$NON-NLS-1$
		StringBuilder plain = new StringBuilder();
		List<StyleRange> ranges = new ArrayList<>();
		int bold = 0;
		int italic = 0;
		int last = 0;
		Matcher matcher = TAG.matcher(formattedText);
		while (matcher.find()) {
			addRange(ranges, plain, formattedText.substring(last, matcher.start()), bold, italic);
			int change = matcher.group(1).isEmpty() ? 1 : -1;
			if (matcher.group(2).equals("b")) //$NON-NLS-1$
				bold = Math.max(0, bold + change);
			else
				italic = Math.max(0, italic + change);
			last = matcher.end();
		}
		addRange(ranges, plain, formattedText.substring(last), bold, italic);
		super.setText(plain.toString());
		setStyleRanges(ranges.toArray(new StyleRange[0]));
	}

	private static void addRange(List<StyleRange> ranges, StringBuilder plain, String part, int bold, int italic) {
		if (!part.isEmpty() && (bold > 0 || italic > 0))
			ranges.add(new StyleRange(plain.length(), part.length(), null, null, (bold > 0 ? SWT.BOLD : 0) | (italic > 0 ? SWT.ITALIC : 0)));
		plain.append(part);
	}
}

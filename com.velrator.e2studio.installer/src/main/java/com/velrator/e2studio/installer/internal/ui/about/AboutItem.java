package com.velrator.e2studio.installer.internal.ui.about;

/**
 * A text for the about dialog with the ranges of the links in it.
 */
public class AboutItem {
	private final String text;
	private final int[][] linkRanges;
	private final String[] hrefs;

	/**
	 * @param text       the text
	 * @param linkRanges {offset, length} of each link in the text
	 * @param hrefs      the target of each link
	 */
	public AboutItem(String text, int[][] linkRanges, String[] hrefs) {
		this.text = text;
		this.linkRanges = linkRanges;
		this.hrefs = hrefs;
	}

	public String getText() {
		return text;
	}

	public int[][] getLinkRanges() {
		return linkRanges;
	}

	/**
	 * @return the target of the link at the offset, or null if there is none
	 */
	public String getLinkAt(int offset) {
		// A link covers offsets from offset to offset + length - 1. With overlapping ranges the
		// first one wins. hrefs must be at least as long as linkRanges.
		for (int i = 0; i < linkRanges.length; i++) {
			if (offset >= linkRanges[i][0] && offset < linkRanges[i][0] + linkRanges[i][1])
				return hrefs[i];
		}
		return null;
	}
}

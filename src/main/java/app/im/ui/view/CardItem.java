package app.im.ui.view;

/**
 * One page of the introduction pager: an image with a title above and a hint below.
 */
public class CardItem {
	private final int sourceId;
	private final String topString;
	private final String bottomString;

	/**
	 * @param sourceId     the drawable resource of the page image
	 * @param topString    the title
	 * @param bottomString the hint
	 */
	public CardItem(int sourceId, String topString, String bottomString) {
		this.sourceId = sourceId;
		this.topString = topString;
		this.bottomString = bottomString;
	}

	public int getSourceId() {
		return sourceId;
	}

	public String getTopString() {
		return topString;
	}

	public String getBottomString() {
		return bottomString;
	}
}

package cn.com.galrano.qinzhouparty.widget;

/**
 * WheelView scroll listener
 */
public interface OnWheelScrollListener {
	/**
	 * Called when the wheel starts scrolling
	 * 
	 * @param wheel
	 *            wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * Called when the wheel stops scrolling
	 * 
	 * @param wheel
	 *            wheel
	 */
	void onScrollingFinished(WheelView wheel);
}

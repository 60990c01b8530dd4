package cn.com.galrano.qinzhouparty.widget;

/**
 * WheelView item click listener
 */
public interface OnWheelClickedListener {
	/**
	 * Called when a wheel item is clicked
	 * 
	 * @param wheel
	 * @param itemIndex
	 *            item index
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}

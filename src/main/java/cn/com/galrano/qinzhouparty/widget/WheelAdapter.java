package cn.com.galrano.qinzhouparty.widget;

/**
 * Wheel text adapter
 */
public interface WheelAdapter {
	
	/**
	 * @return the items count
	 */
	int getItemsCount();
	
	/**
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * @return the maximum length
	 */
	int getMaximumLength();
}

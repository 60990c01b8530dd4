package cn.com.galrano.qinzhouparty.widget;

/**
 * WheelView value change listener
 */
public interface OnWheelChangedListener {

	/**
	 * Called when the current wheel value changes
	 * 
	 * @param wheel
	 *            wheel view
	 * @param oldValue
	 *            old value
	 * @param newValue
	 *            new value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

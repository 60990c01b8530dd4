package cn.com.galrano.qinzhouparty.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View adapter for wheelView
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets the view for an item
	 * @param index
	 * @param convertView
	 * @param parent
	 * @return wheel view item
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Gets the view used for empty items
	 * @param convertView 
	 * @param parent
	 * @return wheel view empty item
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * @param observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * @param observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}

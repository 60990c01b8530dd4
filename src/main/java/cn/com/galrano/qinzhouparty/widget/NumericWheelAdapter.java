/*
 * Adapts a fixed integer range to WheelView: index i shows minValue+i as centred text formatted
 * with format. Padding rows use the same kind of TextView with its text cleared.
 */
package cn.com.galrano.qinzhouparty.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮适配器：minValue … maxValue，按 format 显示（如 "%d年"）
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive, so 2000..2030 gives 31 items.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView tv = (TextView) getEmptyItem(convertView, parent);
        // format must take one integer argument; with minValue 2000, index 5 shows 2005 in that
        // format.
        tv.setText(String.format(format, minValue + index));
        return tv;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Reuses a recycled TextView, so WheelView gets the same object back and skips re-adding
        // it. Gravity, size and text are reset each time because the view may have held a real
        // item.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18);
        tv.setText("");
        return tv;
    }

    /**
     * The range is final, so there is never a change to report and observers are not kept.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}

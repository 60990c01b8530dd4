/*
 * Bottom popup with year and month wheels, opened on an existing "year-month" string. The
 * constructor parses that string to set both wheels, gives both wheels the same listeners and
 * shows the pick as the title. Confirm writes the choice into two TextViews of the host activity;
 * Cancel only dismisses. Scrolling either wheel disables confirm until it settles, and any wheel
 * change keeps the title in step. The year range starts ten years before the current year.
 */
package cn.com.galrano.qinzhouparty.common.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.galrano.qinzhouparty.R;
import cn.com.galrano.qinzhouparty.widget.NumericWheelAdapter;
import cn.com.galrano.qinzhouparty.widget.OnWheelChangedListener;
import cn.com.galrano.qinzhouparty.widget.OnWheelClickedListener;
import cn.com.galrano.qinzhouparty.widget.OnWheelScrollListener;
import cn.com.galrano.qinzhouparty.widget.WheelView;

import java.util.Calendar;

/**
 * 选择年月的底部弹出框（PopupWindow）：确定后把 "yyyy-M" 写入页面的 year_month_value，把 "yyyy年MM月" 写入 choose_month；取消不做改动
 */
public class MyChooseYearMonth implements View.OnClickListener,
        OnWheelChangedListener, OnWheelScrollListener, OnWheelClickedListener {
    /**
     * Host activity whose layout must contain choose_month and year_month_value; otherwise
     * findViewById returns null when confirm is pressed.
     */
    private final Activity activity;
    /**
     * Year item i stands for firstYear + i; month item i stands for month i + 1.
     */
    private final int firstYear = Calendar.getInstance().get(Calendar.YEAR) - 10;
    private final WheelView year_wheel;
    private final WheelView month_wheel;
    private final TextView pick_title;
    private final TextView pick_confirm;
    private final PopupWindow popupWindow;

    public MyChooseYearMonth(Activity activity, String yearMonth) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_choose_date, null);
        year_wheel = (WheelView) view.findViewById(R.id.year_wheel);
        month_wheel = (WheelView) view.findViewById(R.id.month_wheel);
        pick_title = (TextView) view.findViewById(R.id.pick_title);
        pick_confirm = (TextView) view.findViewById(R.id.pick_confirm);

        // Needs at least two numeric parts separated by '-'; any further part is ignored. Leading
        // zeros are fine: parseInt("03") is 3, which selects month item 2.
        String[] str = yearMonth.split("-");
        year_wheel.setViewAdapter(new NumericWheelAdapter(activity, firstYear, firstYear + 11, "%d年"));
        year_wheel.setCurrentItem(Integer.parseInt(str[0]) - firstYear);
        month_wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, "%d月"));
        month_wheel.setCurrentItem(Integer.parseInt(str[1]) - 1);
        // Both wheels get the same three listeners, so turning either one refreshes the title and
        // toggles confirm.
        for (WheelView wheel : new WheelView[]{year_wheel, month_wheel}) {
            wheel.addChangingListener(this);
            wheel.addScrollingListener(this);
            wheel.addClickingListener(this);
        }
        // A null wheel is fine because onChanged reads the fields, not its arguments; this sets
        // the first title before any scroll.
        onChanged(null, 0, 0);
        pick_confirm.setOnClickListener(this);
        view.findViewById(R.id.pick_cancel).setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    /** 只提供 View 参数的这一种：继承 PopupWindow 时它与带 IBinder 的重载在 showAtLocation(findViewById(...), ...) 处有歧义 */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pick_confirm) {
            int year = firstYear + year_wheel.getCurrentItem();
            // With month item 2, month is 3: choose_month gets "…年03月", while year_month_value
            // gets "…-3" without padding, the same form the constructor parses.
            int month = month_wheel.getCurrentItem() + 1;
            ((TextView) activity.findViewById(R.id.choose_month)).setText(String.format("%d年%02d月", year, month));
            // 收费管理页面监听 year_month_value 的变化重新加载，所以它最后写
            ((TextView) activity.findViewById(R.id.year_month_value)).setText(year + "-" + month);
        }
        // Cancel also reaches this line, so it closes the popup without touching the activity.
        popupWindow.dismiss();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // %02d pads the month, so 3 is shown as 03.
        pick_title.setText(String.format("%d年%02d月", firstYear + year_wheel.getCurrentItem(), month_wheel.getCurrentItem() + 1));
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        pick_confirm.setEnabled(false);
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        pick_confirm.setEnabled(true);
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        wheel.setCurrentItem(itemIndex);
    }
}

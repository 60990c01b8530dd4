/*
 * Bottom popup with a single year wheel. The constructor inflates the shared date layout, hides
 * its month wheel and fills the year wheel starting ten years before the current one. The public
 * year field starts as the current year. Each showAtLocation moves the wheel to year and refreshes
 * the title. Wheel changes update the title, and scrolling disables confirm until it stops.
 * Confirm copies the picked year into year before dismissing, so a dismiss listener can read the
 * result.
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
 * 选择年份的底部弹出框（PopupWindow）：year 默认为当前年份，点确定后改为所选年份；取消不做改动
 */
public class ChooseYear implements View.OnClickListener,
        OnWheelChangedListener, OnWheelScrollListener, OnWheelClickedListener {
    public String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    /**
     * Must stay declared after year: field initialisers run in declaration order, and parsing year
     * before it is set would throw. Wheel item i always stands for firstYear + i.
     */
    private final int firstYear = Integer.parseInt(year) - 10;
    private final WheelView year_wheel;
    private final TextView pick_title;
    private final TextView pick_confirm;
    private final PopupWindow popupWindow;

    public ChooseYear(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_choose_date, null);
        // The shared layout also holds a month wheel; hiding it leaves only the year wheel.
        view.findViewById(R.id.month_wheel).setVisibility(View.GONE);
        year_wheel = (WheelView) view.findViewById(R.id.year_wheel);
        pick_title = (TextView) view.findViewById(R.id.pick_title);
        pick_confirm = (TextView) view.findViewById(R.id.pick_confirm);

        year_wheel.setViewAdapter(new NumericWheelAdapter(activity, firstYear, firstYear + 11, "%d年"));
        year_wheel.addChangingListener(this);
        year_wheel.addScrollingListener(this);
        year_wheel.addClickingListener(this);
        pick_confirm.setOnClickListener(this);
        view.findViewById(R.id.pick_cancel).setOnClickListener(this);

        // The last argument makes the popup focusable, so it receives key events such as Back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    /** 每次弹出时滚轮回到 year 所示年份 */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Resets the wheel to the last confirmed year, so a scroll that ended in Cancel is
        // forgotten on the next show; for example, item 3 means firstYear + 3.
        year_wheel.setCurrentItem(Integer.parseInt(year) - firstYear);
        // Called directly so the title matches the wheel right away; its arguments are ignored.
        onChanged(year_wheel, 0, 0);
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    @Override
    public void onClick(View v) {
        // Cancel is handled here too; only the confirm id updates year, and both then dismiss the
        // popup.
        if (v.getId() == R.id.pick_confirm) {
            year = String.valueOf(firstYear + year_wheel.getCurrentItem());
        }
        popupWindow.dismiss();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        pick_title.setText((firstYear + year_wheel.getCurrentItem()) + "年");
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
        // Disabling confirm while the wheel moves stops it from committing a position that is
        // still changing.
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

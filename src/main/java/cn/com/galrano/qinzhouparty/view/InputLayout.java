/*
 * Root layout that tells one listener when the soft keyboard shows or hides, judged from height
 * changes while the width stays the same: a shrink calls onShown and a growth calls onHidden.
 * setKeyBoardListener replaces any earlier listener, and null stops notifications.
 */
package cn.com.galrano.qinzhouparty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 登录页根布局：软键盘弹出（高度变小）或收起（高度恢复）时通知监听者
 */
public class InputLayout extends LinearLayout {

    private OnKeyBoardShowListener listener;

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBoardListener(OnKeyBoardShowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 首次布局（oldh为0）和宽度变化（横竖屏切换）不是键盘引起的
        if (listener == null || oldh == 0 || w != oldw) return;
        if (h < oldh) {
            listener.onShown();
        } else if (h > oldh) {
            listener.onHidden();
        }
    }

    public interface OnKeyBoardShowListener {
        void onShown();

        void onHidden();
    }
}

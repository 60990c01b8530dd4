package cn.com.galrano.qinzhouparty.zoom;

import android.annotation.TargetApi;
import android.view.View;

/**
 * API 16 helpers
 *
 */
@TargetApi(16)
public class SDK16 {
	
	/**
	 * Runs the action on the next animation frame
	 * 
	 * @param v
	 * @param action
	 */
	public static void postOnAnimation(View v, Runnable action) {
		// postOnAnimation exists only from API 16, so callers must check the device version first.
		v.postOnAnimation(action);
	}

}

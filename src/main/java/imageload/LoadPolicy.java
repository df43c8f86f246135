/*
 * Picks the scroll loading mode from the app's memory class in MB.
 */
package imageload;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 列表滑动时图片加载的策略, 按机器内存选择:
 * 1 滑动和快速滑动都暂停, 2 只在快速滑动时暂停, 3 不暂停
 */
public final class LoadPolicy {

	private LoadPolicy() {
	}

	public static int getMode(Context context) {
		// Stays 0 without a context or service, giving mode 1; for example, 192 gives mode 2.
		int memoryClass = 0;
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				memoryClass = am.getMemoryClass();
			}
		}
		if (memoryClass >= 256) {
			return 3;
		}
		if (memoryClass >= 128) {
			return 2;
		}
		return 1;
	}
}

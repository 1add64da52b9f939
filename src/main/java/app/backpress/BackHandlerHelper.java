/*
 * Sends a back press to the fragments of an activity's or a fragment's FragmentManager, newest
 * first. It stops at the first visible fragment that implements BackPressListener and returns true
 * from onBackPressed.
 */
package app.backpress;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import app.util.Logger;

import java.util.List;

public class BackHandlerHelper {

    /**
     * @return 如果FragmentManager中有处理了onBackPressed事件的Fragment则返回TRUE，没有Fragment处理则返回FALSE
     */
    public static boolean handleFragmentBack(Fragment fragment) {
        // Only direct child fragments are asked. A child that wants to reach its own children can
        // call handleFragmentBack itself.
        return dispatchBack(fragment.getChildFragmentManager());
    }

    /**
     * @return 如果FragmentManager中有处理了onBackPressed事件的Fragment则返回TRUE，没有Fragment处理则返回FALSE
     */
    public static boolean handleActivityBack(FragmentActivity activity) {
        return dispatchBack(activity.getSupportFragmentManager());
    }

    /**
     * @return 如果FragmentManager中有处理了onBackPressed事件的Fragment则返回TRUE，没有Fragment处理则返回FALSE
     */
    private static boolean dispatchBack(FragmentManager fm) {
        // 现获取到FragmentManager中所有的Fragment
        Logger.debug("PnSDK BackHandlerHelper", "**--handleBackPress()--**");
        // Only this manager's own list is used; nested managers are not searched.
        List<Fragment> fragments = fm.getFragments();
        if (fragments == null) {
            return false;
        }
        // 然后反向遍历其中的Fragment【后进先出原则】
        int len = fragments.size();
        // Scanning from the end asks the most recently added fragment first. With fragments [A, B,
        // C], C is asked before B and A.
        for (int i = len - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (dispatchToFragment(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断fragment是否满足条件并处理了返回键。
     *
     * @return 当前fragment是否处理了。
     */
    public static boolean dispatchToFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }

        // The listener is asked only when isVisible() is also true; a null fragment never consumes.
        if (fragment.isVisible() && fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPressed()) {
            return true;
        }

        return false;
    }
}

/*
 * Shows, removes and counts BaseFragment instances inside one container view of a host activity.
 * showFragment delegates to createFragment, which can first remove every fragment (the replace
 * flag in args) or every fragment of the same class (clearClass), then adds a new instance to the
 * container, puts it on the back stack under its class name and hands it this manager. Loops
 * remove with asynchronous commit, while removeFragment commits at once. onDestroy removes all
 * fragments and drops the manager; finishActivity does that and then finishes the activity that
 * owns the container.
 */
package app.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.ActivityUtils;
import app.util.Logger;

import java.util.List;

/**
 * Wraps one FragmentManager and places every fragment in a single container. After onDestroy
 * clears the manager, every method logs and returns.
 */
public class SingleFragmentManager {
    /**
     * Set to null only by onDestroy and never restored, so a destroyed instance cannot be reused.
     */
    private FragmentManager fragmentManager;
    /**
     * Its id is the target of every add, and finishActivity walks up from it to find the activity.
     */
    private ViewGroup frameLayout;

    /**
     * Either argument may be null: a null parent makes createFragment refuse to add, a null
     * manager makes every method return early.
     */
    public SingleFragmentManager(ViewGroup parent, FragmentManager fm) {

        if (parent != null) {
            Logger.info("PnSDK SingleFragmentManager ", "frameLayout parent: " + parent.toString());
        } else {
            Logger.error("PnSDK SingleFragmentManager ", "frameLayout is null!");
        }
        frameLayout = parent;
        fragmentManager = fm;
    }

    private void createFragment(Class<? extends BaseFragment> fragmentClass, Bundle args, boolean clearClass) {
        Logger.info("PnSDK SingleFragmentManager ", "creatFragment");
        if (checkManager("creatFragment")) {
            return;
        }

        if (frameLayout == null) {
            Logger.error("PnSDK SingleFragmentManager ", "creatFragment mParent is null , return!");
            return;
        }

        Logger.info("PnSDK SingleFragmentManager ",
                "creatFragment framgment: " + fragmentClass.toString() + " name: " + fragmentClass.getName());

        BaseFragment fragment = null;
        FragmentTransaction transaction;
        // commit only schedules each removal, so the list read by the clearClass block below may
        // still contain these fragments.
        if (args != null && args.getBoolean("replace")) {//是否将全部fragment清除
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (int i = 0; i < fragmentList.size(); i++) {
                Logger.info("PnSDK SingleFragmentManager ", "fragment：" + fragmentList.get(i).getClass().getName());
                Logger.info("PnSDK SingleFragmentManager ", "creatFragment,tag is replace, 移除fragment："+fragmentList.get(i).getClass().getName());
                transaction = fragmentManager.beginTransaction();
                transaction.remove(fragmentList.get(i));
                try{
                    // commit can throw once the host's state has been saved; the exception is
                    // printed and the loop goes on with the next fragment.
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (clearClass) {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (int i = 0; i < fragmentList.size(); i++) {
                // Compared by exact class name, so subclasses of fragmentClass are kept.
                if (fragmentList.get(i).getClass().getName().equals(fragmentClass.getName())) {
                    Logger.info("PnSDK SingleFragmentManager ", "移除fragment："+fragmentClass.getName());
                    transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragmentList.get(i));
                    try{
                        transaction.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            // Class.newInstance needs an accessible no-argument constructor; args, including the
            // replace flag, become the new fragment's arguments.
            fragment = fragmentClass.newInstance();
            fragment.setArguments(args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        transaction = fragmentManager.beginTransaction();
        transaction.add(frameLayout.getId(), fragment);
        // The back stack entry is named by the class name, the same string removeFragmentByName
        // matches.
        transaction.addToBackStack(fragmentClass.getName());
        transaction.show(fragment);
        // Allowing state loss lets a fragment be shown even after the host saved its state, but
        // this transaction is then not part of that saved state.
        transaction.commitAllowingStateLoss();
        fragment.setSingleManager(this);
    }

    /**
     * Returns true when the manager is gone, so callers treat true as stop; the method name only
     * goes into the log.
     */
    private boolean checkManager(String method) {
        if (fragmentManager == null) {
            Logger.error("PnSDK SingleFragmentManager ", method + ", mManager is null!");
            return true;
        }

        return false;
    }

    public void finishActivity() {
        Logger.trace("PnSDK SingleFragmentManager ", "**--finishActivity()--**");
        // onDestroy runs first, so fragments are removed and the manager cleared even when the
        // container is null or no activity is found.
        onDestroy();

        if (frameLayout == null) {
            return;
        }
        Activity activity = ActivityUtils.findActivity(frameLayout);

        if (activity != null) {
            Logger.info("PnSDK SingleFragmentManager ", "finishActivity: " + activity.getLocalClassName());
            activity.finish();
        }
    }

    /**
     * Removals made with commit may still be pending and so still counted; removeFragment's
     * commitNow is already reflected.
     */
    public int getFragmentNum() {
        if (checkManager("getFragmentNum")) {
            return 0;
        }
        if (fragmentManager.getFragments() != null) {
            return fragmentManager.getFragments().size();
        } else {
            Logger.error("PnSDK SingleFragmentManager ", "getFragmentNum ,mManager getFragments is null , return 0 !");
            return 0;
        }
    }

    public void onDestroy(){
        Logger.trace("PnSDK SingleFragmentManager ", "**--onDestroy()--**");

        if (checkManager("onDestroy")) {
            return;
        }

        FragmentTransaction transaction;
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // One transaction per fragment; a failing commit is printed and the others are still
        // attempted.
        for (int i = 0; i < fragmentList.size(); i++) {
            Logger.info("PnSDK SingleFragmentManager ", "移除fragment："+fragmentList.get(i).getClass().getName());
            transaction = fragmentManager.beginTransaction();
            transaction.remove(fragmentList.get(i));
            try{
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // From here on checkManager returns true for every method of this instance.
        fragmentManager = null;
    }

    public void removeFragment(final BaseFragment fragment) {
        Logger.trace("PnSDK SingleFragmentManager ", "---------"+"移除Fragment"+"---------");

        if (checkManager("removeFragment")) {
            return;
        }

        if (fragment == null) {
            Logger.error("PnSDK SingleFragmentManager ", "removeFragment  fragment is null, return!");
            return;
        }

        Logger.info("PnSDK SingleFragmentManager ", "移除: " + fragment.getClass().getName());

        FragmentTransaction transaction;
        try {
            transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            // at once: callers count the fragments left right after this
            transaction.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the fully qualified class name, e.g. app.webview.WebFragment; every match is removed
     * and an unknown name does nothing.
     */
    public void removeFragmentByName(String fragmentName) {
        if (checkManager("removeFragmentByName")) {
            return;
        }

        if (TextUtils.isEmpty(fragmentName)) {
            Logger.error("PnSDK SingleFragmentManager ", "removeFragmentByName , fragmentName is empty , return! ");
            return;
        }

        Logger.trace("PnSDK SingleFragmentManager ", "removeFragmentByName, 移除: " + fragmentName);

        FragmentTransaction transaction;
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (int i = 0; i < fragmentList.size(); i++) {
            Logger.info("PnSDK SingleFragmentManager ", "fragment：" + fragmentList.get(i).getClass().getName());
            if (fragmentList.get(i).getClass().getName().equals(fragmentName)) {
                Logger.info("PnSDK SingleFragmentManager ", "removeFragmentByName, 移除fragment："+fragmentList.get(i).getClass().getName());
                transaction = fragmentManager.beginTransaction();
                transaction.remove(fragmentList.get(i));
                try{
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showFragment(Class<? extends BaseFragment> fragmentClass, Bundle args, boolean clearClass) {
        Logger.trace("PnSDK SingleFragmentManager ", "---------"+"显示Fragment"+"---------" + fragmentClass);
        createFragment(fragmentClass, args, clearClass);
    }
}

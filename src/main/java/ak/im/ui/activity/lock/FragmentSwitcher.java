/*
 * Wraps a FragmentManager so that callers describe fragment changes as a FragmentTask: exec begins
 * a transaction, lets the task fill it and then commits it. startFrame creates a fragment from its
 * class, attaches any arguments, and adds it with slide-in animations under a tag, recording it on
 * the back stack under the same name. stopFrame removes a given fragment in a transaction of its
 * own.
 */
package ak.im.ui.activity.lock;

import app.im.AnimIds;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentSwitcher {
    private FragmentManager fragmentManager;

    public FragmentSwitcher(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    interface FragmentTask {
        void work(FragmentTransaction transaction);
    }

    /**
     * Commit happens here after the task returns, so a task should only stage operations on the
     * transaction it receives.
     */
    public void exec(FragmentTask task) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        task.work(transaction);
        transaction.commit();
    }

    public void startFrame(final int containerId, final Class<? extends Fragment> fragmentClass, final String frameId, final Bundle args) {
        exec(new FragmentTask() {
            @Override public void work(FragmentTransaction transaction) {
                try {
                    // newInstance needs a public no-argument constructor; if it fails, the
                    // exception is printed and exec still commits the empty transaction.
                    Fragment fragment = fragmentClass.newInstance();
                    if (args != null) {
                        fragment.setArguments(args);
                    }
                    transaction.setCustomAnimations(AnimIds.right_enter_anim, AnimIds.right_exit_anim);
                    transaction.add(containerId, fragment, frameId);
                    // frameId is used as both the fragment tag and the back-stack entry name, so
                    // one back press undoes this add.
                    transaction.addToBackStack(frameId);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void stopFrame(final Fragment fragment) {
        exec(new FragmentTask() {
            @Override
            public void work(FragmentTransaction transaction) {
                transaction.remove(fragment);
            }
        });
    }
}

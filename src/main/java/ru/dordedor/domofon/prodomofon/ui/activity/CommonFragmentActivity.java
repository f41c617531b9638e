/*
 * Provides a base activity for screens that swap fragments in a container. It locks orientation on
 * creation and tracks the back stack by fragment simple class names. replaceFragment ignores a
 * fragment whose class name matches the top back stack entry. Otherwise it replaces the container
 * and, unless the fragment is the first one, pushes an entry named after its class, but only when
 * the fragment in a fixed container is of a different class. Back finishes the activity once the
 * back stack is empty, and the two flags only record which navigation icon was requested.
 */
package ru.dordedor.domofon.prodomofon.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dev.zero.application.AnyExtKt;
import dev.zero.application.Config;

public abstract class CommonFragmentActivity extends AppCompatActivity {
    private static final String TAG = "CommonFragmentActivity";

    /**
     * Set through showBackArrow; this class only stores the value.
     */
    protected boolean backArrowShowed;
    protected boolean crossShowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the configured launcher rotation to every subclass before any of its content is
        // set up.
        AnyExtKt.setOrientation(this, Config.getLauncherRotationAngle());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed() fragment count  : " + getFragmentCount());
        // The count is read after super has handled back, so a back stack left empty finishes the
        // activity.
        if (getFragmentCount() == 0) {
            finish();
        }
    }

    protected void replaceFragment(Fragment fragment, int containerResId,
                                   int transaction, boolean isFirstAdded) {
        if (fragment != null) {
            Log.d(TAG, "replaceFragment() " +
                    "# fragment: " + fragment.getClass().getSimpleName()
                    + " containerId: " + containerResId
                    + " transition: " + transaction + " first: " + isFirstAdded);
            // The comparison uses class simple names, so a new instance of the class already on
            // top is ignored, even if it carries different arguments.
            if (isFragmentOnTop(fragment.getClass().getSimpleName())) {
                Log.d(TAG, "fragment is on top");
                return;
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fTransaction = fragmentManager.beginTransaction();
            // transaction is a FragmentTransaction transit constant such as TRANSIT_FRAGMENT_FADE,
            // not a transaction object.
            fTransaction.setTransition(transaction);
            fTransaction.replace(containerResId, fragment);
            // The first fragment gets no back stack entry, so pressing back from it leaves the
            // count at 0, and onBackPressed finishes the activity.
            if (!isFirstAdded) {
                // No entry is pushed when the fragment currently in the fixed container has the
                // same class. This keeps repeated replacements with one class from stacking
                // entries.
                if (!checkIfFragmentExist(fragment)) {
                    fTransaction.addToBackStack(fragment.getClass().getSimpleName());
                    Log.d(TAG, fragment.getClass().getSimpleName() + " added to back stack");
                }
            }
            // commit is asynchronous, so isFragmentOnTop sees the new entry only after the
            // transaction has executed.
            fTransaction.commit();
        }
    }

    /**
     * Same as replaceFragment but without the top-of-stack check, so it replaces the container
     * even when the same class is on top.
     */
    protected void updateFragment(Fragment fragment,
                                  int containerResId,
                                  int transaction, boolean isFirstAdded) {
        if (fragment != null) {
            Log.d(TAG, "replaceFragment() " +
                    "# fragment: " + fragment.getClass().getSimpleName()
                    + " containerId: " + containerResId
                    + " transition: " + transaction + " first: " + isFirstAdded);


            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fTransaction = fragmentManager.beginTransaction();
            fTransaction.setTransition(transaction);
            fTransaction.replace(containerResId, fragment);

            if (!isFirstAdded) {
                if (!checkIfFragmentExist(fragment)) {
                    fTransaction.addToBackStack(fragment.getClass().getSimpleName());
                    Log.d(TAG, fragment.getClass().getSimpleName() + " added to back stack");
                }
            }
            fTransaction.commit();
        }
    }

    /**
     * Counts back stack entries, not attached fragments, so a first fragment added without an
     * entry is not counted.
     */
    public int getFragmentCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Records the back arrow first, then replaces the fragment as a non-first fragment, so it
     * normally gets a back stack entry.
     */
    public void replaceFragmentAndAnimHamburger(Fragment fragment,
                                                int transaction,
                                                int container) {
        showBackArrow(true);
        replaceFragment(fragment, container, transaction, false);
    }

    public boolean isFragmentOnTop(String fragmentName) {
        // Index of the newest back stack entry, which is -1 when the stack is empty.
        int index = getSupportFragmentManager().getBackStackEntryCount() - 1;
        Log.d(TAG, "isFragmentOnTop() # index: " + index + " tag: " + fragmentName);
        if (index >= 0) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(index);
            // Entries added with a null name never match any fragment name.
            if (backEntry.getName() == null)
                return  false;

            return  backEntry.getName().equals(fragmentName);
        } else {
            return false;
        }
    }

    private boolean checkIfFragmentExist(Fragment fragmentToCheck) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up the fragment by a fixed container ID, so it sees only the fragment currently
        // shown there, not every entry in the back stack.
        @SuppressLint("RestrictedApi") Fragment fragmentByTag =
                fragmentManager.findFragmentById(2131362028);

        if (fragmentByTag != null &&
                fragmentByTag.getClass().getSimpleName()
                        .equals(fragmentToCheck.getClass().getSimpleName())) {
            Log.d(TAG, "fragment " + fragmentToCheck.getClass().getSimpleName() +
                    " exist in back stack");
        } else {
            Log.d(TAG, "fragment " + fragmentToCheck.getClass().getSimpleName() +
                    " is not present in back stack");
        }
        return fragmentByTag != null &&
                fragmentByTag.getClass().getSimpleName()
                        .equals(fragmentToCheck.getClass().getSimpleName());
    }

    protected void showBackArrow(boolean show) {
        backArrowShowed = show;
    }

    protected void showCross(boolean show) {
        crossShowed = show;
    }
}

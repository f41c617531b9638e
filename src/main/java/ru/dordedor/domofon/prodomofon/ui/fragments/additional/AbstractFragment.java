/*
 * Base fragment that keeps two int fields, a fragment id and a toolbar title resource, across
 * state saves and caches the host activity once it exists. Subclasses use the cached activity
 * through typed getters for the main or login screen. onCreate restores the fields before calling
 * super, and the save method writes them under the same keys.
 */
package ru.dordedor.domofon.prodomofon.ui.fragments.additional;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ru.dordedor.domofon.prodomofon.ui.activity.LoginActivity;
import ru.dordedor.domofon.prodomofon.ui.activity.MainActivity;

public class AbstractFragment extends Fragment {

    public boolean isShowBackArrow = true;
    protected int fragmentId;
    protected int toolbarTitle;

    private FragmentActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Only a recreated fragment has saved state, so a new one keeps the values its subclass
        // set.
        if (savedInstanceState != null){
            fragmentId = savedInstanceState.getInt("FRAGMENT_ID");
            toolbarTitle = savedInstanceState.getInt("TITLE_RES");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this runs, activity is null, so both getters return null before onActivityCreated.
        activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("FRAGMENT_ID", this.fragmentId);
        outState.putInt("TITLE_RES", this.toolbarTitle);

        super.onSaveInstanceState(outState);
    }

    protected MainActivity getMainActivity(){
        // The cast throws ClassCastException if the host is not a MainActivity; getLoginActivity
        // has the same rule.
        return (MainActivity) activity;
    }

    public LoginActivity getLoginActivity(){
        return (LoginActivity) activity;
    }
}

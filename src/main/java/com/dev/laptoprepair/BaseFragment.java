/*
 * Lets a fragment swap the fragment shown in a container through the hosting activity's support
 * FragmentManager. The methods differ only in back-stack use and in how the commit treats saved
 * state. Each one calls getActivity(), so it must run while the fragment is attached.
 */
package com.dev.laptoprepair;

import androidx.fragment.app.Fragment;

/**
 * Fragment with the screen-switching helpers shared by the app's screens.
 */
public class BaseFragment extends Fragment {

    /**
     * backStackName lets Back pop this transaction and bring back the replaced fragment.
     */
    public void replaceFragmentWithBack(int containerId, Fragment fragment, String tag, String backStackName) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(backStackName)
                .commit();
    }

    /**
     * commit() throws if it runs after the activity has saved its state.
     */
    public void replaceFragmentWithoutBack(int containerId, Fragment fragment, String tag) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
    }

    /**
     * Replaces the dashboard's screen without a back-stack entry.
     */
    public void showFragment(Fragment fragment, String tag) {
        // commitAllowingStateLoss may run after state is saved, but the change can be lost if the
        // activity is later restored.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerdashboard, fragment, tag)
                .commitAllowingStateLoss();
    }
}

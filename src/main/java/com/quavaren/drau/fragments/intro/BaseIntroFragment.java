package com.quavaren.drau.fragments.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the tutorial. Its view is inflated from the layout the subclass names.
 */
public abstract class BaseIntroFragment extends Fragment {

    /**
     * @return the layout resource of this page
     */
    public abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }
}

/*
 * Overrides getLayout from BaseIntroFragment so this fragment supplies the
 * fragment_intro_operations layout resource id.
 */
package com.quavaren.drau.fragments.intro;

import com.quavaren.drau.R;

/**
 * Drawing Operations Fragment Class
 *
 */
public class OperationsFragment extends BaseIntroFragment {
    @Override
    public int getLayout() {
        return R.layout.fragment_intro_operations;
    }
}

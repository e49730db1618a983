/*
 * Overrides getLayout from BaseIntroFragment so this fragment supplies the
 * fragment_intro_getting_started layout resource id.
 */
package com.quavaren.drau.fragments.intro;

import com.quavaren.drau.R;

/**
 * Getting Started Fragment Class
 *
 */
public class GettingStartedFragment extends BaseIntroFragment {
    @Override
    public int getLayout() {
        return R.layout.fragment_intro_getting_started;
    }
}

/*
 * Returns the fragment_intro_welcome layout id as this BaseIntroFragment's getLayout.
 */
package com.quavaren.drau.fragments.intro;

import com.quavaren.drau.R;

public class WelcomeFragment extends BaseIntroFragment {
    @Override
    public int getLayout() {
        return R.layout.fragment_intro_welcome;
    }
}

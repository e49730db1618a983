package com.quavaren.drau.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.quavaren.drau.R;
import com.quavaren.drau.activities.main.DrauActivity;
import com.quavaren.drau.fragments.intro.BrushesFragment;
import com.quavaren.drau.fragments.intro.ChangingColorsFragment;
import com.quavaren.drau.fragments.intro.GettingStartedFragment;
import com.quavaren.drau.fragments.intro.ImportPictureFragment;
import com.quavaren.drau.fragments.intro.NewCanvasFragment;
import com.quavaren.drau.fragments.intro.OperationsFragment;
import com.quavaren.drau.fragments.intro.UndoRedoFragment;
import com.quavaren.drau.fragments.intro.WelcomeFragment;
import com.quavaren.drau.preferences.Preferences;

/**
 * The launcher. On the first start, or when the canvas menu asks for it with the extra
 * FORCE_START, it pages through the tutorial; otherwise it goes straight to the canvas.
 */
public class IntroActivity extends ActionBarActivity {

    public static final String FORCE_START = "force-start";

    private static final Class<?>[] PAGES = {
            WelcomeFragment.class, GettingStartedFragment.class, OperationsFragment.class,
            BrushesFragment.class, ChangingColorsFragment.class, UndoRedoFragment.class,
            NewCanvasFragment.class, ImportPictureFragment.class
    };

    private ViewPager mPager;
    private Button mNextButton;
    private boolean mForced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mForced = getIntent().getBooleanExtra(FORCE_START, false);
        final boolean firstStart = Preferences.getPreferences(this)
                .getBoolean(Preferences.KEY_FIRSTSTART, true);
        if (!firstStart && !mForced) {
            startActivity(new Intent(this, DrauActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_intro);
        mPager = (ViewPager) findViewById(R.id.intro_pager);
        mNextButton = (Button) findViewById(R.id.btn_next);

        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Fragment.instantiate(IntroActivity.this, PAGES[position].getName());
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLastPage()) {
                    finishTutorial();
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            }
        });
        updateButton();
    }

    private boolean isLastPage() {
        return mPager.getCurrentItem() == PAGES.length - 1;
    }

    private void updateButton() {
        mNextButton.setText(isLastPage() ? R.string.intro_done : R.string.intro_next);
    }

    /**
     * Records that the tutorial has been seen. A forced tutorial returns to the canvas that
     * opened it; the first one opens the canvas.
     */
    private void finishTutorial() {
        Preferences.getPreferences(this).edit()
                .putBoolean(Preferences.KEY_FIRSTSTART, false).commit();
        if (!mForced) {
            startActivity(new Intent(this, DrauActivity.class));
        }
        finish();
    }
}

package life.myplus.life;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import life.myplus.life.databinding.ActivitySplashBinding;

/**
 * Intro screen of a first start, opened by AcountCreation. Its pager shows the Splash1 page,
 * whose Next button records the intro as done and moves on.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySplashBinding binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.container.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return new Splash1();
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}

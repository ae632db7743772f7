package life.myplus.life.utils;

import life.myplus.life.R;

/**
 * Help for the discover tab, shown like HelpFragment0.
 */
public class HelpFragment2 extends HelpFragment0 {

    @Override
    protected int getLayout() {
        return R.layout.help_dialog2;
    }
}

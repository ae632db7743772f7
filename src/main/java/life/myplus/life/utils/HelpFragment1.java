package life.myplus.life.utils;

import life.myplus.life.R;

/**
 * Help for the chats tab, shown like HelpFragment0.
 */
public class HelpFragment1 extends HelpFragment0 {

    @Override
    protected int getLayout() {
        return R.layout.help_dialog1;
    }
}

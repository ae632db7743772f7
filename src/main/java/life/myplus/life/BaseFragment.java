/*
 * Fragment base class whose back-press hook reports the press as not handled.
 */
package life.myplus.life;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public boolean onBackPressed()
    {
        return false;
    }
}

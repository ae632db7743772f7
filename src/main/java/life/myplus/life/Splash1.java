/*
 * Provides the first onboarding page: a fragment whose Next button marks onboarding as seen and
 * moves to the next screen. On click, it writes first = 1 to the account preferences from Utils.
 * It then opens MacActivity on Android 8.1 (API 27) and newer, or AcountCreation on older
 * versions, and finishes the host activity.
 */
package life.myplus.life;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import life.myplus.life.revolution.Utils;

public class Splash1 extends Fragment {
    Button next;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public Splash1() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_1, container, false);

        next = view.findViewById(R.id.Next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //lihat versi androidnya


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    Log.d("start", "fggg");
                    android.content.SharedPreferences.Editor editor = Utils.getAccountProperties(requireContext()).edit();
                    editor.putInt("first", 1);
                    // commit() writes synchronously, so the flag is stored before the next
                    // activity starts.
                    editor.commit();

                    Intent intent = new Intent(view.getContext(), MacActivity.class);
                    startActivity(intent);
                    // Finishing the host activity removes it from the back stack, so Back does not
                    // return to this page.
                    getActivity().finish();

                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                    Log.d("start", "fggg");
                    android.content.SharedPreferences.Editor editor = Utils.getAccountProperties(requireContext()).edit();
                    editor.putInt("first", 1);
                    editor.commit();
                    Intent intent = new Intent(view.getContext(), AcountCreation.class);
                    startActivity(intent);
                    getActivity().finish();

                }
            }
        });
        return view;
    }
}

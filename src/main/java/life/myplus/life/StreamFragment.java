/*
 * Inflates the offline-stream layout, whose go_offline button opens MacActivity; the fragment
 * keeps no state.
 */
package life.myplus.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

public class StreamFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_streamoff, container, false);
        Button go_offline = view.findViewById(R.id.go_offline);
        go_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host activity stays open underneath, so Back from MacActivity returns here.
                startActivity(new Intent(getActivity(), MacActivity.class));
            }
        });


        return view;
    }
}

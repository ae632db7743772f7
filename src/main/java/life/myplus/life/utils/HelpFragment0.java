package life.myplus.life.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import life.myplus.life.R;

/**
 * Help for the stream tab. With the "notAlertDialog" argument true the help layout is shown in a
 * plain dialog; otherwise in an alert with an Ok button.
 */
public class HelpFragment0 extends DialogFragment {

    public HelpFragment0() {
        // Empty constructor is required for DialogFragment
    }

    protected int getLayout() {
        return R.layout.help_dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().getBoolean("notAlertDialog")) {
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(requireActivity().getLayoutInflater().inflate(getLayout(), null));
        builder.setPositiveButton("Ok", (dialog, which) -> dismiss());
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An alert dialog carries its own view.
        if (getArguments() != null && getArguments().getBoolean("notAlertDialog")) {
            return inflater.inflate(getLayout(), container, false);
        }
        return null;
    }
}

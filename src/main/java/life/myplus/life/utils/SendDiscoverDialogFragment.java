/*
 * Shows a form for composing a discover post: a title field, a category spinner and an optional
 * image picked from the device. The fields hold what the callbacks collect: the spinner listener
 * writes categoryChoice, and onActivityResult writes imagepath and shows the preview. The voice
 * button checks title and category and opens AudioRecorderActivity with them as extras. btnSend
 * hands title, image, the publicKey argument and category to the host activity through
 * DialogListener, then closes. The arguments fullScreen and notAlertDialog pick the theme and the
 * kind of dialog.
 */
package life.myplus.life.utils;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import life.myplus.life.R;
import life.myplus.life.voice.AudioRecorderActivity;

public class SendDiscoverDialogFragment extends DialogFragment {
    public static final String TAG = SendDiscoverDialogFragment.class.getSimpleName();

    private String publicKey;
    /**
     * Image URI from the picker; it stays null until onActivityResult receives data, and is passed
     * on as is to the listener.
     */
    Uri imagepath;
    ImageView imgSample;
    /**
     * Text of the spinner item selected last; both buttons read it.
     */
    String categoryChoice;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With notAlertDialog set, the base DialogFragment dialog is returned; otherwise an alert
        // with a fixed title and message is built, and both of its buttons only dismiss.
        if (getArguments() != null && getArguments().getBoolean("notAlertDialog")) {
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Alert Dialog");
        builder.setMessage("Alert Dialog inside DialogFragment");
        builder.setPositiveButton("Ok", (dialog, which) -> {
            dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dismiss();
        });
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_discover_layout,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText title = view.findViewById(R.id.title);
        ImageButton chooseBtn = view.findViewById(R.id.chooseimage);
        ImageButton send = view.findViewById(R.id.voice_btn);
        Spinner categorySpinner = view.findViewById(R.id.category);
        imgSample = view.findViewById(R.id.imgsample);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                categoryChoice = adapterView.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        send.setOnClickListener(view1 -> {

            String transcript = title.getText().toString();
            // The title is checked before the category, so when both are missing only the title
            // error shows; the category entry whose text is Choose Category, in any letter case,
            // is then rejected with a toast.
            if (transcript.isEmpty()){
                title.setError("Field can't be empty");
                title.setFocusable(true);
                return;
            }else if (categoryChoice.equalsIgnoreCase("Choose Category")){
                Toast.makeText(requireContext(),"choose a category",Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getContext(), AudioRecorderActivity.class);
            intent.putExtra("title",transcript);
            intent.putExtra("category",categoryChoice);
            startActivity(intent);
        });
        chooseBtn.setOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // onActivityResult matches request code 1 to recognise this pick.
            startActivityForResult(intent, 1);
        });
        Button btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(view1 -> {
            // The publicKey argument is read at click time, and the host activity must implement
            // DialogListener or the cast fails; imagepath is null here if no image was picked.
            publicKey = getArguments().getString("publicKey");
            DialogListener dialogListener = (DialogListener) getActivity();
            dialogListener.onFinishEditDialog(title.getText().toString(),imagepath,publicKey,categoryChoice);
            dismiss();
        });

    }
    public SendDiscoverDialogFragment() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fullScreen = false;
        if (getArguments() != null) {
            fullScreen = getArguments().getBoolean("fullScreen");
        }
        if (fullScreen){
            // setStyle has to run before the dialog is built, which is why it sits in onCreate,
            // ahead of onCreateDialog.
            setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * Contract for the host activity, which receives the title text, the chosen image URI
     * (possibly null), the publicKey argument and the category when btnSend is pressed.
     */
    public interface DialogListener {
        void onFinishEditDialog(String inputText, Uri imagepath, String publicKey,String category);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 ) {
            // A pick that returns no Intent leaves imagepath and the preview unchanged.
            if (data != null) {
                try {
                    imagepath = data.getData();
                    imgSample.setVisibility(View.VISIBLE);
                    imgSample.setImageURI(imagepath);

                } catch (NullPointerException e) {e.printStackTrace();}
            }
        }
    }
}

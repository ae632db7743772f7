/*
 * Date-picker dialog that opens on today's date and passes the chosen date to its host Activity as
 * a "day/month/year" string. onAttach casts the host to OnCompleteListener, so it runs before the
 * dialog is created and any host that is not a listener fails right away.
 */
package life.myplus.life.revolution;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public interface OnCompleteListener
    {
        void onComplete(String time);
    }

    private OnCompleteListener onCompleteListener;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, hence +1; numbers are not padded, so day 5, month 2
        // produces "5/3/" followed by the year.
        onCompleteListener.onComplete(Utils.concat(day, "/", month+1, "/", year));
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try{
            // A host that does not implement the interface gets a ClassCastException naming the
            // Activity.
            onCompleteListener = (OnCompleteListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()+" must implement OnCompleteListener");
        }
    }
}

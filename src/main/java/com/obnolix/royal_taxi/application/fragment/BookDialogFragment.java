/*
 * Lets the user pick a booking time for today or tomorrow and reports it through a Response
 * callback as one string, "label,yyyy-MM-dd HH:mm:ss". In onCreateView the today and tomorrow
 * buttons open a list of preset times via ShowAlertDialogAndList, and its last item opens a clock
 * picker via ShowTimeDialog. Every completed choice writes the shared bookingTime field, calls
 * response.onFinish and dismisses this fragment's dialog. setResponse has to be called before the
 * user picks anything.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obnolix.royal_taxi.application.connector.Response;
import com.obnolix.royal_taxi.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BookDialogFragment extends DialogFragment {

    private Button backbtn;
    private Button todayBtn;
    private Button tmrbtn;
    private TimePickerDialog timePickerDialog;
    private View.OnClickListener listener;
    /**
     * Holds the human-readable label part of the result, such as the today string plus " 14:07";
     * each selection overwrites it.
     */
    private String bookingTime;

    /**
     * Stays null until setResponse is called, and every completed selection dereferences it.
     */
    private Response response;


    /**
     * Returns a bare instance with no arguments; the caller supplies the callback afterwards
     * through setResponse.
     */
    static BookDialogFragment newInstance() {
        return new BookDialogFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.book_dialog_fragment, container);
        this.backbtn = view.findViewById(R.id.backBtn);
        this.todayBtn = view.findViewById(R.id.todayBtn);
        this.tmrbtn = view.findViewById(R.id.tmrBtn);

        // One listener serves all three buttons and tells them apart by reference; dayType 0 means
        // today and 1 means tomorrow.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == backbtn){
                    getDialog().dismiss();
                }else if(v == todayBtn){
                   ShowAlertDialogAndList(0);
                }else if(v == tmrbtn){
                    ShowAlertDialogAndList(1);
                }
            }
        };

        this.backbtn.setOnClickListener(listener);
        this.todayBtn.setOnClickListener(listener);
        this.tmrbtn.setOnClickListener(listener);
        return view;
    }



    /**
     * Opens a 12-hour clock picker preset to the current hour and minute; the chosen time is
     * applied to a copy of now, shifted a day forward for dayType 1.
     */
    private void ShowTimeDialog(final int dayType){

      final   GregorianCalendar c = new GregorianCalendar();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Formatting the current time and parsing it back drops the milliseconds, so the reported
        // timestamp keeps the current seconds but has zero milliseconds.
        final  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateInputString = formatter.format(new Date(System.currentTimeMillis()));
        Date date = null;
        try {
            date = formatter.parse(dateInputString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The listener captures this calendar and edits it in place when a time is set.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
               // Minutes below 10 get a leading zero and hours never do; for example, 9 and 5 give
               // "9:05" and 14 and 7 give "14:07".
               if(dayType == 0){
                   if(selectedMinute < 10){
                       cal.set(Calendar.HOUR_OF_DAY,selectedHour);
                       cal.set(Calendar.MINUTE,selectedMinute);

                       bookingTime =getResources().getString(R.string.today) + " "+ selectedHour+":0"+selectedMinute+","+formatter.format(cal.getTime());
                   }else{
                       cal.set(Calendar.HOUR_OF_DAY,selectedHour);
                       cal.set(Calendar.MINUTE,selectedMinute);

                       bookingTime =getResources().getString(R.string.today) + " "+ selectedHour+":"+selectedMinute+","+formatter.format(cal.getTime());
                   }
                   response.onFinish(bookingTime);
                   getDialog().dismiss();
                }else{

                       // The day is added before the hour and minute are set, and add rolls over
                       // month and year ends, so the 31st of a 31-day month becomes the 1st of the
                       // next month.
                       cal.add(Calendar.DAY_OF_MONTH,1);
                       if(selectedMinute < 10){
                           cal.set(Calendar.HOUR_OF_DAY,selectedHour);
                           cal.set(Calendar.MINUTE,selectedMinute);

                           bookingTime =getResources().getString(R.string.tomorrow) + " "+ selectedHour+":0"+selectedMinute+","+formatter.format(cal.getTime());
                       }else{
                           cal.set(Calendar.HOUR_OF_DAY,selectedHour);
                           cal.set(Calendar.MINUTE,selectedMinute);

                           bookingTime =getResources().getString(R.string.tomorrow) + " "+ selectedHour+":"+selectedMinute+","+formatter.format(cal.getTime());
                       }
                       response.onFinish(bookingTime);
                       getDialog().dismiss();

                }
            }
        },hour,minute,false);
        timePickerDialog.show();

    }

    /**
     * Shows six choices for the day picked by dayType. Choices 0 to 4 report a result at once, and
     * choice 5 hands over to ShowTimeDialog.
     */
    private void ShowAlertDialogAndList( final int dayType){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.please_select_take_order_time));
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){
             @Override
             public void onClick(DialogInterface dialogInterface, int which) {
                 // The base time is taken when the item is clicked, not when the list opens, and
                 // the milliseconds are dropped as in ShowTimeDialog.
                 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                 String dateInputString = formatter.format(new Date(System.currentTimeMillis()));
                 Date date = null;
                 try {
                     date = formatter.parse(dateInputString);
                 } catch (ParseException e) {
                     e.printStackTrace();
                 }
                 Calendar cal = Calendar.getInstance();
                 cal.setTime(date);
                 // The button listener only ever passes 0 or 1. Tomorrow starts from this same
                 // clock time one day later.
                 if(dayType == 0){
                      bookingTime = getResources().getString(R.string.today) +" ";
                   }else{
                     if(dayType==1){
                         bookingTime = getResources().getString(R.string.tomorrow) +" ";

                         cal.add(Calendar.DAY_OF_MONTH,1);
                   }
                 }

                 // which is the index into the items array built below, so the two orders must
                 // match.
                 if(which == 0){
                     bookingTime += getResources().getString(R.string.after_15_minute);
                     // Offsets are added to the base time and can cross midnight; for example,
                     // today at 23:50 plus 15 minutes gives a timestamp for the next day at 00:05,
                     // while the label still says today.
                     cal.add(Calendar.MINUTE, 15);
                     response.onFinish(bookingTime+","+formatter.format(cal.getTime()));
                     getDialog().dismiss();
                 }else if(which == 1){
                     bookingTime += getResources().getString(R.string.after_30_minute);
                     cal.add(Calendar.MINUTE, 30);
                     response.onFinish(bookingTime+","+formatter.format(cal.getTime()));

                     getDialog().dismiss();
                 }else if(which == 2){
                     bookingTime += getResources().getString(R.string.pm_5_oclock);
                     // Fixed-hour choices keep the chosen day and set 17:00:00, even when that
                     // hour has already passed today.
                     cal.set(Calendar.HOUR_OF_DAY, 17);
                     cal.set(Calendar.MINUTE, 0);
                     cal.set(Calendar.SECOND, 0);
                     response.onFinish(bookingTime+","+formatter.format(cal.getTime()));

                     getDialog().dismiss();
                 }else if(which == 3){
                     bookingTime += getResources().getString(R.string.pm_6_oclock);
                     cal.set(Calendar.HOUR_OF_DAY, 18);
                     cal.set(Calendar.MINUTE, 0);
                     cal.set(Calendar.SECOND, 0);
                     response.onFinish(bookingTime+","+formatter.format(cal.getTime()));

                     getDialog().dismiss();
                 }else if(which == 4){
                     bookingTime += getResources().getString(R.string.pm_7_oclock);
                     cal.set(Calendar.HOUR_OF_DAY, 19);
                     cal.set(Calendar.MINUTE, 0);
                     cal.set(Calendar.SECOND, 0);
                     response.onFinish(bookingTime+","+formatter.format(cal.getTime()));

                     getDialog().dismiss();
                 }else if(which == 5){

                     // No result is reported here; the response and the dismissal happen only in
                     // the time picker's onTimeSet.
                     ShowTimeDialog(dayType);
                 }
             }
         };
        // Has an empty body; the builder's button closes only the list and leaves the fragment's
        // own dialog open.
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        };
         // Item order defines the which values handled above: two offsets, three fixed hours, then
         // the custom time.
         builder.setItems(new String[]{getActivity().getResources().getString(R.string.after_15_minute),
                 getActivity().getResources().getString(R.string.after_30_minute),
                 getActivity().getResources().getString(R.string.pm_5_oclock),
                 getActivity().getResources().getString(R.string.pm_6_oclock),
                 getActivity().getResources().getString(R.string.pm_7_oclock),
                 getActivity().getResources().getString(R.string.other_time)
         },onClickListener);
        builder.setNeutralButton(getResources().getString(R.string.cancel),negativeListener);

        AlertDialog dialog = builder.show();
        // Finds the platform's alertTitle view by its resource name to center the title text.
        TextView messageText = dialog.findViewById(getActivity().getResources().getIdentifier("alertTitle", "id", "android"));
        messageText.setGravity(Gravity.CENTER);
    }


    /**
     * Sets the callback that receives the "label,timestamp" string; it must be set before the user
     * completes a selection.
     */
    public void setResponse(Response response){
        this.response = response;
    }
}

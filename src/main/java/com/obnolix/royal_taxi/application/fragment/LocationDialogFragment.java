/*
 * Shows a hierarchy of location labels as stacked dialogs, each a two-column grid built from the
 * Hardcode label array chosen by a numeric layer code. A tap either opens a deeper dialog through
 * showLocation or reports the tapped label to this dialog's Response and closes the dialog. On
 * layers 10, 11 and 12 a long press reports the label instead of opening the next level. Each
 * nested dialog gets a Response that passes the value to its parent's Response and then closes the
 * parent, so one pick reaches the first dialog's caller and closes every open level. A dialog
 * needs a layer code at construction and setResponse before it is shown.
 */
package com.obnolix.royal_taxi.application.fragment;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.obnolix.royal_taxi.application.connector.Response;
import com.obnolix.royal_taxi.constants.Hardcode;
import com.obnolix.royal_taxi.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One level of the location picker. The layer code fixes both the labels shown and what each grid
 * position does. Layer 0 opens 10 to 13. Layer 10 opens 200 to 209 and layer 11 opens 210 to 219.
 * Layer 12 opens 220, 223 to 229, 2210 and 2211, except at positions 1 and 2, which report their
 * label directly. Layer 13 and every three- or four-digit layer only report.
 */
public class LocationDialogFragment extends DialogFragment {
    /**
     * Back button from the inflated layout. The click listener compares against this reference, so
     * it must be assigned before the listener is attached.
     */
    private Button backbtn;
    /**
     * Labels for the grid cells, in grid order. onCreateView reads its length unguarded, so it
     * must be non-null by then; only the layer constructor assigns it.
     */
    private String[] imgText;
    private GridView gridView;
    /**
     * Layer code, fixed at construction and read by both grid listeners to decide what a position
     * means. It stays 0 when the empty constructor is used.
     */
    private long layer;
    private View.OnClickListener listener;
    /**
     * Receiver of the chosen label. It is the caller's callback for the first dialog and a
     * forwarding callback from the parent's showLocation for nested ones. Every reporting branch
     * dereferences it, so it must be set before any tap.
     */
    private Response response;

    /**
     * Needed so the framework can recreate the fragment. That path leaves layer at 0 and imgText
     * and response null.
     */
    public LocationDialogFragment(){

    }
    /**
     * Maps the layer code to its label array by exact match. The code must be one of the values
     * listed. Any other value, such as 14 or 221, leaves imgText null and onCreateView cannot
     * build the grid. The same code must also appear in the click chains below or taps on that
     * layer do nothing.
     */
    LocationDialogFragment(long layer){
        this.layer = layer;
        if(layer == 0){
            imgText = Hardcode.layer0;
        }
        else if(layer == 10){
            imgText = Hardcode.layer10;
        }
        else if(layer == 11){
            imgText = Hardcode.layer11;
        }
        else if(layer == 12){
            imgText = Hardcode.layer12;
        }
        else if(layer == 13){
            imgText = Hardcode.layer13;
        }
        else if(layer == 200){
            imgText = Hardcode.layer200;
        }
        else if(layer == 201){
            imgText = Hardcode.layer201;
        }
        else if(layer == 202){
            imgText = Hardcode.layer202;
        }
        else if(layer == 203){
            imgText = Hardcode.layer203;
        }
        else if(layer == 204){
            imgText = Hardcode.layer204;
        }
        else if(layer == 205){
            imgText = Hardcode.layer205;
        }
        else if(layer == 206){
            imgText = Hardcode.layer206;
        }
        else if(layer == 207){
            imgText = Hardcode.layer207;
        }
        else if(layer == 208){
            imgText = Hardcode.layer208;
        }
        else if(layer == 209){
            imgText = Hardcode.layer209;
        }
        else if(layer == 210){
            imgText = Hardcode.layer210;
        }
        else if(layer == 211){
            imgText = Hardcode.layer211;
        }
        else if(layer == 212){
            imgText = Hardcode.layer212;
        }
        else if(layer == 213){
            imgText = Hardcode.layer213;
        }
        else if(layer == 214){
            imgText = Hardcode.layer214;
        }
        else if(layer == 215){
            imgText = Hardcode.layer215;
        }
        else if(layer == 216){
            imgText = Hardcode.layer216;
        }
        else if(layer == 217){
            imgText = Hardcode.layer217;
        }
        else if(layer == 218){
            imgText = Hardcode.layer218;
        }
        else if(layer == 219){
            imgText = Hardcode.layer219;
        }
        else if(layer == 220){
            imgText = Hardcode.layer220;
        }
        else if(layer == 223){
            imgText = Hardcode.layer223;
        }
        else if(layer == 224){
            imgText = Hardcode.layer224;
        }
        else if(layer == 225){
            imgText = Hardcode.layer225;
        }
        else if(layer == 226){
            imgText = Hardcode.layer226;
        }
        else if(layer == 227){
            imgText = Hardcode.layer227;
        }
        else if(layer == 228){
            imgText = Hardcode.layer228;
        }
        else if(layer == 229){
            imgText = Hardcode.layer229;
        }
        else if(layer == 2210){
            imgText = Hardcode.layer2210;
        }
        else if(layer == 2211){
            imgText = Hardcode.layer2211;
        }
    }
    /**
     * The int argument widens to the long layer parameter. The result still has no Response, so
     * setResponse must follow before show.
     */
    static LocationDialogFragment newInstance(int num){
        return new LocationDialogFragment(num);
    }
    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        // Recreated through the empty constructor, it has neither its layer nor its response, so
        // it closes.
        if(response == null){
            dismiss();
        }
    }
    /**
     * Sets the receiver for the picked value. It must be called before the dialog is created,
     * since onCreate closes a dialog whose response is still null.
     */
    public void setResponse(Response r){
        response = r;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState){
        // Hides the dialog title bar. A window feature must be requested before the dialog's
        // content is set, which happens only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.location_dialog_fragment, container);
        backbtn = v.findViewById(R.id.backBtn);
        // One map per label, keyed "text", because SimpleAdapter binds each row by map key. Grid
        // position i therefore shows imgText[i].
        List<Map<String, Object>> list = new ArrayList<>();
        for(int i = 0; i < imgText.length; i++){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", imgText[i]);
            list.add(map);
        }
        // Binds the "text" value of each map to the view with id text in grid_item, one cell per
        // label.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list, R.layout.grid_item, new String[]{"text"}, new int[]{R.id.text});
        gridView = v.findViewById(R.id.main_page_gridview);
        // Two columns put positions 0 and 1 on the first row, 2 and 3 on the second, and so on.
        // Position 5, for example, is the right cell of the third row.
        gridView.setNumColumns(2);
        gridView.setAdapter(adapter);
        // Long press is the way to pick a second-level entry itself rather than descend into it.
        // For layer 10 the reported string is the cell's own label, because imgText is
        // Hardcode.layer10 there. A long press at position 3 therefore reports Hardcode.layer10[3]
        // and closes this dialog.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Branches exist only for positions 0 to 9 on layers 10 and 11 and 0 to 11 on
                // layer 12. A press elsewhere reports nothing, but the return below still consumes
                // it on those three layers.
                if(layer == 10 && position == 0){
                    // The value goes to the Response before the dialog closes. For a nested dialog
                    // that Response closes the parent levels, so every open level shuts on one
                    // press.
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 1){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 2){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 3){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 4){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 5){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 6){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 7){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 8){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 10 && position == 9){
                    response.onFinish(Hardcode.layer10[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 0){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 1){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 2){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 3){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 4){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 5){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 6){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 7){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 8){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 11 && position == 9){
                    response.onFinish(Hardcode.layer11[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 0){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 1){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 2){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 3){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 4){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 5){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 6){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 7){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 8){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 9){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 10){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 11){
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                // A press reported above is consumed, so the grid does not also deliver the ordinary
                // item click for the same position; on other layers the click still follows.
                return layer == 10 || layer == 11 || layer == 12;
            }
        });
        // Decides per layer whether a tap descends or reports. The three if/else chains below,
        // starting at layers 0, 210 and 220, test different layer codes, so at most one branch
        // runs per tap. The new layer code is the parent code followed by the position: layer 10
        // position 4 opens 204, and layer 12 position 10 opens 2210.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(layer == 0 && position == 0) {
                    // Layer 0 only navigates. Positions 0 to 3 open layers 10 to 13, and a tap at
                    // any other position does nothing.
                    showLocation(10);
                }
                else if(layer == 0 && position == 1) {
                    showLocation(11);
                }
                else if(layer == 0 && position == 2){
                    showLocation(12);
                }
                else if(layer == 0 && position == 3){
                    showLocation(13);
                }
                else if(layer == 10 && position == 0){
                    showLocation(200);
                }
                else if(layer == 10 && position == 1){
                    showLocation(201);
                }
                else if(layer == 10 && position == 2){
                    showLocation(202);
                }
                else if(layer == 10 && position == 3){
                    showLocation(203);
                }
                else if(layer == 10 && position == 4){
                    showLocation(204);
                }
                else if(layer == 10 && position == 5){
                    showLocation(205);
                }
                else if(layer == 10 && position == 6){
                    showLocation(206);
                }
                else if(layer == 10 && position == 7){
                    showLocation(207);
                }
                else if(layer == 10 && position == 8){
                    showLocation(208);
                }
                else if(layer == 10 && position == 9){
                    showLocation(209);
                }
                else if(layer == 11 && position == 0){
                    showLocation(210);
                }
                else if(layer == 11 && position == 1){
                    showLocation(211);
                }
                else if(layer == 11 && position == 2) {
                    showLocation(212);
                }
                else if(layer == 11 && position == 3){
                    showLocation(213);
                }
                else if(layer == 11 && position == 4){
                    showLocation(214);
                }
                else if(layer == 11 && position == 5){
                    showLocation(215);
                }
                else if(layer == 11 && position == 6){
                    showLocation(216);
                }
                else if(layer == 11 && position == 7){
                    showLocation(217);
                }
                else if(layer == 11 && position == 8){
                    showLocation(218);
                }
                else if(layer == 11 && position == 9){
                    showLocation(219);
                }
                else if(layer == 12 && position == 0) {
                    showLocation(220);
                }
                else if(layer == 12 && position == 1) {
                    // Unlike its neighbours, layer 12 at positions 1 and 2 reports the label and
                    // closes this dialog instead of opening a deeper level.
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 2) {
                    response.onFinish(Hardcode.layer12[position]);
                    getDialog().dismiss();
                }
                else if(layer == 12 && position == 3){
                    showLocation(223);
                }
                else if(layer == 12 && position == 4){
                    showLocation(224);
                }
                else if(layer == 12 && position == 5){
                    showLocation(225);
                }
                else if(layer == 12 && position == 6){
                    showLocation(226);
                }
                else if(layer == 12 && position == 7){
                    showLocation(227);
                }
                else if(layer == 12 && position == 8){
                    showLocation(228);
                }
                else if(layer == 12 && position == 9){
                    showLocation(229);
                }
                else if(layer == 12 && position == 10){
                    showLocation(2210);
                }
                else if(layer == 12 && position == 11){
                    showLocation(2211);
                }
                else if(layer == 13 && position == 0) {
                    // Layer 13 has no deeper level. Positions 0 to 7 report Hardcode.layer13 at
                    // that index and close the dialog.
                    response.onFinish(Hardcode.layer13[position]);
                    getDialog().dismiss();
                }
                else if(layer == 13 && position == 1) {
                    response.onFinish(Hardcode.layer13[position]);
                    getDialog().dismiss();
                }
                else if(layer == 13 && position == 2) {
                    response.onFinish(Hardcode.layer13[position]);
                    getDialog().dismiss();
                }
                else if(layer == 13 && position == 3) {
                    response.onFinish(Hardcode.layer13[position]);
                    getDialog().dismiss();
                }
                else if(layer == 13 && position == 4) {
                    response.onFinish(Hardcode.layer13[position]);
                    getDialog().dismiss();
                }
                else if(layer == 13 && position == 5) {
                    response.onFinish(Hardcode.layer13[position]);
                    getDialog().dismiss();
                }
                else if(layer == 13 && position == 6) {
                    response.onFinish(Hardcode.layer13[position]);
                    getDialog().dismiss();
                }
                else if(layer == 13 && position == 7) {
                    response.onFinish(Hardcode.layer13[position]);
                    getDialog().dismiss();
                }
                else if(layer == 200) {
                    for(int i = 0; i < Hardcode.layer200.length; i++) {

                        // In a leaf dialog the Response comes from the parent's showLocation. The
                        // parent therefore receives the value and closes before this dialog's own
                        // dismiss runs on the next line.
                        response.onFinish(Hardcode.layer200[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 201) {
                    for(int i = 0; i < Hardcode.layer201.length; i++) {

                        response.onFinish(Hardcode.layer201[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 202) {
                    for(int i = 0; i < Hardcode.layer202.length; i++) {

                        response.onFinish(Hardcode.layer202[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 203) {
                    for(int i = 0; i < Hardcode.layer203.length; i++) {

                        response.onFinish(Hardcode.layer203[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 204) {
                    for(int i = 0; i < Hardcode.layer204.length; i++) {

                        response.onFinish(Hardcode.layer204[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 205) {
                    for(int i = 0; i < Hardcode.layer205.length; i++) {

                        response.onFinish(Hardcode.layer205[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 206) {
                    for(int i = 0; i < Hardcode.layer206.length; i++) {

                        response.onFinish(Hardcode.layer206[position]);
                        getDialog().dismiss();
                        break;

                    }
                }

                else if(layer == 207) {
                    for(int i = 0; i < Hardcode.layer207.length; i++) {

                        response.onFinish(Hardcode.layer207[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 208) {
                    for(int i = 0; i < Hardcode.layer208.length; i++) {

                        response.onFinish(Hardcode.layer208[position]);
                        getDialog().dismiss();
                        break;

                    }
                }

                else if(layer == 209) {
                    for(int i = 0; i < Hardcode.layer209.length; i++) {

                        response.onFinish(Hardcode.layer209[position]);
                        getDialog().dismiss();
                        break;

                    }
                }


                // A new if chain starts here. It is reached after the chain above whatever the
                // layer, but it matches only layers 210 to 219, so it cannot act a second time on
                // a tap already handled.
                if(layer == 210) {
                    for(int i = 0; i < Hardcode.layer210.length; i++) {

                        response.onFinish(Hardcode.layer210[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 211) {
                    for(int i = 0; i < Hardcode.layer211.length; i++) {

                        response.onFinish(Hardcode.layer211[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 212) {
                    for(int i = 0; i < Hardcode.layer212.length; i++) {

                        response.onFinish(Hardcode.layer212[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 213) {
                    for(int i = 0; i < Hardcode.layer213.length; i++) {

                        response.onFinish(Hardcode.layer213[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 214) {
                    for(int i = 0; i < Hardcode.layer214.length; i++) {

                        response.onFinish(Hardcode.layer214[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 215) {
                    for(int i = 0; i < Hardcode.layer215.length; i++) {

                        response.onFinish(Hardcode.layer215[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 216) {
                    for(int i = 0; i < Hardcode.layer216.length; i++) {

                        response.onFinish(Hardcode.layer216[position]);
                        getDialog().dismiss();
                        break;

                    }
                }

                else if(layer == 217) {
                    for(int i = 0; i < Hardcode.layer217.length; i++) {

                        response.onFinish(Hardcode.layer217[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 218) {
                    for(int i = 0; i < Hardcode.layer218.length; i++) {

                        response.onFinish(Hardcode.layer218[position]);
                        getDialog().dismiss();
                        break;

                    }
                }

                else if(layer == 219) {
                    for(int i = 0; i < Hardcode.layer219.length; i++) {

                        response.onFinish(Hardcode.layer219[position]);
                        getDialog().dismiss();
                        break;

                    }
                }

                // Third chain, for layer 220 and the layers opened from layer 12 positions 3 to
                // 11, namely 223 to 229, 2210 and 2211. It is handled the same way as the leaf
                // blocks above.
                if(layer == 220) {
                    for(int i = 0; i < Hardcode.layer220.length; i++) {

                        response.onFinish(Hardcode.layer220[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 223) {
                    for(int i = 0; i < Hardcode.layer223.length; i++) {

                        response.onFinish(Hardcode.layer223[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 224) {
                    for(int i = 0; i < Hardcode.layer224.length; i++) {

                        response.onFinish(Hardcode.layer224[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 225) {
                    for(int i = 0; i < Hardcode.layer225.length; i++) {

                        response.onFinish(Hardcode.layer225[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 226) {
                    for(int i = 0; i < Hardcode.layer226.length; i++) {

                        response.onFinish(Hardcode.layer226[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 227) {
                    for(int i = 0; i < Hardcode.layer227.length; i++) {

                        response.onFinish(Hardcode.layer227[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 228) {
                    for(int i = 0; i < Hardcode.layer228.length; i++) {

                        response.onFinish(Hardcode.layer228[position]);
                        getDialog().dismiss();
                        break;

                    }
                }

                else if(layer == 229) {
                    for(int i = 0; i < Hardcode.layer229.length; i++) {

                        response.onFinish(Hardcode.layer229[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 2210) {
                    // The four-digit codes come from layer 12 positions 10 and 11, since those
                    // positions do not fit one digit after 22. The constructor maps them to
                    // Hardcode.layer2210 and layer2211.
                    for(int i = 0; i < Hardcode.layer2210.length; i++) {

                        response.onFinish(Hardcode.layer2210[position]);
                        getDialog().dismiss();
                        break;

                    }
                }
                else if(layer == 2211) {
                    for(int i = 0; i < Hardcode.layer2211.length; i++) {

                        response.onFinish(Hardcode.layer2211[position]);
                        getDialog().dismiss();
                        break;

                    }
                }


            }

        });

        // Checks the clicked view because the listener is a shared object. Only backbtn is
        // registered, so a click on it closes this dialog alone and leaves parent dialogs open.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == backbtn){
                    getDialog().dismiss();
                }
            }
        };
        backbtn.setOnClickListener(listener);
        return v;
    }
    // Opens a nested dialog for the given layer and passes its chosen value up, closing this dialog too
    public void showLocation(int layer){
        // Uses the activity's fragment manager, so the nested dialog is a sibling of this one
        // rather than a child, and this dialog stays open beneath it until a value comes back or
        // it is closed.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The layer argument is the code the click handler computed, for example 11 to 210 for
        // position 0. It must be a code the constructor knows, or the nested dialog has no labels.
        LocationDialogFragment newFragment = LocationDialogFragment.newInstance(layer);
        // This forwarding Response links the levels. A pick three levels deep calls each parent's
        // onFinish in turn up to the caller's Response, and each level then closes as the calls
        // return.
        newFragment.setResponse(new Response() {
            @Override
            public void onFinish(String value) {
                // Forwards before closing, so the outer callbacks run while this dialog still
                // exists.
                response.onFinish(value);
                // getDialog can be null once this fragment's dialog is gone, for instance after
                // its back button closed it while the nested dialog stayed open, so the dismiss is
                // guarded.
                if(getDialog() != null){
                    getDialog().dismiss();
                }
            }

            @Override
            public void onFinishInt(long value) {

            }
        });
        // Showing through a fresh transaction adds and commits the nested dialog under the tag
        // "dialog", the same tag at every level.
        newFragment.show(fragmentTransaction, "dialog");
    }
}

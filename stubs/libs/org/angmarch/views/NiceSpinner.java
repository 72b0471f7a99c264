// Stand-in for NiceSpinner (org.angmarch.views), which no registry here serves: a TextView that
// shows the chosen item and, when tapped, offers the items in a dialog.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {

    private final List<Object> items = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled() && !items.isEmpty()) {
                    showChoices();
                }
            }
        });
    }

    /**
     * Replaces the items and selects the first.
     */
    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        setSelectedIndex(0);
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows the item at position; the listener is not told.
     */
    public void setSelectedIndex(int position) {
        setText(items.isEmpty() ? "" : String.valueOf(items.get(position)));
    }

    /**
     * No arrow is drawn here, so there is none to hide.
     */
    public void hideArrow() {
    }

    private void showChoices() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setSelectedIndex(which);
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(((AlertDialog) dialog).getListView(), NiceSpinner.this, which, which);
                        }
                    }
                })
                .show();
    }
}

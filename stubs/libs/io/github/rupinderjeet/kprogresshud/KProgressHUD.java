// Stand-in for KProgressHUD (io.github.rupinderjeet.kprogresshud), which no registry here serves:
// a plain progress dialog with a label.
package io.github.rupinderjeet.kprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class KProgressHUD {

    private final ProgressDialog dialog;

    public KProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
    }

    public KProgressHUD setLabel(String label) {
        dialog.setMessage(label);
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

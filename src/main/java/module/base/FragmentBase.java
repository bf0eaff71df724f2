/*
 * Gives every screen the host activity and one lazily created, non-cancelable progress dialog.
 * Calls to show and dismiss may repeat without stacking dialogs or failing.
 */
package module.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelvitor.MainActivity;

/**
 * Base of every screen: keeps the hosting MainActivity and one progress dialog.
 */
public class FragmentBase extends Fragment {

    public MainActivity mainActivity;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires every host activity to be a MainActivity; any other host throws
        // ClassCastException when the fragment is attached.
        mainActivity = (MainActivity) context;
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            // Built from mainActivity, so the first call must come after onAttach.
            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot close it; only dismissProgressDialog does.
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

package com.ralnoro.bluevideo.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A "please wait" dialog with a message. Callers add it through a FragmentTransaction (the same
 * instance may be added again after a dismiss) and close it with dismiss().
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments() == null ? null : getArguments().getString(ARG_MESSAGE));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Callers dismiss from network callbacks, which may come after the activity saved its state or
     * when the dialog is no longer (or was never) added: neither may throw.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}

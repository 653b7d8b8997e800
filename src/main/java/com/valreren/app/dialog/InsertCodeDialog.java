package com.valreren.app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.api.fragment.ApiTaskFragment;

/**
 * Asks for an event code and sends it through the ApiTaskFragment: with checkOnly the code is
 * checked against the event on screen (action 36), otherwise it is redeemed (action 23). The
 * result reaches the host through onTaskFinished.
 */
public class InsertCodeDialog extends DialogFragment {

    private ApiTaskFragment apiTaskFragment;
    private boolean checkOnly;

    public void setApiTaskFragment(ApiTaskFragment apiTaskFragment, boolean checkOnly) {
        this.apiTaskFragment = apiTaskFragment;
        this.checkOnly = checkOnly;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText codeEditText = new EditText(getActivity());
        codeEditText.setSingleLine(true);
        codeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ui_insert_code_title)
                .setView(codeEditText)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = codeEditText.getText().toString().trim();
                        // Blank input and a dialog restored without its task fragment send nothing.
                        if (code.length() == 0 || apiTaskFragment == null) {
                            return;
                        }
                        if (checkOnly) {
                            apiTaskFragment.checkRedeemEvent(code);
                        } else {
                            apiTaskFragment.redeemEvent(code);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

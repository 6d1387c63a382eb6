/*
 * Confirmation dialog that shows a question and, when OK is pressed, reports an action type and
 * item index to an OkCallback. newInstance stores idx, question, TYPE and optionally showCancel in
 * the arguments, and onViewCreated reads them back into the base dialog's views. The callback
 * comes from the host in onAttach, or from the target fragment in onCreateDialog when the host
 * does not implement it.
 */
package com.raldebex.homework.pdiary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.shared.gui.CommonDialogFragment;

public class PDiaryQuestionDialogFragment extends CommonDialogFragment {

	private OkCallback callback;
	
	private int idx;
	private String question; 
	private int TYPE=-1;
	
	boolean showCancel=true;

	public interface OkCallback {
        public void onPDiaryOk(int TYPE, int idx);
    }

    /**
     * Leaves showCancel unset, so onViewCreated falls back to true and the cancel button stays
     * visible.
     */
    public static PDiaryQuestionDialogFragment newInstance(int idx, String question, int TYPE) {
    	Bundle args = new Bundle();
    	PDiaryQuestionDialogFragment fragment = new PDiaryQuestionDialogFragment();
        args.putInt("idx", idx);
		args.putString("question", question);
        args.putInt("TYPE", TYPE);
        fragment.setArguments(args);
        return fragment;
	}

    public static PDiaryQuestionDialogFragment newInstance(int idx, String question, int TYPE, boolean showCancel) {
        Bundle args = new Bundle();
        PDiaryQuestionDialogFragment fragment = new PDiaryQuestionDialogFragment();
        args.putInt("idx", idx);
        args.putString("question", question);
        args.putInt("TYPE", TYPE);
        args.putBoolean("showCancel", showCancel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Compared by the host's onPDiaryOk to pick the action; the values must stay distinct from
     * each other and from 9999.
     */
    public static int TYPE_PDIARY_DELETE=101;
	public static int TYPE_PDIARY_EDIT=102;
	public static int TYPE_PDIARY_COMMENT_DELETE=201;
	public static int TYPE_PDIARY_COMMENT_EDIT=202;
	private void doAction() {
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            if (callback == null) {
                // A target fragment that is not an OkCallback throws here; the exception is
                // printed and the callback stays null.
                callback = (OkCallback)getTargetFragment();
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
 
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    	getDialog().setCanceledOnTouchOutside(false);
    	super.onViewCreated(view, savedInstanceState);
		// Missing arguments give idx -1 and TYPE -1; an idx of -1 makes the OK button only close
		// the dialog.
		idx = getArguments().getInt("idx", -1);
		question = getArguments().getString("question");
        TYPE = getArguments().getInt("TYPE", -1);
        showCancel=getArguments().getBoolean("showCancel", true);

		// Without a cancel button the dialog also ignores back presses, so OK is the only way to
		// close it.
		if(!showCancel) {
            But_common_cancel.setVisibility(View.GONE);
            setCancelable(false);
        }
		TV_common_content.setText(question);
    }

    @Override
    protected void okButtonEvent() {
        // The callback fires before dismiss, so the host acts while this dialog is still attached.
        if(idx!=-1)
            callback.onPDiaryOk(TYPE, idx);
        dismiss();
    }

    @Override
    protected void cancelButtonEvent() {
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OkCallback leaves the callback to the target fragment.
        if (context instanceof OkCallback) {
            callback = (OkCallback)context;
        }
    }
}

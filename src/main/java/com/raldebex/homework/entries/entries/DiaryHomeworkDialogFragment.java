/*
 * Shows a confirmation dialog about having homework checked by a teacher, passes the OK or cancel
 * choice to a SubmitCallBack, then closes. The dialog text is built once in onViewCreated from two
 * flags, so checkWeather and minusPaper take effect only when called before the view exists.
 */
package com.raldebex.homework.entries.entries;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.gui.CommonDialogFragment;

public class DiaryHomeworkDialogFragment extends CommonDialogFragment {

    private boolean chkWeather = false, minuspaper = false;
    private long topicId, diaryId;
    private SubmitCallBack callback;

    public void checkWeather(boolean chk) {
        chkWeather = chk;
    }
    
    /**
     * There is no way to clear this flag once it is set.
     */
    public void minusPaper(){
    	minuspaper = true;
    }

    public static DiaryHomeworkDialogFragment newInstance() {
        Bundle args = new Bundle();
        DiaryHomeworkDialogFragment fragment = new DiaryHomeworkDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try {
            // The target fragment is tried only when onAttach found no callback on the host; a
            // failed cast is logged and leaves callback null.
            if (callback == null)
                callback = (SubmitCallBack) getTargetFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getDialog().setCanceledOnTouchOutside(false);

        super.onViewCreated(view, savedInstanceState);

        String confirm = getResources().getString(R.string.diary_check_teacher);
        // The resource string holds one format placeholder: when chkWeather is false it gets the
        // extra confirmation text, and when true it gets an empty string.
        if (!chkWeather)
            confirm = String.format(confirm, getResources().getString(R.string.diary_check_teacher_cfm));
        else
            confirm = String.format(confirm, "");
        
        if(minuspaper){
        	// The paper note goes on its own line, in parentheses, after the formatted text.
        	confirm += "\n("+getString(R.string.diary_today_writed_but_paper)+")";
        }

        TV_common_content.setText(confirm);
        IV_common_dialog.setImageResource(R.drawable.teacher_300);
        IV_common_dialog.setVisibility(View.VISIBLE);
    }

    @Override
    protected void okButtonEvent() {
        // Submit is reported only when diaryId differs from -1; the dialog is dismissed either
        // way.
        if (diaryId != -1)
            callback.onSubmitHomework();
        dismiss();
    }

    @Override
    protected void cancelButtonEvent() {
        callback.onCancelHomework();
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (SubmitCallBack) context;
        } catch (ClassCastException e) {
            // host is not a callback; the target fragment is tried in onViewCreated
        }
    }

    public interface SubmitCallBack {
        void onSubmitHomework();

        void onCancelHomework();
    }
}

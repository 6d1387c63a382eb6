/*
 * Shows a confirmation dialog before a diary is submitted, using the text and image views of the
 * shared common dialog. Callers set the weather and paper flags first, and onViewCreated turns
 * them into the message. The OK and cancel buttons report back through SubmitCallBack, which comes
 * from the host activity in onAttach or, failing that, from the target fragment.
 */
package com.raldebex.homework.pdiary;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldebex.homework.R;
import com.raldebex.homework.shared.gui.CommonDialogFragment;

public class DiaryWritePDiaryDialogFragment extends CommonDialogFragment {

    private long topicId;
    private boolean chkWeather;
    private long diaryId;
    private boolean minuspaper;

    /**
     * Must be called before the view is created: false puts the teacher confirmation text into the
     * message, and true leaves that slot empty.
     */
    public void checkWeather(boolean chk) {
        chkWeather = chk;
    }

    /**
     * Once set, it appends a note line to the message; nothing in this class clears it again.
     */
    public void minusPaper() {
        minuspaper = true;
    }

    private SubmitCallBack callback;

    public interface SubmitCallBack {
        void onSubmitHomework();

        void onCancelHomework();
    }

    /**
     * 다이얼로그를 생성한다.
     *
     * @return {@link DiaryWritePDiaryDialogFragment}
     */

    public static DiaryWritePDiaryDialogFragment newInstance() {
        Bundle args = new Bundle();
        DiaryWritePDiaryDialogFragment fragment = new DiaryWritePDiaryDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // onAttach runs first, so a host that implements the callback takes precedence; if the
        // target fragment does not implement it either, the cast failure is only logged.
        try {
            if (callback == null)
                callback = (SubmitCallBack) getTargetFragment();

        } catch (Exception e) {
            e.printStackTrace();
        }
        getDialog().setCanceledOnTouchOutside(false);

        super.onViewCreated(view, savedInstanceState);
        // The resource is a format template with one placeholder, filled either with the teacher
        // confirmation string or with an empty string.
        String confirm = getResources().getString(R.string.pdiary_check_submit);
        if (!chkWeather) {
            confirm = String.format(confirm, getResources().getString(R.string.diary_check_teacher_cfm));
        } else {
            confirm = String.format(confirm, "");
        }
        if (minuspaper) {
            confirm += "\n(" + getString(R.string.diary_today_writed_but_paper) + ")";
        }
        TV_common_content.setText(confirm);
        IV_common_dialog.setImageResource(R.drawable.teacher_300);
        IV_common_dialog.setVisibility(View.VISIBLE);

    }

    @Override
    protected void okButtonEvent() {
        // Submit is reported only when diaryId is not -1; the dialog closes either way.
        if (diaryId != -1L) {
            callback.onSubmitHomework();
        }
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
            // The host may not implement the callback; the target fragment is tried later.
        }
    }
}

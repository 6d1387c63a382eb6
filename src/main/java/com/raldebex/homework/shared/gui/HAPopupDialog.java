/*
 * Wraps an Android Dialog with a subclass hook lifecycle: each constructor builds the dialog,
 * configures its window, then calls onCreate, where subclasses call setContentView. show and
 * showWarp refuse to run until a content view is set, call the onShow hook, size the window to
 * fill its parent or wrap its content, and display the dialog. dismiss and the listener and cancel
 * setters pass straight through to the wrapped dialog.
 */
package com.raldebex.homework.shared.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.raldebex.homework.R;

public class HAPopupDialog {
    protected final Context context;
    private final Dialog dialog;
    private final WindowManager windowManager;
    private View root;

    public HAPopupDialog(Context context){
        this.context = context;
        dialog = new Dialog(context, R.style.Theme_HAPopupDialog);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.75f;
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setAttributes(lpWindow);

        // onCreate runs inside this constructor, before a subclass's own field initializers and
        // constructor body, so overrides must not depend on those.
        onCreate();
    }

    /**
     * Unlike the first constructor this uses the default dialog theme, blocks dismissal by outside
     * touches and dims the background less, 0.3 instead of 0.75.
     */
    public HAPopupDialog(Context context, boolean isGrow){
        this.context = context;
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Requested before onCreate so that it precedes setContentView, since Android needs window
        // features set before content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.3f;
        lpWindow.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lpWindow);

        onCreate();
    }

    public void setCancellable(Boolean cancel) {
        dialog.setCancelable(cancel);
    }

    /**
     * No title feature or dim settings are applied here; the given style governs the window.
     */
    public HAPopupDialog(Context context, int iStyeResID){
        this.context = context;
        dialog = new Dialog(context, iStyeResID);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        onCreate();
    }

    protected void onCreate(){}
    protected void onShow(){}

    /**
     * Replaces the width and height set in the constructor with MATCH_PARENT, so the window
     * matches its parent even when the constructor asked for WRAP_CONTENT.
     */
    private void preShow(int iLeftMargin, int iTopMargin, int iRightMargin, int iBottomMargin){
        if(root == null){
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        onShow();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
    }

    public void showWarp(){
        if(root == null){
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        onShow();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.show();
    }

    public void setContentView(View root) {
        this.root = root;
        dialog.setContentView(root);
    }

    public void setContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and routed through setContentView(View) so root is recorded
        // for the checks in show and showWarp.
        setContentView(inflater.inflate(layoutResID, null));
    }

    public void show(int iLeftMargin, int iTopMargin, int iRightMargin, int iBottomMargin) {
        preShow(iLeftMargin, iTopMargin, iRightMargin, iBottomMargin);
        dialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    public void dismiss(){
        dialog.dismiss();
    }
}

/*
 * Shows a toast whose view is inflated from a custom layout, using the app font and HTML-formatted
 * text. Each makeShow overload turns its body into a String and calls initialize. initialize
 * builds the styled text, configures the toast through setup and shows it on the main thread. The
 * toast field always points back to this object, so setup and showToast act on the instance
 * itself.
 */
package com.raldebex.homework.shared;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.homework.R;

public class HAToast extends Toast {

    Toast toast;
    Context mContext;

    public HAToast(Context context) {
        super(context);

        mContext = context;
    }

    /**
     * Each makeShow sets the view, gravity and duration again on this same instance before showing
     * it, so one HAToast can be reused for later messages.
     */
    public void makeShow(Context context, String body, int duration) {

        mContext = context;
        toast = this;

        initialize(body, duration);
    }

    /**
     * toString drops any spans in a styled CharSequence; only its plain text is parsed as HTML.
     */
    public void makeShow(Context context, CharSequence body, int duration) {

        mContext = context;
        toast = this;

        initialize(body.toString(), duration);
    }

    public void makeShow(Context context, @StringRes int body, int duration) {

        mContext = context;
        toast = this;

        initialize(context.getResources().getString(body), duration);
    }


    private void initialize(String body, int duration) {

        // Uses mContext, which each makeShow overwrites with its own context before calling here.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View v = inflater.inflate(R.layout.ha_toast_layout, null);

        TextView text = (TextView) v.findViewById(R.id.tvMessages);
        TypeFaceUtil.setFont(mContext, text);

        // Newlines become <br> so HTML parsing keeps the line breaks; e.g. "Saved\nDone" shows on
        // two lines. Every occurrence of the text color= is removed, so a font tag's color
        // attribute loses its name.
        String s = body.replace("\n", "<br>").replace("color=", "");

        TypeFaceUtil.setFont(mContext, v);


        Spanned sBody;

        // The two-argument fromHtml exists only from API 24 (N); older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
            sBody = Html.fromHtml(s);
        else
            sBody = Html.fromHtml(s, Html.FROM_HTML_MODE_COMPACT);

        text.setText(sBody);

        setup(v, duration);

        // A toast must be shown from a thread with a Looper. On the main thread it shows at once;
        // from any other thread the show is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    showToast();
                }
            });
        }
    }

    private void setup(View v, int duration) {
        // Centres the toast vertically with no offset, instead of the default position near the
        // bottom.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(v);
    }

    public void showToast() {

        toast.show();
    }

}

/*
 * Background task that shows a progress dialog on the UI thread while it runs and dismisses it
 * when it finishes or is cancelled. The background step reads a start and end index from its
 * arguments and returns an empty list, which it also keeps in items.
 */
package com.raldebex.homework.pdiary;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.raldebex.homework.shared.L;
import com.raldebex.homework.shared.Util;

import java.util.ArrayList;

public class PDiaryAsyncTask extends AsyncTask<Integer, Integer, ArrayList<PDiaryItem>> {
    String TAG = "PDiaryAsyncTask";
    String lang;
    Context context;
    ProgressDialog dialog;
    ArrayList<PDiaryItem> items;

    public PDiaryAsyncTask(Context context) {
        this.context = context;
        // The device language is fixed when the task is built, not when it runs.
        this.lang = Util.getDeviceLang();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog uses the constructor's context, so that context must be able to show a
        // dialog. The dialog is dismissed in onPostExecute or onCancelled.
        dialog = new ProgressDialog(context);
        dialog.show();
    }

    @Override
    protected ArrayList<PDiaryItem> doInBackground(Integer... params) {
        // execute must be given at least two integers, or reading these indexes throws.
        int s_idx = params[0];
        int e_idx = params[1];

        items = new ArrayList<>();
        return items;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ArrayList<PDiaryItem> pDiaryItems) {
        super.onPostExecute(pDiaryItems);
        L.d(TAG, "onostexecute");
        dialog.dismiss();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    protected void onCancelled(ArrayList<PDiaryItem> pDiaryItems) {
        super.onCancelled(pDiaryItems);
        dialog.dismiss();
    }
}

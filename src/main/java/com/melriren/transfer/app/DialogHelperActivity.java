/*
 * Builds and tracks the app's modal AlertDialogs. Each Show method makes a new builder and a
 * non-cancelable dialog, shows it at once and stores it in progressDialog. HideProgressDialog and
 * isDialogshowing then act on that stored dialog. The first two Show methods inflate
 * progressbar_layout into the dialog; the third shows only the message. The two variants with a
 * button close themselves through HideProgressDialog.
 */
package com.melriren.transfer.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

public class DialogHelperActivity {

    private Context ctx;
    private AlertDialog.Builder dialogBuilder;
    /**
     * The dialog from the latest Show call; every call overwrites this reference, so Hide and
     * isDialogshowing only ever reach the most recent dialog.
     */
    private AlertDialog progressDialog;

    public DialogHelperActivity(Context ctx) {
        this.ctx = ctx;
    }


    public void ShowProgressDialog(String message) {
        dialogBuilder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.progressbar_layout, null);
        dialogBuilder.setView(customView);
        dialogBuilder.setMessage(message);
        // Not cancelable, so the back key and outside touches leave it open; only
        // HideProgressDialog closes this variant.
        dialogBuilder.setCancelable(false);

        progressDialog = dialogBuilder.create();
        progressDialog.show();
    }

    public void ShowProgressDialogwithNegationBution(String message) {
        dialogBuilder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.progressbar_layout, null);
        dialogBuilder.setView(customView);
        dialogBuilder.setMessage(message);

        // Clicking calls HideProgressDialog, which dismisses whatever progressDialog refers to at
        // click time.
        dialogBuilder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HideProgressDialog();

                    }
                }
        );

        dialogBuilder.setCancelable(false);

        progressDialog = dialogBuilder.create();
        progressDialog.show();
    }

    public void ShowProgressDialogwithNoDialogNegationBution(String message) {
        dialogBuilder = new AlertDialog.Builder(ctx);
        dialogBuilder.setMessage(message);

        dialogBuilder.setNegativeButton("Ok, Got It", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HideProgressDialog();

                    }
                }
        );

        dialogBuilder.setCancelable(false);

        progressDialog = dialogBuilder.create();
        progressDialog.show();
    }


    /**
     * Requires a prior Show call, because progressDialog is assigned only in the Show methods.
     */
    public void HideProgressDialog() {
        progressDialog.dismiss();
    }

    public boolean isDialogshowing() {
        return progressDialog.isShowing();
    }
}

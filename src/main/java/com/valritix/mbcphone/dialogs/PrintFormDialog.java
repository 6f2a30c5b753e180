/*
 * Shows an image decoded from the File passed as DATA, or a warning message when there is no image
 * to show. The bitmap is decoded in onCreate, which runs before onCreateDialog, and its presence
 * picks the layout, theme and button set. Closing from either variant dismisses the dialog and
 * broadcasts a "PrintFormClosed" intent on the client's event bus.
 */
package com.valritix.mbcphone.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.DialogUtils;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.siab.R;
import com.valritix.mbcphone.view.styled.StyledAlertDialog;

import java.io.File;

public class PrintFormDialog extends DialogFragment {

    private Bitmap bitmap = null;
    private AlertDialog dialog;

    public PrintFormDialog() {
    }

    // ─── Events ───

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBitmap();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Styles buttons after the dialog is shown by super.onStart; the image variant has no
        // dialog buttons to style.
        DialogUtils.styleDialogButtons(dialog);
    }

    private void onOkClick(DialogInterface dialog, int which) {
        closeAndNotify();
    }

    /**
     *  Alternative close button
     */
    private void onCloseClick(View view) {
        closeAndNotify();
    }

    private void closeAndNotify() {
        dialog.dismiss();
        Intent intent = new Intent("PrintFormClosed");
        // Both close paths end here, so listeners on the event bus hear of every close made from
        // this dialog's controls.
        MBSClient.getInstance().getEventBus().sendBroadcast(intent);
    }

    private void loadBitmap() {
        try {
            if (getArguments() == null) {
                return;
            }
            File file = (File) getArguments().getSerializable("DATA");
            if (file == null)
                return;

            // decodeFile returns null for a file it cannot decode, so an unreadable image also
            // leads to the warning variant.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            //при ошибке bitmap остаётся null и показывается сообщение вместо формы
        }
    }

    // ─── UI ───

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null bitmap selects the plain alert layout and theme; the print-form layout is used
        // only when decoding succeeded.
        int layout = bitmap == null ? R.layout.dialog_alert : R.layout.dialog_print_form;
        int theme = bitmap == null ? R.style.BasicAlertDialog : R.style.BasicAlertDialog_PrintFormDialogTheme;
        View view = LayoutInflater.from(requireContext()).inflate(layout, null);
        AlertDialog.Builder builder = new StyledAlertDialog.Builder(requireContext(), theme);
        builder.setView(view);
        if (bitmap == null) {
            builder.setTitle(R.string.attention_with_mark);
            TextView msgView = view.findViewById(R.id.messageText);
            msgView.setText(R.string.document_cannot_be_displayed);
            // Only the warning variant has a dialog button; the image variant closes through its
            // own close_button view.
            builder.setPositiveButton(R.string.DialogOK, (dialogInterface, i) -> onOkClick(dialogInterface, i));
        } else {
            //Отобразить изображение на форме
            ImageView imagePreview = view.findViewById(androidx.appcompat.R.id.image);
            imagePreview.setImageBitmap(bitmap);
            view.findViewById(R.id.close_button).setOnClickListener(view1 -> onCloseClick(view1));
        }
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}

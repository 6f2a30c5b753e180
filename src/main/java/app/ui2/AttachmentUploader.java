/*
 * Checks a picked content Uri against a total attachment size limit, copies it into a local file
 * and hands its name, path, size and Uri authority to a consumer. The same object also serves as a
 * request callback: a finished request passes the uploaded file's name, save path, size in
 * kilobytes and bank temp id to that consumer, and a failed one shows an alert. attachFile stores
 * the fragment and consumer only after the size check passes, and both callbacks read that
 * fragment, so they must follow a successful attachFile.
 */
package app.ui2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.DictionaryDataSaver;
import app.util.DialogUtils;
import app.util.FileUtils;

import com.valritix.mbcphone.fragments.BaseFragment;
import com.valritix.mbcphone.siab.R;

import java.io.File;

public class AttachmentUploader implements DictionaryDataSaver {

    private BaseFragment fragment;
    private AttachmentConsumer consumer;

    // Максимальный общий размер вложений в байтах
    private long maxTotalSize = 900 * 1024;

    public void attachFile(BaseFragment fragment, AttachmentConsumer consumer, Uri uri, long attachmentsTotalSizeBytes) {
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        if (activity == null || fragment.getRootView() == null)
            return;

        long fileSize = FileUtils.getStreamSize(activity, uri);
        String fileName = FileUtils.getDisplayName(activity, uri);

        // Example: 819200 bytes already attached plus a 153600-byte file gives 972800, above
        // 921600, so an alert is shown and nothing is saved, stored or consumed.
        if (fileSize + attachmentsTotalSizeBytes > maxTotalSize) {
            DialogUtils.showAlertText(activity,
                    activity.getString(R.string.attachmentsTotalSizeIsTooLargeTmpl, maxTotalSize / 1024.0));
            return;
        }

        // Kept for the later request callbacks, which hide progress and show alerts through this
        // fragment's activity.
        this.fragment = fragment;
        this.consumer = consumer;

        // сохраняем содержимое выбранного Uri в файл
        File file = FileUtils.saveAttachment(fragment.getContext(), uri, fileName);

        // The fourth argument here is the Uri's encoded authority, whereas onRequestDone passes a
        // bank temp id in that slot.
        consumer.consumeAttachment(
                fileName,
                file.getPath(),
                fileSize,
                uri.getEncodedAuthority());
    }

    @Override
    public void onRequestDone(Bundle data, Object result) {
        if (fragment.getActivity() == null) {
            return;
        }
        String fileName = data.getString("Name");
        String bankTempId = data.getString("BankTempID");
        String savePath = data.getString("SavePath");
        // Divided by 1024.0 before it is passed on, so 2048 becomes 2.0.
        int fileSizeInBytes = data.getInt("FILE_SIZE_IN_BYTES");

        // Any missing name, temp id or path takes the failure path, which hides progress and shows
        // the upload error instead of calling the consumer.
        if (TextUtils.isEmpty(fileName) ||
                TextUtils.isEmpty(bankTempId) ||
                TextUtils.isEmpty(savePath)) {
            onRequestFailed(data,fragment.getActivity().getString(R.string.fileUploadError),"");
        } else {
            if (consumer != null) {
                consumer.consumeAttachment(fileName, savePath, fileSizeInBytes / 1024.0, bankTempId);
            }
        }

        hideProgress();
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    private void hideProgress() {
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        if (activity != null)
            DialogUtils.dismissConfirmationDialog(activity);
    }

    @Override
    public void onRequestFailed(Bundle data, String errorMessage, String debugInfo) {
        hideProgress();
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        if (activity != null) {
            DialogUtils.showAlertText(activity, errorMessage);
        }
    }

    public void setMaxTotalSize(long maxTotalSize) {
        this.maxTotalSize = maxTotalSize;
    }

    public interface AttachmentConsumer {
        void consumeAttachment(String name, String tempPath, double fileSizeInKiloBytes, String uriEncodedAuthority);
    }
}

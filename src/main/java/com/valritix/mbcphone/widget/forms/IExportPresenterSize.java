/*
 * Adds to IExportPresenter a callback that receives a downloaded file.
 */
package com.valritix.mbcphone.widget.forms;

import java.io.File;

public interface IExportPresenterSize extends IExportPresenter {

    void onFileDownloadedSize(File attachmentFile);

}

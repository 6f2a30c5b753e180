package com.valritix.mbcphone.widget.forms;

import java.io.File;

/**
 * Receives the outcome of an ExportTask: the export itself, or the file it downloaded.
 */
public interface IExportPresenter {

    void onExportDone();

    void onExportFailed();

    void onFileDownloadFailed();

    void onFileDownloaded(File file);
}

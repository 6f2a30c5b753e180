package model;

import app.request.BaseRequestTask;

/**
 * A request worker as RequestManager keeps it under its key, so that it can be cancelled.
 */
public class TaskEntry {

    private final BaseRequestTask task;

    public TaskEntry(String key, BaseRequestTask task) {
        this.task = task;
    }

    public BaseRequestTask getTask() {
        return task;
    }
}

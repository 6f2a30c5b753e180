/*
 * Base for tasks that put their handling in execute. Run calls execute with the action code and
 * then calls finish, even if execute throws.
 */
package app.async;

import app.request.BaseRequestTask;

/**
 * Задача, передающая код действия в {@link #execute(int)}.
 */
public abstract class ResultTask  extends AsyncTaskBase {

  public ResultTask(BaseRequestTask task, int action, int priority) {
    super(task, action, priority);
  }

  @Override
  public void run() {
    try {
      execute(action);
    } catch (Exception ignored) {
    } finally {
      finish();
    }
  }

  /**
   * Package-private, so subclasses must be in this package.
   */
  abstract void execute(int action);
}

package callbacks;

/**
 * An activity that knows whether it is being given up: MBSClient sets auth required when it is
 * created without an open session, and then sends the user to sign-in. Fragments ask it, under
 * the names below, whether to build their views and start their work.
 */
public interface ActivityStateHolder {

    void setAuthRequired(boolean authRequired);

    boolean isStateLost();

    boolean isRestarting();

    boolean isRestoring();

    boolean isRestored();

    boolean isInvalidState();

    boolean isStopped();

    boolean isStateSaved();

    boolean shouldSkipSetup();

    boolean checkRestartRequired();

    boolean isExcludedFromActions();
}

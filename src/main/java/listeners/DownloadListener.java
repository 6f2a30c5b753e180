package listeners;

/**
 * Told which item of a list was tapped.
 */
public interface DownloadListener {

    void onItemClick(int position);
}

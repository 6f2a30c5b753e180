package cache;

import com.valritix.mbcphone.application.MBSClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the dictionaries the user opened from a form in this session. When one of them is
 * changed (an item added, edited or deleted), its copy in the session database is dropped, so the
 * next opening loads it from the server again.
 */
public class ShouldNotifyCollector {

    private final MBSClient client;

    private final Set<String> opened = Collections.synchronizedSet(new HashSet<>());

    public ShouldNotifyCollector(MBSClient client) {
        this.client = client;
    }

    public void recordDictionary(String dictionaryName) {
        if (dictionaryName != null) {
            opened.add(dictionaryName);
        }
    }

    public void notifyChanged(String dictionaryName) {
        if (opened.remove(dictionaryName)) {
            clearDictionary(dictionaryName);
        }
    }

    public void clearDictionary(String dictionaryName) {
        if (dictionaryName != null && client.getUserSession() != null) {
            client.getUserSession().clearSearchCache(dictionaryName);
        }
    }
}

package o1;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.news.MustReadNewsResponse;

import java.util.List;

/**
 * Hears whether news must be read, as NewsLoader.loadObligatoryNews asks.
 */
public interface MustReadNewsInterface {
    void onMustReadChecked(List<MustReadNewsResponse.NewsInfo> info);

    void onObligatoryNewsError(DocumentError error);
}

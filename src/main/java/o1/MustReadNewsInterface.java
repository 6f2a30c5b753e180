package o1;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.news.MustReadNewsResponse;

import java.util.List;

/**
 * Hears an error of the must-read list (NewsLoader.loadObligatoryNews), and the bank's must-read
 * count (MustReadNewsResponse), which no NewsLoader call asks for.
 */
public interface MustReadNewsInterface {
    void onMustReadChecked(List<MustReadNewsResponse.NewsInfo> info);

    void onObligatoryNewsError(DocumentError error);
}

package o1;

import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.news.NewsResponse;

import java.util.List;

/**
 * Hears the news list that NewsLoader.loadNews brings.
 */
public interface NewsInterface {
    void onNewsLoaded(List<NewsResponse.News> news);

    void onNewsLoadError(DocumentError error);
}

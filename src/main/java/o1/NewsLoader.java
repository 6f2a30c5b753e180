/*
 * Builds a NewsRequest for each call, stamps it with the session id and sends it through one
 * shared DocumentManager. Each send gets an anonymous Callback that parses the reply into the
 * expected response class and routes the error or result to one of three public listener fields.
 * The callbacks call those listeners without a null check, so the matching field must be set
 * before the call. loadObligatoryNews reports errors to mustReadListener but its list to
 * newsListener, so it needs both set.
 */
package o1;

import app.client.DocumentManager;

import com.valritix.mbcphone.screen.model.BaseDocument;
import com.valritix.mbcphone.screen.model.common.DocumentError;
import com.valritix.mbcphone.screen.model.docs.DocumentUtils;
import com.valritix.mbcphone.screen.model.docs.news.NewsReadResponse;
import com.valritix.mbcphone.screen.model.docs.news.NewsRequest;
import com.valritix.mbcphone.screen.model.docs.news.NewsResponse;

/**
 * Sends the news requests of the signed-in user and hands each answer to its listener.
 */
public class NewsLoader {

    public NewsInterface newsListener;
    public MustReadNewsInterface mustReadListener;
    public NewsDeletionInterface deletionListener;

    private final DocumentManager documents = new DocumentManager();

    public void loadNews(String sessionId) {
        // "list" selects the list action; loadObligatoryNews sends an identical request.
        NewsRequest request = new NewsRequest("list");
        request.userSessionId = sessionId;
        documents.sendDocument(request, new Callback(NewsResponse.class) {
            @Override
            public void onError(DocumentError error) {
                newsListener.onNewsLoadError(error);
            }

            @Override
            public void onSuccess(BaseDocument doc) {
                // The cast holds because this Callback parsed the reply with NewsResponse.class.
                newsListener.onNewsLoaded(((NewsResponse) doc).news);
            }
        });
    }

    /**
     * The list for the must-read screen: the presenter keeps its unread must-read items and, once
     * none is left, goes back to the main screen.
     */
    public void loadObligatoryNews(String sessionId) {
        NewsRequest request = new NewsRequest("list");
        request.userSessionId = sessionId;
        documents.sendDocument(request, new Callback(NewsResponse.class) {
            @Override
            public void onError(DocumentError error) {
                mustReadListener.onObligatoryNewsError(error);
            }

            @Override
            public void onSuccess(BaseDocument doc) {
                newsListener.onNewsLoaded(((NewsResponse) doc).news);
            }
        });
    }

    public void markRead(String sessionId, String id) {
        NewsRequest request = new NewsRequest("read");
        request.userSessionId = sessionId;
        // The id is also captured by the callback below and passed back to the listener from this
        // parameter, not from the reply.
        request.newsId = id;
        documents.sendDocument(request, new Callback(NewsReadResponse.class) {
            @Override
            public void onError(DocumentError error) {
                deletionListener.onMarkReadError(error);
            }

            @Override
            public void onSuccess(BaseDocument doc) {
                // Only the exact string "1" counts as success; "0", null or any other text reports
                // false.
                deletionListener.onNewsMarkedRead("1".equals(((NewsReadResponse) doc).result.success), id);
            }
        });
    }

    /**
     * Shares the parsing step: the reply text is parsed into the class given at construction, and
     * each subclass adds only onError and onSuccess.
     */
    private abstract static class Callback implements DocumentManager.DocumentCallback {
        private final Class<? extends BaseDocument> type;

        Callback(Class<? extends BaseDocument> type) {
            this.type = type;
        }

        @Override
        public BaseDocument parseDocument(String response) {
            try {
                return DocumentUtils.stringToXml(response, type);
            } catch (Exception e) {
                // A parse failure returns null instead of throwing; the failure itself is not
                // reported here.
                return null;
            }
        }
    }
}

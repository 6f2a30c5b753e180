package app.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The OkHttp cookie jar of the app's client: keeps the cookies the server sets and the ones the
 * sign-in screens put in before a request, in memory.
 */
public class CookieManager implements CookieJar {

    private final List<Cookie> cookies = new ArrayList<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            remove(cookie.name(), cookie.domain(), cookie.path());
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /** Replaces every kept cookie with the given ones. */
    public synchronized void setCookies(List<Cookie> list) {
        cookies.clear();
        if (list != null) {
            cookies.addAll(list);
        }
    }

    public synchronized void clear() {
        cookies.clear();
    }

    /** Drops the cookies that would be sent to the given address. */
    public synchronized void clearCookies(String url) {
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            return;
        }
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            if (it.next().matches(httpUrl)) {
                it.remove();
            }
        }
    }

    private void remove(String name, String domain, String path) {
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.name().equals(name) && cookie.domain().equals(domain) && cookie.path().equals(path)) {
                it.remove();
            }
        }
    }
}

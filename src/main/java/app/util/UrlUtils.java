/*
 * Parses and normalizes URL strings. toUrl trims the string and drops trailing slashes, toUri
 * converts the host to its ASCII form, and normalizeUri chains both through URIUtils. isValidUrl
 * accepts a string only when all these steps succeed, and getHostAndPort builds on it to return
 * the host with an explicit or scheme-default port.
 */
package app.util;

import android.util.Pair;

import gnu.inet.encoding.IDNA;
import gnu.inet.encoding.IDNAException;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.client.utils.URIUtils;

public class UrlUtils {

	public static URI toUri(URL url) throws IDNAException, URISyntaxException {
		// IDNA.toASCII encodes a non-ASCII host for URI use, and the multi-argument constructor
		// quotes characters that are illegal in the other parts.
		return new URI(url.getProtocol(), url.getUserInfo(), IDNA.toASCII(url.getHost()), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
	}

	public static URL toUrl(String url) {
		String trimmed = url.trim();
		if (trimmed.length() > 0) {
			trimmed = trimmed.replaceAll("\\/*$", "");
			try {
				return new URL(trimmed);
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	public static URI normalizeUri(String url) {
		try {
			return URIUtils.resolve(toUri(toUrl(url)), "");
		} catch (Exception ignored) {
		}
		return null;
	}

  public static Pair<String, Integer> getHostAndPort(String url) {
		// The string is parsed as given, without trimming, so surrounding spaces make new URI
		// throw and the result is null.
		if (isValidUrl(url)) {
			try {
				URI uri = new URI(url);
				int port = uri.getPort();
				if (port < 0) {
          if ("https".equals(uri.getScheme()))
            port = 443;
          if ("http".equals(uri.getScheme()))
            port = 80;
        }
				if (port > 0)
					return new Pair<>(uri.getHost(), port);
			} catch (URISyntaxException ignored) {
			}
		}
		return null;
	}

  public static boolean isValidUrl(String url) {
    // Blank input is rejected first; then the string must parse as a URL and survive normalizeUri.
    boolean isValid = url.trim().length() > 0;

    if (isValid) {
      URL normalized = toUrl(url.trim());
      isValid = normalized != null;
      if (isValid) {
        isValid = normalizeUri(normalized.toString()) != null;
      }
    }
    return isValid;
  }
}

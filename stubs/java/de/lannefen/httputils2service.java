// Stands in for the B4X library static module HttpUtils2Service (jOkHttpUtils2); own code, sends httpjob requests with the JDK HttpClient.
package de.lannefen;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Sends the requests prepared by httpjob. The exchange runs on the HttpClient's background threads;
 * the job then raises "jobdone" on its target's loop. A response with a status outside 200-299 is a
 * failure: _success = false and _errormessage = the response body, or "HTTP status N" when the body
 * is empty. Redirects are followed (not from https to http); timeout 30 s; HTTP/1.1 (the matrix
 * controllers' small web servers do not like HTTP/2 upgrade headers).
 */
public class httputils2service {
    public static httputils2service mostCurrent = new httputils2service();
    public static BA ba = new StandardBA("de.lannefen", "de.lannefen.httputils2service", null);

    /** Headers the JDK client sets itself and refuses from callers. */
    private static final java.util.Set<String> RESTRICTED =
            java.util.Set.of("connection", "content-length", "expect", "host", "upgrade");
    private static final Duration TIMEOUT = Duration.ofSeconds(30);
    private static HttpClient client;

    static {
        ba.loadHtSubs(httputils2service.class);
    }

    public static Class<?> getObject() {
        return httputils2service.class;
    }

    public static String _process_globals() throws Exception {
        return "";
    }

    private static synchronized HttpClient client() {
        if (client == null) {
            client = HttpClient.newBuilder()
                    .version(HttpClient.Version.HTTP_1_1)
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .connectTimeout(TIMEOUT)
                    .build();
        }
        return client;
    }

    /**
     * The link with what a URI may not hold percent-encoded (spaces, quotes, braces, non-ASCII, a '%' that
     * starts no escape), as B4J's HTTP client takes links: the host builds links with plain text in them.
     */
    private static String lenient(String url) {
        byte[] b = url.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(b.length);
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xFF;
            boolean escape = c == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0;
            if (c <= 0x20 || c >= 0x7F || "\"<>\\^`{|}".indexOf(c) >= 0 || (c == '%' && !escape))
                sb.append('%').append(String.format("%02X", c));
            else
                sb.append((char) c);
        }
        return sb.toString();
    }

    /** Sends the job's prepared request; completion is reported through httpjob.complete. */
    public static void _submitjob(httpjob job) {
        httpjob.Request r = job._getrequest();
        HttpRequest req;
        try {
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(lenient(r.url))).timeout(TIMEOUT);
            for (java.util.Map.Entry<String, String> h : r.headers.entrySet()) {
                // These headers are dropped here because the JDK client throws on them. OkHttp,
                // under the library, sends caller-set headers like these.
                if (!RESTRICTED.contains(h.getKey().toLowerCase(java.util.Locale.ROOT)))
                    b.header(h.getKey(), h.getValue() == null ? "" : h.getValue());
            }
            String ct = r.fixedContentType != null ? r.fixedContentType : r.contentType;
            if (r.body != null) {
                if (ct != null && !ct.isEmpty()) b.header("Content-Type", ct);
                b.method(r.method, HttpRequest.BodyPublishers.ofByteArray(r.body));
            } else {
                b.method(r.method, HttpRequest.BodyPublishers.noBody());
            }
            req = b.build();
        } catch (RuntimeException e) {
            job.complete(false, String.valueOf(e), null);
            return;
        }
        client().sendAsync(req, HttpResponse.BodyHandlers.ofByteArray()).whenComplete((resp, err) -> {
            if (err != null) {
                Throwable t = err instanceof java.util.concurrent.CompletionException && err.getCause() != null
                        ? err.getCause() : err;
                job.complete(false, String.valueOf(t), null);
                return;
            }
            byte[] body = resp.body();
            int code = resp.statusCode();
            if (code >= 200 && code <= 299) {
                job.complete(true, "", body);
            } else {
                String text = body == null ? "" : new String(body, java.nio.charset.StandardCharsets.UTF_8);
                job.complete(false, text.isEmpty() ? "HTTP status " + code : text, body);
            }
        });
    }
}

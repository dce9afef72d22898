// Replacement for the B4J runtime's StringUtils (own code, written from the host's callers).
package anywheresoftware.b4a.objects;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;

/** URL and Base64 encoding helpers. */
public class StringUtils {

    public String EncodeUrl(String text, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, normalizeCharset(charset));
    }

    public String DecodeUrl(String text, String charset) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, normalizeCharset(charset));
    }

    public String EncodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public byte[] DecodeBase64(String data) {
        return Base64.getMimeDecoder().decode(data);
    }

    static String normalizeCharset(String cs) {
        if (cs == null) {
            return "UTF-8";
        }
        String c = cs.trim();
        if (c.equalsIgnoreCase("utf8")) {
            return "UTF-8";
        }
        return c;
    }
}

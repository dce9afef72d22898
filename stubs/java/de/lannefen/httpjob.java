// Stands in for the B4X library class module HttpJob (jOkHttpUtils2); own code, written from the host's callers.
package de.lannefen;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

/**
 * One HTTP request. A request method (_download, _poststring, ...) only prepares the request; it is
 * sent from the caller's message loop, so headers and the content type set through _getrequest()
 * right after the method call are applied. httputils2service sends it on a background thread; when
 * it completes, "jobdone" is raised on the target's BA with the job as sender and single argument
 * (Wait For (j) JobDone(j As HttpJob), or a _jobdone(httpjob) sub of the target).
 */
public class httpjob extends anywheresoftware.b4a.B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("de.lannefen", "de.lannefen.httpjob", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", httpjob.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public String _jobname = "";
    public boolean _success = false;
    public String _errormessage = "";
    public Object _target = null;

    /** BA of the code that created the job; the request is sent from its loop. */
    BA callerBA;
    /** Prepared request (null until a request method is called). */
    Request request;
    /** Response body (empty until completion, null after _release). */
    volatile byte[] response = new byte[0];

    /** Multipart file part for _postmultipart. */
    public static class _multipartfiledata {
        public boolean IsInitialized;
        public String Dir;
        public String FileName;
        public String KeyName;
        public String ContentType;

        public void Initialize() {
            IsInitialized = true;
            Dir = "";
            FileName = "";
            KeyName = "";
            ContentType = "";
        }

        @Override
        public String toString() {
            return BA.TypeToString(this, false);
        }
    }

    /** The prepared request, as returned by _getrequest(). */
    public static class Request {
        String method = "GET";
        String url = "";
        byte[] body;
        String contentType;
        /** Content type that carries the multipart boundary; SetHeader/SetContentType cannot replace it. */
        String fixedContentType;
        final java.util.LinkedHashMap<String, String> headers = new java.util.LinkedHashMap<>();

        public void SetHeader(String name, String value) {
            if (name.equalsIgnoreCase("Content-Type")) {
                contentType = value;
                return;
            }
            headers.put(name, value);
        }

        public void SetContentType(String contentType) {
            this.contentType = contentType;
        }
    }

    public String _class_globals() throws Exception {
        _jobname = "";
        _success = false;
        _errormessage = "";
        _target = null;
        return "";
    }

    public String _initialize(BA _ba, String _name, Object _targetobj) throws Exception {
        innerInitialize(_ba);
        callerBA = _ba;
        _jobname = _name;
        _target = _targetobj;
        return "";
    }

    private void prepare(String method, String link, byte[] body, String contentType) {
        Request r = new Request();
        r.method = method;
        r.url = link;
        r.body = body;
        r.contentType = contentType;
        request = r;
        final httpjob job = this;
        // sent on the next turn of the loop running this code, so that headers set right after still apply
        // (a module's sub may run on a page's thread); a thread without a running loop hands it to the caller's
        anywheresoftware.b4a.MessageLoop running = anywheresoftware.b4a.MessageLoop.currentOrNull();
        if (running != null && running.isRunning()) {
            running.post(() -> httputils2service._submitjob(job));
        } else {
            (callerBA != null ? callerBA : ba).post(() -> httputils2service._submitjob(job));
        }
    }

    private static byte[] utf8(String s) {
        return (s == null ? "" : s).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public String _download(String _link) throws Exception {
        prepare("GET", _link, null, null);
        return "";
    }

    /** GET with the name/value pairs of params appended as an url-encoded query. */
    public String _download2(String _link, String[] _parameters) throws Exception {
        StringBuilder sb = new StringBuilder(_link);
        if (_parameters != null && _parameters.length > 0) {
            // Unlike the library's Download2, which always adds "?", a link that already holds a
            // query gets "&" here.
            sb.append(_link.contains("?") ? "&" : "?");
            // A last parameter without a partner is dropped here, whereas the library's loop reads
            // past the array end and throws.
            for (int i = 0; i + 1 < _parameters.length; i += 2) {
                if (i > 0) sb.append('&');
                sb.append(java.net.URLEncoder.encode(_parameters[i], java.nio.charset.StandardCharsets.UTF_8));
                sb.append('=');
                sb.append(java.net.URLEncoder.encode(_parameters[i + 1], java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        prepare("GET", sb.toString(), null, null);
        return "";
    }

    public String _poststring(String _link, String _text) throws Exception {
        prepare("POST", _link, utf8(_text), "application/x-www-form-urlencoded");
        return "";
    }

    public String _postbytes(String _link, byte[] _data) throws Exception {
        prepare("POST", _link, _data == null ? new byte[0] : _data, "application/octet-stream");
        return "";
    }

    public String _putstring(String _link, String _text) throws Exception {
        prepare("PUT", _link, utf8(_text), "application/x-www-form-urlencoded");
        return "";
    }

    public String _putbytes(String _link, byte[] _data) throws Exception {
        prepare("PUT", _link, _data == null ? new byte[0] : _data, "application/octet-stream");
        return "";
    }

    public String _patchstring(String _link, String _text) throws Exception {
        prepare("PATCH", _link, utf8(_text), "application/x-www-form-urlencoded");
        return "";
    }

    public String _patchbytes(String _link, byte[] _data) throws Exception {
        prepare("PATCH", _link, _data == null ? new byte[0] : _data, "application/octet-stream");
        return "";
    }

    public String _head(String _link) throws Exception {
        prepare("HEAD", _link, null, null);
        return "";
    }

    /** POST of a file's content (dir may be File.DirAssets). */
    public String _postfile(String _link, String _dir, String _filename) throws Exception {
        prepare("POST", _link, readFile(_dir, _filename), "application/octet-stream");
        return "";
    }

    /** multipart/form-data POST: the name/value pairs of namevalues, then each _multipartfiledata of files. */
    public String _postmultipart(String _link, Map _namevalues, List _files) throws Exception {
        String boundary = "----LannefenBoundary" + Long.toHexString(System.nanoTime());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (_namevalues != null && _namevalues.IsInitialized()) {
            for (java.util.Map.Entry<Object, Object> e : _namevalues.getObject().entrySet()) {
                out.write(utf8("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + e.getKey() + "\"\r\n\r\n" + BA.ObjectToString(e.getValue()) + "\r\n"));
            }
        }
        if (_files != null && _files.IsInitialized()) {
            for (Object o : _files.getObject()) {
                _multipartfiledata fd = (_multipartfiledata) o;
                StringBuilder h = new StringBuilder();
                h.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(fd.KeyName).append("\"; filename=\"").append(fd.FileName).append("\"\r\n");
                if (fd.ContentType != null && fd.ContentType.contains("/"))
                    h.append("Content-Type: ").append(fd.ContentType).append("\r\n");
                h.append("\r\n");
                out.write(utf8(h.toString()));
                out.write(readFile(fd.Dir, fd.FileName));
                out.write(utf8("\r\n"));
            }
        }
        out.write(utf8("--" + boundary + "--\r\n"));
        prepare("POST", _link, out.toByteArray(), null);
        request.fixedContentType = "multipart/form-data; boundary=" + boundary;
        return "";
    }

    private static byte[] readFile(String dir, String name) throws Exception {
        File.InputStreamWrapper in = File.OpenInput(dir, name);
        try {
            return in.getObject().readAllBytes();
        } finally {
            in.getObject().close();
        }
    }

    public Request _getrequest() {
        if (request == null) request = new Request();
        return request;
    }

    /** The response body as UTF-8 text. */
    public String _getstring() throws Exception {
        byte[] b = response;
        // After _release this gives an empty string, and _getinputstream an empty stream. The
        // library keeps the body in a temporary file that Release deletes, so reading it
        // afterwards fails there.
        return b == null ? "" : new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A fresh stream over the response body (each call starts at the beginning). */
    public File.InputStreamWrapper _getinputstream() throws Exception {
        byte[] b = response;
        return (File.InputStreamWrapper) AbsObjectWrapper.ConvertToWrapper(new File.InputStreamWrapper(),
                new java.io.ByteArrayInputStream(b == null ? new byte[0] : b));
    }

    public String _release() throws Exception {
        response = null;
        return "";
    }

    /** Called by httputils2service on a background thread: stores the outcome and raises jobdone. */
    void complete(boolean success, String errorMessage, byte[] body) {
        _success = success;
        _errormessage = errorMessage == null ? "" : errorMessage;
        response = body == null ? new byte[0] : body;
        BA target;
        try {
            target = BA.of(_target);
        } catch (RuntimeException e) {
            target = null;
        }
        if (target == null) target = callerBA != null ? callerBA : ba;
        target.postEvent(this, "jobdone", this);
    }

    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}

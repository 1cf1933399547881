package stubs.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's servers (game centre, book server): one small in-process HTTP server on
 * 127.0.0.1 at a free port, started by the tests. Each part registers its handlers by path prefix
 * (matched without regard to case, as the real services' paths are) and points the app's setting
 * (a system property) at {@link #baseUrl()}.
 */
public class ReplacementServer extends NanoHTTPD {

    /** Answers the requests under one path prefix. */
    public interface Handler {
        Response serve(IHTTPSession session) throws Exception;
    }

    private static ReplacementServer shared;

    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();

    public ReplacementServer() {
        super("127.0.0.1", 0);
    }

    /** The one server of this process, started on first use. */
    public static synchronized ReplacementServer shared() throws IOException {
        if (shared == null) {
            shared = new ReplacementServer();
            shared.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        }
        return shared;
    }

    /** The data set each part ships: stubs/server/data/<part> (property stubs.server.data moves it). */
    public static File dataDir(String part) {
        return new File(System.getProperty("stubs.server.data", "stubs/server/data"), part);
    }

    public void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String best = null;
        for (String prefix : routes.keySet()) {
            if (uri.regionMatches(true, 0, prefix, 0, prefix.length()) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no route for " + uri);
        }
        try {
            return routes.get(best).serve(session);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    /** Serves bytes whole (200) or from the offset of a "Range: bytes=N-" header (206). */
    public static Response bytes(IHTTPSession session, byte[] data, String mime, InputStreamFilter filter) {
        long from = 0;
        String range = session.getHeaders().get("range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Long.parseLong(start.trim());
        }
        if (from > data.length) {
            Response r = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            r.addHeader("Content-Range", "bytes */" + data.length);
            return r;
        }
        long length = data.length - from;
        InputStream in = new ByteArrayInputStream(data, (int) from, (int) length);
        if (filter != null) {
            in = filter.wrap(in);
        }
        Response r;
        if (range != null) {
            r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, length);
            r.addHeader("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        } else {
            r = newFixedLengthResponse(Response.Status.OK, mime, in, length);
        }
        r.addHeader("Accept-Ranges", "bytes");
        return r;
    }

    /** Lets a part slow or hold the body of a file it serves. */
    public interface InputStreamFilter {
        InputStream wrap(InputStream in);
    }
}

package stubs.server;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stands in for the game-centre server (cn.mibetia.gamecenter.config.ServerUrls): answers the
 * POSTed protocols (form field "protocol") from the data set in stubs/server/data/gamecenter
 * (catalog.json and the APK files), serves the APKs with Range and the images, and keeps every
 * request it got so that tests can see the reports. start() points the property
 * "gamecenter.server" at it.
 */
public class GameCentreServer {

    private static GameCentreServer instance;

    private final File dir;
    private final JSONObject catalog;
    private final String base;
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
    private final List<String> ranges = new ArrayList<String>();
    private int nextDownId = 1000;
    private volatile int holdAfter = -1;
    private volatile CountDownLatch release;

    private GameCentreServer(File dir, String base) throws Exception {
        this.dir = dir;
        this.base = base;
        this.catalog = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()), "UTF-8"));
    }

    /** Starts the shared replacement server with the game-centre routes (once per process). */
    public static synchronized GameCentreServer start() throws Exception {
        if (instance == null) {
            ReplacementServer server = ReplacementServer.shared();
            final GameCentreServer part = new GameCentreServer(ReplacementServer.dataDir("gamecenter"),
                    server.baseUrl() + "/gamecenter");
            server.route("/gamecenter", part::serveProtocol);
            server.route("/gamecenter/img/", part::serveImage);
            server.route("/gamecenter/apk/", part::serveApk);
            System.setProperty("gamecenter.server", part.base);
            instance = part;
        }
        return instance;
    }

    /** Forgets the requests seen and lets held downloads go. */
    public synchronized void reset() {
        requests.clear();
        ranges.clear();
        holdAfter = -1;
        if (release != null) {
            release.countDown();
        }
    }

    /** The form fields of every request with this protocol, oldest first. */
    public synchronized List<Map<String, String>> requests(String protocol) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> request : requests) {
            if (protocol.equals(request.get("protocol"))) {
                found.add(request);
            }
        }
        return found;
    }

    /** APK bodies stop after this many bytes until releaseDownloads(). */
    public void holdDownloadsAfter(int bytes) {
        release = new CountDownLatch(1);
        holdAfter = bytes;
    }

    public void releaseDownloads() {
        holdAfter = -1;
        release.countDown();
    }

    /** The Range header of each APK download, "" when it had none. */
    public synchronized List<String> apkRanges() {
        return new ArrayList<String>(ranges);
    }

    public String apkUrl(String file) {
        return base + "/apk/" + file;
    }

    public byte[] apkBytes(String file) throws IOException {
        return Files.readAllBytes(new File(dir, "apk/" + file).toPath());
    }

    // ---- protocols

    Response serveProtocol(IHTTPSession session) throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        Map<String, String> form = new HashMap<String, String>(session.getParms());
        synchronized (this) {
            requests.add(form);
        }
        JSONObject answer = answer(form);
        String body = URLEncoder.encode(answer.toString(), "UTF-8");
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/plain; charset=utf-8", body);
    }

    private JSONObject answer(Map<String, String> form) throws Exception {
        String protocol = String.valueOf(form.get("protocol"));
        String appId = form.get("appid");
        if (appId == null || appId.isEmpty()) {
            return error(2002);
        }
        JSONObject ok = new JSONObject().put("status", 200);
        if ("110001".equals(protocol)) {
            if (!md5("110001|" + appId).equals(form.get("sign"))) {
                return error(2002);
            }
            return ok.put("content", catalog.getString("config"));
        } else if ("110002".equals(protocol)) {
            int size = catalog.getInt("pageSize");
            int page = Integer.parseInt(form.get("page"));
            JSONArray games = catalog.getJSONArray("games");
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i >= 0 && i < games.length() && i < page * size; i++) {
                JSONObject g = games.getJSONObject(i);
                list.put(new JSONObject().put("gameid", g.getInt("gameid")).put("imgurl", imageUrl("game" + g.getInt("gameid")))
                        .put("imgid", g.getInt("imgid")).put("name", g.getString("name")).put("type", g.getString("type"))
                        .put("description", g.getString("description")).put("score", g.getDouble("score"))
                        .put("packetid", g.getString("packetid")));
            }
            return ok.put("game", list);
        } else if ("111003".equals(protocol)) {
            JSONObject g = game(Integer.parseInt(form.get("gameid")));
            if (g == null) {
                return error(2003);
            }
            JSONArray shots = new JSONArray();
            for (int i = 0; i < g.getJSONArray("shots").length(); i++) {
                shots.put(new JSONObject().put("imgurl", imageUrl(g.getJSONArray("shots").getString(i))));
            }
            return ok.put("iconurl", imageUrl("game" + g.getInt("gameid"))).put("downloadurl", apkUrl(g.getString("apk")))
                    .put("version", g.getString("version")).put("details", g.getString("details"))
                    .put("name", g.getString("name")).put("size", Math.round(apkBytes(g.getString("apk")).length / 1048576.0))
                    .put("count", g.getString("count")).put("score", g.getDouble("score"))
                    .put("packetname", g.getString("packagename")).put("imglist", shots);
        } else if ("111004".equals(protocol) || "110010".equals(protocol)) {
            int downId = Integer.parseInt(form.get("downid"));
            synchronized (this) {
                return ok.put("downid", downId != 0 ? downId : nextDownId++);
            }
        } else if ("110005".equals(protocol)) {
            return ok.put("game", updates(form.get("packagename").split(","), form.get("gameversion").split(",")));
        } else if ("110006".equals(protocol)) {
            return ok;
        } else if ("110007".equals(protocol)) {
            return ok.put("record", ads(catalog.getJSONArray("profile")));
        } else if ("110008".equals(protocol)) {
            return ok.put("record", ads(catalog.getJSONArray("notice")));
        } else if ("110009".equals(protocol)) {
            return ok.put("record", ads(catalog.getJSONArray("gifts")));
        } else if ("110011".equals(protocol)) {
            JSONArray banner = new JSONArray();
            for (int i = 0; i < catalog.getJSONArray("banner").length(); i++) {
                JSONObject g = game(catalog.getJSONArray("banner").getInt(i));
                banner.put(new JSONObject().put("gameid", g.getInt("gameid")).put("imgurl", imageUrl("slide" + g.getInt("gameid")))
                        .put("imgid", g.getInt("imgid")).put("packetid", g.getString("packetid")));
            }
            return ok.put("banner", banner);
        } else if ("111012".equals(protocol)) {
            JSONArray ads = catalog.getJSONObject("ads").optJSONArray(form.get("adstype"));
            return ads == null ? error(2004) : ok.put("record", ads(ads));
        }
        return error(2001);
    }

    /** Installed games whose catalog version is newer: packages and versions come in the same order. */
    private JSONArray updates(String[] packages, String[] versions) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < packages.length && i < versions.length; i++) {
            JSONArray games = catalog.getJSONArray("games");
            for (int j = 0; j < games.length(); j++) {
                JSONObject g = games.getJSONObject(j);
                if (g.getString("packagename").equals(packages[i])
                        && Double.parseDouble(g.getString("version")) > Double.parseDouble(versions[i])) {
                    double size = Math.round(apkBytes(g.getString("apk")).length / 10.24) / 100000.0;
                    list.put(new JSONObject().put("gameid", g.getInt("gameid")).put("packagename", packages[i])
                            .put("updateurl", apkUrl(g.getString("apk"))).put("updateflag", 1)
                            .put("gameversion", g.getString("version")).put("size", size).put("oldsize", size));
                    break;
                }
            }
        }
        return list;
    }

    private JSONArray ads(JSONArray entries) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject a = entries.getJSONObject(i);
            JSONObject g = game(a.getInt("gameid"));
            list.put(new JSONObject().put("adsid", a.getString("adsid")).put("imageurl", imageUrl("ad_" + a.getString("adsid")))
                    .put("downloadurl", apkUrl(g.getString("apk"))).put("totype", a.getInt("totype"))
                    .put("gameid", g.getInt("gameid")).put("packetid", g.getString("packetid"))
                    .put("packetname", g.getString("packagename")).put("mid", a.getInt("mid"))
                    .put("adstitle", a.getString("adstitle")).put("gamename", g.getString("name"))
                    .put("imgw", 320).put("imgh", 120).put("adssummary", a.getString("adssummary")));
        }
        return list;
    }

    private JSONObject game(int id) throws Exception {
        JSONArray games = catalog.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getInt("gameid") == id) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    public String imageUrl(String name) {
        return base + "/img/" + name + ".png";
    }

    private static JSONObject error(int code) throws Exception {
        return new JSONObject().put("status", 400).put("error", code);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- files

    /** A solid image whose colour follows its name, e.g. /gamecenter/img/game101.png. */
    Response serveImage(IHTTPSession session) throws Exception {
        String name = session.getUri().substring("/gamecenter/img/".length());
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return ReplacementServer.bytes(session, out.toByteArray(), "image/png", null);
    }

    Response serveApk(IHTTPSession session) throws Exception {
        String name = session.getUri().substring("/gamecenter/apk/".length());
        File file = new File(dir, "apk/" + name);
        if (name.contains("/") || !file.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no such apk");
        }
        boolean head = session.getMethod() == NanoHTTPD.Method.HEAD;
        if (!head) {
            String range = session.getHeaders().get("range");
            synchronized (this) {
                ranges.add(range == null ? "" : range);
            }
        }
        Response r = ReplacementServer.bytes(session, apkBytes(name), "application/vnd.android.package-archive",
                head || holdAfter < 0 ? null : new ReplacementServer.InputStreamFilter() {
                    public InputStream wrap(InputStream in) {
                        return new Held(in, holdAfter - offset(session), release);
                    }
                });
        if (head) {
            r.addHeader("Connection", "close");
        }
        return r;
    }

    private static int offset(IHTTPSession session) {
        String range = session.getHeaders().get("range");
        return range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
    }

    /** Gives the first bytes at once, the rest after the latch is released, a little per read like a slow link. */
    private static class Held extends FilterInputStream {
        private int left;
        private final CountDownLatch release;

        Held(InputStream in, int bytes, CountDownLatch release) {
            super(in);
            this.left = bytes;
            this.release = release;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                len = Math.min(len, 64);
            } else {
                len = Math.min(len, left);
            }
            int n = super.read(b, off, len);
            if (n > 0) {
                left -= n;
            }
            return n;
        }
    }
}

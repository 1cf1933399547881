package stubs.server.books;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stubs.server.ReplacementServer;

/**
 * Stands in for the book server (com.pelverix.http: BookService, UserService, AdvertService, and
 * the key and file requests of BookDownloadRoboTask): answers the iOSServices/*.aspx calls, the
 * register page, the captcha image, the config info, book files with Range, covers and the app's
 * APK once a test has {@link #release}d a new version, from the
 * data set in stubs/server/data/books (see {@link BookData}). It keeps users, coins, favourites,
 * purchases, bought chapters, comments and reading progress in memory. Users start with 0 coins;
 * only a test's {@link #giveCoins} adds some. start() points the properties books.server,
 * books.mirror, books.download, books.config.server and umeng.update.server at it.
 */
public class BookServer {

    private static BookServer instance;

    private final BookData data;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Set<String>> shelves = new HashMap<String, Set<String>>();
    private final Map<String, Set<String>> boughtChapters = new HashMap<String, Set<String>>();
    private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
    private final Map<String, Map<String, JSONObject>> progress = new HashMap<String, Map<String, JSONObject>>();
    private final Random random = new Random();

    private static class User {
        String name;
        String password;
        String nickName;
        String icon;
        int coins;
    }

    private BookServer(BookData data) {
        this.data = data;
    }

    /** Starts the shared replacement server with the book-server routes (once per process). */
    public static synchronized BookServer start() throws Exception {
        if (instance == null) {
            ReplacementServer server = ReplacementServer.shared();
            final BookServer part = new BookServer(new BookData(ReplacementServer.dataDir("books"), server.baseUrl()));
            server.route("/GoodBooks/iOSServices/", part::serveService);
            server.route("/GoodBooks/", part::servePage);
            server.route("/sx/", part::serveConfig);
            server.route("/update/", part::serveUpdate);
            System.setProperty("books.server", server.baseUrl());
            System.setProperty("books.mirror", server.baseUrl());
            System.setProperty("books.download", server.baseUrl());
            System.setProperty("books.config.server", server.baseUrl());
            System.setProperty("umeng.update.server", server.baseUrl() + "/update");
            instance = part;
        }
        return instance;
    }

    // ---- for tests only

    /** Adds coins to a registered user (the only way coins come in). */
    public static void giveCoins(String user, int coins) throws Exception {
        BookServer server = start();
        synchronized (server) {
            server.users.get(user.toLowerCase()).coins += coins;
        }
    }

    /** The coins a registered user holds on the server. */
    public static int coins(String user) throws Exception {
        BookServer server = start();
        synchronized (server) {
            return server.users.get(user.toLowerCase()).coins;
        }
    }

    /** The code that the last captcha image shown to this device reads. */
    public static String captcha(String deviceId) throws Exception {
        BookServer server = start();
        synchronized (server) {
            return server.captchas.get(String.valueOf(deviceId));
        }
    }

    /**
     * Puts out a new version of the app: GetAndroidCloudInfo then offers it to older clients, with
     * its APK from the data set's apk/reader_&lt;versionCode&gt;.apk. Version 0 withdraws it.
     */
    public static void release(int versionCode, String whatsNew) throws Exception {
        BookServer server = start();
        synchronized (server) {
            server.data.catalog.getJSONObject("cloudInfo").put("CurrentVer", String.valueOf(versionCode))
                    .put("CurrentVerDesc", whatsNew).put("CurrentVerURL", versionCode == 0 ? "" : server.data.absolute("apk/reader_" + versionCode + ".apk"));
        }
    }

    /** Adds a copy of a book to the catalogue under a new id and title, for a test that needs more books. */
    public static void addBook(String copyOf, String bookId, String title) throws Exception {
        BookServer server = start();
        synchronized (server) {
            server.data.copy(copyOf, bookId, title);
        }
    }

    /** The code SendValidCode last sent to this phone number. */
    public static String smsCode(String tel) throws Exception {
        BookServer server = start();
        synchronized (server) {
            return server.smsCodes.get(tel);
        }
    }

    // ---- routes

    Response serveService(IHTTPSession session) throws Exception {
        Map<String, String> form = form(session);
        String name = session.getUri().substring("/GoodBooks/iOSServices/".length()).toLowerCase();
        if (name.endsWith(".aspx")) {
            name = name.substring(0, name.length() - 5);
        }
        Object answer;
        synchronized (this) {
            answer = answer(name, form);
        }
        if (answer == null) {
            return text(Response.Status.NOT_FOUND, "no service " + name);
        }
        return answer instanceof String ? text(Response.Status.OK, (String) answer)
                : NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", answer.toString());
    }

    Response servePage(IHTTPSession session) throws Exception {
        String path = session.getUri().substring("/GoodBooks/".length()).toLowerCase();
        Map<String, String> form = form(session);
        if (path.equalsIgnoreCase("JpegImage.aspx")) {
            String code = String.format("%04d", random.nextInt(10000));
            synchronized (this) {
                captchas.put(String.valueOf(form.get("deviceID")), code);
            }
            return ReplacementServer.bytes(session, BookData.captchaPng(code), "image/png", null);
        } else if (path.equalsIgnoreCase("CN/RegisterForAjax.aspx")) {
            synchronized (this) {
                return text(Response.Status.OK, register(form));
            }
        } else if (path.matches("apk/reader_[0-9]+\\.apk") && new File(ReplacementServer.dataDir("books"), path).isFile()) {
            byte[] apk = Files.readAllBytes(new File(ReplacementServer.dataDir("books"), path).toPath());
            return ReplacementServer.bytes(session, apk, "application/vnd.android.package-archive", null);
        } else if (path.startsWith("covers/") && path.endsWith(".png")) {
            return ReplacementServer.bytes(session, BookData.solidPng(path), "image/png", null);
        } else if (path.startsWith("partner/")) {
            String page = data.partnerPage(path.substring("partner/".length()));
            if (page != null) {
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", page);
            }
        } else if (data.book(path) != null) {
            byte[] file = data.file(data.book(path));
            String mime = path.endsWith(".epub") ? "application/epub+zip" : "text/plain";
            return ReplacementServer.bytes(session, file, mime, null);
        }
        return text(Response.Status.NOT_FOUND, "no such file " + path);
    }

    Response serveConfig(IHTTPSession session) throws Exception {
        Map<String, String> form = form(session);
        JSONObject config = data.catalog.getJSONObject("configInfo");
        if (!session.getUri().equalsIgnoreCase("/sx/GetConfigInfo.aspx")) {
            return text(Response.Status.NOT_FOUND, "no such page");
        }
        if (number(form.get("ver"), 0) >= config.getInt("ver")) {
            return text(Response.Status.OK, "1");
        }
        return json(Response.Status.OK, result(config));
    }

    /** The update service of com.umeng.update: the release when newer than the versionCode sent, else {}. */
    Response serveUpdate(IHTTPSession session) throws Exception {
        Map<String, String> form = form(session);
        JSONObject update = new JSONObject();
        synchronized (this) {
            JSONObject cloud = data.catalog.getJSONObject("cloudInfo");
            if (number(cloud.getString("CurrentVer"), 0) > number(form.get("versionCode"), 0)) {
                update.put("version", cloud.getString("CurrentVer")).put("text", cloud.getString("CurrentVerDesc"))
                        .put("apkUrl", cloud.getString("CurrentVerURL"));
            }
        }
        return json(Response.Status.OK, update);
    }

    // ---- services

    private Object answer(String name, Map<String, String> f) throws Exception {
        int page = number(f.get("pageNumber"), 1);
        if (name.equals("getbooks")) {
            return result(data.page(books(f.get("type")), page));
        } else if (name.equals("getbooksbykeywords")) {
            String type = String.valueOf(f.get("type"));
            return result(data.page(search(type.startsWith("K") ? type.substring(1) : type), page));
        } else if (name.equals("getrelatedbooks")) {
            return result(related(f.get("bookid")));
        } else if (name.equals("getallcategories")) {
            StringBuilder sb = new StringBuilder();
            JSONArray cs = data.catalog.getJSONArray("categories");
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                sb.append(c.getInt("id")).append(":::").append(c.getString("name")).append(":::").append(c.getString("cover"));
            }
            return sb.toString();
        } else if (name.equals("getmybooks")) {
            User u = login(f.get("BookStore_uID"), f.get("BookStore_pWD"));
            if (u == null) {
                return result(null);
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String id : shelf(u, f.get("UserBookType"))) {
                list.add(served(data.bookById(id)));
            }
            return result(data.page(list, page));
        } else if (name.equals("downloadbook")) {
            User u = login(f.get("BookStore_uID"), f.get("BookStore_pWD"));
            JSONObject b = data.bookById(f.get("bookID"));
            boolean ok = u != null && b != null && (price(b) == 0 || shelf(u, "9").contains(b.getString("bookID")));
            if (ok) {
                shelf(u, "2").add(b.getString("bookID"));
            }
            return String.valueOf(ok);
        } else if (name.equals("purchasehistory")) {
            return String.valueOf(purchaseHistory(f));
        } else if (name.equals("removemyfavoritebook")) {
            User u = login(f.get("BookStore_uID"), f.get("BookStore_pWD"));
            return u != null && shelf(u, "1").remove(f.get("bookID")) ? "1" : "0";
        } else if (name.equals("getseries")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray series = data.catalog.getJSONArray("series");
            for (int i = 0; i < series.length(); i++) {
                JSONObject s = new JSONObject(series.getJSONObject(i).toString());
                s.remove("books");
                list.add(s);
            }
            return result(data.page(list, page));
        } else if (name.equals("getbooksbyseriesid")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray series = data.catalog.getJSONArray("series");
            for (int i = 0; i < series.length(); i++) {
                if (series.getJSONObject(i).getString("SeriesID").equals(f.get("seriesID"))) {
                    list = byIds(series.getJSONObject(i).getJSONArray("books"));
                }
            }
            return result(data.page(list, page));
        } else if (name.equals("getcloudinfo")) {
            return result(new JSONObject(data.catalog.getJSONObject("cloudInfo").toString()).put("TimeNow", now()));
        } else if (name.equals("getcomments")) {
            List<JSONObject> list = new ArrayList<JSONObject>(comments(f.get("bookID")));
            Collections.reverse(list);
            return result(list);
        } else if (name.equals("rateabook")) {
            User u = users.get(lower(f.get("BookStore_uID")));
            if (u == null || data.bookById(f.get("bookID")) == null) {
                return "0";
            }
            comments(f.get("bookID")).add(new JSONObject().put("BookCommentsByUserID", u.name)
                    .put("BookComments", String.valueOf(f.get("Comments"))).put("BookCommentsDate", now())
                    .put("BookRating", number(f.get("rate"), 0)));
            return "1";
        } else if (name.equals("getsplashconfig")) {
            JSONObject splash = new JSONObject(data.catalog.getJSONObject("splash").toString());
            JSONArray images = splash.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONArray urls = images.getJSONObject(i).getJSONArray("imageurls");
                for (int j = 0; j < urls.length(); j++) {
                    urls.put(j, data.absolute(urls.getString(j)));
                }
            }
            return new JSONObject().put("mySplash", splash);
        } else if (name.equals("hotkeys")) {
            JSONArray keys = data.catalog.getJSONArray("hotkeys");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < keys.length(); i++) {
                sb.append(i > 0 ? ":::" : "").append(keys.getString(i));
            }
            return sb.toString();
        } else if (name.equals("getbooksbybookids")) {
            return result(byIds(new JSONArray(split(f.get("bookIDStr")))));
        } else if (name.equals("getandroidcloudinfo")) {
            JSONObject cloud = data.catalog.getJSONObject("cloudInfo");
            JSONObject update = new JSONObject();
            if (number(cloud.getString("CurrentVer"), 0) > number(f.get("clientVersion"), 0)) {
                for (String key : new String[]{"CurrentVer", "CurrentVerDesc", "CurrentVerURL"}) {
                    update.put(key, cloud.getString(key));
                }
            }
            return result(update);
        } else if (name.equals("getallchapterinfobybookid")) {
            return result(chapterInfos(f.get("bookID"), -1));
        } else if (name.equals("getnewchapterinfobybookid")) {
            return result(chapterInfos(f.get("bookID"), number(f.get("lastOrderNum"), -1)));
        } else if (name.equals("getnewsbybookids")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (String id : split(f.get("bookIDStr"))) {
                List<JSONObject> chapters = data.chapters(id.replaceAll("[^0-9A-Za-z-].*", ""));
                if (chapters != null) {
                    list.add(new JSONObject().put("bookID", chapters.get(0).getString("bookId"))
                            .put("lastOrderNum", chapters.get(chapters.size() - 1).getInt("Order")));
                }
            }
            return result(list);
        } else if (name.equals("getbatchchapterconfig")) {
            return result(batchConfigs(f.get("bookID")));
        } else if (name.equals("getcotentbychapterid")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONObject c = data.chapter(f.get("mychapterID"));
            User u = login(f.get("BookStore_uID"), f.get("BookStore_pWD"));
            if (c != null && (c.getInt("Coin") <= 0 || u != null && bought(u, c.getString("bookId")).contains(c.getString("Id")))) {
                list.add(content(c, 0, u));
            }
            return result(list);
        } else if (name.equals("getpurchasechaptersbyuserid")) {
            User u = users.get(lower(f.get("BookStore_uID")));
            return result(u == null ? new ArrayList<String>() : new ArrayList<String>(bought(u, f.get("bookID"))));
        } else if (name.equals("purchasechapter")) {
            return result(purchaseChapters(f));
        } else if (name.equals("getxpath")) {
            return result(data.catalog.getJSONArray("xpaths"));
        } else if (name.equals("gethometag")) {
            return result(data.catalog.getJSONArray("homeTags"));
        } else if (name.equals("getbooksbyhometagid")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            // a home section's key ("more" of that section) or a home tag's number
            JSONObject home = data.catalog.getJSONObject("home");
            for (Iterator<String> keys = home.keys(); keys.hasNext(); ) {
                JSONArray section = home.getJSONObject(keys.next()).getJSONObject("lists").optJSONArray(String.valueOf(f.get("homeTagID")));
                if (section != null) {
                    return result(data.page(byIds(section), page));
                }
            }
            for (JSONObject b : data.books()) {
                if (BookData.hasTag(b, number(f.get("homeTagID"), -1))) {
                    list.add(served(b));
                }
            }
            return result(data.page(list, page));
        } else if (name.equals("getbooksbypartner")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject b : data.books()) {
                if (b.getString("bookUploadedUserName").equalsIgnoreCase(String.valueOf(f.get("userID")))) {
                    list.add(served(b));
                }
            }
            return result(data.page(list, page));
        } else if (name.equals("gethomeinfos")) {
            JSONObject home = data.catalog.getJSONObject("home").optJSONObject(String.valueOf(f.get("pid")));
            JSONObject infos = new JSONObject();
            if (home != null) {
                infos.put("order", home.getJSONArray("order")).put("keyname", home.getJSONObject("keyname"));
                JSONObject lists = home.getJSONObject("lists");
                for (Iterator<String> keys = lists.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    infos.put(key, new JSONArray(byIds(lists.getJSONArray(key))));
                }
            }
            return result(infos);
        } else if (name.equals("validateuser")) {
            User u = login(f.get("BookStore_uID"), f.get("BookStore_pWD"));
            if (u == null) {
                return "error";
            }
            return result(new JSONObject().put("userID", u.name).put("nickName", u.nickName)
                    .put("userIconURL", u.icon).put("AndroidGoldNum", u.coins));
        } else if (name.equals("registerforopenid")) {
            String user = lower(f.get("username"));
            if (user.trim().isEmpty()) {
                return "error";
            }
            if (!users.containsKey(user)) {
                newUser(user, user, f.get("nickname")).icon = f.get("iconurl");
            }
            return "success";
        } else if (name.equals("updateprogress")) {
            return result(updateProgress(f));
        } else if (name.equals("sendvalidcode")) {
            String tel = String.valueOf(f.get("tel"));
            String msg = "tel error";
            if (tel.matches("[0-9]{5,15}")) {
                smsCodes.put(tel, String.format("%06d", random.nextInt(1000000)));
                msg = "success";
            }
            return result(new JSONObject().put("msg", msg));
        } else if (name.equals("registerbytel")) {
            String tel = String.valueOf(f.get("tel"));
            if (users.containsKey(tel)) {
                return "telexists";
            } else if (smsCodes.get(tel) == null || !smsCodes.get(tel).equals(f.get("yzm"))) {
                return "yzm error";
            } else if (empty(f.get("password"))) {
                return "error:密码不能为空";
            }
            smsCodes.remove(tel);
            newUser(tel, f.get("password"), tel);
            return "success";
        } else if (name.equals("getfocusconfig")) {
            JSONObject adverts = new JSONObject(data.catalog.getJSONObject("adverts").toString());
            String ver = (String) adverts.remove("ver");
            if (ver.equals(f.get("ver"))) {
                return "1";
            }
            for (Iterator<String> keys = adverts.keys(); keys.hasNext(); ) {
                JSONArray items = adverts.getJSONArray(keys.next());
                for (int i = 0; i < items.length(); i++) {
                    items.getJSONObject(i).put("coverUrl", data.absolute(items.getJSONObject(i).getString("coverUrl")));
                }
            }
            return result(adverts).put("ver", ver);
        } else if (name.equals("getcover2")) {
            JSONObject b = data.bookById(f.get("bookID"));
            return b == null || b.getInt("writestatus") > 100 ? "" : data.key(b);
        } else if (name.equals("getkeybyfilename")) {
            JSONObject b = data.book("books/" + f.get("bookfilename"));
            return result(b == null ? null : new JSONObject().put("key", data.key(b)));
        }
        return null;
    }

    /** GetBooks: "[categoryId]_type", e.g. "_free" or "2_new", in catalogue order unless sorted. */
    private List<JSONObject> books(String type) throws Exception {
        type = String.valueOf(type);
        int cut = type.indexOf('_');
        String category = cut > 0 ? type.substring(0, cut) : null;
        String kind = cut >= 0 ? type.substring(cut) : type;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : data.books()) {
            if (category != null && !category.equals(b.getString("primaryCategory"))
                    || kind.equals("_free") && price(b) > 0 || kind.equals("_paid") && price(b) == 0
                    || kind.equals("_serial") && b.getInt("writestatus") <= 100) {
                continue;
            }
            list.add(served(b));
        }
        if (kind.equals("_new")) {
            Collections.sort(list, (a, b) -> b.optString("bookPublishedDate").compareTo(a.optString("bookPublishedDate")));
        } else if (kind.equals("_comments")) {
            Collections.sort(list, (a, b) -> comments(b.optString("bookID")).size() - comments(a.optString("bookID")).size());
        }
        return list;
    }

    private List<JSONObject> search(String keyWord) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        String kw = keyWord.trim().toLowerCase();
        for (JSONObject b : data.books()) {
            if (!kw.isEmpty() && (b.getString("bookTitle") + "\n" + b.getString("bookAuthor") + "\n" + b.getString("bookDesc"))
                    .toLowerCase().contains(kw)) {
                list.add(served(b));
            }
        }
        return list;
    }

    private List<JSONObject> related(String bookId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject book = data.bookById(bookId);
        for (JSONObject b : data.books()) {
            if (book != null && b != book && b.getString("primaryCategory").equals(book.getString("primaryCategory"))) {
                list.add(served(b));
            }
        }
        return list;
    }

    private List<JSONObject> byIds(JSONArray ids) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject b = data.bookById(ids.getString(i));
            if (b != null) {
                list.add(served(b));
            }
        }
        return list;
    }

    /** A book as the app reads it: the catalogue entry with its size and average rating. */
    private JSONObject served(JSONObject b) throws Exception {
        JSONObject s = new JSONObject(b.toString());
        s.remove("tags");
        s.put("bookSize", data.file(b) == null ? 0 : data.file(b).length);
        int sum = 0;
        List<JSONObject> cs = comments(b.getString("bookID"));
        for (JSONObject c : cs) {
            sum += c.getInt("BookRating");
        }
        return s.put("bookAverageRating", cs.isEmpty() ? 0 : sum / cs.size());
    }

    /** Coins for a whole book: its bookScore (yuan) times 100. */
    private static int price(JSONObject b) throws Exception {
        return (int) Math.round(b.getDouble("bookScore") * 100);
    }

    /**
     * PurchaseHistory: UserBookType 1 adds a favourite, 2 records a download, 9 with goldNum buys
     * the book with coins (refused with too few), 9 alone asks whether it was bought.
     */
    private boolean purchaseHistory(Map<String, String> f) throws Exception {
        User u = login(f.get("BookStore_uID"), f.get("BookStore_pWD"));
        JSONObject b = data.bookById(f.get("bookID"));
        String type = String.valueOf(f.get("UserBookType"));
        if (u == null || b == null) {
            return false;
        }
        String id = b.getString("bookID");
        if (type.equals("1") || type.equals("2")) {
            shelf(u, type).add(id);
            return true;
        } else if (type.equals("9") && f.get("goldNum") == null) {
            return shelf(u, "9").contains(id);
        } else if (type.equals("9")) {
            if (!shelf(u, "9").contains(id)) {
                if (u.coins < price(b)) {
                    return false;
                }
                u.coins -= price(b);
                shelf(u, "9").add(id);
            }
            return true;
        }
        return false;
    }

    /** Chapters of an online book after the given order (-1: all), each with its book id. */
    private List<JSONObject> chapterInfos(String bookId, int afterOrder) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        List<JSONObject> chapters = data.chapters(bookId);
        for (int i = 0; chapters != null && i < chapters.size(); i++) {
            JSONObject c = chapters.get(i);
            if (c.getInt("Order") > afterOrder) {
                JSONObject info = new JSONObject().put("Id", c.getString("Id")).put("Name", c.getString("Name"))
                        .put("Words", c.getString("text").length()).put("Coin", c.getInt("Coin")).put("Type", c.getInt("Type"))
                        .put("Order", c.getInt("Order")).put("bookId", c.getString("bookId"));
                if (c.optBoolean("page")) {
                    info.put("url", data.absolute("partner/" + c.getString("bookId") + "/" + c.getString("Id") + ".html"));
                }
                list.add(info);
            }
        }
        return list;
    }

    /** Body chapters (type 2) of an online book, in order. */
    private List<JSONObject> bodyChapters(String bookId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        List<JSONObject> chapters = data.chapters(bookId);
        for (int i = 0; chapters != null && i < chapters.size(); i++) {
            if (chapters.get(i).getInt("Type") == 2) {
                list.add(chapters.get(i));
            }
        }
        return list;
    }

    /** Options from the first paid chapter: it alone (ID 0), then 10, 40 and 100 chapters. */
    private List<JSONObject> batchConfigs(String bookId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        int count = 0;
        int coins = 0;
        for (JSONObject c : bodyChapters(bookId)) {
            if (count == 0 && c.getInt("Coin") <= 0) {
                continue;
            }
            if (count == 0) {
                list.add(new JSONObject().put("ID", 0).put("Name", c.getString("Name")).put("Coin", c.getInt("Coin")));
            }
            count++;
            coins += c.getInt("Coin");
            if (count == 10 || count == 40 || count == 100) {
                list.add(new JSONObject().put("ID", count).put("Name", c.getString("Name")).put("Coin", coins));
            }
        }
        return list;
    }

    /**
     * purchaseChapter: buyCount chapters from startmyChapterID ("-1": the first paid chapter not
     * yet bought). Chapters already bought or free cost nothing; 10, 40 and 100 chapters get the
     * catalogue's discount. Refused (null) for a bad login when coins are due, or too few coins.
     */
    private JSONObject purchaseChapters(Map<String, String> f) throws Exception {
        String bookId = String.valueOf(f.get("bookID"));
        List<JSONObject> chapters = bodyChapters(bookId);
        User u = login(f.get("BookStore_uID"), f.get("BookStore_pWD"));
        Set<String> bought = u == null ? new LinkedHashSet<String>() : bought(u, bookId);
        String startId = f.get("startmyChapterID");
        int start = -1;
        for (int i = 0; i < chapters.size() && start < 0; i++) {
            String id = chapters.get(i).getString("Id");
            if (empty(startId) || startId.equals("-1") ? chapters.get(i).getInt("Coin") > 0 && !bought.contains(id) : id.equals(startId)) {
                start = i;
            }
        }
        if (start < 0) {
            return null;
        }
        int count = Math.max(1, number(f.get("buyCount"), 1));
        List<JSONObject> range = chapters.subList(start, Math.min(chapters.size(), start + count));
        int cost = 0;
        for (JSONObject c : range) {
            cost += bought.contains(c.getString("Id")) ? 0 : c.getInt("Coin");
        }
        cost = (int) (cost * data.catalog.getJSONObject("batchDiscount").optDouble(String.valueOf(count), 1));
        if (cost > 0 && (u == null || u.coins < cost)) {
            return null;
        }
        JSONArray contents = new JSONArray();
        for (JSONObject c : range) {
            int paid = bought.contains(c.getString("Id")) ? 0 : c.getInt("Coin");
            if (paid > 0) {
                bought.add(c.getString("Id"));
            }
            contents.put(content(c, paid, u));
        }
        if (u != null) {
            u.coins -= cost;
        }
        return new JSONObject().put("buyCoin", cost).put("contentlist", contents);
    }

    private JSONObject content(JSONObject chapter, int coins, User u) throws Exception {
        return new JSONObject().put("ID", chapter.getString("Id")).put("Content", chapter.getString("text"))
                .put("selfUsedCoin", coins).put("selfUserId", u == null ? JSONObject.NULL : u.name);
    }

    /** Stores the records sent, then answers the user's records changed since lastUpdateDate. */
    private List<JSONObject> updateProgress(Map<String, String> f) throws Exception {
        User u = login(f.get("userid"), f.get("password"));
        if (u == null) {
            return null;
        }
        Map<String, JSONObject> records = progress.get(u.name);
        if (records == null) {
            records = new LinkedHashMap<String, JSONObject>();
            progress.put(u.name, records);
        }
        JSONArray sent = new JSONArray(empty(f.get("jsonData")) ? "[]" : f.get("jsonData"));
        String now = now();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject p = sent.getJSONObject(i);
            if (!empty(p.optString("bookid", null))) {
                JSONObject r = new JSONObject();
                for (String key : new String[]{"bookid", "chapter", "perInChapter", "totalPercent", "position"}) {
                    r.put(key, p.opt(key));
                }
                records.put(p.getString("bookid"), r.put("updated", now));
            }
        }
        String since = empty(f.get("lastUpdateDate")) ? "" : f.get("lastUpdateDate");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject r : records.values()) {
            if (r.getString("updated").compareTo(since) >= 0) {
                JSONObject p = new JSONObject(r.toString()).put("userId", u.name).put("sid", r.getString("bookid") + u.name);
                p.remove("updated");
                JSONObject b = data.bookById(r.getString("bookid"));
                if (b != null && "1".equals(f.get("returnBookInfo"))) {
                    p.put("bookTitle", b.getString("bookTitle")).put("bookAuthor", b.getString("bookAuthor"))
                            .put("bookCoverURL", b.getString("bookCoverURL")).put("ebookURL", b.getString("bookURL"))
                            .put("bookSize", served(b).getInt("bookSize")).put("bookScore", (int) b.getDouble("bookScore"));
                }
                list.add(p);
            }
        }
        return list;
    }

    /** The register page: captcha first (one try per image), then the name. */
    private String register(Map<String, String> f) throws Exception {
        String code = captchas.remove(String.valueOf(f.get("deviceID")));
        String user = lower(f.get("username"));
        if (code == null || !code.equalsIgnoreCase(String.valueOf(f.get("yzm")).trim())) {
            return "yzm error";
        } else if (user.trim().isEmpty() || empty(f.get("password"))) {
            return "error:用户名和密码不能为空";
        } else if (users.containsKey(user)) {
            return "error:用户名已存在";
        }
        newUser(user, f.get("password"), empty(f.get("nickname")) ? user : f.get("nickname"));
        return "success";
    }

    // ---- state

    private User newUser(String name, String password, String nickName) {
        User u = new User();
        u.name = name;
        u.password = password;
        u.nickName = nickName;
        users.put(name, u);
        return u;
    }

    /** The user when the name (any case) and password match, else null. */
    private User login(String name, String password) {
        User u = users.get(lower(name));
        return u != null && u.password.equals(password) ? u : null;
    }

    private Set<String> shelf(User u, String type) {
        return set(shelves, u.name + "|" + type);
    }

    private Set<String> bought(User u, String bookId) {
        return set(boughtChapters, u.name + "|" + bookId);
    }

    private static Set<String> set(Map<String, Set<String>> sets, String key) {
        Set<String> set = sets.get(key);
        if (set == null) {
            set = new LinkedHashSet<String>();
            sets.put(key, set);
        }
        return set;
    }

    private List<JSONObject> comments(String bookId) {
        List<JSONObject> list = comments.get(bookId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            comments.put(bookId, list);
        }
        return list;
    }

    // ---- helpers

    private static Map<String, String> form(IHTTPSession session) throws Exception {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            session.parseBody(new HashMap<String, String>());
        }
        return new HashMap<String, String>(session.getParms());
    }

    /** The Result envelope the app parses: {"returnJSON": value}. */
    private static JSONObject result(Object value) throws Exception {
        return new JSONObject().put("returnJSON", value == null ? JSONObject.NULL
                : value instanceof List ? new JSONArray((List<?>) value) : value);
    }

    private static Response text(Response.Status status, String body) {
        return NanoHTTPD.newFixedLengthResponse(status, "text/plain; charset=utf-8", body);
    }

    private static Response json(Response.Status status, JSONObject body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json; charset=utf-8", body.toString());
    }

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<String>();
        for (String s : String.valueOf(joined).split(":::")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static int number(String s, int otherwise) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

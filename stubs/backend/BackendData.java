// The data side of the backend stand-in: the seed (seed.json, loaded from the class path or from
// stubs/backend/seed.json) and the state kept on top of it (users, comments, collections, feedback, tip-offs
// with their photos, devices). Every answer is computed here from those and the request, with the JSON keys
// and types the app reads (note where "error" is the String "0" and where the int 0); web pages are plain
// HTML built from the same data, and the images, audio and video the data names are placeholders.
package backend;

import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.BackendServer.Resp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class BackendData {

    private static final String MEDIA = "http://media.example";
    private static final String[] PLATFORMS = {"", "qq", "weixin", "weibo"};
    private static final String SHOP_DIGITS = "dibohzgnay";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String seed;
    private JsonObject d;
    /** uploaded tip-off photos by path */
    private final Map<String, Part> uploads = new HashMap<String, Part>();
    /** set by /_cap: while above 0, each paged list holds only its first cap items, as a list that grows later */
    static volatile int cap;

    BackendData() throws IOException {
        InputStream in = BackendData.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream("stubs/backend/seed.json");
        }
        seed = new String(BackendServer.readAll(in), BackendServer.UTF8);
        reset();
    }

    synchronized void reset() {
        d = gson.fromJson(seed, JsonObject.class);
        uploads.clear();
        cap = 0;
    }

    synchronized String setVersion(String v) {
        if (v.length() > 0) {
            d.addProperty("version", v);
        }
        return gson.toJson(o("version", s(d, "version")));
    }

    // ---------------------------------------------------------------- index.php (c=api&m=..., shop)

    synchronized Resp indexPhp(Req r) {
        String m = r.get("m");
        if ("goods".equals(r.get("a")) && "listing".equals(r.get("do"))) {
            return goodsListing(r);
        } else if ("detail".equals(r.get("do"))) {
            return goodsPage(r.get("id"));
        } else if ("appstart".equals(m)) {
            return ok(o("error", 0, "data", s(d, "appstart")));
        } else if ("catlist".equals(m)) {
            JsonArray data = new JsonArray();
            for (JsonObject c : list("channels")) {
                data.add(o("id", s(c, "id"), "cart", s(c, "cart"), "isshow", s(c, "isshow")));
            }
            return ok(o("error", "0", "data", data));
        } else if ("home".equals(m)) {
            return home();
        } else if ("vodlist".equals(m)) {
            return vodlist(r);
        } else if ("userlogin".equals(m)) {
            return login(r.get("username"), r.get("password"));
        } else if ("openlogin".equals(m)) {
            return openLogin(r);
        } else if ("userregister".equals(m)) {
            return register(r.get("username"), r.get("password"), r.get("nickname"));
        } else if ("userfav".equals(m)) {
            return userFav(r);
        } else if ("addcomment".equals(m)) {
            String fail = addComment(r.get("vid"), r.get("uid"), r.get("content"));
            return ok(fail == null ? o("error", 0, "message", "评论成功") : o("error", 1, "message", fail));
        } else if ("addfav".equals(m)) {
            Object state = toggle(r.get("uid"), r.get("vid"));
            if (state instanceof String) {
                return ok(o("error", 1, "data", 0, "message", state));
            }
            return ok(o("error", 0, "data", state, "message", (Integer) state == 1 ? "收藏成功" : "已取消收藏"));
        }
        return notFound();
    }

    private Resp home() {
        JsonArray data = new JsonArray();
        JsonArray banner = new JsonArray();
        for (JsonElement id : d.getAsJsonObject("home").getAsJsonArray("banner")) {
            JsonObject v = find(list("videos"), "id", id.getAsString());
            if (v != null) {
                banner.add(video(v));
            }
        }
        data.add(o("type", "hd", "cat_name", "推荐", "list", banner));
        int per = d.getAsJsonObject("home").get("per_category").getAsInt();
        for (JsonObject c : list("channels")) {
            JsonArray l = new JsonArray();
            for (JsonObject v : list("videos")) {
                if (s(v, "category").equals(s(c, "id")) && l.size() < per) {
                    l.add(video(v));
                }
            }
            if ("1".equals(s(c, "isshow")) && l.size() > 0) {
                data.add(o("type", "news", "cat_name", s(c, "cart"), "list", l));
            }
        }
        return ok(o("state", "0", "error", "0", "data", data));
    }

    /** catid: a channel id, -1 hot (by views), -2 search (keyword in title or description). */
    private Resp vodlist(Req r) {
        String catid = r.get("catid");
        String keyword = r.get("keyword");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject v : list("videos")) {
            if ("-1".equals(catid) || ("-2".equals(catid) ? keyword.length() > 0
                    && (s(v, "title").contains(keyword) || s(v, "des").contains(keyword)) : catid.equals(s(v, "category")))) {
                found.add(v);
            }
        }
        if ("-1".equals(catid)) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Integer.parseInt(s(b, "viewnum")) - Integer.parseInt(s(a, "viewnum"));
                }
            });
        }
        JsonArray data = new JsonArray();
        for (JsonObject v : page(found, r)) {
            JsonObject c = find(list("channels"), "id", s(v, "category"));
            data.add(o("type", "news", "cat_name", c == null ? "" : s(c, "cart"), "list", one(video(v))));
        }
        return ok(o("error", "0", "data", data));
    }

    private Resp login(String name, String password) {
        JsonObject u = name.length() == 0 ? null : find(list("users"), "name", name);
        if (name.length() == 0 || password.length() == 0) {
            return ok(o("error", 1, "data", "", "message", "请输入用户名和密码"));
        } else if (u == null) {
            return ok(o("error", 1, "data", "", "message", "用户不存在"));
        } else if (!password.equals(s(u, "password"))) {
            return ok(o("error", 1, "data", "", "message", "密码错误"));
        }
        return ok(o("error", 0, "data", userOut(u), "message", "登录成功"));
    }

    /** Finds the user of openid + platform (1 QQ, 2 WeChat, 3 Weibo) or makes one. */
    private Resp openLogin(Req r) {
        String openid = r.get("openid");
        String platform = r.get("platform");
        if (openid.length() == 0 || !platform.matches("[123]")) {
            return ok(o("error", 1, "data", "", "message", "第三方登录信息不完整"));
        }
        JsonObject u = null;
        for (JsonObject x : list("users")) {
            if (openid.equals(s(x, "openid")) && platform.equals(s(x, "platform"))) {
                u = x;
            }
        }
        if (u == null) {
            String id = nextId(list("users"));
            u = o("id", id, "user_id", id, "name", PLATFORMS[Integer.parseInt(platform)] + "_" + openid, "password", "",
                    "nickname", "", "headerpic", "", "openid", openid, "platform", platform);
            d.getAsJsonArray("users").add(u);
        }
        if (r.get("nickname").length() > 0) {
            u.addProperty("nickname", r.get("nickname"));
        }
        if (r.get("user_head").length() > 0) {
            u.addProperty("headerpic", r.get("user_head"));
        }
        return ok(o("error", 0, "data", userOut(u), "message", "登录成功"));
    }

    /** Success is error 1; a refusal is error 0 with the reason in message. */
    private Resp register(String name, String password, String nickname) {
        if (name.length() == 0 || password.length() == 0) {
            return ok(o("error", 0, "message", "用户名和密码不能为空"));
        } else if (find(list("users"), "name", name) != null) {
            return ok(o("error", 0, "message", "用户名已存在"));
        }
        String id = nextId(list("users"));
        JsonObject u = o("id", id, "user_id", id, "name", name, "password", password,
                "nickname", nickname.length() > 0 ? nickname : name, "headerpic", MEDIA + "/uploads/user/" + id + ".png");
        d.getAsJsonArray("users").add(u);
        return ok(o("error", 1, "message", "注册成功", "data", userOut(u)));
    }

    private Resp userFav(Req r) {
        JsonObject u = user(r.get("uid"));
        if (u == null) {
            return ok(o("error", "1", "message", "请先登录", "data", new JsonArray()));
        }
        JsonArray data = new JsonArray();
        for (JsonObject item : page(collected(u), r)) {
            data.add(o("type", "news", "cat_name", "我的收藏", "list", one(asVideo(item))));
        }
        return ok(o("error", "0", "data", data));
    }

    // ---------------------------------------------------------------- shop

    /** word = md5("auth=" + md5(today's yyyyMMdd, digits 0-9 written as d i b o h z g n a y) + "&i=" + i + "&page=" + page) */
    private Resp goodsListing(Req r) {
        StringBuilder mapped = new StringBuilder();
        for (char c : new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()).toCharArray()) {
            mapped.append(SHOP_DIGITS.charAt(c - '0'));
        }
        String word = md5("auth=" + md5(mapped.toString()) + "&i=" + r.get("i") + "&page=" + r.get("page"));
        if (!word.equals(r.get("word").toLowerCase(Locale.ROOT))) {
            return Resp.json(403, gson.toJson(o("error", 1, "message", "签名错误")));
        }
        List<JsonObject> goods = list("goods");
        int pages = (goods.size() + 9) / 10;
        JsonArray l = new JsonArray();
        for (JsonObject g : page(goods, Math.max(1, r.num("page", 1)), 10)) {
            l.add(o("id", s(g, "id"), "title", s(g, "title"), "thumb", s(g, "thumb"), "marketprice", s(g, "marketprice")));
        }
        return ok(o("good_list", l, "good_total", String.valueOf(goods.size()),
                "page_c", String.valueOf(Math.max(1, r.num("page", 1))), "page_t", String.valueOf(pages)));
    }

    private Resp goodsPage(String id) {
        JsonObject g = find(list("goods"), "id", id);
        if (g == null) {
            return pageNotFound();
        }
        return html(s(g, "title"), "<h1>" + esc(s(g, "title")) + "</h1>" + img(s(g, "thumb"))
                + "<p class=\"price\">￥" + esc(s(g, "marketprice")) + "</p><p>" + esc(s(g, "des")) + "</p>"
                + "<button>立即购买</button>");
    }

    // ---------------------------------------------------------------- .ashx

    synchronized Resp ashx(Req r) {
        String action = r.get("action");
        String p = r.path;
        if (p.equals("/1/b.ashx")) {
            return regDevice(r);
        } else if (p.equals("/api/a/link.ashx")) {
            return crowdfundingPage();
        } else if (p.equals("/api/a/comments.ashx") && "add".equals(action)) {
            String fail = addComment(r.get("post_id"), r.get("user_id"), r.get("comment_content"));
            return ok(fail == null ? o("error", 0, "data", "评论成功") : o("error", 1, "data", fail));
        } else if (p.equals("/api/a/user_collection.ashx") && "add".equals(action)) {
            Object state = toggle(r.get("user_id"), r.get("inf_id"));
            if (state instanceof String) {
                return ok(o("error", 1, "data", 0, "message", state));
            }
            return ok(o("error", 0, "data", state, "message", (Integer) state == 1 ? "收藏成功" : "已取消收藏"));
        } else if (p.equals("/api/a/feedback.ashx") && "add".equals(action)) {
            if (r.get("tel").length() == 0 || r.get("con").length() == 0) {
                return ok(o("error", 1, "data", "请填写联系方式和反馈内容"));
            }
            d.getAsJsonArray("feedback").add(o("tel", r.get("tel"), "con", r.get("con"), "time", now()));
            return ok(o("error", 0, "data", "感谢您的反馈"));
        } else if (p.equals("/api/a/user.ashx") && "info".equals(action)) {
            JsonObject u = user(r.get("user_id"));
            if (u == null) {
                return ok(o("error", 1, "data", "用户不存在"));
            }
            JsonObject out = userOut(u);
            out.addProperty("display_name", s(u, "nickname").length() > 0 ? s(u, "nickname") : s(u, "name"));
            out.addProperty("user_head", s(u, "headerpic"));
            return ok(o("error", 0, "data", out));
        } else if (p.equals("/api/a/baoliao.ashx") && "add".equals(action)) {
            return addTipoff(r);
        } else if (!"list".equals(action)) {
            return notFound();
        } else if (p.equals("/api/a/posts.ashx")) {
            return posts(r);
        } else if (p.equals("/api/a/posts_tuji.ashx")) {
            JsonObject post = find(list("posts"), "id", r.get("category"));
            return ok(o("data", post != null && post.has("imgs") ? post.get("imgs") : new JsonArray()));
        } else if (p.equals("/api/a/comments.ashx")) {
            return comments(r);
        } else if (p.equals("/api/a/user_collection.ashx")) {
            JsonObject u = user(r.get("user_id"));
            JsonArray data = new JsonArray();
            if (u != null) {
                for (JsonObject item : page(collected(u), r)) {
                    data.add(group("news", asNews(item)));
                }
            }
            return ok(o("error", u == null ? "1" : "0", "data", data));
        } else if (p.equals("/api/a/hd.ashx")) {
            return newsGroups(page(list("events"), r));
        } else if (p.equals("/api/epaper/posts.ashx")) {
            return newsGroups(page(list("epaper"), r));
        } else if (p.equals("/api/a/service.ashx")) {
            JsonObject sv = d.getAsJsonObject("services");
            JsonArray tiles = new JsonArray();
            for (JsonElement t : sv.getAsJsonArray("tiles")) {
                JsonObject tile = t.getAsJsonObject().deepCopy();
                tile.remove("content");
                tiles.add(tile);
            }
            return ok(o("error", 0, "data", array(o("type", "weather", "list", one(sv.get("weather"))),
                    o("type", "apply", "list", tiles))));
        } else if (p.equals("/api/a/baoliao.ashx")) {
            return tipoffs(r);
        } else if (p.equals("/api/zhibo/zhibolist.ashx")) {
            List<JsonObject> lives = new ArrayList<JsonObject>();
            for (JsonObject l : list("lives")) {
                if (r.get("category").length() == 0 || r.get("category").equals(s(l, "cart"))) {
                    lives.add(l);
                }
            }
            JsonArray data = new JsonArray();
            for (JsonObject l : page(lives, r)) {
                data.add(liveHead(l));
            }
            return ok(o("error", "0", "data", data));
        } else if (p.equals("/api/zhibo/phone/reply.ashx")) {
            JsonObject l = find(list("lives"), "ID", r.get("category"));
            if (l == null) {
                return ok(o("error", 1, "head", new JsonArray(), "data", new JsonArray()));
            }
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonElement e : l.getAsJsonArray("items")) {
                items.add(e.getAsJsonObject());
            }
            return ok(o("error", 0, "head", one(liveHead(l)), "data", array(page(items, r))));
        } else if (p.equals("/api/dy/wx_con.ashx")) {
            return subscriptionArticles(r);
        } else if (p.equals("/api/dy/my_con.ashx")) {
            return mySubscriptions(r);
        } else if (p.equals("/api/dy/gzh.ashx")) {
            JsonArray data = new JsonArray();
            for (JsonObject c : list("gzh_categories")) {
                JsonArray l = new JsonArray();
                for (JsonObject g : list("gzh")) {
                    if (s(g, "cartid").equals(s(c, "cartid"))) {
                        l.add(o("gzhid", s(g, "gzhid"), "headimage", s(g, "headimage"), "sourcename", s(g, "sourcename"),
                                "count", s(g, "count")));
                    }
                }
                data.add(o("cartid", s(c, "cartid"), "cartname", s(c, "cartname"), "list", l));
            }
            return ok(o("error", 0, "data", data));
        }
        return notFound();
    }

    /** category = a channel id, or topicid = a topic (its head comes first, as an "hd" group, on page 1). */
    private Resp posts(Req r) {
        String topicid = r.get("topicid");
        String category = r.get("category");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject p : list("posts")) {
            if (topicid.length() > 0 ? topicid.equals(s(p, "topicid")) : category.equals(s(p, "category"))) {
                found.add(p);
            }
        }
        JsonArray data = new JsonArray();
        JsonObject topic = find(list("topics"), "id", topicid);
        if (topic != null && r.num("page", 1) <= 1) {
            data.add(group("hd", o("id", topicid, "title", s(topic, "title"), "pic", s(topic, "pic"), "pics", "",
                    "des", s(topic, "des"), "dat", "", "label", "2", "keys", topicid, "iscomment", false,
                    "link", topicLink(topicid), "share_url", topicLink(topicid))));
        }
        for (JsonObject p : page(found, r)) {
            data.add(group("news", news(p)));
        }
        return ok(o("error", "0", "data", data));
    }

    private Resp newsGroups(List<JsonObject> items) {
        JsonArray data = new JsonArray();
        for (JsonObject item : items) {
            data.add(group("news", news(item)));
        }
        return ok(o("error", "0", "data", data));
    }

    /** post_id: its comments, newest first, one per group; user_id: the items that user commented on. */
    private Resp comments(Req r) {
        String postId = r.get("post_id");
        JsonObject u = user(r.get("user_id"));
        if (postId.length() == 0 && u == null) {
            return ok(o("error", "1", "data", new JsonArray()));
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : list("comments")) {
            if (postId.length() > 0 ? postId.equals(s(c, "post_id")) : s(u, "user_id").equals(s(c, "user_id"))) {
                found.add(0, c);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject c : page(found, r)) {
            if (postId.length() > 0) {
                JsonObject author = user(s(c, "user_id"));
                JsonObject out = c.deepCopy();
                out.addProperty("nickname", author == null ? "网友" : s(author, "nickname"));
                out.addProperty("headerpic", author == null ? "" : s(author, "headerpic"));
                data.add(o("list", one(out)));
            } else {
                JsonObject item = item(s(c, "post_id"));
                JsonObject n = item != null ? asNews(item) : o("id", s(c, "post_id"), "title", "评论", "pic", "", "pics", "",
                        "label", "0", "keys", "", "iscomment", true, "link", MEDIA + "/api/detail.aspx?id=" + s(c, "post_id") + "&db=jamus");
                n.addProperty("des", s(c, "content"));
                n.addProperty("dat", s(c, "created_at"));
                data.add(group("news", n));
            }
        }
        return ok(o("error", "0", "data", data));
    }

    /** check and user_id filter when given; newest first. */
    private Resp tipoffs(Req r) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject t : list("tipoffs")) {
            if ((r.get("check").length() == 0 || r.get("check").equals(s(t, "check")))
                    && (r.get("user_id").length() == 0 || r.get("user_id").equals(s(t, "user_id")))) {
                found.add(0, t);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject t : page(found, r)) {
            data.add(o("id", s(t, "id"), "cart", s(t, "cart"), "status", t.get("status").getAsInt(), "dat", s(t, "dat"),
                    "des", s(t, "des"), "filename", s(t, "filename"), "zhibo_id", s(t, "zhibo_id"),
                    "url", MEDIA + "/m/baoliao.aspx?id=" + s(t, "id")));
        }
        return ok(o("error", 0, "data", data));
    }

    /** The multipart add: fields des, name, tel, cart, check, user_id and photos fn0..fnN. */
    private Resp addTipoff(Req r) {
        if (r.get("des").length() == 0) {
            return ok(o("error", 1, "data", "爆料内容不能为空"));
        }
        String id = nextId(list("tipoffs"));
        TreeMap<Integer, Part> photos = new TreeMap<Integer, Part>();
        for (Map.Entry<String, Part> f : r.files.entrySet()) {
            if (f.getKey().matches("fn\\d+")) {
                photos.put(Integer.parseInt(f.getKey().substring(2)), f.getValue());
            }
        }
        StringBuilder names = new StringBuilder();
        int i = 0;
        for (Part photo : photos.values()) {
            String ext = photo.filename.toLowerCase(Locale.ROOT).replaceAll("^.*\\.", "");
            String path = "/uploads/baoliao/" + id + "_" + (i++) + "." + (ext.matches("png|jpe?g|gif") ? ext : "jpg");
            uploads.put(path, photo);
            names.append(names.length() > 0 ? "|" : "").append(MEDIA).append(path);
        }
        d.getAsJsonArray("tipoffs").add(o("id", id, "cart", r.get("cart"), "status", 0, "dat", now(), "des", r.get("des"),
                "filename", names.toString(), "zhibo_id", "0", "check", r.get("check"), "user_id", r.get("user_id"),
                "name", r.get("name"), "tel", r.get("tel"), "reply", ""));
        return ok(o("error", 0, "data", id));
    }

    /** gzhid: that account's articles; category (not 0): the accounts of that category; else all. */
    private Resp subscriptionArticles(Req r) {
        String gzhid = r.get("gzhid");
        String category = r.get("category");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject a : list("articles")) {
            JsonObject g = find(list("gzh"), "gzhid", s(a, "gzhid"));
            if (gzhid.length() > 0 ? gzhid.equals(s(a, "gzhid"))
                    : category.length() == 0 || "0".equals(category) || category.equals(s(g, "cartid"))) {
                found.add(a);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject a : page(found, r)) {
            data.add(subscribe(a));
        }
        return ok(o("error", 0, "data", data));
    }

    /** category = the subscribed gzhids, comma-joined: each account with its latest 3 articles. */
    private Resp mySubscriptions(Req r) {
        List<JsonObject> accounts = new ArrayList<JsonObject>();
        for (String id : r.get("category").split(",")) {
            JsonObject g = find(list("gzh"), "gzhid", id.trim());
            if (g != null && !accounts.contains(g)) {
                accounts.add(g);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject g : page(accounts, r)) {
            JsonArray infolist = new JsonArray();
            for (JsonObject a : list("articles")) {
                if (s(a, "gzhid").equals(s(g, "gzhid")) && infolist.size() < 3) {
                    infolist.add(subscribe(a));
                }
            }
            data.add(o("id", s(g, "gzhid"), "sourcename", s(g, "sourcename"), "headimage", s(g, "headimage"), "infolist", infolist));
        }
        return ok(o("error", 0, "data", data));
    }

    private Resp regDevice(Req r) {
        if (!"regdevice".equals(r.get("action"))) {
            return ok(o("HasError", true, "ErrorMessage", "未知的操作"));
        } else if (r.get("appid").length() == 0 || r.get("token").length() == 0) {
            return ok(o("HasError", true, "ErrorMessage", "缺少appid或token"));
        }
        JsonArray devices = d.getAsJsonArray("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (r.get("token").equals(s(devices.get(i).getAsJsonObject(), "token"))) {
                devices.remove(i);
            }
        }
        devices.add(o("appid", r.get("appid"), "token", r.get("token"), "time", now()));
        return ok(o("HasError", false, "ErrorMessage", ""));
    }

    // ---------------------------------------------------------------- state changes

    /** Adds a comment; answers null, or why it was refused. */
    private String addComment(String postId, String userId, String content) {
        JsonObject u = user(userId);
        if (u == null) {
            return "请先登录";
        } else if (postId.length() == 0) {
            return "缺少评论对象";
        } else if (content.length() == 0) {
            return "评论内容不能为空";
        }
        d.getAsJsonArray("comments").add(o("id", nextId(list("comments")), "post_id", postId, "user_id", s(u, "user_id"),
                "content", content, "created_at", now()));
        return null;
    }

    /** Toggles the user's collection of an item: 1 when now collected, 0 when not, or why it was refused. */
    private Object toggle(String userId, String itemId) {
        JsonObject u = user(userId);
        if (u == null) {
            return "请先登录";
        } else if (itemId.length() == 0) {
            return "缺少收藏对象";
        }
        JsonArray all = d.getAsJsonArray("collections");
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (s(c, "user_id").equals(s(u, "user_id")) && s(c, "item_id").equals(itemId)) {
                all.remove(i);
                return 0;
            }
        }
        all.add(o("user_id", s(u, "user_id"), "item_id", itemId, "time", now()));
        return 1;
    }

    /** The items a user collected, newest first (items the data doesn't know are left out). */
    private List<JsonObject> collected(JsonObject u) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject c : list("collections")) {
            JsonObject item = item(s(c, "item_id"));
            if (s(c, "user_id").equals(s(u, "user_id")) && item != null) {
                items.add(0, item);
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- shapes

    private JsonObject user(String id) {
        if (id.length() == 0) {
            return null;
        }
        for (JsonObject u : list("users")) {
            if (id.equals(s(u, "user_id")) || id.equals(s(u, "id"))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject userOut(JsonObject u) {
        return o("id", s(u, "id"), "user_id", s(u, "user_id"), "name", s(u, "name"), "nickname", s(u, "nickname"),
                "headerpic", s(u, "headerpic"));
    }

    /** A post, event or video by id, or by the PlayVid that the video page sends as its vid. */
    private JsonObject item(String id) {
        for (String kind : new String[]{"posts", "events", "videos"}) {
            JsonObject x = find(list(kind), "id", id);
            if (x == null && id.length() > 0) {
                x = find(list(kind), "PlayVid", id);
            }
            if (x != null) {
                return x;
            }
        }
        return null;
    }

    private static boolean isVideo(JsonObject item) {
        return item.has("viewnum");
    }

    /** A video as IndexVideoModel. */
    private static JsonObject video(JsonObject v) {
        JsonObject out = v.deepCopy();
        out.addProperty("shareUrl", s(v, "link"));
        out.addProperty("sharepic", s(v, "pic"));
        return out;
    }

    /** A post, event or e-paper issue as News, with its link and share_url. */
    private static JsonObject news(JsonObject p) {
        JsonObject out = p.deepCopy();
        out.remove("content");
        out.remove("topicid");
        String id = s(p, "id");
        String label = s(p, "label");
        String link = "2".equals(label) ? topicLink(s(p, "keys")) : "3".equals(label) ? liveLink(s(p, "keys"))
                : MEDIA + "/api/detail.aspx?id=" + id + "&db=jamus";
        if (!out.has("link")) {
            out.addProperty("link", link);
        }
        if (!out.has("share_url")) {
            out.addProperty("share_url", "2".equals(label) || "3".equals(label) ? link : MEDIA + "/m/detail.aspx?id=" + id + "&db=jamus");
        }
        return out;
    }

    private JsonObject asNews(JsonObject item) {
        if (!isVideo(item)) {
            return news(item);
        }
        return o("id", s(item, "id"), "title", s(item, "title"), "pic", s(item, "pic"), "pics", "", "des", s(item, "des"),
                "dat", date(s(item, "dat")), "label", "4", "keys", "", "iscomment", item.get("iscomment").getAsBoolean(),
                "link", s(item, "link"), "share_url", s(item, "link"));
    }

    private JsonObject asVideo(JsonObject item) {
        if (isVideo(item)) {
            return video(item);
        }
        JsonObject n = news(item);
        return o("id", s(n, "id"), "title", s(n, "title"), "des", s(n, "des"), "pic", s(n, "pic"), "dat", s(n, "dat"),
                "viewnum", "0", "link", s(n, "link"), "shareUrl", s(n, "share_url"), "sharepic", s(n, "pic"),
                "PlayVid", s(n, "PlayVid"), "PlayAuth", "", "iscomment", n.get("iscomment").getAsBoolean(),
                "linktype", "news", "category", s(n, "category"));
    }

    private static JsonObject liveHead(JsonObject l) {
        JsonObject out = l.deepCopy();
        out.remove("items");
        out.remove("cart");
        return out;
    }

    private JsonObject subscribe(JsonObject a) {
        JsonObject g = find(list("gzh"), "gzhid", s(a, "gzhid"));
        return o("gzhid", s(a, "gzhid"), "imglink", s(a, "imglink"), "sourcename", s(g, "sourcename"), "cartid", s(g, "cartid"),
                "title", s(a, "title"), "url", "http://sy.portal.example/wx/article.html?id=" + s(a, "id"), "dat", s(a, "dat"));
    }

    private static String topicLink(String id) {
        return MEDIA + "/m/detail_zt.aspx?id=" + id + "&db=jamus";
    }

    private static String liveLink(String id) {
        return MEDIA + "/m/zhibo.aspx?category=" + id + "&db=jamus";
    }

    // ---------------------------------------------------------------- web pages

    synchronized Resp page(Req r) {
        String p = r.path;
        if (p.equals("/api/detail.aspx") || p.equals("/m/detail.aspx")) {
            JsonObject item = item(r.get("id"));
            return item == null ? pageNotFound() : isVideo(item) ? videoPage(item) : articlePage(item);
        } else if (p.equals("/play.html")) {
            for (JsonObject v : list("videos")) {
                if (s(v, "PlayVid").equals(r.get("vu"))) {
                    return videoPage(v);
                }
            }
            for (JsonObject post : list("posts")) {
                if (s(post, "PlayVid").length() > 0 && s(post, "PlayVid").equals(r.get("vu"))) {
                    return videoPage(post);
                }
            }
        } else if (p.equals("/m/detail_zt.aspx")) {
            JsonObject t = find(list("topics"), "id", r.get("id"));
            if (t != null) {
                StringBuilder b = new StringBuilder("<h1>" + esc(s(t, "title")) + "</h1>" + img(s(t, "pic")) + "<p>" + esc(s(t, "des")) + "</p><ul>");
                for (JsonObject post : list("posts")) {
                    if (s(t, "id").equals(s(post, "topicid"))) {
                        b.append("<li><a href=\"").append(esc(s(news(post), "link"))).append("\">").append(esc(s(post, "title"))).append("</a></li>");
                    }
                }
                return html(s(t, "title"), b.append("</ul>").toString());
            }
        } else if (p.equals("/m/zhibo.aspx")) {
            JsonObject l = find(list("lives"), "ID", r.get("category"));
            if (l != null) {
                String state = "true".equals(s(l, "ifstop")) ? "直播结束" : "1".equals(s(l, "living")) ? "正在直播" : "直播中断";
                StringBuilder b = new StringBuilder("<h1>" + esc(s(l, "post_title")) + "</h1><p>" + state + " · " + esc(s(l, "online"))
                        + "人参与</p>" + img(s(l, "limg")) + "<ul>");
                for (JsonElement e : l.getAsJsonArray("items")) {
                    JsonObject it = e.getAsJsonObject();
                    b.append("<li><b>").append(esc(s(it, "UserName"))).append("</b> ").append(esc(s(it, "Createtime")))
                            .append("<p>").append(esc(s(it, "Rcont"))).append("</p>");
                    if (s(it, "Rurl").length() > 0) {
                        b.append(img(s(it, "Rurl")));
                    }
                    if (s(it, "Raudio").length() > 0) {
                        b.append("<audio controls src=\"").append(esc(s(it, "Raudio"))).append("\"></audio>");
                    }
                    if (s(it, "up_video").length() > 0) {
                        b.append("<video controls poster=\"").append(esc(s(it, "up_img"))).append("\" src=\"")
                                .append(esc(s(it, "up_video"))).append("\"></video>");
                    }
                    b.append("</li>");
                }
                return html(s(l, "post_title"), b.append("</ul>").toString());
            }
        } else if (p.equals("/cms/news/vote/v.aspx")) {
            JsonObject v = find(list("votes"), "id", r.get("i"));
            if (v != null) {
                StringBuilder b = new StringBuilder("<h1>" + esc(s(v, "title")) + "</h1><form>");
                for (JsonElement e : v.getAsJsonArray("options")) {
                    JsonObject opt = e.getAsJsonObject();
                    b.append("<p><label><input type=\"radio\" name=\"opt\">").append(esc(s(opt, "name"))).append("</label> ")
                            .append(esc(s(opt, "count"))).append("票</p>");
                }
                return html(s(v, "title"), b.append("<button>投票</button></form>").toString());
            }
        } else if (p.equals("/wx/article.html")) {
            JsonObject a = find(list("articles"), "id", r.get("id"));
            if (a != null) {
                JsonObject g = find(list("gzh"), "gzhid", s(a, "gzhid"));
                if (g.has("weixin") && g.get("weixin").getAsBoolean()) {
                    // The app's bridge looks for this text, then cuts the link from "weixin" to the next quote, before "weui".
                    return html(s(a, "title"), "<p>请去微信中打开此文章</p><a href=\"weixin://dl/officialaccounts?gzhid="
                            + esc(s(g, "gzhid")) + "\">打开</a><div class=\"weui-msg\">" + esc(s(g, "sourcename")) + "</div>");
                }
                return html(s(a, "title"), "<h1>" + esc(s(a, "title")) + "</h1><p>" + esc(s(g, "sourcename")) + " " + esc(s(a, "dat"))
                        + "</p>" + img(s(a, "imglink")) + "<p>" + esc(s(a, "content")) + "</p>");
            }
        } else if (p.equals("/m/baoliao.aspx")) {
            JsonObject t = find(list("tipoffs"), "id", r.get("id"));
            if (t != null) {
                StringBuilder b = new StringBuilder("<h1>" + esc(s(t, "cart")) + "</h1><p>" + esc(s(t, "dat")) + "</p><p>"
                        + esc(s(t, "des")) + "</p>");
                for (String f : s(t, "filename").split("\\|")) {
                    b.append(f.length() > 0 ? img(f) : "");
                }
                if (s(t, "reply").length() > 0) {
                    b.append("<h3>回复</h3><p>").append(esc(s(t, "reply"))).append("</p>");
                }
                return html(s(t, "cart"), b.toString());
            }
        } else if (p.equals("/m/fuwu.aspx")) {
            JsonObject t = find(list(d.getAsJsonObject("services"), "tiles"), "id", r.get("id"));
            if (t != null) {
                return html(s(t, "name"), "<h1>" + esc(s(t, "name")) + "</h1>" + paragraphs(s(t, "content")));
            }
        } else if (p.equals("/o/simple.jsp")) {
            // The app reads the 3 characters that follow "版本" and one separator.
            return html("应用详情", "<h1>应用详情</h1><p>包名：" + esc(r.get("pkgname")) + "</p><p>版本：" + esc(s(d, "version"))
                    + "</p><a href=\"http://a.app.qq.com/o/simple.jsp?pkgname=" + esc(r.get("pkgname")) + "\">下载</a>");
        }
        return pageNotFound();
    }

    private Resp articlePage(JsonObject p) {
        StringBuilder b = new StringBuilder("<h1>" + esc(s(p, "title")) + "</h1><p class=\"date\">" + esc(s(p, "dat")) + "</p>");
        if (s(p, "pic").length() > 0) {
            b.append(img(s(p, "pic")));
        }
        b.append(paragraphs(s(p, "content").length() > 0 ? s(p, "content") : s(p, "des")));
        if (p.has("imgs")) {
            for (JsonElement e : p.getAsJsonArray("imgs")) {
                b.append(img(s(e.getAsJsonObject(), "picurl"))).append("<p>").append(esc(s(e.getAsJsonObject(), "title"))).append("</p>");
            }
        }
        if ("2".equals(s(p, "label")) || "3".equals(s(p, "label"))) {
            b.append("<p><a href=\"").append(esc(s(news(p), "link"))).append("\">进入").append("2".equals(s(p, "label")) ? "专题" : "直播").append("</a></p>");
        }
        return html(s(p, "title"), b.append(commentsHtml(s(p, "id"))).toString());
    }

    private Resp videoPage(JsonObject v) {
        String file = MEDIA + "/uploads/video/" + s(v, "PlayVid") + ".mp4";
        return html(s(v, "title"), "<h1>" + esc(s(v, "title")) + "</h1><video controls poster=\"" + esc(s(v, "pic")) + "\" src=\""
                + esc(file) + "\"></video><p>" + esc(s(v, "des")) + "</p>" + commentsHtml(s(v, "id")));
    }

    private String commentsHtml(String id) {
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (JsonObject c : list("comments")) {
            if (id.equals(s(c, "post_id"))) {
                JsonObject u = user(s(c, "user_id"));
                b.insert(0, "<li><b>" + esc(u == null ? "网友" : s(u, "nickname")) + "</b> " + esc(s(c, "created_at"))
                        + "<p>" + esc(s(c, "content")) + "</p></li>");
                n++;
            }
        }
        return "<h3>评论（" + n + "）</h3><ul>" + b + "</ul>";
    }

    private Resp crowdfundingPage() {
        JsonObject c = d.getAsJsonObject("crowdfunding");
        StringBuilder b = new StringBuilder("<h1>" + esc(s(c, "title")) + "</h1><p>" + esc(s(c, "des")) + "</p>");
        for (JsonElement e : c.getAsJsonArray("projects")) {
            JsonObject pr = e.getAsJsonObject();
            b.append("<h3>").append(esc(s(pr, "title"))).append("</h3><p>目标￥").append(esc(s(pr, "target")))
                    .append("，已筹￥").append(esc(s(pr, "raised"))).append("</p>");
        }
        return html(s(c, "title"), b.toString());
    }

    private static Resp html(String title, String body) {
        return Resp.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>");
    }

    private static Resp pageNotFound() {
        return Resp.html(404, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>404</title></head><body><p>页面不存在</p></body></html>");
    }

    private static String paragraphs(String text) {
        StringBuilder b = new StringBuilder();
        for (String para : text.split("\\|")) {
            b.append("<p>").append(esc(para)).append("</p>");
        }
        return b.toString();
    }

    private static String img(String src) {
        return "<img src=\"" + esc(src) + "\" style=\"max-width:100%\">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- media

    /** An uploaded photo, or a placeholder: a small solid PNG (colour from the path), a silent MP3 frame, a bare MP4. */
    synchronized Resp media(String path) {
        Part up = uploads.get(path);
        if (up != null) {
            return new Resp(200, up.type.startsWith("image/") ? up.type : "image/" + path.replaceAll("^.*\\.", "").replace("jpg", "jpeg"), up.bytes);
        } else if (path.endsWith(".mp3")) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xc4;
            return new Resp(200, "audio/mpeg", frame);
        } else if (path.endsWith(".mp4")) {
            byte[] mp4 = new byte[256];
            int[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
                    0, 0, 0, 232, 'f', 'r', 'e', 'e'};
            for (int i = 0; i < ftyp.length; i++) {
                mp4[i] = (byte) ftyp[i];
            }
            return new Resp(200, "video/mp4", mp4);
        }
        return new Resp(200, "image/png", png(64, 48, path.hashCode()));
    }

    private static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + 3 * w) + 1 + 3 * x;
                // light colours, so text drawn over them stays readable
                raw[i] = (byte) (0x80 | (rgb >> 16));
                raw[i + 1] = (byte) (0x80 | (rgb >> 8));
                raw[i + 2] = (byte) (0x80 | rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(BackendServer.LATIN1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int[] ints = {data.length, (int) crc.getValue()};
        out.write(new byte[]{(byte) (ints[0] >> 24), (byte) (ints[0] >> 16), (byte) (ints[0] >> 8), (byte) ints[0]}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(new byte[]{(byte) (ints[1] >> 24), (byte) (ints[1] >> 16), (byte) (ints[1] >> 8), (byte) ints[1]}, 0, 4);
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> list(String key) {
        return list(d, key);
    }

    private static List<JsonObject> list(JsonObject from, String key) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : from.getAsJsonArray(key)) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    private static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject x : l) {
            if (s(x, key).equals(value)) {
                return x;
            }
        }
        return null;
    }

    /** A string field, "" when absent (or the object is null). */
    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An object from key, value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, (String) v);
            }
        }
        return o;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonArray array(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject x : items) {
            a.add(x);
        }
        return a;
    }

    private static JsonArray array(List<JsonObject> items) {
        return array(items.toArray(new JsonObject[0]));
    }

    private static JsonObject group(String type, JsonObject item) {
        return o("type", type, "list", one(item));
    }

    /** page (from 1) and per (default 10) of the request. */
    private static <T> List<T> page(List<T> all, Req r) {
        int per = r.num("per", 10);
        return page(all, Math.max(1, r.num("page", 1)), per > 0 ? per : 10);
    }

    private static <T> List<T> page(List<T> all, int page, int per) {
        if (cap > 0 && all.size() > cap) {
            all = all.subList(0, cap);
        }
        int from = Math.min(all.size(), (page - 1) * per);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + per)));
    }

    private static String nextId(List<JsonObject> l) {
        int max = 0;
        for (JsonObject x : l) {
            try {
                max = Math.max(max, Integer.parseInt(s(x, "id")));
            } catch (NumberFormatException e) {
                // ids that aren't numbers don't count
            }
        }
        return String.valueOf(max + 1);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /** unix seconds as yyyy-MM-dd */
    private static String date(String seconds) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000L));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(BackendServer.UTF8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Resp ok(JsonObject o) {
        return Resp.json(200, gson.toJson(o));
    }

    private Resp notFound() {
        return Resp.json(404, gson.toJson(o("error", 1, "message", "未知的请求")));
    }
}

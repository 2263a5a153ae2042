package com.quavivex.wenote.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The data of stubs/server, the small working replacement of the WeNote app's REST backend
 * ({@code HttpRequest.URL_BASE}, "http://dev.api.example:8000"). Everything lives in memory. Rows
 * are JSONObjects keyed by the names the app reads; relations are kept as ids and become the
 * nested objects the app parses (_userProfile, notebook, pages, ...) when a reply is built.
 * Reference data (categories, channels, stores, consultants, their work times, products) comes from seed.json.
 */
public class Store {

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** Row keys of the seed tables that hold an image id. */
    private static final String[] FILE_KEYS = {"avatar", "thumbnail", "logo"};

    /** One table: rows by id, in id order. */
    static class Table {
        final TreeMap<Long, JSONObject> rows = new TreeMap<>();
        long next = 1;

        JSONObject add(JSONObject row) {
            long id = row.getLongValue("id") > 0 ? row.getLongValue("id") : next;
            next = Math.max(next, id + 1);
            row.put("id", id);
            rows.put(id, row);
            return row;
        }

        JSONObject get(long id) {
            return rows.get(id);
        }

        JSONObject remove(long id) {
            return rows.remove(id);
        }

        List<JSONObject> all() {
            return new ArrayList<>(rows.values());
        }

        /** Rows whose key holds value, compared as text. */
        List<JSONObject> where(String key, Object value) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : rows.values()) {
                if (String.valueOf(value).equals(row.getString(key))) {
                    list.add(row);
                }
            }
            return list;
        }

        JSONObject find(String key1, Object value1, String key2, Object value2) {
            for (JSONObject row : where(key1, value1)) {
                if (String.valueOf(value2).equals(row.getString(key2))) {
                    return row;
                }
            }
            return null;
        }
    }

    final Table users = new Table(), profiles = new Table(), smsCodes = new Table(), follows = new Table();
    final Table notebooks = new Table(), notes = new Table(), topics = new Table(), comments = new Table();
    final Table questions = new Table(), answers = new Table();
    final Table noteLikes = new Table(), noteFavorites = new Table(), noteShares = new Table();
    final Table notebookFavorites = new Table(), questionFavorites = new Table(), answerLikes = new Table();
    final Table orders = new Table(), verifications = new Table(), files = new Table();
    final Table channels = new Table(), stores = new Table(), employees = new Table(), products = new Table();
    final Table worktimes = new Table();
    JSONArray categories = new JSONArray();

    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, byte[]> fileData = new HashMap<>();
    private long lastMillis;
    String baseUrl = "";

    /** Loads the reference data from the seed file. */
    public Store(File seed) throws IOException {
        JSONObject s = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
        for (Object o : s.getJSONArray("images")) {
            JSONObject image = (JSONObject) o;
            byte[] png = drawImage(Color.decode(image.getString("color")));
            addFile(image.getLongValue("id"), image.getString("name"), "image/png", png);
        }
        categories = s.getJSONArray("categories");
        seed(channels, s.getJSONArray("channels"));
        seed(stores, s.getJSONArray("stores"));
        seed(employees, s.getJSONArray("employees"));
        seed(products, s.getJSONArray("products"));
        seed(worktimes, s.getJSONArray("consultantworktimes"));
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        for (JSONObject worktime : worktimes.all()) {
            Calendar day = (Calendar) monday.clone();
            day.add(Calendar.DATE, worktime.getIntValue("weekday") - 1);
            worktime.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        }
    }

    /** The seed file: the system property wenote.seed, else stubs/server/seed.json under user.dir. */
    public static File seedFile() {
        String path = System.getProperty("wenote.seed");
        return path != null ? new File(path) : new File(System.getProperty("user.dir"), "stubs/server/seed.json");
    }

    private void seed(Table table, JSONArray rows) {
        if (rows != null) {
            for (Object o : rows) {
                table.add(stamp((JSONObject) o));
            }
        }
    }

    private static byte[] drawImage(Color color) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------- ---------- tests only ---------- ----------

    /** Marks an order paid, as the payment provider's notice would. False if there is no such order. */
    public synchronized boolean markOrderPaid(long orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.put("status", 1);
        touch(order);
        return true;
    }

    /** The id of the newest order, 0 when there is none. */
    public synchronized long lastOrderId() {
        return orders.rows.isEmpty() ? 0 : orders.rows.lastKey();
    }

    // ---------- ---------- time, tokens, files ---------- ----------

    /** Now in the app's date format; strictly increasing, so rows never share a timestamp. */
    String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(lastMillis));
    }

    /** Unix seconds of a date in the app's format. */
    static long seconds(String date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    JSONObject stamp(JSONObject row) {
        String now = now();
        row.put("created_at", now);
        row.put("updated_at", now);
        return row;
    }

    void touch(JSONObject row) {
        row.put("updated_at", now());
    }

    String newToken(long userId) {
        String token = "wn" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user of a token, -1 for an unknown one. */
    long userOfToken(String token) {
        Long id = tokens.get(token);
        return id == null ? -1 : id;
    }

    JSONObject addFile(long id, String name, String mime, byte[] data) {
        JSONObject file = new JSONObject();
        file.put("id", id);
        file.put("name", name);
        file.put("mime", mime);
        file.put("size", String.format(Locale.US, "%.2f", data.length / 1024.0));
        files.add(stamp(file));
        fileData.put(file.getLong("id"), data);
        return file;
    }

    byte[] fileData(long id) {
        return fileData.get(id);
    }

    void removeFile(long id) {
        files.remove(id);
        fileData.remove(id);
    }

    /** The file's absolute address: base URL, /uploads/, id and the extension of its name; no query. */
    String fileUrl(JSONObject file) {
        String name = file.getString("name");
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot).toLowerCase(Locale.US) : "";
        return baseUrl + "/uploads/" + file.getLongValue("id") + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : "");
    }

    // ---------- ---------- relations and counts ---------- ----------

    boolean isFollowing(long user, long followee) {
        return user > 0 && follows.find("user", user, "followee", followee) != null;
    }

    static boolean published(JSONObject note) {
        return note.getIntValue("status") == 1 && note.getIntValue("progress") == 1;
    }

    /** The author sees all his notes; others see published ones. */
    static boolean visible(JSONObject note, long viewer) {
        return note.getLongValue("uid") == viewer || published(note);
    }

    JSONObject commentsTopic(long noteId) {
        return topics.find("note_id", noteId, "title", "note_comments");
    }

    private int paidOrders(long noteId) {
        int n = 0;
        for (JSONObject order : orders.where("note_id", noteId)) {
            if (order.getIntValue("status") == 1) {
                n++;
            }
        }
        return n;
    }

    /** The viewer holds a paid order for the note. */
    boolean purchased(long noteId, long viewer) {
        for (JSONObject order : orders.where("note_id", noteId)) {
            if (viewer > 0 && order.getLongValue("user") == viewer && order.getIntValue("status") == 1) {
                return true;
            }
        }
        return false;
    }

    // ---------- ---------- replies: the shapes the app parses ---------- ----------

    /** A new ordered object with the keys of row that are present. */
    static JSONObject copy(JSONObject row, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String key : keys) {
            if (row.get(key) != null) {
                o.put(key, row.get(key));
            }
        }
        return o;
    }

    JSONObject file(long id) {
        JSONObject row = files.get(id);
        if (row == null) {
            return null;
        }
        JSONObject o = copy(row, "id", "name");
        o.put("url", fileUrl(row));
        o.put("size", row.getString("size"));
        o.put("mime", row.getString("mime"));
        return o;
    }

    /** The files of ids, ordered by the position of their names in orders (others keep their place at the end). */
    JSONArray files(JSONArray ids, JSONArray orders) {
        List<JSONObject> list = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                JSONObject file = file(((Number) id).longValue());
                if (file != null) {
                    list.add(file);
                }
            }
        }
        if (orders != null && !orders.isEmpty()) {
            final List<Object> names = orders;
            list.sort((a, b) -> Integer.compare(position(names, a), position(names, b)));
        }
        return new JSONArray(new ArrayList<Object>(list));
    }

    private static int position(List<Object> names, JSONObject file) {
        int i = names.indexOf(file.getString("name"));
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    /** A seed row with its image ids replaced by file objects. */
    JSONObject withFiles(JSONObject row) {
        JSONObject o = (JSONObject) row.clone();
        for (String key : FILE_KEYS) {
            if (row.get(key) != null) {
                o.put(key, file(row.getLongValue(key)));
            }
        }
        return o;
    }

    JSONObject user(long id) {
        JSONObject row = users.get(id);
        return row == null ? null : copy(row, "id", "name", "phone", "created_at", "updated_at");
    }

    JSONObject profile(long uid, long viewer) {
        JSONObject row = profiles.get(uid);
        if (row == null) {
            return null;
        }
        JSONObject o = copy(row, "id");
        o.put("uid", String.valueOf(uid));
        o.putAll(copy(row, "nickname", "bjid", "gender", "birthday", "school", "major", "bio", "province", "city"));
        if (row.get("avatar") != null) {
            o.put("avatar", file(row.getLongValue("avatar")));
        }
        o.put("verified", row.getIntValue("verified"));
        int likes = 0;
        for (JSONObject note : notes.where("uid", uid)) {
            likes += noteLikes.where("note_id", note.getLongValue("id")).size();
        }
        for (JSONObject answer : answers.where("uid", uid)) {
            likes += answerLikes.where("answer_id", answer.getLongValue("id")).size();
        }
        o.put("_like_count", likes);
        o.put("_followed_count", follows.where("user", uid).size());
        o.put("_followers_count", follows.where("followee", uid).size());
        o.put("_followed", isFollowing(viewer, uid));
        JSONArray chosen = new JSONArray();
        for (Object id : row.getJSONArray("channels")) {
            JSONObject channel = channels.get(((Number) id).longValue());
            if (channel != null) {
                chosen.add(channel(channel));
            }
        }
        o.put("_channels", chosen);
        o.putAll(copy(row, "created_at", "updated_at"));
        return o;
    }

    static JSONObject channel(JSONObject row) {
        return copy(row, "id", "title", "level", "subject", "province", "city");
    }

    JSONObject notebookBrief(JSONObject row) {
        JSONObject o = copy(row, "id", "title", "description", "level", "grade", "subject");
        o.put("uid", row.getString("uid"));
        o.putAll(copy(row, "created_at", "updated_at"));
        return o;
    }

    /** A notebook with its owner's profile and the notes the viewer may see. */
    JSONObject notebook(JSONObject row, long viewer) {
        JSONObject o = notebookBrief(row);
        long owner = row.getLongValue("uid");
        o.put("_userProfile", profile(owner, viewer));
        o.put("_followed", isFollowing(viewer, owner));
        JSONArray list = new JSONArray();
        for (JSONObject note : newestFirst(notes.where("book_id", row.getLongValue("id")))) {
            if (visible(note, viewer)) {
                list.add(note(note, viewer));
            }
        }
        o.put("notes", list);
        return o;
    }

    JSONObject note(JSONObject row, long viewer) {
        long id = row.getLongValue("id");
        long author = row.getLongValue("uid");
        JSONObject o = copy(row, "id");
        o.put("uid", String.valueOf(author));
        o.put("book_id", row.getString("book_id"));
        o.putAll(copy(row, "title", "description", "order", "status", "progress", "price", "preview_pages", "keywords"));
        o.put("page_orders", String.join(",", row.getJSONArray("page_orders").toJavaList(String.class)));
        o.put("pages", files(row.getJSONArray("pages"), row.getJSONArray("page_orders")));
        o.putAll(copy(row, "created_at", "updated_at"));
        o.put("_userProfile", profile(author, viewer));
        JSONObject book = notebooks.get(row.getLongValue("book_id"));
        if (book != null) {
            o.put("notebook", notebookBrief(book));
        }
        JSONArray noteTopics = new JSONArray();
        for (JSONObject topic : topics.where("note_id", id)) {
            noteTopics.add(topic(topic));
        }
        o.put("_topics", noteTopics);
        JSONObject commentsTopic = commentsTopic(id);
        o.put("_like_count", noteLikes.where("note_id", id).size());
        o.put("_favorite_count", noteFavorites.where("note_id", id).size());
        o.put("_comment_count", commentsTopic == null ? 0 : comments.where("topic_id", commentsTopic.getLongValue("id")).size());
        o.put("_shared_count", noteShares.where("note_id", id).size());
        o.put("_sale_count", paidOrders(id));
        o.put("_followed", isFollowing(viewer, author));
        o.put("_liked", viewer > 0 && noteLikes.find("note_id", id, "user", viewer) != null);
        o.put("_favorited", viewer > 0 && noteFavorites.find("note_id", id, "user", viewer) != null);
        o.put("_purchased", purchased(id, viewer));
        return o;
    }

    static JSONObject topic(JSONObject row) {
        JSONObject o = copy(row, "id", "title", "content");
        o.put("note_id", row.getString("note_id"));
        o.putAll(copy(row, "created_at", "updated_at"));
        return o;
    }

    JSONObject comment(JSONObject row, long viewer) {
        JSONObject o = copy(row, "id");
        o.put("topic_id", row.getString("topic_id"));
        o.put("parent_id", row.getString("parent_id"));
        o.putAll(copy(row, "content", "created_at", "updated_at"));
        o.put("_userProfile", profile(row.getLongValue("uid"), viewer));
        return o;
    }

    JSONObject question(JSONObject row, long viewer) {
        long id = row.getLongValue("id");
        long author = row.getLongValue("uid");
        JSONObject o = copy(row, "id", "title", "created_at", "updated_at");
        o.put("uid", String.valueOf(author));
        o.put("_userProfile", profile(author, viewer));
        o.put("_followed", isFollowing(viewer, author));
        o.put("_favorited", viewer > 0 && questionFavorites.find("question_id", id, "user", viewer) != null);
        JSONObject top = null;
        for (JSONObject answer : answers.where("question_id", id)) {
            if (top == null || likes(answer) > likes(top)) {
                top = answer;
            }
        }
        if (top != null) {
            o.put("_top_answer", answer(top, viewer));
        }
        return o;
    }

    private int likes(JSONObject answer) {
        return answerLikes.where("answer_id", answer.getLongValue("id")).size();
    }

    JSONObject answer(JSONObject row, long viewer) {
        long id = row.getLongValue("id");
        long author = row.getLongValue("uid");
        JSONObject o = copy(row, "id");
        o.put("question_id", row.getString("question_id"));
        o.put("uid", String.valueOf(author));
        o.putAll(copy(row, "content", "created_at", "updated_at"));
        JSONObject question = questions.get(row.getLongValue("question_id"));
        if (question != null) {
            o.put("_title", question.getString("title"));
        }
        o.put("images", files(row.getJSONArray("images"), row.getJSONArray("image_orders")));
        JSONArray linked = new JSONArray();
        JSONObject note = notes.get(row.getLongValue("note_id"));
        if (note != null) {
            linked.add(note(note, viewer));
        }
        o.put("_note", linked);
        o.put("_userProfile", profile(author, viewer));
        o.put("_followed", isFollowing(viewer, author));
        o.put("_liked", viewer > 0 && answerLikes.find("answer_id", id, "user", viewer) != null);
        o.put("_like_count", likes(row));
        return o;
    }

    /** A follow seen from one side: _userProfile is the other party (followee, or the follower). */
    JSONObject follow(JSONObject row, boolean showFollowee, long viewer) {
        long other = row.getLongValue(showFollowee ? "followee" : "user");
        JSONObject o = copy(row, "id");
        o.put("user", row.getString("user"));
        o.put("followee", row.getString("followee"));
        o.putAll(copy(row, "created_at", "updated_at"));
        o.put("_userProfile", profile(other, viewer));
        o.put("_followed", isFollowing(viewer, other));
        return o;
    }

    JSONObject order(JSONObject row, long viewer, boolean withBuyer) {
        JSONObject o = copy(row, "id", "order_no", "status", "process_status", "subject", "total_fee", "paymentChannel",
                "created_at", "updated_at");
        JSONObject note = notes.get(row.getLongValue("note_id"));
        if (note != null) {
            o.put("_productInfo", note(note, viewer));
            JSONObject book = notebooks.get(note.getLongValue("book_id"));
            if (book != null) {
                o.put("_notebookInfo", notebookBrief(book));
            }
        }
        if (withBuyer) {
            o.put("_userProfile", profile(row.getLongValue("user"), viewer));
        }
        return o;
    }

    JSONObject verification(JSONObject row) {
        JSONObject o = copy(row, "id", "person_name", "person_id", "org_name", "org_license", "org_contact", "org_phone",
                "created_at", "updated_at");
        for (String key : new String[]{"person_photo1", "person_photo2", "org_photo1"}) {
            if (row.get(key) != null) {
                o.put(key, file(row.getLongValue(key)));
            }
        }
        return o;
    }

    /** Sorted by updated_at, newest first (the app's feeds and the _from paging count on it). */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort((a, b) -> b.getString("updated_at").compareTo(a.getString("updated_at")));
        return rows;
    }
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Questions and answers, and search.
 *
 * <p>One table "dongtai" holds posts, questions and answers alike (a question is a top-level row
 * of the Q&A ring with a title, an answer a row whose parentId is its question); "comments" holds
 * comments and replies (a reply's parentId is its top-level comment), "likes" and "collects" hold
 * (userId, dongtaiId) pairs (collecting a question = following it), "invites", "reports" and
 * "searchHistory" what their names say. Counts and the viewer's own state are computed on every
 * reply, so lists and details always agree.
 */
final class QaRoutes {
    static final int QA_RING = 100, QA_RING_TYPE = 2;
    private static final int PAGE = 20;

    private QaRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();
        db.load("seed-qa.json");

        s.route("/qa/getQARingId", r -> {
            JsonObject ring = new JsonObject();
            ring.addProperty("ringId", QA_RING);
            ring.addProperty("ringType", QA_RING_TYPE);
            return ring;
        });

        // A post, a question (title) or an answer (parentId); pictures and video are uploads.
        s.route("/dongtai/makeDongtai", r -> {
            int uid = user(db, r);
            int parentId = r.integer(0, "parentId");
            JsonObject parent = parentId == 0 ? null : dongtai(db, parentId);
            String title = text(r.str("title")), content = text(r.str("content"));
            List<String> pictures = r.list("picture");
            if (title.isEmpty() && content.isEmpty() && pictures.isEmpty() && r.str("video") == null) throw new ApiError("内容不能为空");
            JsonObject row = new JsonObject();
            row.addProperty("ringId", parent != null ? num(parent, "ringId") : r.integer(0, "ringId", "circleId"));
            row.addProperty("stuId", uid);
            row.addProperty("parentId", parentId);
            row.addProperty("title", title);
            row.addProperty("content", content);
            JsonArray pics = new JsonArray();
            pictures.forEach(pics::add);
            row.add("pictureList", pics);
            row.addProperty("video", text(r.str("video")));
            JsonArray labels = new JsonArray();
            r.list("labels").forEach(labels::add);
            row.add("labels", labels);
            row.addProperty("createTime", now());
            row.addProperty("readNum", 0);
            return view(db, db.insert("dongtai", row), uid);
        });

        // The Q&A lists: top-level rows of a ring (newest or, with hot=1, most answered and
        // followed first), or with parentId the answers of a question; by page or by lastId.
        s.route("/dongtai/getDongtai", r -> {
            int parentId = r.integer(0, "parentId"), ringId = r.integer(0, "ringId", "circleId");
            List<JsonObject> rows = db.where("dongtai", d -> parentId != 0 ? num(d, "parentId") == parentId
                : num(d, "parentId") == 0 && (ringId == 0 || num(d, "ringId") == ringId));
            Comparator<JsonObject> order = Comparator.comparingInt(d -> -Store.id(d));
            if (r.integer(0, "hot") == 1) order = Comparator.<JsonObject>comparingInt(d -> -(answers(db, d).size() + followers(db, d))).thenComparing(order);
            rows.sort(order);
            return page(db, r, rows);
        });

        // The answers of a question, most liked first.
        s.route("/qa/getHotestAnswer", r -> {
            int parentId = r.integer(0, "parentId");
            List<JsonObject> rows = db.where("dongtai", d -> num(d, "parentId") == parentId && parentId != 0);
            rows.sort(Comparator.<JsonObject>comparingInt(d -> -db.where("likes", on(d)).size()).thenComparingInt(d -> -Store.id(d)));
            return page(db, r, rows);
        });

        // One post, question or answer with the viewer's state and its comment thread; null once deleted.
        s.route("/wechatFabulous/queryDongtaiDetai", r -> {
            JsonObject row = db.find("dongtai", r.integer(0, "dongtaiId"));
            if (row == null) return null;
            row.addProperty("readNum", num(row, "readNum") + 1);
            return view(db, row, r.userId());
        });

        s.route("/dongtai/doComment", r -> {
            int uid = user(db, r);
            JsonObject row = dongtai(db, r.integer(0, "dongtaiId"));
            String content = text(r.str("content"));
            if (content.isEmpty()) throw new ApiError("评论内容不能为空");
            int parentId = r.integer(0, "parentId");
            if (parentId != 0) {
                JsonObject parent = db.find("comments", parentId);
                if (parent == null || num(parent, "dongtaiId") != Store.id(row)) throw new ApiError("评论不存在");
                // a reply to a reply joins the thread of its top-level comment
                if (num(parent, "parentId") != 0) parentId = num(parent, "parentId");
            }
            JsonObject c = new JsonObject();
            c.addProperty("dongtaiId", Store.id(row));
            c.addProperty("stuId", uid);
            c.addProperty("toStuId", r.integer(num(row, "stuId"), "toUserId"));
            c.addProperty("parentId", parentId);
            c.addProperty("content", content);
            c.addProperty("createTime", now());
            tell(db, row, uid, num(c, "toStuId"), parentId == 0 ? 1 : 2, content);
            return comment(db, db.insert("comments", c));
        });

        // Deletes a comment with its replies.
        s.route("/wechatFabulous/updateTeaComment", r -> {
            int id = r.integer(0, "commentId");
            if (db.find("comments", id) == null) throw new ApiError("评论不存在");
            db.table("comments").removeIf(c -> Store.id(c) == id || num(c, "parentId") == id);
            return null;
        });

        s.route("/dongtai/doDianzan", r -> toggle(db, r, "likes", true, "已经点过赞了"));
        s.route("/wechatFabulous/cancelTeaFabulous", r -> toggle(db, r, "likes", false, "还没有点赞"));
        s.route("/dongtai/doCollect", r -> toggle(db, r, "collects", true, "已经关注了"));
        s.route("/dongtai/cancelCollect", r -> toggle(db, r, "collects", false, "还没有关注"));

        s.route("/qa/myQuestion", r -> {
            int uid = r.userId();
            return views(db, newest(db.where("dongtai", d -> isQuestion(d) && num(d, "stuId") == uid)), uid);
        });
        s.route("/qa/myAnswer", r -> {
            int uid = r.userId();
            return views(db, newest(db.where("dongtai", d -> num(d, "parentId") != 0 && num(d, "stuId") == uid)), uid);
        });
        s.route("/qa/myCollect", r -> {
            int uid = r.userId();
            return views(db, newest(db.where("dongtai", d -> isQuestion(d) && db.first("collects", pair(uid, Store.id(d))) != null)), uid);
        });

        s.route("/qa/inviteAnswer", r -> {
            int uid = user(db, r), to = r.integer(0, "toUserId"), qid = Store.id(dongtai(db, r.integer(0, "dongtaiId")));
            if (db.find("users", to) == null) throw new ApiError("用户不存在");
            if (to == uid) throw new ApiError("不能邀请自己");
            if (db.first("invites", i -> num(i, "userId") == uid && num(i, "toUserId") == to && num(i, "dongtaiId") == qid) != null) throw new ApiError("已经邀请过了");
            JsonObject invite = new JsonObject();
            invite.addProperty("userId", uid);
            invite.addProperty("toUserId", to);
            invite.addProperty("dongtaiId", qid);
            db.insert("invites", invite);
            return null;
        });
        // Invitees: users whose nickname holds the name, or (recommended) the teachers.
        s.route("/qa/getPersonByName", r -> {
            String name = r.str("name");
            return invitees(db, r, u -> name != null && text(Store.str(u, "nickname")).contains(name));
        });
        s.route("/qa/hotTeacherList", r -> invitees(db, r, u -> num(u, "role") == 1));

        // The share link of a question.
        s.route("/s/shareNews", r -> s.baseUrl() + "/app/news-detail.html?dongtaiId=" + Store.id(dongtai(db, r.integer(0, "dongtaiId"))));

        s.route("/dongtai/getReportList", r -> db.table("reportReasons"));
        s.route("/dongtai/doComplaint", r -> {
            int uid = user(db, r);
            JsonObject report = new JsonObject();
            report.addProperty("userId", uid);
            report.addProperty("dongtaiId", Store.id(dongtai(db, r.integer(0, "dongtaiId"))));
            report.addProperty("reportId", r.integer(0, "reportId"));
            report.addProperty("reportContent", text(r.str("reportContent")));
            db.insert("reports", report);
            return null;
        });

        // Keyword search over titles and contents (from=2: Q&A questions only) and circle names,
        // paged by start/row; the keyword goes into the searcher's history.
        s.route("/solr/select", r -> {
            String typed = text(r.str("q")), q = typed.toLowerCase(Locale.ROOT);
            int uid = r.userId(), start = Math.max(0, r.integer(0, "start")), row = r.integer(PAGE, "row");
            String subject = r.str("subject");
            if (uid > 0 && !q.isEmpty()) {
                db.table("searchHistory").removeIf(h -> num(h, "userId") == uid && typed.equalsIgnoreCase(Store.str(h, "keyword")));
                JsonObject h = new JsonObject();
                h.addProperty("userId", uid);
                h.addProperty("keyword", typed);
                db.insert("searchHistory", h);
            }
            JsonObject data = new JsonObject();
            if (subject == null || subject.equals("dongtai")) {
                boolean qaOnly = r.integer(0, "from") == 2;
                List<JsonObject> hits = newest(db.where("dongtai", d -> !q.isEmpty() && num(d, "parentId") == 0 && (!qaOnly || isQuestion(d))
                    && (text(Store.str(d, "title")) + "\n" + text(Store.str(d, "content"))).toLowerCase(Locale.ROOT).contains(q)));
                long to = Math.min((long) start + Math.max(row, 0), hits.size());
                data.add("dongtais", views(db, start >= hits.size() ? List.of() : hits.subList(start, (int) to), uid));
            }
            if (subject == null || subject.equals("ring")) {
                JsonArray rings = new JsonArray();
                if (start == 0 && !q.isEmpty())
                    db.where("rings", c -> text(Store.str(c, "name")).toLowerCase(Locale.ROOT).contains(q)).forEach(rings::add);
                data.add("rings", rings);
            }
            return data;
        });

        s.route("/search/history", r -> {
            int uid = r.userId();
            JsonArray list = new JsonArray();
            newest(db.where("searchHistory", h -> uid > 0 && num(h, "userId") == uid)).forEach(list::add);
            return list;
        });
        // Deletes one keyword of the history, or all of it without keyWord.
        s.route("/search/deleteHistory", r -> {
            int uid = user(db, r);
            String keyword = r.str("keyWord");
            db.table("searchHistory").removeIf(h -> num(h, "userId") == uid && (keyword == null || keyword.equals(Store.str(h, "keyword"))));
            return null;
        });
    }

    /** The signed-in user's id, refused when absent or unknown. */
    private static int user(Store db, Req r) {
        int uid = r.userId();
        if (uid == 0 || db.find("users", uid) == null) throw new ApiError("请先登录");
        return uid;
    }

    private static JsonObject dongtai(Store db, int id) {
        JsonObject row = db.find("dongtai", id);
        if (row == null) throw new ApiError("内容不存在或已删除");
        return row;
    }

    /** Adds or removes the user's (userId, dongtaiId) pair; refuses a repeat. */
    private static Object toggle(Store db, Req r, String table, boolean on, String repeat) {
        int uid = user(db, r);
        JsonObject post = dongtai(db, r.integer(0, "dongtaiId"));
        int id = Store.id(post);
        JsonObject existing = db.first(table, pair(uid, id));
        if ((existing != null) == on) throw new ApiError(repeat);
        if (on) {
            JsonObject p = new JsonObject();
            p.addProperty("userId", uid);
            p.addProperty("dongtaiId", id);
            db.insert(table, p);
            tell(db, post, uid, num(post, "stuId"), table.equals("likes") ? 4 : 5, "");
        } else {
            db.table(table).remove(existing);
        }
        return null;
    }

    /** A circle message to user [to] about the post: comment 1, reply 2, like 4, collect 5; none to oneself. */
    private static void tell(Store db, JsonObject post, int from, int to, int category, String content) {
        if (to == from) return;
        JsonObject m = new JsonObject();
        m.addProperty("userId", to);
        m.addProperty("fromId", from);
        m.addProperty("dongtaiId", Store.id(post));
        m.addProperty("ringType", num(post, "ringId") == QA_RING ? QA_RING_TYPE : 1);
        m.addProperty("category", category);
        m.addProperty("content", content);
        m.addProperty("contentKind", 0);
        m.addProperty("duration", 0);
        m.addProperty("sendType", 0);
        m.addProperty("status", 0);
        m.addProperty("time", now());
        db.insert("circleMessages", m);
    }

    private static boolean isQuestion(JsonObject d) {
        return num(d, "ringId") == QA_RING && num(d, "parentId") == 0;
    }

    private static Predicate<JsonObject> pair(int uid, int id) {
        return p -> num(p, "userId") == uid && num(p, "dongtaiId") == id;
    }

    private static Predicate<JsonObject> on(JsonObject d) {
        return p -> num(p, "dongtaiId") == Store.id(d);
    }

    private static List<JsonObject> answers(Store db, JsonObject d) {
        return db.where("dongtai", a -> num(a, "parentId") == Store.id(d) && Store.id(d) != 0);
    }

    private static int followers(Store db, JsonObject d) {
        return db.where("collects", on(d)).size();
    }

    private static List<JsonObject> newest(List<JsonObject> rows) {
        rows.sort(Comparator.comparingInt(d -> -Store.id(d)));
        return rows;
    }

    private static JsonArray page(Store db, Req r, List<JsonObject> rows) {
        int size = r.integer(PAGE, "pageSize"), lastId = r.integer(0, "lastId");
        if (lastId > 0) {
            int at = 0;
            while (at < rows.size() && Store.id(rows.get(at)) != lastId) at++;
            rows = rows.subList(Math.min(at + 1, rows.size()), Math.min(at + 1 + size, rows.size()));
        } else {
            rows = Store.page(rows, r.integer(1, "currentPage"), size);
        }
        return views(db, rows, r.userId());
    }

    static JsonArray views(Store db, List<JsonObject> rows, int viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(view(db, row, viewer));
        return out;
    }

    /** A row as the app reads it: a post (CirclePost), a question (QuestionBean) or an answer (Moment). */
    private static JsonObject view(Store db, JsonObject row, int viewer) {
        JsonObject v = row.deepCopy();
        int id = Store.id(row);
        author(db, v, num(row, "stuId"), "stuName", "stuIcon");
        JsonObject question = num(row, "parentId") == 0 ? null : db.find("dongtai", num(row, "parentId"));
        if (question != null) v.addProperty("title", Store.str(question, "title"));
        List<JsonObject> likes = db.where("likes", on(row));
        v.addProperty("dianzanNum", likes.size());
        v.addProperty("dianzanStutus", likes.stream().anyMatch(l -> num(l, "userId") == viewer) ? 1 : 0);
        JsonArray likers = new JsonArray();
        for (JsonObject l : likes) {
            JsonObject liker = new JsonObject();
            liker.addProperty("userId", num(l, "userId"));
            author(db, liker, num(l, "userId"), "nickname", "avatar");
            likers.add(liker);
        }
        v.add("dianzanList", likers);
        v.addProperty("followCount", followers(db, row));
        v.addProperty("collectStutus", db.first("collects", pair(viewer, id)) != null ? 1 : 0);
        v.addProperty("answerCount", answers(db, row).size());
        List<JsonObject> comments = db.where("comments", c -> num(c, "dongtaiId") == id);
        v.addProperty("commentNum", comments.size());
        JsonArray thread = new JsonArray();
        for (JsonObject c : comments) {
            if (num(c, "parentId") != 0) continue;
            JsonObject top = comment(db, c);
            JsonArray replies = new JsonArray();
            for (JsonObject reply : comments) if (num(reply, "parentId") == Store.id(c)) replies.add(comment(db, reply));
            top.add("list", replies);
            top.add("replyList", replies);
            thread.add(top);
        }
        v.add("comments", thread);
        return v;
    }

    /** A comment under both key sets the app's comment lists read. */
    private static JsonObject comment(Store db, JsonObject c) {
        JsonObject v = c.deepCopy();
        author(db, v, num(c, "stuId"), "stuName", "stuIcon");
        author(db, v, num(c, "toStuId"), "toStuName", null);
        v.addProperty("userId", num(c, "stuId"));
        v.add("nickName", v.get("stuName"));
        v.add("avatar", v.get("stuIcon"));
        v.add("time", v.get("createTime"));
        v.addProperty("commentId", num(c, "parentId"));
        v.addProperty("replyUserId", num(c, "toStuId"));
        v.add("replyNickName", v.get("toStuName"));
        return v;
    }

    private static void author(Store db, JsonObject v, int userId, String nameKey, String iconKey) {
        JsonObject u = db.find("users", userId);
        v.addProperty(nameKey, u == null ? "" : text(Store.str(u, "nickname")));
        if (iconKey != null) v.addProperty(iconKey, u == null ? "" : text(Store.str(u, "avatar")));
    }

    private static JsonArray invitees(Store db, Req r, Predicate<JsonObject> test) {
        int uid = r.userId(), qid = r.integer(0, "dongtaiId");
        JsonArray out = new JsonArray();
        for (JsonObject u : db.where("users", u -> Store.id(u) != uid && test.test(u))) {
            JsonObject v = new JsonObject();
            v.addProperty("id", Store.id(u));
            v.addProperty("nickname", text(Store.str(u, "nickname")));
            v.addProperty("avatar", text(Store.str(u, "avatar")));
            v.addProperty("isInvite", db.first("invites", i -> num(i, "userId") == uid && num(i, "toUserId") == Store.id(u) && num(i, "dongtaiId") == qid) != null ? 1 : 0);
            out.add(v);
        }
        return out;
    }

    private static int num(JsonObject row, String key) {
        try {
            return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s.trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Circles, ranks, circle messages and notices.
 *
 * <p>Circles are the table "rings" (type 0 normal, 1 course circle, 2 teacher circle; typeId is
 * their group in "ringTypes"; ownerId created it), members "ringMembers" (ringId, userId): the
 * owner is a member, and only users already in a course circle are in it (its course can't be
 * bought here). Credit is "scores" (userId, credit, signDays) overall and "ringScores" (ringId,
 * userId, credit) per circle; ranks are computed from it on every call. Class notices are
 * "notices" (userId, status 0 unread / 1 read, the TaskReminder fields). Circle messages are
 * "circleMessages" (userId who gets it, fromId who sent it, dongtaiId the post it is about,
 * ringType, status 0 unread / 1 read, the MessageBean fields), made by {@link QaRoutes} when a
 * post is commented on, liked or collected; their ids (from 1001) stay clear of the notices', as
 * one read-state call serves both.
 */
final class CircleRoutes {
    static final int NORMAL = 0, COURSE = 1;
    private static final int PAGE = 20;

    private CircleRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();
        db.load("seed-circle.json");

        // Every circle type with its circles, joined or not for the viewer.
        s.route("/ring/allRing", r -> {
            JsonArray types = new JsonArray();
            for (JsonObject t : db.table("ringTypes")) {
                JsonObject v = t.deepCopy();
                v.add("circles", rings(db, db.where("rings", c -> num(c, "typeId") == Store.id(t)), r.userId()));
                types.add(v);
            }
            return types;
        });

        // The circles the user is in.
        s.route("/ring/myRingCanDo", r -> {
            int uid = r.userId();
            return rings(db, db.where("rings", c -> member(db, Store.id(c), uid)), uid);
        });

        s.route("/ring/intoRing", r -> ring(db, ringOf(db, r), r.userId()));

        s.route("/ring/careRing", r -> {
            int uid = user(db, r);
            JsonObject ring = ringOf(db, r);
            if (member(db, Store.id(ring), uid)) return null;
            if (num(ring, "type") == COURSE) throw new ApiError("该圈子为课程圈子，购买课程后才能加入");
            JsonObject m = new JsonObject();
            m.addProperty("ringId", Store.id(ring));
            m.addProperty("userId", uid);
            db.insert("ringMembers", m);
            return null;
        });

        s.route("/ring/cancleCareRing", r -> {
            int uid = user(db, r);
            JsonObject ring = ringOf(db, r);
            if (num(ring, "ownerId") == uid) throw new ApiError("圈主不能退出自己的圈子");
            if (!db.table("ringMembers").removeIf(m -> num(m, "ringId") == Store.id(ring) && num(m, "userId") == uid))
                throw new ApiError("你还没有加入该圈子");
            return null;
        });

        // The circles a user (studentId, else the owner of ringId, else the viewer) created and joined.
        s.route("/wechatFabulous/queryHerRing", r -> {
            int viewer = r.integer(0, "loginStudentId"), ringId = r.integer(0, "ringId");
            int target = r.integer(0, "studentId");
            if (target == 0 && ringId != 0) target = num(ringOf(db, r), "ownerId");
            if (target == 0) target = viewer;
            int who = target;
            JsonObject data = new JsonObject();
            data.add("herRingList", rings(db, db.where("rings", c -> num(c, "ownerId") == who), viewer));
            data.add("herCareList", rings(db, db.where("rings", c -> num(c, "ownerId") != who && member(db, Store.id(c), who)), viewer));
            return data;
        });

        s.route("/wechatFabulous/createRing", r -> {
            int uid = user(db, r);
            String name = r.req("name").trim();
            if (db.first("rings", c -> name.equals(Store.str(c, "name"))) != null) throw new ApiError("圈子名称已存在");
            JsonObject ring = new JsonObject();
            ring.addProperty("name", name);
            String desc = r.str("desc");
            ring.addProperty("desc", desc == null ? "" : desc.trim());
            ring.addProperty("type", NORMAL);
            ring.addProperty("typeId", 1);
            ring.addProperty("ownerId", uid);
            db.insert("rings", ring);
            JsonObject m = new JsonObject();
            m.addProperty("ringId", Store.id(ring));
            m.addProperty("userId", uid);
            db.insert("ringMembers", m);
            return ring(db, ring, uid);
        });

        s.route("/wechatFabulous/queryScoreRank", r -> Store.page(ranked(db, db.table("scores")), r.integer(1, "currentPage"), r.integer(PAGE, "pageSize")));
        s.route("/wechatFabulous/queryRingRank", r -> {
            int ringId = Store.id(ringOf(db, r));
            return Store.page(ranked(db, db.where("ringScores", c -> num(c, "ringId") == ringId)), r.integer(1, "currentPage"), r.integer(PAGE, "pageSize"));
        });
        s.route("/wechatFabulous/queryPersonInfo", r -> mine(db, ranked(db, db.table("scores")), user(db, r)));
        s.route("/wechatFabulous/queryRingPerScore", r -> {
            int uid = user(db, r), ringId = Store.id(ringOf(db, r));
            return mine(db, ranked(db, db.where("ringScores", c -> num(c, "ringId") == ringId)), uid);
        });
        s.route("/wechatFabulous/queryScoreRule", r -> Store.str(db.table("scoreRule").get(0), "text"));

        // Class notices of the user, newest first.
        s.route("/wechatFabulous/queryMsgInform", r -> {
            int uid = user(db, r);
            List<JsonObject> rows = db.where("notices", n -> num(n, "userId") == uid);
            rows.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "tasktime")).thenComparingInt(Store::id).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject n : Store.page(rows, r.integer(1, "currentPage"), r.integer(PAGE, "pageSize"))) {
                JsonObject v = n.deepCopy();
                v.addProperty("messageId", Store.id(n));
                out.add(v);
            }
            return out;
        });
        // Circle messages of the user, newest first, of one ringType when it is given.
        s.route("/wechatFabulous/queryStudentMessage", r -> {
            int uid = user(db, r), ringType = r.integer(0, "ringType");
            List<JsonObject> rows = db.where("circleMessages", m -> num(m, "userId") == uid && (ringType == 0 || num(m, "ringType") == ringType));
            rows.sort(Comparator.comparing((JsonObject m) -> Store.str(m, "time")).thenComparingInt(Store::id).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject m : Store.page(rows, r.integer(1, "currentPage"), r.integer(PAGE, "pageSize"))) out.add(message(db, m));
            return out;
        });
        s.route("/wechatFabulous/updateMessageStatus", r -> {
            int id = r.integer(0, "messageId");
            JsonObject n = db.find("notices", id);
            if (n == null) n = db.find("circleMessages", id);
            if (n == null) throw new ApiError("消息不存在");
            n.addProperty("status", 1);
            return null;
        });
    }

    private static int user(Store db, Req r) {
        int uid = r.userId();
        if (uid == 0 || db.find("users", uid) == null) throw new ApiError("请先登录");
        return uid;
    }

    private static JsonObject ringOf(Store db, Req r) {
        JsonObject ring = db.find("rings", r.integer(0, "ringId"));
        if (ring == null) throw new ApiError("圈子不存在");
        return ring;
    }

    private static boolean member(Store db, int ringId, int userId) {
        return userId != 0 && db.first("ringMembers", m -> num(m, "ringId") == ringId && num(m, "userId") == userId) != null;
    }

    /** A circle as the app reads it (CircleBean): isCare says whether the viewer is in it. */
    private static JsonObject ring(Store db, JsonObject ring, int viewer) {
        JsonObject v = ring.deepCopy();
        v.addProperty("isCare", member(db, Store.id(ring), viewer) ? 1 : 0);
        return v;
    }

    /** A circle message as MessageBean reads it: the sender's name and avatar, a preview of the post. */
    private static JsonObject message(Store db, JsonObject m) {
        JsonObject v = m.deepCopy();
        JsonObject from = db.find("users", num(m, "fromId"));
        v.addProperty("name", from == null ? "" : Store.str(from, "nickname"));
        v.addProperty("avatar", from == null ? "" : Store.str(from, "avatar"));
        JsonObject post = db.find("dongtai", num(m, "dongtaiId"));
        if (post == null) return v;
        JsonArray pictures = post.has("pictureList") ? post.getAsJsonArray("pictureList") : new JsonArray();
        String video = Store.str(post, "video");
        if (video != null && !video.isEmpty()) {
            v.addProperty("postsKind", 3);
            v.addProperty("postsMedia", video);
        } else if (pictures.size() > 0) {
            List<String> paths = new ArrayList<>();
            pictures.forEach(e -> paths.add(e.getAsString()));
            v.addProperty("postsKind", 1);
            v.addProperty("postsMedia", String.join(",", paths));
        }
        v.addProperty("postsText", Store.str(post, "content"));
        return v;
    }

    private static JsonArray rings(Store db, List<JsonObject> rows, int viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject c : rows) out.add(ring(db, c, viewer));
        return out;
    }

    /** Credit rows (userId, credit) as CreditBeans, highest credit first, ranked from 1. */
    private static List<JsonObject> ranked(Store db, List<JsonObject> credits) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : credits) {
            JsonObject u = db.find("users", num(c, "userId"));
            if (u == null) continue;
            JsonObject score = db.first("scores", x -> num(x, "userId") == Store.id(u));
            JsonObject v = new JsonObject();
            v.addProperty("userId", Store.id(u));
            v.addProperty("name", Store.str(u, "nickname"));
            v.addProperty("head", Store.str(u, "avatar"));
            v.addProperty("credit", num(c, "credit"));
            v.addProperty("signDays", score == null ? 0 : num(score, "signDays"));
            out.add(v);
        }
        out.sort(Comparator.<JsonObject>comparingInt(v -> -num(v, "credit")).thenComparingInt(v -> num(v, "userId")));
        for (int i = 0; i < out.size(); i++) out.get(i).addProperty("rank", i + 1);
        return out;
    }

    /** The user's own row of a ranking; without credit there, 0 credit after everyone ranked. */
    private static JsonObject mine(Store db, List<JsonObject> ranked, int uid) {
        for (JsonObject v : ranked) if (num(v, "userId") == uid) return v;
        JsonObject none = new JsonObject();
        none.addProperty("userId", uid);
        none.addProperty("credit", 0);
        JsonObject v = ranked(db, List.of(none)).get(0);
        v.addProperty("rank", ranked.size() + 1);
        return v;
    }

    static int num(JsonObject row, String key) {
        try {
            return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

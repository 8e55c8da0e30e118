package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Posts, user home pages, post details.
 *
 * <p>Posts are the top-level rows of the table "dongtai" outside the Q&A ring, with "comments",
 * "likes" and "collects" as {@link QaRoutes} keeps them (which also serves one post, commenting,
 * liking and collecting); here are a user's post lists (by page, newest first, or hottest first
 * by likes plus comments), deleting one's own post, and a user's home page with its background.
 */
final class PostRoutes {
    private static final int PAGE = 20;

    private PostRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();
        db.load("seed-post.json");

        s.route("/wechatFabulous/queryDongtai", r -> list(db, r, p -> num(p, "stuId") == target(r)));
        s.route("/wechatFabulous/queryMyComment", r -> list(db, r, p -> has(db, "comments", p, target(r), "stuId")));
        s.route("/wechatFabulous/queryMyCollect", r -> list(db, r, p -> has(db, "collects", p, target(r), "userId")));
        s.route("/wechatFabulous/queryMyDianZan", r -> list(db, r, p -> has(db, "likes", p, target(r), "userId")));
        s.route("/wechatFabulous/queryPerHotDongTai", r -> {
            List<JsonObject> rows = posts(db, p -> num(p, "stuId") == target(r) && heat(db, p) > 0);
            rows.sort(Comparator.comparingInt(p -> -heat(db, p)));
            return QaRoutes.views(db, Store.page(rows, r.integer(1, "currentPage"), r.integer(PAGE, "pageSize")), r.integer(0, "loginStudentId"));
        });

        s.route("/wechatFabulous/delDongtai", r -> {
            int uid = r.userId();
            JsonObject post = db.find("dongtai", r.integer(0, "dongtaiId"));
            if (post == null) throw new ApiError("动态不存在或已删除");
            if (uid == 0 || num(post, "stuId") != uid) throw new ApiError("只能删除自己的动态");
            int id = Store.id(post);
            db.delete("dongtai", id);
            for (String t : new String[] {"comments", "likes", "collects"}) db.table(t).removeIf(x -> num(x, "dongtaiId") == id);
            return null;
        });

        // A user's home page: name, avatar, motto, background, check-in days and the heat of their posts.
        s.route("/dongtai/studentInfo", r -> {
            JsonObject u = db.find("users", r.userId());
            if (u == null) throw new ApiError("用户不存在");
            JsonObject score = db.first("scores", x -> num(x, "userId") == Store.id(u));
            JsonObject v = new JsonObject();
            v.addProperty("name", Store.str(u, "nickname"));
            v.addProperty("headUrl", Store.str(u, "avatar"));
            v.addProperty("desc", text(Store.str(u, "motto")));
            v.addProperty("backgroundUrl", text(Store.str(u, "backgroundUrl")));
            v.addProperty("clockNum", score == null ? 0 : num(score, "signDays"));
            v.addProperty("hotNum", posts(db, p -> num(p, "stuId") == Store.id(u)).stream().mapToInt(p -> heat(db, p)).sum());
            return v;
        });

        s.route("/wechatFabulous/updateBackgroundUrl", r -> {
            JsonObject u = db.find("users", r.userId());
            if (u == null) throw new ApiError("请先登录");
            if (r.file("backgroundUrl") == null) throw new ApiError("请选择图片");
            u.addProperty("backgroundUrl", r.str("backgroundUrl"));
            return r.str("backgroundUrl");
        });
    }

    /** The user whose list it is (the viewer comes as loginStudentId). */
    private static int target(Req r) {
        return r.integer(0, "userId");
    }

    /** The circle posts (not Q&A) matching the test, newest first. */
    private static List<JsonObject> posts(Store db, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>(db.where("dongtai", p -> num(p, "parentId") == 0 && num(p, "ringId") != QaRoutes.QA_RING && test.test(p)));
        rows.sort(Comparator.comparingInt(p -> -Store.id(p)));
        return rows;
    }

    private static Object list(Store db, Req r, Predicate<JsonObject> test) {
        return QaRoutes.views(db, Store.page(posts(db, test), r.integer(1, "currentPage"), r.integer(PAGE, "pageSize")), r.integer(0, "loginStudentId"));
    }

    /** Whether the user has a row (comment, like, collect) on the post. */
    private static boolean has(Store db, String table, JsonObject post, int userId, String userKey) {
        return db.first(table, x -> num(x, "dongtaiId") == Store.id(post) && num(x, userKey) == userId) != null;
    }

    /** Likes plus comments. */
    private static int heat(Store db, JsonObject post) {
        Predicate<JsonObject> on = x -> num(x, "dongtaiId") == Store.id(post);
        return db.where("likes", on).size() + db.where("comments", on).size();
    }

    private static int num(JsonObject row, String key) {
        return CircleRoutes.num(row, key);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Class circles: check-ins, tasks, members, resources.
 *
 * <p>A class is "classes" (id, name, ringId its circle, teacherId); its members "classMembers"
 * (classId, userId, role 1 admin, muteState 1 muted). A teacher's task is "classTasks" (the
 * saveReleaseTask params as sent; type = its attachment: 1 picture, 2 audio, 3 video) and tells
 * the class's students in CircleRoutes' "notices". A student's answer is "classAnswers" (taskId,
 * userId, answerText, type = the state sent, files, createTime); the days with an answer are
 * the check-in days. Likes are "classAnswerLikes" (answerId, userId), comments "classComments".
 * Materials are "classResources" in the categories "resourceTypes".
 */
final class ClassRoutes {
    private static final int PAGE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ClassRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();
        db.load("seed-class.json");

        s.route("/wechatFabulous/queryMyClass", r -> {
            int uid = user(db, r);
            JsonObject data = new JsonObject();
            data.add("classes", classes(db.where("classes", c -> member(db, Store.id(c), uid))));
            return data;
        });
        s.route("/study/getAppTeacherClass", r -> {
            int uid = user(db, r);
            return classes(db.where("classes", c -> num(c, "teacherId") == uid));
        });
        s.route("/ring/queryClassInfo", r -> {
            int uid = user(db, r);
            JsonObject c = classOf(db, r.integer(0, "classId"));
            JsonObject v = new JsonObject();
            v.addProperty("classId", Store.id(c));
            v.addProperty("className", Store.str(c, "name"));
            v.addProperty("signInDays", db.where("classAnswers", a -> num(a, "classId") == Store.id(c) && num(a, "userId") == uid)
                    .stream().map(a -> Store.str(a, "createTime").substring(0, 10)).distinct().count());
            return v;
        });
        s.route("/ring/classMember", r -> {
            user(db, r);
            int ringId = r.integer(0, "ringId");
            JsonObject c = db.first("classes", x -> num(x, "ringId") == ringId);
            if (c == null) throw new ApiError("班级不存在");
            JsonArray out = new JsonArray();
            for (JsonObject m : db.where("classMembers", x -> num(x, "classId") == Store.id(c))) {
                JsonObject u = db.find("users", num(m, "userId"));
                if (u == null) continue;
                JsonObject v = new JsonObject();
                v.addProperty("stuId", Store.id(u));
                v.addProperty("headUrl", Store.str(u, "avatar"));
                v.addProperty("nickname", Store.str(u, "nickname"));
                v.addProperty("username", u.has("phone") ? Store.str(u, "phone") : "");
                v.addProperty("motto", u.has("motto") ? Store.str(u, "motto") : "");
                v.addProperty("role", num(m, "role"));
                v.addProperty("muteState", num(m, "muteState"));
                out.add(v);
            }
            return out;
        });

        // Tasks
        s.route("/wechatFabulous/queryClassTask", r -> {
            int classId = r.integer(0, "classId");
            String type = r.str("type");
            List<JsonObject> rows = db.where("classTasks", t -> num(t, "classId") == classId && (type == null || type.equals(Store.str(t, "taskType"))));
            rows.sort(Comparator.comparingInt(t -> -Store.id(t)));
            JsonArray out = new JsonArray();
            for (JsonObject t : Store.page(rows, r.integer(1, "currentPage"), r.integer(PAGE, "pageSize"))) out.add(task(s, t));
            return out;
        });
        s.route("/wechatFabulous/queryTaskDetail", r -> task(s, taskOf(db, r.integer(0, "id"))));
        s.route("/study/saveReleaseTask", r -> {
            int uid = user(db, r);
            JsonObject c = classOf(db, r.integer(0, "classId"));
            if (num(c, "teacherId") != uid) throw new ApiError("只有班级的老师可以发布任务");
            JsonObject t = new JsonObject();
            t.addProperty("classId", Store.id(c));
            t.addProperty("className", Store.str(c, "name"));
            t.addProperty("theme", r.req("theme").trim());
            t.addProperty("taskType", r.req("taskType"));
            t.addProperty("taskWord", r.str("taskWord"));
            t.addProperty("releasetime", r.req("releasetime"));
            t.addProperty("endtime", r.req("endtime"));
            String file = r.str("taskOther");
            String kind = file == null ? "" : Raw.contentType(r.file("taskOther").getName());
            t.addProperty("type", kind.startsWith("image") ? 1 : kind.startsWith("audio") ? 2 : kind.startsWith("video") ? 3 : 0);
            t.addProperty("url", file == null ? "" : file);
            t.addProperty("duration", 0);
            t.addProperty("coverUrl", "");
            t.addProperty("teacherId", uid);
            db.insert("classTasks", t);
            for (JsonObject m : db.where("classMembers", x -> num(x, "classId") == Store.id(c) && num(x, "userId") != uid)) {
                JsonObject n = new JsonObject();
                n.addProperty("userId", num(m, "userId"));
                n.addProperty("classId", Store.id(c));
                n.addProperty("ringId", num(c, "ringId"));
                n.addProperty("status", 0);
                n.addProperty("taskId", Store.id(t));
                n.addProperty("type", 0);
                n.addProperty("classIcon", "");
                n.addProperty("className", Store.str(c, "name"));
                n.addProperty("tasktime", Store.str(t, "releasetime").substring(0, Math.min(16, Store.str(t, "releasetime").length())));
                n.addProperty("taskmessgeInfo", Store.str(c, "name") + "发布了新的打卡任务：" + Store.str(t, "theme"));
                n.addProperty("resourceName", "");
                db.insert("notices", n);
            }
            return task(s, t);
        });

        // Answers (check-ins)
        s.route("/study/saveStudentAnswer", r -> {
            int uid = user(db, r);
            JsonObject t = taskOf(db, r.integer(0, "wechatTaskId"));
            if (!member(db, num(t, "classId"), uid)) throw new ApiError("你不是该班级的成员");
            String text = r.str("answerText");
            List<String> files = r.list("taskOther");
            if ((text == null || text.isBlank()) && files.isEmpty()) throw new ApiError("请输入回答内容");
            JsonObject a = new JsonObject();
            a.addProperty("taskId", Store.id(t));
            a.addProperty("classId", num(t, "classId"));
            a.addProperty("userId", uid);
            a.addProperty("answerText", text == null ? "" : text.trim());
            a.addProperty("type", r.integer(0, "state"));
            JsonArray urls = new JsonArray();
            files.forEach(urls::add);
            a.add("files", urls);
            a.addProperty("createTime", LocalDateTime.now().format(TIME));
            db.insert("classAnswers", a);
            return answer(db, a, uid);
        });
        s.route("/wechatFabulous/queryMyClassAnswer", r -> {
            int uid = user(db, r), classId = r.integer(0, "classId");
            String type = r.str("type"), month = month(r);
            List<JsonObject> rows = db.where("classAnswers", a -> num(a, "classId") == classId && num(a, "userId") == uid
                    && ofType(db, a, type) && (month == null || Store.str(a, "createTime").startsWith(month)));
            rows.sort(Comparator.comparingInt(a -> -Store.id(a)));
            return answers(db, r, uid, rows);
        });
        s.route("/wechatFabulous/queryAnswerByTaskId", r -> {
            int uid = user(db, r), taskId = r.integer(0, "id"), first = r.integer(0, "answerId");
            List<JsonObject> rows = db.where("classAnswers", a -> num(a, "taskId") == taskId);
            rows.sort(Comparator.<JsonObject>comparingInt(a -> Store.id(a) == first ? 0 : 1).thenComparingInt(a -> -Store.id(a)));
            return answers(db, r, uid, rows);
        });
        s.route("/wechatFabulous/queryClockTime", r -> {
            int uid = user(db, r), classId = r.integer(0, "classId");
            String type = r.str("taskType"), month = month(r);
            TreeSet<Integer> days = new TreeSet<>();
            for (JsonObject a : db.where("classAnswers", a -> num(a, "classId") == classId && num(a, "userId") == uid && ofType(db, a, type)))
                if (month != null && Store.str(a, "createTime").startsWith(month))
                    days.add(Integer.parseInt(Store.str(a, "createTime").substring(8, 10)));
            return days;
        });

        // Likes and comments on answers
        s.route("/wechatFabulous/insert", r -> {
            int uid = user(db, r), answerId = Store.id(answerOf(db, r.integer(0, "wechatAnswerId")));
            if (db.first("classAnswerLikes", l -> num(l, "answerId") == answerId && num(l, "userId") == uid) == null) {
                JsonObject l = new JsonObject();
                l.addProperty("answerId", answerId);
                l.addProperty("userId", uid);
                db.table("classAnswerLikes").add(l);
            }
            return null;
        });
        s.route("/wechatFabulous/concelFabulous", r -> {
            int uid = user(db, r), answerId = Store.id(answerOf(db, r.integer(0, "wechatAnswerId")));
            db.table("classAnswerLikes").removeIf(l -> num(l, "answerId") == answerId && num(l, "userId") == uid);
            return null;
        });
        s.route("/classComment/comment", r -> {
            int uid = user(db, r);
            JsonObject a = answerOf(db, r.integer(0, "wechat_answer_id"));
            boolean reply = r.integer(1, "is_comment") == 0;
            String text = r.str("commentText");
            if (text == null || text.isBlank()) throw new ApiError("请输入评论内容");
            if (reply && db.find("users", r.integer(0, "toStudentId")) == null) throw new ApiError("回复的用户不存在");
            JsonObject c = new JsonObject();
            c.addProperty("answerId", Store.id(a));
            c.addProperty("userId", uid);
            c.addProperty("identity", r.integer(0, "commentIdentity"));
            c.addProperty("toUserId", reply ? r.integer(0, "toStudentId") : 0);
            c.addProperty("toIdentity", reply ? r.integer(0, "toCommentIdentity") : 0);
            c.addProperty("content", text.trim());
            c.addProperty("file", r.str("commentOtherFile"));
            c.addProperty("state", r.integer(0, "state"));
            c.addProperty("createTime", LocalDateTime.now().format(TIME));
            db.insert("classComments", c);
            return comments(db, Store.id(a));
        });
        s.route("/wechatFabulous/deleteComment", r -> {
            int uid = user(db, r);
            JsonObject c = db.find("classComments", r.integer(0, "commentId"));
            if (c == null) throw new ApiError("评论不存在");
            if (num(c, "userId") != uid) throw new ApiError("只能删除自己的评论");
            db.delete("classComments", Store.id(c));
            return null;
        });

        // Materials
        s.route("/wechatFabulous/initResourceType", r -> {
            int classId = r.integer(0, "classId");
            return db.where("resourceTypes", t -> num(t, "classId") == classId);
        });
        s.route("/wechatFabulous/queryClassResource", r -> {
            int classId = r.integer(0, "classId"), typeId = r.integer(0, "resourceTypeId");
            JsonArray out = new JsonArray();
            for (JsonObject x : Store.page(db.where("classResources", x -> num(x, "classId") == classId && num(x, "resourceTypeId") == typeId),
                    r.integer(1, "currentPage"), r.integer(PAGE, "pageSize"))) {
                JsonObject v = x.deepCopy();
                v.addProperty("url", url(s, Store.str(x, "url")));
                out.add(v);
            }
            return out;
        });
    }

    private static int user(Store db, Req r) {
        int uid = r.userId();
        if (uid == 0 || db.find("users", uid) == null) throw new ApiError("请先登录");
        return uid;
    }

    private static JsonObject classOf(Store db, int id) {
        JsonObject c = db.find("classes", id);
        if (c == null) throw new ApiError("班级不存在");
        return c;
    }

    private static JsonObject taskOf(Store db, int id) {
        JsonObject t = db.find("classTasks", id);
        if (t == null) throw new ApiError("任务不存在");
        return t;
    }

    private static JsonObject answerOf(Store db, int id) {
        JsonObject a = db.find("classAnswers", id);
        if (a == null) throw new ApiError("打卡不存在");
        return a;
    }

    private static boolean member(Store db, int classId, int userId) {
        return db.first("classMembers", m -> num(m, "classId") == classId && num(m, "userId") == userId) != null;
    }

    /** A stored name becomes a picture address; an upload's address stays. */
    private static String url(StandInServer s, String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : s.baseUrl() + "/app/loadPicture?childDirId=1&picName=" + name;
    }

    /** "yyyy-MM" of the year and month params, or null without both. */
    private static String month(Req r) {
        int year = r.integer(0, "year"), month = r.integer(0, "month");
        return year == 0 || month == 0 ? null : String.format("%04d-%02d", year, month);
    }

    private static boolean ofType(Store db, JsonObject answer, String type) {
        return type == null || type.equals(Store.str(db.find("classTasks", num(answer, "taskId")), "taskType"));
    }

    private static JsonArray classes(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject c : rows) {
            JsonObject v = new JsonObject();
            v.addProperty("id", Store.id(c));
            v.addProperty("name", Store.str(c, "name"));
            v.addProperty("ringId", num(c, "ringId"));
            out.add(v);
        }
        return out;
    }

    private static JsonObject task(StandInServer s, JsonObject t) {
        JsonObject v = t.deepCopy();
        v.addProperty("url", url(s, Store.str(t, "url")));
        v.addProperty("coverUrl", url(s, Store.str(t, "coverUrl")));
        return v;
    }

    /** One page of the answers. */
    private static JsonArray answers(Store db, Req r, int viewer, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject a : Store.page(rows, r.integer(1, "currentPage"), r.integer(PAGE, "pageSize"))) out.add(answer(db, a, viewer));
        return out;
    }

    /** An answer as the app reads it (AnswerBean): its task, author, likes and comments. */
    private static JsonObject answer(Store db, JsonObject a, int viewer) {
        JsonObject t = db.find("classTasks", num(a, "taskId"));
        JsonObject u = db.find("users", num(a, "userId"));
        JsonObject v = a.deepCopy();
        v.addProperty("taskType", Store.str(t, "taskType"));
        v.addProperty("theme", Store.str(t, "theme"));
        v.addProperty("name", u == null ? "" : Store.str(u, "nickname"));
        v.addProperty("headUrl", u == null ? "" : Store.str(u, "avatar"));
        List<JsonObject> likes = db.where("classAnswerLikes", l -> num(l, "answerId") == Store.id(a));
        v.addProperty("likeNum", likes.size());
        v.addProperty("isLike", likes.stream().anyMatch(l -> num(l, "userId") == viewer) ? 1 : 0);
        v.add("comments", comments(db, Store.id(a)));
        return v;
    }

    private static JsonArray comments(Store db, int answerId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : db.where("classComments", c -> num(c, "answerId") == answerId)) {
            JsonObject v = c.deepCopy();
            JsonObject from = db.find("users", num(c, "userId")), to = db.find("users", num(c, "toUserId"));
            v.addProperty("name", from == null ? "" : Store.str(from, "nickname"));
            v.addProperty("toName", to == null ? "" : Store.str(to, "nickname"));
            out.add(v);
        }
        return out;
    }

    private static int num(JsonObject row, String key) {
        return CircleRoutes.num(row, key);
    }
}

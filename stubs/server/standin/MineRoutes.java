package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The mine tab and its screens: the user's role, the profile (nickname, motto, avatar),
 * feedback, leave requests and attendance, and the user's news pages. Leave and attendance are
 * per lesson of the user's class (LearnRoutes' tables learnClasses, learnClassMembers, lessons);
 * asking for leave marks those lessons "leave" in the user's attendance records. The about
 * screen's update check gets the newest of the app's versions (table appVersions).
 */
final class MineRoutes {
    /** AttendanceBean.state: present, late, absent, on leave. */
    private static final int LEAVE = 3;

    private MineRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();
        db.load("seed-mine.json");

        // AppVersionRequest: the newest version's code and its download address on this server
        s.route("/app/getAppVersion", r -> {
            JsonObject newest = null;
            for (JsonObject v : db.table("appVersions"))
                if (newest == null || num(v, "versionCode") > num(newest, "versionCode")) newest = v;
            if (newest == null) throw new ApiError("没有版本信息");
            JsonObject version = new JsonObject();
            version.add("versionCode", newest.get("versionCode"));
            version.addProperty("url", s.baseUrl() + Store.str(newest, "path"));
            return version;
        });

        // StudentRequest: studentId → the role (1 teacher, 2 student)
        s.route("/wechatFabulous/queryRightInfo", r -> user(db, r).get("role"));

        // UserInfoActivity: nickname, motto and avatar (a picture upload) of the user
        s.route("/app/updateNikeName", r -> {
            JsonObject u = user(db, r);
            String name = r.str("nickName");
            if (name == null || name.isBlank()) throw new ApiError("昵称不能为空");
            if (name.length() > 16) throw new ApiError("昵称最多16个字");
            u.addProperty("nickname", name.trim());
            return null;
        });
        s.route("/app/updateStudentMotto", r -> {
            JsonObject u = user(db, r);
            String motto = r.str("motto") == null ? "" : r.str("motto").trim();
            if (motto.length() > 30) throw new ApiError("个性签名最多30个字");
            u.addProperty("motto", motto);
            return null;
        });
        s.route("/app/updateStudentAvatar", r -> {
            JsonObject u = user(db, r);
            if (r.file("avatar") == null) throw new ApiError("请选择图片");
            u.addProperty("avatar", r.str("avatar"));
            return r.str("avatar");
        });

        // FeedBackRequest: studentId (may be absent), feedBack
        s.route("/app/addFeedBack", r -> {
            String text = r.str("feedBack");
            if (text == null || text.isBlank()) throw new ApiError("请填写反馈内容");
            JsonObject row = new JsonObject();
            row.addProperty("userId", r.userId());
            row.addProperty("feedBack", text);
            row.addProperty("time", now());
            return db.insert("feedbacks", row);
        });

        // AddClassDutyRequest: studentId, classId, sectionIdStr (lesson ids "3,7"), remark
        s.route("/app/addClassDuty", r -> {
            int userId = Store.id(user(db, r)), classId = member(db, r, userId);
            String remark = r.str("remark");
            if (remark == null || remark.isBlank()) throw new ApiError("请填写请假事由");
            List<JsonObject> lessons = new ArrayList<>();
            for (String id : r.list("sectionIdStr")) {
                JsonObject l = db.find("lessons", Integer.parseInt(id));
                if (l == null || num(l, "classId") != classId) throw new ApiError("课节不存在");
                lessons.add(l);
            }
            if (lessons.isEmpty()) throw new ApiError("请选择请假的课节");
            JsonObject duty = new JsonObject();
            duty.addProperty("userId", userId);
            duty.addProperty("classId", classId);
            duty.addProperty("sectionIds", r.str("sectionIdStr"));
            duty.addProperty("remark", remark);
            duty.addProperty("time", now());
            db.insert("classDuties", duty);
            for (JsonObject l : lessons) {
                JsonObject a = attendance(db, userId, l);
                if (a == null) {
                    a = new JsonObject();
                    a.addProperty("userId", userId);
                    a.addProperty("lessonId", Store.id(l));
                    db.insert("attendances", a);
                }
                a.addProperty("state", LEAVE);
            }
            return null;
        });

        // AttendanceRequest: studentId, classId, beginTime, endTime (yyyy-MM-dd, both days included)
        s.route("/app/workAttendances", r -> {
            int userId = Store.id(user(db, r)), classId = member(db, r, userId);
            String begin = r.req("beginTime"), end = r.req("endTime") + "~";
            List<JsonObject> lessons = db.where("lessons", l -> num(l, "classId") == classId
                    && Store.str(l, "time").compareTo(begin) >= 0 && Store.str(l, "time").compareTo(end) <= 0);
            lessons.sort(Comparator.comparing(l -> Store.str(l, "time")));
            JsonArray list = new JsonArray();
            for (JsonObject l : lessons) {
                JsonObject a = attendance(db, userId, l);
                if (a == null) continue;
                JsonObject bean = new JsonObject();
                bean.add("lessonName", l.get("name"));
                bean.add("time", l.get("time"));
                bean.add("state", a.get("state"));
                list.add(bean);
            }
            return list;
        });

        // AppUrls.myNewsUrl / newsDetailUrl: the user's posts as web pages (InformationActivity)
        s.route("/app/my-news.html", r -> {
            int userId = r.integer(0, "userId");
            List<JsonObject> posts = db.where("dongtai", d -> num(d, "stuId") == userId && num(d, "parentId") == 0);
            posts.sort(Comparator.comparing((JsonObject d) -> Store.str(d, "createTime")).reversed());
            StringBuilder body = new StringBuilder("<h3>我的动态</h3>");
            for (JsonObject d : posts)
                body.append("<p><a href=\"").append(s.baseUrl()).append("/app/news-detail.html?dongtaiId=")
                        .append(Store.id(d)).append('=').append(userId).append("\">").append(esc(text(d)))
                        .append("</a><br><small>").append(esc(Store.str(d, "createTime"))).append("</small></p>");
            if (posts.isEmpty()) body.append("<p>还没有动态</p>");
            return page(body);
        });
        s.route("/app/news-detail.html", r -> {
            String id = r.req("dongtaiId");
            JsonObject d = db.find("dongtai", Integer.parseInt(id.split("=")[0]));
            if (d == null) throw new ApiError("动态不存在");
            return page(new StringBuilder("<h3>").append(esc(Store.str(d, "title"))).append("</h3><p>")
                    .append(esc(Store.str(d, "content"))).append("</p><small>").append(esc(Store.str(d, "createTime"))).append("</small>"));
        });
    }

    private static JsonObject user(Store db, Req r) {
        JsonObject u = db.find("users", r.userId());
        if (u == null) throw new ApiError("请先登录");
        return u;
    }

    /** The classId param, refused unless the user belongs to that class. */
    private static int member(Store db, Req r, int userId) {
        int classId = r.integer(0, "classId");
        if (db.first("learnClassMembers", m -> num(m, "userId") == userId && num(m, "classId") == classId) == null)
            throw new ApiError("不是该班级的学员");
        return classId;
    }

    /** The user's attendance row for the lesson, or null. */
    private static JsonObject attendance(Store db, int userId, JsonObject lesson) {
        return db.first("attendances", x -> num(x, "userId") == userId && num(x, "lessonId") == Store.id(lesson));
    }

    private static int num(JsonObject row, String key) {
        return CircleRoutes.num(row, key);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String text(JsonObject d) {
        String title = Store.str(d, "title");
        return title == null || title.isEmpty() ? Store.str(d, "content") : title;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Raw page(StringBuilder body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + body + "</body></html>";
        return new Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }
}

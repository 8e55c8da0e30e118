package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Learn tab, lessons, course videos: the user's classes with their lessons, recorded
 * lessons and chat, replay numbers, the live login token, study records, and the teachers' course
 * videos with their comments, likes and view counts. Videos are served as a small silent WAV kept
 * in memory (there is no real media here).
 */
final class LearnRoutes {

    private LearnRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();
        db.load("seed-learn.json");

        // MyClassListRequest: studentId → the classes the user belongs to, as learn-tab banners
        s.route("/app/getMyClassList", r -> {
            int userId = r.userId();
            JsonArray list = new JsonArray();
            for (JsonObject m : db.where("learnClassMembers", m -> num(m, "userId") == userId)) {
                JsonObject c = db.find("learnClasses", num(m, "classId"));
                if (c == null) continue;
                JsonObject bean = new JsonObject();
                bean.addProperty("classId", Store.id(c));
                for (String key : new String[]{"name", "liveId", "groupId", "lessonId", "unitId"}) bean.add(key, c.get(key));
                list.add(bean);
            }
            return list;
        });

        // LessonVideoListRequest: classId, currentPage, limit → the lessons and the recorded lessons by section
        s.route("/app/getLessonAndVideo", r -> {
            int classId = r.integer(0, "classId");
            if (db.find("learnClasses", classId) == null) throw new ApiError("班级不存在");
            int page = r.integer(1, "currentPage"), limit = r.integer(0, "limit");
            List<JsonObject> lessons = db.where("lessons", l -> num(l, "classId") == classId);
            JsonArray lessonList = new JsonArray(), sections = new JsonArray();
            for (JsonObject l : Store.page(lessons, page, limit)) lessonList.add(lessonOf(l));
            List<JsonObject> recorded = new ArrayList<>();
            for (JsonObject l : lessons) {
                JsonArray items = new JsonArray();
                for (JsonObject v : db.where("lessonVideos", v -> num(v, "lessonId") == Store.id(l))) {
                    JsonObject item = new JsonObject();
                    item.add("title", v.get("title"));
                    item.add("vodId", v.get("vodId"));
                    item.addProperty("lessonId", Store.id(l));
                    items.add(item);
                }
                if (items.isEmpty()) continue;
                JsonObject section = new JsonObject();
                section.add("name", l.get("name"));
                section.add("items", items);
                recorded.add(section);
            }
            for (JsonObject section : Store.page(recorded, page, limit)) sections.add(section);
            JsonObject data = new JsonObject();
            data.add("lessons", lessonList);
            data.add("sections", sections);
            return data;
        });

        // LessonPlanRequest: lessonId → the lesson with its plan
        s.route("/app/getLessonPlan", r -> lessonOf(lesson(db, r)));

        // RecordVideoRequest: studentId, lessonId → the lesson's replay number and password, for its class's members
        s.route("/app/getRecordVideo", r -> {
            JsonObject l = lesson(db, r);
            int userId = r.userId();
            if (db.first("learnClassMembers", m -> num(m, "userId") == userId && num(m, "classId") == num(l, "classId")) == null)
                throw new ApiError("没有观看权限");
            String number = Store.str(l, "number");
            if (number == null || number.isEmpty()) throw new ApiError("暂无回放");
            JsonObject vod = new JsonObject();
            vod.addProperty("number", number);
            vod.add("vodPwd", l.get("vodPwd"));
            return vod;
        });

        // LessonApi: lessonId → the chat said during the recorded lesson
        s.route("/app/getLessonChatRecord", r -> {
            int lessonId = r.integer(0, "lessonId");
            return db.where("lessonChats", c -> num(c, "lessonId") == lessonId);
        });

        // StudyRecordReporter: studentId, lessonId, position, duration → kept (one record per user and lesson)
        s.route("/app/saveStudyRecord", r -> {
            int userId = user(db, r), lessonId = Store.id(lesson(db, r));
            JsonObject record = db.first("studyRecords", x -> num(x, "userId") == userId && num(x, "lessonId") == lessonId);
            if (record == null) {
                record = new JsonObject();
                record.addProperty("userId", userId);
                record.addProperty("lessonId", lessonId);
                db.insert("studyRecords", record);
            }
            record.addProperty("position", Long.parseLong(r.req("position")));
            record.addProperty("duration", Long.parseLong(r.req("duration")));
            return null;
        });

        // RealNameRequest: studentId → the user's login token for the live room
        s.route("/ring/getRealName", r -> {
            int userId = user(db, r);
            String token = db.get("realName:" + userId);
            if (token == null) db.put("realName:" + userId, token = UUID.randomUUID().toString());
            return token;
        });

        // The players: a recorded lesson's or a course video's media by its video id
        s.route("/cc/video", r -> {
            String videoId = r.req("videoId");
            if (db.first("lessonVideos", v -> videoId.equals(Store.str(v, "vodId"))) == null
                    && db.first("courseVideos", v -> videoId.equals(Store.str(v, "videoId"))) == null)
                throw new ApiError("视频不存在", 404);
            return new Raw(FileRoutes.silentWav(), "audio/wav");
        });

        // RingCourseRequest: ringId → the circle's course videos
        s.route("/teacherRing/getCourseVideo", r -> {
            int ringId = r.integer(0, "ringId");
            return db.where("courseVideos", v -> num(v, "ringId") == ringId);
        });

        // CommentListRequest: coursesVideoId, stuId, currentPage, pageSize → a page of comments (newest first,
        // each with its replies) and the video's counts and the user's like
        s.route("/teacherRing/queryCoursesVideoComment", r -> {
            JsonObject video = video(db, r);
            int videoId = Store.id(video), userId = r.userId();
            List<JsonObject> all = db.where("videoComments", c -> num(c, "coursesVideoId") == videoId);
            List<JsonObject> top = new ArrayList<>();
            for (JsonObject c : all) if (num(c, "parentId") == 0) top.add(c);
            top.sort(Comparator.comparingInt((JsonObject c) -> Store.id(c)).reversed());
            JsonArray comments = new JsonArray();
            for (JsonObject c : Store.page(top, r.integer(1, "currentPage"), r.integer(20, "pageSize"))) {
                JsonObject comment = commentOf(s, db, c);
                JsonArray replies = new JsonArray();
                for (JsonObject reply : all) if (num(reply, "parentId") == Store.id(c)) replies.add(commentOf(s, db, reply));
                comment.add("replies", replies);
                comments.add(comment);
            }
            JsonObject data = new JsonObject();
            data.add("comments", comments);
            data.addProperty("commentCount", all.size());
            data.addProperty("likeCount", db.where("videoLikes", l -> num(l, "coursesVideoId") == videoId).size());
            data.addProperty("watchCount", num(video, "watchCount"));
            data.addProperty("likeStatus", like(db, videoId, userId) != null ? 1 : 0);
            return data;
        });

        // SaveVideoCommentRequest: coursesVideoId, stuId, tostuId, parentId, content → a comment, or a reply
        // in the thread of the comment or reply it answers
        s.route("/teacherRing/saveCoursesVideoComment", r -> {
            int videoId = Store.id(video(db, r)), userId = user(db, r);
            String content = r.req("content").trim();
            if (content.isEmpty()) throw new ApiError("评论内容不能为空");
            int parentId = r.integer(0, "parentId");
            if (parentId != 0) {
                JsonObject parent = db.find("videoComments", parentId);
                if (parent == null || num(parent, "coursesVideoId") != videoId) throw new ApiError("评论不存在");
                if (num(parent, "parentId") != 0) parentId = num(parent, "parentId");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("coursesVideoId", videoId);
            comment.addProperty("stuId", userId);
            comment.addProperty("tostuId", r.integer(0, "tostuId"));
            comment.addProperty("parentId", parentId);
            comment.addProperty("content", content);
            comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            db.insert("videoComments", comment);
            return null;
        });

        // DeleteVideoCommentRequest: id → the comment goes, with its replies
        s.route("/teacherRing/deleteCoursesVideoComment", r -> {
            int id = r.integer(0, "id");
            if (!db.delete("videoComments", id)) throw new ApiError("评论不存在");
            db.table("videoComments").removeIf(c -> num(c, "parentId") == id);
            return null;
        });

        // CoursesVideoFabulousRequest: stuId, coursesVideoId, type 0 = like, 1 = take the like back
        s.route("/teacherRing/getCoursesVideoFabulous", r -> {
            int videoId = Store.id(video(db, r)), userId = user(db, r);
            JsonObject like = like(db, videoId, userId);
            if (r.integer(0, "type") == 0 && like == null) {
                JsonObject row = new JsonObject();
                row.addProperty("coursesVideoId", videoId);
                row.addProperty("stuId", userId);
                db.insert("videoLikes", row);
            } else if (r.integer(0, "type") == 1 && like != null) {
                db.delete("videoLikes", Store.id(like));
            }
            return null;
        });

        // SaveVideoNumRequest: coursesVideoId → one more view
        s.route("/teacherRing/saveVideoNum", r -> {
            JsonObject video = video(db, r);
            video.addProperty("watchCount", num(video, "watchCount") + 1);
            return null;
        });
    }

    private static int num(JsonObject row, String key) {
        return CircleRoutes.num(row, key);
    }

    private static int user(Store db, Req r) {
        int userId = r.userId();
        if (db.find("users", userId) == null) throw new ApiError("请先登录");
        return userId;
    }

    private static JsonObject lesson(Store db, Req r) {
        JsonObject l = db.find("lessons", r.integer(0, "lessonId"));
        if (l == null) throw new ApiError("课程不存在");
        return l;
    }

    private static JsonObject lessonOf(JsonObject l) {
        JsonObject lesson = new JsonObject();
        for (String key : new String[]{"id", "name", "time", "plan"}) lesson.add(key, l.get(key));
        return lesson;
    }

    private static JsonObject video(Store db, Req r) {
        JsonObject v = db.find("courseVideos", r.integer(0, "coursesVideoId"));
        if (v == null) throw new ApiError("视频不存在");
        return v;
    }

    private static JsonObject like(Store db, int videoId, int userId) {
        return db.first("videoLikes", l -> num(l, "coursesVideoId") == videoId && num(l, "stuId") == userId);
    }

    private static JsonObject commentOf(StandInServer s, Store db, JsonObject c) {
        JsonObject user = db.find("users", num(c, "stuId")), to = db.find("users", num(c, "tostuId"));
        JsonObject comment = new JsonObject();
        comment.addProperty("id", Store.id(c));
        comment.addProperty("stuId", num(c, "stuId"));
        comment.addProperty("nickName", user == null ? "" : Store.str(user, "nickname"));
        comment.addProperty("avatar", user == null ? "" : s.baseUrl() + "/app/loadPicture?picName=" + Store.str(user, "avatar"));
        comment.add("content", c.get("content"));
        comment.add("time", c.get("time"));
        comment.addProperty("toNickName", num(c, "parentId") == 0 || to == null ? "" : Store.str(to, "nickname"));
        return comment;
    }
}

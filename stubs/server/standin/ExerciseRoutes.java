package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exercises, PK and the mistake book. Tables: exerciseUnits (a course's units and their
 * sections, each section a paper of a type: 2 words, 3 listening, 4 combined), exerciseQuestions
 * (by paperId), exerciseResults (one per submission, answer by answer), exerciseMistakes (per
 * student and question). Question kinds: 1 single, 2 multiple, 3 judge, 4 fill in, 5 listening,
 * 6 read aloud (the answer is its score), 7 word order.
 */
final class ExerciseRoutes {
    private static final long DAY = 24L * 3600 * 1000;
    private static final int READ_ALOUD = 6;

    private ExerciseRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();
        db.load("seed-exercise.json");
        // Seeded results say how many days ago they were made.
        for (JsonObject result : db.table("exerciseResults"))
            if (result.has("daysAgo")) result.addProperty("time", System.currentTimeMillis() - result.remove("daysAgo").getAsLong() * DAY);
        String clip = audioClip(s);

        // UnitSectionRequest: from, studentId, courseId, classId
        s.route("/app/queryUnitSection", r -> {
            int courseId = r.integer(0, "courseId");
            JsonArray units = new JsonArray();
            db.where("exerciseUnits", u -> u.get("courseId").getAsInt() == courseId).forEach(units::add);
            return units;
        });

        // AnswerListRequest: testInfo = {type, paperId, sectionId, searchType list|accuracy, isPk, studentId, testDetailInfo}
        s.route("/app/queryAnwserList", r -> {
            JsonObject info = JsonParser.parseString(r.req("testInfo")).getAsJsonObject();
            int paperId = info.get("paperId").getAsInt();
            Map<Integer, String> given = new LinkedHashMap<>();
            for (JsonElement d : info.getAsJsonArray("testDetailInfo"))
                given.put(d.getAsJsonObject().get("testDetailId").getAsInt(), d.getAsJsonObject().get("studentAnswer").getAsString());
            JsonArray questions = new JsonArray();
            for (JsonObject q : db.where("exerciseQuestions", q -> q.get("paperId").getAsInt() == paperId))
                questions.add(marked(q, given, s, clip));
            JsonObject data = new JsonObject();
            data.add("questions", questions);
            if (!"accuracy".equals(Store.str(info, "searchType"))) return data;

            int studentId = info.get("studentId").getAsInt();
            if (db.find("users", studentId) == null) throw new ApiError("请先登录");
            JsonObject result = new JsonObject();
            JsonArray perAnswer = new JsonArray();
            for (JsonElement q : questions) {
                boolean wrong = false;
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers")) {
                    JsonObject answer = a.getAsJsonObject();
                    if (!given.containsKey(answer.get("id").getAsInt())) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("testId", answer.get("id").getAsInt());
                    item.addProperty("passed", answer.get("isCorrect").getAsBoolean());
                    item.addProperty("score", score(q.getAsJsonObject(), answer));
                    perAnswer.add(item);
                    wrong |= !answer.get("isCorrect").getAsBoolean();
                }
                if (wrong) addMistake(db, studentId, info.get("type").getAsInt(), q.getAsJsonObject(), given);
            }
            result.addProperty("studentId", studentId);
            result.addProperty("paperId", paperId);
            result.addProperty("accuracy", accuracy(questions));
            result.addProperty("time", System.currentTimeMillis());
            result.add("questions", perAnswer);
            db.insert("exerciseResults", result);
            data.addProperty("accuracy", result.get("accuracy").getAsInt());
            data.addProperty("resultId", Store.id(result));
            return data;
        });

        // ErrorTestRequest: from, studentId, limit, sort sign|new, type (absent = all)
        s.route("/app/queryErrorTest", r -> {
            int studentId = r.userId();
            int type = r.integer(0, "type");
            List<JsonObject> rows = db.where("exerciseMistakes", m -> m.get("studentId").getAsInt() == studentId
                    && (type == 0 || m.get("type").getAsInt() == type));
            Comparator<JsonObject> newest = Comparator.comparingLong(m -> -m.get("time").getAsLong());
            rows.sort("sign".equals(r.str("sort")) ? Comparator.<JsonObject>comparingInt(m -> -m.get("wrongCount").getAsInt()).thenComparing(newest) : newest);
            JsonArray questions = new JsonArray();
            for (JsonObject m : Store.page(rows, 1, r.integer(1000, "limit"))) {
                Map<Integer, String> given = new LinkedHashMap<>();
                m.getAsJsonObject("answers").entrySet().forEach(e -> given.put(Integer.parseInt(e.getKey()), e.getValue().getAsString()));
                questions.add(marked(db.find("exerciseQuestions", m.get("questionId").getAsInt()), given, s, clip));
            }
            JsonObject data = new JsonObject();
            data.add("questions", questions);
            return data;
        });

        // PkUserMsgRequest: from, studentId, paperId → the latest stored result of another student on the paper
        s.route("/app/getPkUserMsg", r -> {
            int studentId = r.userId(), paperId = r.integer(0, "paperId");
            JsonObject latest = null;
            for (JsonObject result : db.where("exerciseResults", x -> x.get("paperId").getAsInt() == paperId && x.get("studentId").getAsInt() != studentId))
                if (latest == null || result.get("time").getAsLong() > latest.get("time").getAsLong()) latest = result;
            if (latest == null) throw new ApiError("暂时没有对手");
            JsonObject user = db.find("users", latest.get("studentId").getAsInt());
            JsonObject opponent = new JsonObject();
            opponent.addProperty("name", Store.str(user, "nickname"));
            opponent.addProperty("avatar", Store.str(user, "avatar"));
            opponent.add("questions", latest.get("questions").deepCopy());
            return opponent;
        });

        // PaperRankRequest: from, studentId, paperId, rankType all|week, pageSize → {data: [rank items]}, best accuracy per student
        s.route("/app/queryStudentTest", r -> {
            int paperId = r.integer(0, "paperId");
            long since = "week".equals(r.str("rankType")) ? System.currentTimeMillis() - 7 * DAY : Long.MIN_VALUE;
            Map<Integer, JsonObject> best = new LinkedHashMap<>();
            for (JsonObject result : db.where("exerciseResults", x -> x.get("paperId").getAsInt() == paperId && x.get("time").getAsLong() >= since))
                best.merge(result.get("studentId").getAsInt(), result, (a, b) -> b.get("accuracy").getAsInt() > a.get("accuracy").getAsInt() ? b : a);
            List<JsonObject> sorted = new ArrayList<>(best.values());
            sorted.sort(Comparator.comparingInt(x -> -x.get("accuracy").getAsInt()));
            JsonArray items = new JsonArray();
            for (JsonObject result : Store.page(sorted, 1, r.integer(100, "pageSize"))) {
                JsonObject user = db.find("users", result.get("studentId").getAsInt());
                JsonObject item = new JsonObject();
                item.addProperty("rank", items.size() + 1);
                item.addProperty("name", Store.str(user, "nickname"));
                item.addProperty("avatar", Store.str(user, "avatar"));
                item.addProperty("accuracy", result.get("accuracy").getAsInt());
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("data", items);
            return data;
        });

        // SpeechUploadRequest: from, studentId, upload (the recording) → what the stand-in recognizer hears
        s.route("/app/speechRecognition", r -> {
            if (r.file("upload") == null) throw new ApiError("缺少参数 upload");
            return Recognizer.recognize(r.fileBytes("upload"));
        });
    }

    /** A copy of the question for the app: media names as URLs, each answer marked against what was given. */
    private static JsonObject marked(JsonObject question, Map<Integer, String> given, StandInServer s, String clip) {
        JsonObject q = question.deepCopy();
        for (JsonElement image : q.getAsJsonArray("images"))
            image.getAsJsonObject().addProperty("url", s.baseUrl() + "/app/loadPicture?childDirId=1&picName=" + Store.str(image.getAsJsonObject(), "url"));
        for (JsonElement audio : q.getAsJsonArray("audios")) audio.getAsJsonObject().addProperty("url", clip);
        for (JsonElement a : q.getAsJsonArray("answers")) {
            JsonObject answer = a.getAsJsonObject();
            String userAnswer = given.getOrDefault(answer.get("id").getAsInt(), "").trim();
            answer.addProperty("userAnswer", userAnswer);
            answer.addProperty("isCorrect", userAnswer.equals(Store.str(answer, "correctAnswer")));
        }
        return q;
    }

    /** One answer's score: a read-aloud answer is its score, any other 100 when right. */
    private static int score(JsonObject question, JsonObject answer) {
        if (question.get("type").getAsInt() != READ_ALOUD) return answer.get("isCorrect").getAsBoolean() ? 100 : 0;
        try {
            return Integer.parseInt(Store.str(answer, "userAnswer"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The average over the fully answered questions of each question's average answer score. */
    private static int accuracy(JsonArray questions) {
        int sum = 0, counted = 0;
        for (JsonElement e : questions) {
            JsonObject q = e.getAsJsonObject();
            int total = 0, n = 0;
            for (JsonElement a : q.getAsJsonArray("answers")) {
                if (Store.str(a.getAsJsonObject(), "userAnswer").isEmpty()) {
                    n = -1;
                    break;
                }
                total += score(q, a.getAsJsonObject());
                n++;
            }
            if (n < 0) continue;
            sum += n == 0 ? 0 : total / n;
            counted++;
        }
        return counted == 0 ? 0 : sum / counted;
    }

    /** Puts a wrongly answered question in the student's mistake book (once; counted and dated each time). */
    private static void addMistake(Store db, int studentId, int type, JsonObject question, Map<Integer, String> given) {
        int questionId = Store.id(question);
        JsonObject row = db.first("exerciseMistakes", m -> m.get("studentId").getAsInt() == studentId && m.get("questionId").getAsInt() == questionId);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("studentId", studentId);
            row.addProperty("questionId", questionId);
            row.addProperty("wrongCount", 0);
            db.insert("exerciseMistakes", row);
        }
        JsonObject answers = new JsonObject();
        for (JsonElement a : question.getAsJsonArray("answers")) {
            int id = a.getAsJsonObject().get("id").getAsInt();
            if (given.containsKey(id)) answers.addProperty(String.valueOf(id), given.get(id));
        }
        row.addProperty("type", type);
        row.addProperty("wrongCount", row.get("wrongCount").getAsInt() + 1);
        row.addProperty("time", System.currentTimeMillis());
        row.add("answers", answers);
    }

    /** The questions' audio: a short 440 Hz tone the stand-in keeps as an upload; its URL. */
    private static String audioClip(StandInServer s) {
        int rate = 8000, samples = rate / 2;
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        try {
            ByteArrayOutputStream wav = new ByteArrayOutputStream();
            wav.write(header.array());
            wav.write(pcm.array());
            return s.uploadUrl(s.saveUpload("exercise.wav", wav.toByteArray()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Registers the spoken-practice routes on the server after loading the seed-spoken.json tables,
 * and all of them read and write the same Store tables. Book routes list books split into the
 * user's own and the rest, and viewing a book adds it to the user's books if it is not there yet.
 * A sentence upload must come first: it saves a record of the recognizer's output and returns that
 * record's id as learnId. repeatVoice and voiceUpload then set a score on that record, but only
 * for its own user. The sentence list shows the latest scored practice record (fromType 0) for
 * each sentence, with one shared voice URL made at registration.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Spoken-Japanese practice: the book catalogue and each user's added books, a book's
 * sentences with the user's last scored recording, unit tests, recording uploads (heard by the
 * stand-in {@link Recognizer}) and their scores. Pictures are the placeholder of /app/loadPicture;
 * every sentence's voice is one placeholder recording of silence.
 */
final class SpokenRoutes {
    private SpokenRoutes() {}

    static void register(StandInServer s) {
        s.store().load("seed-spoken.json");
        Store db = s.store();
        String voiceUrl = placeholderVoice(s);

        s.route("/app/bookList", r -> {
            int user = r.userId();
            List<JsonObject> mine = new ArrayList<>(), all = new ArrayList<>();
            for (JsonObject book : db.table("spokenBooks"))
                (ownsBook(db, user, Store.id(book)) ? mine : all).add(book(s, book));
            return Map.of("myBookList", mine, "allBookList", all);
        });
        // Adds the book to the user's books.
        s.route("/app/bookInfo", r -> {
            int user = loggedIn(r);
            JsonObject book = db.find("spokenBooks", r.integer(0, "bookId"));
            if (book == null) throw new ApiError("课本不存在");
            if (!ownsBook(db, user, Store.id(book))) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", user);
                row.addProperty("bookId", Store.id(book));
                db.insert("spokenMyBooks", row);
            }
            return book(s, book);
        });
        s.route("/app/bookResult", r -> {
            int user = r.userId(), bookId = r.integer(0, "bookId");
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject row : db.where("spokenSentences", x -> x.get("bookId").getAsInt() == bookId))
                result.add(sentence(s, db, user, row, voiceUrl));
            return Map.of("result", result);
        });
        s.route("/app/unitList", r -> {
            int bookId = r.integer(0, "bookId"), unitId = r.integer(0, "unitId");
            List<JsonObject> tests = new ArrayList<>();
            for (JsonObject row : db.where("spokenTests", x -> x.get("bookId").getAsInt() == bookId && x.get("unitId").getAsInt() == unitId)) {
                JsonObject test = row.deepCopy();
                test.addProperty("testId", Store.id(row));
                tests.add(test);
            }
            return tests;
        });
        // fromType 0 = practice, 1 = unit test (with testId); the score follows in repeatVoice / voiceUpload.
        s.route("/app/sentenceUpload", r -> {
            int user = loggedIn(r);
            JsonObject sentence = db.find("spokenSentences", r.integer(0, "sentenceId"));
            if (sentence == null) throw new ApiError("句子不存在");
            byte[] recording = r.fileBytes("upload");
            if (recording == null) throw new ApiError("缺少参数 upload");
            JsonArray heard = new JsonArray();
            Recognizer.recognize(recording).forEach(heard::add);
            JsonObject row = new JsonObject();
            row.addProperty("userId", user);
            row.addProperty("sentenceId", Store.id(sentence));
            row.addProperty("fromType", r.integer(0, "fromType"));
            row.addProperty("testId", r.integer(0, "testId"));
            row.addProperty("repeatVoiceURL", r.str("upload"));
            row.add("audioParsing", heard);
            db.insert("spokenRecords", row);
            JsonObject reply = new JsonObject();
            reply.addProperty("learnId", Store.id(row));
            reply.addProperty("repeatVoiceURL", r.str("upload"));
            reply.add("audioParsing", heard);
            return reply;
        });
        s.route("/app/repeatVoice", r -> saveScore(db, r, "repeatVoiceURL"));
        s.route("/app/voiceUpload", r -> saveScore(db, r, "userVoiceURL"));
    }

    private static int loggedIn(Req r) {
        int user = r.userId();
        if (user == 0) throw new ApiError("请先登录");
        return user;
    }

    private static boolean ownsBook(Store db, int user, int bookId) {
        return db.first("spokenMyBooks", x -> x.get("userId").getAsInt() == user && x.get("bookId").getAsInt() == bookId) != null;
    }

    /** The score of one of the user's uploads (id = its learnId). */
    private static Object saveScore(Store db, Req r, String urlKey) {
        int user = loggedIn(r);
        JsonObject row = db.find("spokenRecords", r.integer(0, "id"));
        if (row == null || row.get("userId").getAsInt() != user) throw new ApiError("录音不存在");
        row.addProperty("score", r.integer(0, "score"));
        if (r.str(urlKey) != null) row.addProperty("repeatVoiceURL", r.str(urlKey));
        return null;
    }

    private static JsonObject book(StandInServer s, JsonObject row) {
        JsonObject book = new JsonObject();
        book.addProperty("bookId", Store.id(row));
        book.addProperty("bookName", Store.str(row, "bookName"));
        book.addProperty("bookPicture", picture(s, Store.str(row, "bookPicture")));
        return book;
    }

    /** A sentence with the user's latest scored practice recording of it, if any. */
    private static JsonObject sentence(StandInServer s, Store db, int user, JsonObject row, String voiceUrl) {
        JsonObject out = new JsonObject();
        out.addProperty("bookId", row.get("bookId").getAsInt());
        out.addProperty("unitId", row.get("unitId").getAsInt());
        out.addProperty("sentenceId", Store.id(row));
        out.addProperty("unitTitle", Store.str(row, "unitTitle"));
        out.addProperty("unitPicture", picture(s, Store.str(row, "unitPicture")));
        out.addProperty("sentence", Store.str(row, "sentence"));
        out.addProperty("voiceURL", voiceUrl);
        JsonObject last = null;
        for (JsonObject rec : db.where("spokenRecords", x -> x.get("userId").getAsInt() == user && x.get("sentenceId").getAsInt() == Store.id(row)))
            if (rec.get("fromType").getAsInt() == 0 && rec.has("score")) last = rec;
        out.addProperty("score", last == null ? 0 : last.get("score").getAsInt());
        out.addProperty("repeatVoiceURL", last == null ? "" : Store.str(last, "repeatVoiceURL"));
        out.add("audioParsing", last == null ? new JsonArray() : last.get("audioParsing"));
        return out;
    }

    private static String picture(StandInServer s, String name) {
        return s.baseUrl() + "/app/loadPicture?picName=" + name;
    }

    /** One second of silence as a 16-bit mono 8 kHz WAV, stored as an upload; returns its URL. */
    private static String placeholderVoice(StandInServer s) {
        try {
            File f = s.saveUpload("spoken_voice.wav", FileRoutes.silentWav());
            return s.uploadUrl(f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

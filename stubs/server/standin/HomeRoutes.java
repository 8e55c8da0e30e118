package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Home tab, courses and payment: the free live lesson with the user's appointment, the
 * open courses, the trial classes and applying for one, orders and their payment parameters.
 * Orders are created unpaid and nothing here ever marks one paid (there is no wallet).
 */
final class HomeRoutes {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private HomeRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();
        db.load("seed-home.json");

        // FreeLiveRequest: userId → the next free live lesson and this user's appointment
        s.route("/app/liveinfo", r -> {
            JsonObject live = db.first("freeLives", x -> true);
            if (live == null) return null;
            int liveId = Store.id(live), userId = r.userId();
            List<JsonObject> booked = db.where("liveAppointments", a -> a.get("liveId").getAsInt() == liveId);
            boolean mine = booked.stream().anyMatch(a -> userId != 0 && a.get("userId").getAsInt() == userId);
            JsonObject info = withImages(s, live, "lessonImage", "courseDetailImage", "midImage", "teacherImage");
            info.addProperty("appointmentStatus", mine ? 1 : 0);
            info.addProperty("alreadyAppointmented", booked.size() + "人已预约");
            info.addProperty("appointmentValue", mine ? "已预约" : "立即预约");
            return info;
        });

        // OpenCourseListRequest: from, studentId → the open courses
        s.route("/app/getOpenCourseByUserId", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : db.table("openCourses")) {
                JsonObject course = withImages(s, c, "picture");
                JsonObject price = db.first("coursePrices", p -> p.get("courseId").getAsInt() == Store.id(c));
                course.addProperty("price", price == null ? "" : Store.str(price, "price"));
                course.addProperty("priceId", price == null ? 0 : Store.id(price));
                list.add(course);
            }
            return list;
        });

        // CourseDetailRequest: from, courseId, studentId → the course with its teachers; isApply
        // says the user bought it (a paid order, which nothing here makes)
        s.route("/app/getBoutiqueDetail", r -> {
            JsonObject c = db.find("openCourses", r.integer(0, "courseId"));
            if (c == null) throw new ApiError("课程不存在");
            int userId = r.userId();
            JsonObject form = new JsonObject();
            form.addProperty("courseid", Store.id(c));
            form.addProperty("coursename", Store.str(c, "name"));
            form.addProperty("coursedescwap", Store.str(c, "description"));
            form.addProperty("courseobject", Store.str(c, "audience"));
            form.addProperty("coursetime", Store.str(c, "time"));
            form.addProperty("coursePic", Store.str(c, "picture"));
            JsonArray teachers = new JsonArray();
            c.getAsJsonArray("teachers").forEach(name -> {
                JsonObject t = new JsonObject();
                t.add("teacherName", name);
                teachers.add(t);
            });
            JsonObject detail = new JsonObject();
            detail.addProperty("imageRoot", s.baseUrl() + "/app/loadPicture?picName=");
            detail.add("courseform", form);
            detail.add("teacherList", teachers);
            detail.addProperty("isApply", db.first("orders", o -> o.get("studentId").getAsInt() == userId
                    && o.get("coursesId").getAsInt() == Store.id(c) && o.get("status").getAsInt() == 1) != null);
            return detail;
        });

        // CourseListApi: userId → the trial classes, each marked applied for this user
        s.route("/app/trialCourseList", r -> {
            int userId = r.userId();
            JsonArray list = new JsonArray();
            for (JsonObject c : db.table("trialCourses")) {
                JsonObject item = withImages(s, c, "qrCodeUrl", "topImageUrl", "image1Url", "image2Url");
                item.addProperty("isApplied", userId != 0 && db.first("trialApplies",
                        a -> a.get("userId").getAsInt() == userId && a.get("courseId").getAsInt() == Store.id(c)) != null);
                list.add(item);
            }
            return list;
        });

        // ApplyTrialApi: courseId, userId → status 0 = not logged in, 1 = applied now, 2 = applied before
        s.route("/app/applyTrial", r -> {
            JsonObject status = new JsonObject();
            int userId = r.userId();
            if (db.find("users", userId) == null) {
                status.addProperty("status", 0);
                return status;
            }
            int courseId = r.integer(0, "courseId");
            if (db.find("trialCourses", courseId) == null) throw new ApiError("课程不存在");
            if (db.first("trialApplies", a -> a.get("userId").getAsInt() == userId) != null) {
                status.addProperty("status", 2);
                return status;
            }
            JsonObject apply = new JsonObject();
            apply.addProperty("userId", userId);
            apply.addProperty("courseId", courseId);
            db.insert("trialApplies", apply);
            status.addProperty("status", 1);
            return status;
        });

        // OrderNoRequest: from, priceId, coursesId, studentId → a new unpaid order
        s.route("/app/getOrderNo", r -> {
            int userId = r.userId();
            if (db.find("users", userId) == null) throw new ApiError("请先登录");
            int courseId = r.integer(0, "coursesId"), priceId = r.integer(0, "priceId");
            JsonObject course = db.find("openCourses", courseId);
            JsonObject price = db.first("coursePrices", p -> Store.id(p) == priceId && p.get("courseId").getAsInt() == courseId);
            if (course == null || price == null) throw new ApiError("课程不存在");
            JsonObject order = new JsonObject();
            order.addProperty("studentId", userId);
            order.addProperty("coursesId", courseId);
            order.addProperty("priceId", priceId);
            order.addProperty("courseName", Store.str(course, "name"));
            order.addProperty("price", Store.str(price, "price"));
            order.addProperty("orderType", 1);
            order.addProperty("status", 0);
            order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            db.insert("orders", order);
            order.addProperty("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Store.id(order)));
            JsonObject no = new JsonObject();
            no.addProperty("orderId", Store.str(order, "orderId"));
            return no;
        });

        // WxOrderRequest: from, orderId, studentId → the parameters WeChat's PayReq takes
        s.route("/app/getWxOrder", r -> {
            JsonObject order = userOrder(db, r);
            JsonObject p = new JsonObject();
            p.addProperty("appId", WX_APP_ID);
            p.addProperty("partnerId", "1000000001");
            // The prepay id here is made up from the local order id. In WeChat Pay, the prepay id
            // is issued by WeChat's unified-order call.
            p.addProperty("prepayId", "wx" + Store.str(order, "orderId"));
            p.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            p.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.addProperty("packageValue", "Sign=WXPay");
            // This stub signs the sorted parameters with MD5 and no merchant key, giving lowercase
            // hex. WeChat Pay's MD5 signature appends "&key=" and the merchant's API key to the
            // sorted string, and the hex is upper-cased, so the client's PayReq would be rejected
            // by the real WeChat.
            p.addProperty("sign", md5("appid=" + WX_APP_ID + "&noncestr=" + Store.str(p, "nonceStr") + "&package=Sign=WXPay"
                    + "&partnerid=1000000001&prepayid=" + Store.str(p, "prepayId") + "&timestamp=" + Store.str(p, "timeStamp")));
            return p;
        });

        // ZfbOrderRequest: from, orderId, studentId → the fields of Alipay's order string
        s.route("/app/getZfbOrder", r -> {
            JsonObject order = userOrder(db, r);
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", Store.str(order, "orderId"));
            biz.addProperty("total_amount", Store.str(order, "price"));
            biz.addProperty("subject", Store.str(order, "courseName"));
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            JsonObject p = new JsonObject();
            p.addProperty("appId", "2021000000000000");
            p.addProperty("bizContent", biz.toString());
            p.addProperty("charset", "utf-8");
            p.addProperty("method", "alipay.trade.app.pay");
            p.addProperty("notifyUrl", "");
            p.addProperty("signType", "RSA2");
            p.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            p.addProperty("version", "1.0");
            // The reply claims signType RSA2, but this stub's sign is only an MD5 hex of
            // bizContent followed by the timestamp. Alipay's RSA2 sign is a SHA256withRSA
            // signature over all the sorted request parameters, made with the app's private key
            // and Base64-encoded.
            p.addProperty("sign", md5(biz.toString() + Store.str(p, "timestamp")));
            return p;
        });

        // OrderListRequest: from, studentId, orderType → the user's orders, newest first
        s.route("/app/getClassOrder", r -> {
            int userId = r.userId(), type = r.integer(1, "orderType");
            List<JsonObject> mine = db.where("orders", o -> o.get("studentId").getAsInt() == userId && o.get("orderType").getAsInt() == type);
            JsonArray list = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) list.add(mine.get(i));
            return list;
        });
    }

    /** The user's order named by param orderId. */
    private static JsonObject userOrder(Store db, Req r) {
        String orderId = r.req("orderId");
        int userId = r.userId();
        JsonObject order = db.first("orders", o -> orderId.equals(Store.str(o, "orderId")) && o.get("studentId").getAsInt() == userId);
        if (order == null) throw new ApiError("订单不存在");
        return order;
    }

    /** A copy of the row whose picture-name fields are full picture urls (empty names stay empty). */
    private static JsonObject withImages(StandInServer s, JsonObject row, String... keys) {
        JsonObject copy = row.deepCopy();
        for (String key : keys) {
            String name = Store.str(row, key);
            if (name != null && !name.isEmpty()) copy.addProperty(key, s.baseUrl() + "/app/loadPicture?picName=" + name);
        }
        return copy;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Random;

/** User / account (table "users"): login, SMS code, register, reset and change password. */
final class AccountRoutes {
    private static final Random RANDOM = new SecureRandom();

    private AccountRoutes() {}

    static void register(StandInServer s) {
        Store db = s.store();

        s.route("/app/login", r -> {
            JsonObject user = byPhone(db, r.req("phone"));
            if (user == null || !r.req("password").equals(Store.str(user, "password"))) throw new ApiError("手机号或密码错误");
            return withoutPassword(user);
        });

        s.route("/app/getSmsCode", r -> {
            String phone = r.req("phone");
            if (!phone.matches("\\d{11}")) throw new ApiError("手机号格式不正确");
            // Gives a number from 0 to 999999 padded to six digits, so 4217 becomes "004217".
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            db.putSmsCode(phone, code);
            // No SMS is sent, so the code appears only on the server's console.
            System.out.println("SMS code for " + phone + ": " + code);
            return null;
        });

        s.route("/app/register", r -> {
            String phone = checkCode(db, r);
            if (byPhone(db, phone) != null) throw new ApiError("该手机号已注册");
            JsonObject user = new JsonObject();
            // The default nickname uses the phone's last four digits: 13800001234 gets "用户1234".
            user.addProperty("nickname", "用户" + phone.substring(phone.length() - 4));
            user.addProperty("phone", phone);
            user.addProperty("password", checkLength(r.req("password")));
            for (String key : new String[] {"avatar", "gender", "birthday", "email", "motto"}) user.addProperty(key, "");
            user.addProperty("role", 2); // student
            db.insert("users", user);
            // Clearing the code stops it from registering or resetting a second time.
            db.putSmsCode(phone, null);
            return withoutPassword(user);
        });

        s.route("/app/resetPassword", r -> {
            String phone = checkCode(db, r);
            JsonObject user = byPhone(db, phone);
            if (user == null) throw new ApiError("该手机号未注册");
            user.addProperty("password", checkLength(r.req("password")));
            db.putSmsCode(phone, null);
            return null;
        });

        // App.onLogin: the device's push token and whether a user is signed in
        s.route("/app/appTokenAction", r -> {
            JsonObject user = db.find("users", r.userId());
            if (user != null) {
                // A missing token is stored as "" rather than null.
                user.addProperty("token", r.str("token") == null ? "" : r.str("token"));
                user.addProperty("edition", r.str("edition"));
            }
            return null;
        });

        // ModifyPasswordActivity: userId, oldPwd, newPwd, verifyPwd (= newPwd)
        s.route("/app/setPassword", r -> {
            JsonObject user = db.find("users", r.userId());
            if (user == null) throw new ApiError("用户不存在");
            if (!r.req("oldPwd").equals(Store.str(user, "password"))) throw new ApiError("原密码错误");
            String password = r.req("newPwd");
            // A missing verifyPwd never equals the new password, so it is refused as a mismatch.
            if (!password.equals(r.str("verifyPwd"))) throw new ApiError("密码不一致");
            user.addProperty("password", checkLength(password));
            return null;
        });
    }

    private static JsonObject byPhone(Store db, String phone) {
        return db.first("users", u -> phone.equals(Store.str(u, "phone")));
    }

    /** Checks params phone + code against the last code sent; returns the phone. */
    private static String checkCode(Store db, Req r) {
        String phone = r.req("phone");
        // With no code stored for the phone, the comparison is against null and always fails.
        if (!r.req("code").equals(db.lastSmsCode(phone))) throw new ApiError("验证码错误");
        return phone;
    }

    private static String checkLength(String password) {
        // Both bounds are inclusive: 6 and 15 characters pass, 5 and 16 are refused.
        if (password.length() < 6 || password.length() > 15) throw new ApiError("密码长度6-15位");
        return password;
    }

    /** The user as the app sees it: every field but the password. */
    static JsonObject withoutPassword(JsonObject user) {
        // The deep copy keeps the password on the stored row while the reply leaves it out.
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }
}

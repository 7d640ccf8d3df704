/*
 * Part of the stand-in for the app's server (see Server): registering a doctor, the profile filled in
 * right after, and resetting a forgotten password. A verification code "sent by SMS" is a random
 * number kept for that phone and purpose and written to the server's log, where the SMS gateway
 * would send it; the check that uses it consumes it.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

public class RegisterApi {
    static final String REGISTER = "1";
    static final String RESET = "2";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Server s) {
        s.on("/privilege/sverify", r -> {
            String mobile = phone(r);
            String type = r.param("type");
            boolean known = s.find("accounts", "phone", mobile) != null;
            if (!REGISTER.equals(type) && !RESET.equals(type)) {
                throw new Refused("101");
            }
            if (REGISTER.equals(type) && known) {
                throw new Refused("112");
            }
            if (RESET.equals(type) && !known) {
                throw new Refused("104");
            }
            s.table("codes").remove(kept(s, mobile, type));
            JSONObject code = new JSONObject(true);
            code.put("mobile", mobile);
            code.put("type", type);
            code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            s.table("codes").add(code);
            s.log().add("SMS to " + mobile + ": " + code.getString("code"));
            return Server.ok(null);
        });
        s.on("/privilege/register", r -> {
            String mobile = phone(r);
            if (s.find("accounts", "phone", mobile) != null) {
                throw new Refused("112");
            }
            password(r.param("pwd"));
            if (!take(s, mobile, REGISTER, r.param("verif"))) {
                throw new Refused("107");
            }
            JSONObject account = new JSONObject(true);
            account.put("uid", s.nextId("accounts"));
            account.put("phone", mobile);
            account.put("password", r.param("pwd"));
            account.put("roles", AccountApi.DOCTOR);
            for (String field : AccountApi.PROFILE) {
                account.put(field, "");
            }
            s.table("accounts").add(account);
            return Server.ok(AccountApi.session(account));
        });
        s.on("/privilege/getPassword", r -> {
            JSONObject account = s.find("accounts", "phone", phone(r));
            if (account == null) {
                throw new Refused("104");
            }
            if (!take(s, account.getString("phone"), RESET, r.param("verif"))) {
                throw new Refused("107");
            }
            JSONObject session = AccountApi.session(account);
            JSONObject data = new JSONObject(true);
            data.put("uid", session.getString("uid"));
            data.put("token", session.getString("token"));
            return Server.ok(data);
        });
        s.on("/privilege/updatePassword", r -> {
            JSONObject account = s.auth(r);
            password(r.param("pwd"));
            if (!r.param("pwd").equals(r.param("repwd"))) {
                throw new Refused("101");
            }
            account.put("password", r.param("pwd"));
            return Server.ok(null);
        });
        s.on("/doctor/setInfo", r -> {
            JSONObject account = s.auth(r);
            String[][] fields = {{"real_name", "name"}, {"hospital", "hospital"}, {"major", "major"}, {"title", "title"}};
            for (String[] field : fields) {
                if (r.param(field[1]).isEmpty()) {
                    throw new Refused("101");
                }
            }
            for (String[] field : fields) {
                account.put(field[0], r.param(field[1]));
            }
            return Server.ok(null);
        });
    }

    /** The request's mobile: 11 digits, else 106. */
    private static String phone(Request r) throws Refused {
        if (!r.param("mobile").matches("[0-9]{11}")) {
            throw new Refused("106");
        }
        return r.param("mobile");
    }

    /** A password of 6 to 16 characters, else 101. */
    private static void password(String pwd) throws Refused {
        if (pwd.length() < 6 || pwd.length() > 16) {
            throw new Refused("101");
        }
    }

    /** The code kept for that phone and purpose, or null. */
    private static JSONObject kept(Server s, String mobile, String type) {
        for (JSONObject code : s.table("codes")) {
            if (mobile.equals(code.getString("mobile")) && type.equals(code.getString("type"))) {
                return code;
            }
        }
        return null;
    }

    /** True when the code given is the one kept for that phone and purpose, which it then uses up. */
    private static boolean take(Server s, String mobile, String type, String given) {
        JSONObject code = kept(s, mobile, type);
        return code != null && code.getString("code").equals(given) && s.table("codes").remove(code);
    }
}

/*
 * Part of the stand-in for the app's server (see Server): the accounts' endpoints under /privilege
 * that log a doctor in. Each login gives the account a new token, so the old one stops working.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class AccountApi {
    static final String DOCTOR = "2";
    /** The doctor's profile fields, empty until the doctor fills them in. */
    static final String[] PROFILE = {"real_name", "nickname", "sex", "born_time", "region", "hospital",
            "major", "title", "thumb_avatar", "avatar"};

    static void register(Server s) {
        s.on("/privilege/login", r -> {
            JSONObject account = checked(s, r);
            if (!roles(account).contains("," + DOCTOR + ",")) {
                throw new Refused("126");
            }
            return Server.ok(session(account));
        });
        s.on("/privilege/newRole", r -> {
            JSONObject account = checked(s, r);
            if (!roles(account).contains("," + DOCTOR + ",")) {
                String roles = account.getString("roles");
                account.put("roles", roles == null || roles.isEmpty() ? DOCTOR : roles + "," + DOCTOR);
                for (String field : PROFILE) {
                    account.putIfAbsent(field, "");
                }
            }
            return Server.ok(session(account));
        });
    }

    /** The account named by the request's account (its phone) whose password is pwd. */
    private static JSONObject checked(Server s, Request r) throws Refused {
        JSONObject account = s.find("accounts", "phone", r.param("account"));
        if (account == null) {
            throw new Refused("104");
        }
        if (!r.param("pwd").equals(account.getString("password"))) {
            throw new Refused("110");
        }
        return account;
    }

    private static String roles(JSONObject account) {
        return "," + account.getString("roles") + ",";
    }

    /** Logs the account in as a doctor with a new token: the data that a login answers. */
    public static JSONObject session(JSONObject account) {
        account.put("token", UUID.randomUUID().toString().replace("-", ""));
        JSONObject data = new JSONObject(true);
        data.put("uid", account.getString("uid"));
        data.put("username", account.getString("phone"));
        data.put("role", DOCTOR);
        data.put("telphone", account.getString("phone"));
        data.put("token", account.getString("token"));
        return data;
    }
}

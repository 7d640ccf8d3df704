/*
 * Part of the stand-in for the app's server (see Server): the doctor's profile on the account (the
 * Me screen, personal info, basic info), the education and work entries, the expertise and
 * certificate records (text plus pictures), and the app's current version with its package file.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProfileApi {
    /** The fields of an education entry and of a work entry, as the app sends and reads them. */
    static final String[] EDUCATION = {"school", "special", "education", "start_time", "end_time"};
    static final String[] WORK = {"workunit", "work_post", "work_dept", "start_time", "end_time"};
    static final String[] BASIC = {"real_name", "sex", "born_time", "mobile", "region", "hospital", "major", "title"};

    static void register(Server s) {
        s.on("/patient/perInfo", r -> {
            s.auth(r);
            JSONObject account = s.find("accounts", "uid", r.param("id"));
            if (account == null) {
                throw new Refused("104");
            }
            return Server.ok(pick(account, "real_name", "nickname", "sex", "thumb_avatar"));
        });
        s.on("/doctor/perInfo", r -> Server.ok(pick(s.auth(r), "real_name", "nickname", "sex", "thumb_avatar")));
        s.on("/doctor/submitPerInfo", r -> {
            JSONObject account = s.auth(r);
            for (String field : new String[] {"nickname", "real_name", "sex"}) {
                account.put(field, r.param(field));
            }
            String avatar = r.file("avatar+0[]");
            if (avatar != null) {
                account.put("avatar", avatar);
                account.put("thumb_avatar", avatar);
            }
            return Server.ok(null);
        });
        s.on("/doctor/getinfo", r -> {
            s.auth(r);
            JSONObject account = s.find("accounts", "uid", r.param("id"));
            if (account == null) {
                throw new Refused("104");
            }
            JSONObject data = pick(account, BASIC);
            if (!account.containsKey("mobile")) {
                data.put("mobile", account.getString("phone"));
            }
            return Server.ok(data);
        });
        s.on("/doctor/updateInfo", r -> {
            JSONObject account = s.auth(r);
            for (String field : BASIC) {
                if (r.params().containsKey(field)) {
                    account.put(field, r.param(field));
                }
            }
            return Server.ok(null);
        });
        entries(s, "education", "Education", EDUCATION);
        entries(s, "work", "Work", WORK);
        s.on("/doctor/showAdept", r -> {
            JSONObject adept = adept(s, s.auth(r), r.param("type"));
            JSONObject data = pick(adept, "id", "content");
            JSONArray images = adept.getJSONArray("images");
            data.put("images", images.isEmpty() ? "" : images);
            return Server.ok(data);
        });
        s.on("/doctor/updateAdept", r -> {
            JSONObject adept = adept(s, s.auth(r), r.param("type"));
            Map<Integer, String> uploaded = new TreeMap<>();
            for (Map.Entry<String, String> file : r.files().entrySet()) {
                String index = file.getKey().replaceAll("^image\\+(\\d+)\\[\\]$", "$1");
                if (index.matches("\\d+")) {
                    uploaded.put(Integer.valueOf(index), file.getValue());
                }
            }
            JSONArray images = new JSONArray();
            for (String url : uploaded.values()) {
                images.add(new JSONObject().fluentPut("pic_thumb_path", url));
            }
            adept.put("content", r.param("content"));
            adept.put("images", images);
            return Server.ok(null);
        });
        s.on("/privilege/updateApp", r -> {
            JSONObject app = s.find("app_version", "role", r.param("role"));
            return Server.ok(app == null ? new JSONObject().fluentPut("version", "0").fluentPut("link", "")
                    : pick(app, "version", "link"));
        });
    }

    /** show, add, edit and del for one kind of entry (education or work), kept in the table of that name. */
    private static void entries(Server s, String table, String kind, String[] fields) {
        s.on("/doctor/show" + kind, r -> {
            s.auth(r);
            JSONArray rows = new JSONArray();
            for (JSONObject row : s.table(table)) {
                if (row.getString("uid").equals(r.param("id"))) {
                    rows.add(row);
                }
            }
            return Server.ok(rows.isEmpty() ? null : rows);
        });
        s.on("/doctor/add" + kind, r -> {
            JSONObject account = s.auth(r);
            JSONObject row = new JSONObject(true);
            row.put("id", s.nextId(table));
            row.put("uid", account.getString("uid"));
            fill(row, r, fields);
            s.table(table).add(row);
            return Server.ok(null);
        });
        s.on("/doctor/edit" + kind, r -> {
            JSONObject row = owned(s, table, s.auth(r), r.param("id"));
            if (row == null) {
                throw new Refused("104");
            }
            fill(row, r, fields);
            return Server.ok(null);
        });
        s.on("/doctor/del" + kind, r -> {
            JSONObject account = s.auth(r);
            List<String> ids = Arrays.asList(r.param("id").split(","));
            Iterator<JSONObject> rows = s.table(table).iterator();
            while (rows.hasNext()) {
                JSONObject row = rows.next();
                if (row.getString("uid").equals(account.getString("uid")) && ids.contains(row.getString("id"))) {
                    rows.remove();
                }
            }
            return Server.ok(null);
        });
    }

    /**
     * Checks an entry's fields as the app's codes name them, then copies them into the row:
     * 20612 a field is empty, 20204 the school (or work unit) holds no letter, 20201 / 20202 the
     * start / end is not a yyyy-MM-dd date, 20203 the end is not after the start.
     */
    private static void fill(JSONObject row, Request r, String[] fields) throws Refused {
        for (String field : fields) {
            if (r.param(field).trim().isEmpty()) {
                throw new Refused("20612");
            }
        }
        if (!r.param(fields[0]).codePoints().anyMatch(Character::isLetter)) {
            throw new Refused("20204");
        }
        LocalDate start = date(r.param("start_time"), "20201");
        LocalDate end = date(r.param("end_time"), "20202");
        if (!end.isAfter(start)) {
            throw new Refused("20203");
        }
        for (String field : fields) {
            row.put(field, r.param(field).trim());
        }
    }

    private static LocalDate date(String text, String refusal) throws Refused {
        try {
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            throw new Refused(refusal);
        }
    }

    private static JSONObject owned(Server s, String table, JSONObject account, String id) {
        for (JSONObject row : s.table(table)) {
            if (row.getString("id").equals(id) && row.getString("uid").equals(account.getString("uid"))) {
                return row;
            }
        }
        return null;
    }

    /** The account's record of that type (1 expertise, 2 certificates), made empty if it has none. */
    private static JSONObject adept(Server s, JSONObject account, String type) throws Refused {
        if (!type.equals("1") && !type.equals("2")) {
            throw new Refused("101");
        }
        for (JSONObject row : s.table("adept")) {
            if (row.getString("uid").equals(account.getString("uid")) && row.getString("type").equals(type)) {
                return row;
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("id", s.nextId("adept"));
        row.put("uid", account.getString("uid"));
        row.put("type", type);
        row.put("content", "");
        row.put("images", new JSONArray());
        s.table("adept").add(row);
        return row;
    }

    /** The named fields of a row, each a String ("" where the row has none). */
    private static JSONObject pick(JSONObject row, String... fields) {
        JSONObject data = new JSONObject(true);
        for (String field : fields) {
            String value = row.getString(field);
            data.put(field, value == null ? "" : value);
        }
        return data;
    }
}

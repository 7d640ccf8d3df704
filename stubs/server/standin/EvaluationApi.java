/*
 * Part of the stand-in for the app's server (see Server): the evaluations of orders. Ratings are rows
 * of the table appraisals (ordercode = tender id, content, time, grade, and the author's phone,
 * userId and thumb_avatar, plus from_uid and to_uid: who rated whom, anonymous, tender_id);
 * /tender/appraise (TenderApi) adds to it. An order's tender and bid are read from the seeded tables
 * eval_tenders and eval_bids, else from tenders and bids.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EvaluationApi {
    static final String APPRAISALS = "appraisals";
    static final String PAGE = "10";
    /** The fields MeReportInfo reads. */
    static final String[] ROW = {"ordercode", "content", "time", "grade", "phone", "userId", "thumb_avatar"};

    static void register(Server s) {
        // type "" all, "1" the ratings I gave, "2" those I received; grade "" or "1"…"5"; newest first
        s.on("/tender/listAppraise", r -> {
            String uid = s.auth(r).getString("uid");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject row : s.table(APPRAISALS)) {
                boolean sent = uid.equals(row.getString("from_uid"));
                boolean received = uid.equals(row.getString("to_uid"));
                String type = r.param("type");
                if ((type.equals("1") ? sent : type.equals("2") ? received : sent || received)
                        && (r.param("grade").isEmpty() || r.param("grade").equals(row.getString("grade")))) {
                    found.add(0, row);
                }
            }
            return Server.page(r, found, PAGE, row -> {
                JSONObject item = new JSONObject(true);
                for (String field : ROW) {
                    item.put(field, text(row, field));
                }
                return item;
            });
        });
        // "0": the other party's rating of me, "1": mine of them; bid: the bidder, i.e. the doctor
        s.on("/tender/orderAppraise", r -> {
            JSONObject me = s.auth(r);
            String uid = me.getString("uid");
            JSONObject data = new JSONObject(true);
            data.put("bid", uid);
            JSONObject toMe = new JSONObject(true);
            JSONObject mine = new JSONObject(true);
            for (JSONObject row : s.table(APPRAISALS)) {
                if (!r.param("order").equals(row.getString("ordercode"))) {
                    continue;
                }
                if (uid.equals(row.getString("to_uid"))) {
                    rating(toMe, row, account(s, row.getString("from_uid")));
                    toMe.put("b_nickname", nickname(account(s, row.getString("from_uid"))));
                } else if (uid.equals(row.getString("from_uid"))) {
                    rating(mine, row, me);
                    mine.put("nickname", nickname(account(s, row.getString("to_uid"))));
                }
            }
            data.put("0", filled(toMe, "b_nickname"));
            data.put("1", filled(mine, "nickname"));
            return Server.ok(data);
        });
        s.on("/tender/getTender", r -> {
            s.auth(r);
            JSONObject tender = s.find("eval_tenders", "id", r.param("order"));
            if (tender == null) {
                tender = s.find("tenders", "id", r.param("order"));
            }
            if (tender == null) {
                throw new Refused("104");
            }
            JSONObject data = new JSONObject(true);
            data.put("pubtime", tender.containsKey("pubtime") ? text(tender, "pubtime") : text(tender, "createtime"));
            data.put("title", text(tender, "title"));
            data.put("remark", text(tender, "remark"));
            data.put("tag", text(tender, "tag"));
            return Server.ok(data);
        });
        s.on("/tender/bidContent", r -> {
            s.auth(r);
            JSONObject bid = bid(s, "eval_bids", r.param("order"), r.param("bid"));
            if (bid == null) {
                bid = bid(s, "bids", r.param("order"), r.param("bid"));
            }
            if (bid == null) {
                throw new Refused("104");
            }
            JSONObject bidder = account(s, r.param("bid"));
            JSONObject data = new JSONObject(true);
            data.put("nickname", nickname(bidder));
            data.put("remark", text(bid, "remark"));
            data.put("userId", r.param("bid"));
            data.put("add_time", bid.containsKey("add_time") ? text(bid, "add_time") : text(bid, "bidtime"));
            data.put("avatar", text(bidder, "thumb_avatar"));
            data.put("mid_pic", bid.containsKey("mid_pic") ? bid.getJSONArray("mid_pic") : new JSONArray());
            return Server.ok(data);
        });
    }

    private static void rating(JSONObject into, JSONObject row, JSONObject avatarOf) {
        into.put("content", text(row, "content"));
        into.put("time", text(row, "time"));
        into.put("grade", text(row, "grade"));
        into.put("avatar", text(avatarOf, "thumb_avatar"));
    }

    /** A missing side still has every key the app reads, as empty text. */
    private static JSONObject filled(JSONObject rating, String name) {
        for (String key : new String[] {"content", "time", "grade", "avatar", name}) {
            rating.putIfAbsent(key, "");
        }
        return rating;
    }

    private static JSONObject bid(Server s, String table, String order, String uid) {
        for (JSONObject row : s.table(table)) {
            if (order.equals(row.getString("tender_id")) && uid.equals(row.getString("uid"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject account(Server s, String uid) {
        JSONObject account = s.find("accounts", "uid", uid);
        return account == null ? new JSONObject() : account;
    }

    private static String nickname(JSONObject account) {
        String nickname = text(account, "nickname");
        return nickname.isEmpty() ? text(account, "phone") : nickname;
    }

    private static String text(JSONObject row, String key) {
        String value = row.getString(key);
        return value == null ? "" : value;
    }
}

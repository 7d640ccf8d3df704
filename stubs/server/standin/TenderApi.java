/*
 * Part of the stand-in for the app's server (see Server): patients' tenders and doctors' bids on
 * them (/doctor tender and bid endpoints), contact and rating (/tender/tenderContact,
 * /tender/appraise) and the chat between a doctor and a patient about a tender (/tenderMessage).
 * Tables, seeded from seed.json (patients create tenders and move bids on, which no screen of the
 * app does):
 * - tenders: id, user_id (the patient), type ("1" doctor, "2" couch, "3" other), title, remark, tag,
 *   money, deposit (text), deposit_status (the current step of tender_steps), orderid, createtime
 *   (text), endtime_timestamp (Unix seconds), pictures (URLs);
 * - tender_steps: the six steps of an order, deposit_status and name;
 * - bids: id, tender_id, user_id (the doctor), price, remark, bidstatus_id ("1" to "7"), bidtime
 *   (text), bid_pic [{pic_id, pic_path, pic_thumb_path}], mid_pic (URLs);
 * - messages: id, tender_id, uid (sender), reply_uid (receiver), content or fullpath, time (Unix s);
 * - appraisals (written here, listed by /tender/listAppraise): id, ordercode = tender_id, type,
 *   from_uid = userId (the author), to_uid, anonymous, grade, content, time, phone and thumb_avatar
 *   of the author.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TenderApi {
    static final String[] BID_STATUS = {"", "已投标", "未中标", "已中标", "联系中", "待评价", "已评价", "已结束"};

    static void register(Server s) {
        s.on("/doctor/getTenderList", r -> {
            s.auth(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject tender : filtered(s.table("tenders"), r)) {
                rows.add(row(s, tender));
            }
            return Server.page(r, rows, r.param("count"), row -> row);
        });
        s.on("/doctor/getTenderInfo", r -> {
            s.auth(r);
            JSONObject tender = tender(s, r.param("id"));
            JSONObject data = row(s, tender);
            data.put("remark", tender.getString("remark"));
            data.put("deposit", tender.getString("deposit"));
            data.put("orderid", tender.getString("orderid"));
            data.put("user_id", tender.getString("user_id"));
            data.put("bid_num", data.remove("bidnum"));
            data.put("endtime_timestamp", tender.getString("endtime_timestamp"));
            data.put("endtime", left(tender.getString("endtime_timestamp")));
            JSONArray bidList = new JSONArray();
            for (JSONObject bid : bids(s, tender.getString("id"))) {
                JSONObject doctor = s.find("accounts", "uid", bid.getString("user_id"));
                JSONObject item = new JSONObject(true);
                item.put("user_id", bid.getString("user_id"));
                item.put("bidstatus_id", bid.getString("bidstatus_id"));
                item.put("bidstatus", BID_STATUS[bid.getIntValue("bidstatus_id")]);
                item.put("account", doctor.getString("phone"));
                item.put("bidtime", bid.getString("bidtime"));
                item.put("avatar", doctor.getString("thumb_avatar"));
                bidList.add(item);
            }
            data.put("bidList", bidList);
            return Server.ok(data);
        });
        s.on("/doctor/getTenderDemandInfo", r -> {
            s.auth(r);
            JSONObject tender = tender(s, r.param("id"));
            JSONObject data = row(s, tender);
            data.put("remark", tender.getString("remark"));
            return Server.ok(data);
        });
        s.on("/doctor/getTenderProcess", r -> {
            s.auth(r);
            JSONObject tender = tender(s, r.param("id"));
            int current = step(s, tender.getString("deposit_status"));
            JSONArray steps = new JSONArray();
            List<JSONObject> all = s.table("tender_steps");
            for (int i = 0; i < all.size(); i++) {
                JSONObject item = new JSONObject(true);
                item.put("name", all.get(i).getString("name"));
                item.put("flag", i < current ? "0" : i == current ? "1" : "2");
                item.put("deposit_status", all.get(i).getString("deposit_status"));
                steps.add(item);
            }
            return Server.ok(steps);
        });
        s.on("/doctor/bid", r -> {
            JSONObject me = s.auth(r);
            if (r.param("tender_id").isEmpty() || r.param("price").isEmpty() || r.param("remark").isEmpty()) {
                throw new Refused("101");
            }
            JSONObject tender = tender(s, r.param("tender_id"));
            if (bid(s, tender.getString("id"), me.getString("uid")) != null
                    || tender.getLongValue("endtime_timestamp") * 1000L < System.currentTimeMillis()) {
                throw new Refused("103");
            }
            JSONObject bid = new JSONObject(true);
            bid.put("id", s.nextId("bids"));
            bid.put("tender_id", tender.getString("id"));
            bid.put("user_id", me.getString("uid"));
            bid.put("price", r.param("price"));
            bid.put("remark", r.param("remark"));
            bid.put("bidstatus_id", "1");
            bid.put("bidtime", now());
            JSONArray pics = new JSONArray();
            JSONArray mid = new JSONArray();
            for (Map.Entry<String, String> file : r.files().entrySet()) {
                JSONObject pic = new JSONObject(true);
                pic.put("pic_id", String.valueOf(pics.size() + 1));
                pic.put("pic_path", file.getValue());
                pic.put("pic_thumb_path", file.getValue());
                pics.add(pic);
                mid.add(file.getValue());
            }
            bid.put("bid_pic", pics);
            bid.put("mid_pic", mid);
            s.table("bids").add(bid);
            return Server.ok(null);
        });
        s.on("/doctor/getMyBidList", r -> {
            JSONObject me = s.auth(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject tender : filtered(s.table("tenders"), r)) {
                JSONObject bid = bid(s, tender.getString("id"), me.getString("uid"));
                if (bid != null) {
                    JSONObject row = row(s, tender);
                    row.put("remark", tender.getString("remark"));
                    row.put("bidstatus_id", bid.getString("bidstatus_id"));
                    row.put("bidstatus", BID_STATUS[bid.getIntValue("bidstatus_id")]);
                    rows.add(row);
                }
            }
            return Server.page(r, rows, r.param("count"), row -> row);
        });
        s.on("/doctor/getBidInfo", r -> {
            JSONObject me = s.auth(r);
            JSONObject tender = tender(s, r.param("id"));
            JSONObject bid = bid(s, tender.getString("id"), me.getString("uid"));
            if (bid == null) {
                throw new Refused("104");
            }
            JSONObject data = new JSONObject(true);
            data.put("bid_id", bid.getString("id"));
            data.put("userId", tender.getString("user_id"));
            data.put("tender_title", tender.getString("title"));
            data.put("tender_remark", tender.getString("remark"));
            data.put("bid_user_avatar", me.getString("thumb_avatar"));
            data.put("bid_user_telphone", me.getString("phone"));
            data.put("bid_user_nickname", me.getString("nickname"));
            data.put("bid_remark", bid.getString("remark"));
            data.put("bid_status", bid.getString("bidstatus_id"));
            data.put("bid_status_desc", BID_STATUS[bid.getIntValue("bidstatus_id")]);
            data.put("bid_pic", bid.getJSONArray("bid_pic"));
            return Server.ok(data);
        });
        s.on("/tender/tenderContact", r -> {
            JSONObject me = s.auth(r);
            JSONObject bid = bid(s, tender(s, r.param("info_id")).getString("id"), me.getString("uid"));
            if (bid == null) {
                throw new Refused("103");
            }
            if ("3".equals(bid.getString("bidstatus_id"))) {
                bid.put("bidstatus_id", "4");
            }
            return Server.ok(null);
        });
        s.on("/tender/appraise", r -> {
            JSONObject me = s.find("accounts", "uid", r.param("userId"));
            if (me == null || r.param("token").isEmpty() || !r.param("token").equals(me.getString("token"))) {
                throw new Refused("123");
            }
            JSONObject tender = tender(s, r.param("order"));
            JSONObject bid = bid(s, tender.getString("id"), me.getString("uid"));
            if (bid == null || !"5".equals(bid.getString("bidstatus_id")) || !r.param("uid").equals(tender.getString("user_id"))) {
                throw new Refused("103");
            }
            JSONObject appraisal = new JSONObject(true);
            appraisal.put("id", s.nextId("appraisals"));
            appraisal.put("ordercode", tender.getString("id"));
            appraisal.put("type", r.param("type"));
            appraisal.put("from_uid", me.getString("uid"));
            appraisal.put("to_uid", r.param("uid"));
            appraisal.put("anonymous", "2".equals(r.param("anonymous")) ? "2" : "1");
            appraisal.put("grade", r.param("star").isEmpty() ? "5" : r.param("star"));
            appraisal.put("content", r.param("content"));
            appraisal.put("time", now());
            appraisal.put("userId", me.getString("uid"));
            appraisal.put("phone", me.getString("phone"));
            appraisal.put("thumb_avatar", me.getString("thumb_avatar"));
            s.table("appraisals").add(appraisal);
            bid.put("bidstatus_id", "6");
            return Server.ok(null);
        });
        s.on("/tenderMessage/contactRecord", r -> {
            s.auth(r);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject message : s.table("messages")) {
                String from = message.getString("uid");
                String to = message.getString("reply_uid");
                if (r.param("info_id").equals(message.getString("tender_id"))
                        && (from.equals(r.param("doctorId")) && to.equals(r.param("patientId"))
                        || from.equals(r.param("patientId")) && to.equals(r.param("doctorId")))) {
                    JSONObject sender = s.find("accounts", "uid", from);
                    JSONObject row = new JSONObject(true);
                    row.put("uid", from);
                    row.put("nickname", sender.getString("nickname"));
                    row.put("thumb_avatar", sender.getString("thumb_avatar"));
                    row.put("content", message.getString("content"));
                    row.put("fullpath", message.getString("fullpath"));
                    row.put("time", message.getString("time"));
                    rows.add(row);
                }
            }
            return Server.page(r, rows, r.param("count"), row -> row);
        });
        s.on("/tenderMessage/replay", r -> {
            JSONObject me = s.auth(r);
            String picture = r.file("pic");
            if (r.param("info_id").isEmpty() || r.param("reply_uid").isEmpty()
                    || r.param("message").isEmpty() && picture == null) {
                throw new Refused("101");
            }
            JSONObject message = new JSONObject(true);
            message.put("id", s.nextId("messages"));
            message.put("tender_id", tender(s, r.param("info_id")).getString("id"));
            message.put("uid", me.getString("uid"));
            message.put("reply_uid", r.param("reply_uid"));
            message.put("content", r.param("message"));
            message.put("fullpath", picture == null ? "" : picture);
            message.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            s.table("messages").add(message);
            return Server.ok(null);
        });
    }

    private static JSONObject tender(Server s, String id) throws Refused {
        JSONObject tender = s.find("tenders", "id", id);
        if (tender == null) {
            throw new Refused("101");
        }
        return tender;
    }

    private static List<JSONObject> bids(Server s, String tenderId) {
        List<JSONObject> bids = new ArrayList<>();
        for (JSONObject bid : s.table("bids")) {
            if (tenderId.equals(bid.getString("tender_id"))) {
                bids.add(bid);
            }
        }
        return bids;
    }

    private static JSONObject bid(Server s, String tenderId, String doctor) {
        for (JSONObject bid : bids(s, tenderId)) {
            if (doctor.equals(bid.getString("user_id"))) {
                return bid;
            }
        }
        return null;
    }

    /** The tenders of the request's type ("" all) whose title holds its title, newest first. */
    private static List<JSONObject> filtered(List<JSONObject> tenders, Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject tender : tenders) {
            if ((r.param("type").isEmpty() || r.param("type").equals(tender.getString("type")))
                    && tender.getString("title").contains(r.param("title"))) {
                rows.add(tender);
            }
        }
        Collections.sort(rows, Comparator.comparing((JSONObject t) -> t.getString("createtime")).reversed());
        return rows;
    }

    /** A tender as the lists show it, with its patient's name and avatar. */
    private static JSONObject row(Server s, JSONObject tender) {
        JSONObject patient = s.find("accounts", "uid", tender.getString("user_id"));
        JSONObject row = new JSONObject(true);
        row.put("id", tender.getString("id"));
        row.put("nickname", patient.getString("nickname"));
        row.put("avatar", patient.getString("thumb_avatar"));
        row.put("title", tender.getString("title"));
        row.put("money", tender.getString("money"));
        row.put("tag", tender.getString("tag"));
        row.put("createtime", tender.getString("createtime"));
        row.put("bidnum", String.valueOf(bids(s, tender.getString("id")).size()));
        return row;
    }

    private static int step(Server s, String depositStatus) {
        List<JSONObject> steps = s.table("tender_steps");
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getString("deposit_status").equals(depositStatus)) {
                return i;
            }
        }
        return 0;
    }

    /** The time left until a deadline in Unix seconds, as "2天5小时". */
    private static String left(String deadline) {
        long hours = Math.max(0, Long.parseLong(deadline) - System.currentTimeMillis() / 1000) / 3600;
        return hours / 24 + "天" + hours % 24 + "小时";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}

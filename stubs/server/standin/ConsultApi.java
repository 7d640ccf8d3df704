/*
 * Part of the stand-in for the app's server (see Server): departments (/major/majorList) and
 * patients' consultations with the doctors' answers (/DoctorConsultation/*). Tables: "majors"
 * {id, name}; "consultations" {id, uid (the patient), content, major, pics, time, adopt_uid};
 * "consult_messages" {id, info_id, doctor_id, patient_id, uid (who wrote it), message, pic, time,
 * reply_id}: each (consultation, doctor, patient) is one thread. A consultation's answer count and
 * a doctor's answers come from the messages that doctors wrote.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConsultApi {
    static final String PAGE_COUNT = "10";

    static void register(Server s) {
        s.on("/major/majorList", r -> {
            s.auth(r);
            return Server.page(r, s.table("majors"), r.param("count"), m -> {
                JSONObject row = new JSONObject(true);
                row.put("id", m.getString("id"));
                row.put("name", m.getString("name"));
                return row;
            });
        });
        s.on("/DoctorConsultation/getDoctorList", r -> {
            s.auth(r);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject c : s.table("consultations")) {
                if ((r.param("type").isEmpty() || r.param("type").equals(c.getString("major")))
                        && c.getString("content").contains(r.param("title"))) {
                    found.add(c);
                }
            }
            found.sort(Comparator.comparing((JSONObject c) -> Long.parseLong(c.getString("time"))).reversed());
            return Server.page(r, found, r.param("count"), c -> {
                JSONObject patient = s.find("accounts", "uid", c.getString("uid"));
                JSONObject row = new JSONObject(true);
                row.put("id", c.getString("id"));
                row.put("uid", c.getString("uid"));
                row.put("nickname", patient.getString("nickname"));
                row.put("content", c.getString("content"));
                row.put("time", c.getString("time"));
                row.put("count", String.valueOf(answers(s, c.getString("id")).size()));
                row.put("majName", majName(s, c));
                row.put("status", status(c));
                row.put("thumb_avatar", patient.getString("thumb_avatar"));
                return row;
            });
        });
        s.on("/DoctorConsultation/getConsultationDetail", r -> {
            s.auth(r);
            JSONObject c = consultation(s, r.param("id"));
            JSONObject data = new JSONObject(true);
            data.put("content", c.getString("content"));
            data.put("majName", majName(s, c));
            data.put("count", String.valueOf(answers(s, c.getString("id")).size()));
            data.put("thumb_avatar", s.find("accounts", "uid", c.getString("uid")).getString("thumb_avatar"));
            data.put("adopt_uid", c.getString("adopt_uid"));
            JSONArray pics = null;
            if (c.getJSONArray("pics") != null && !c.getJSONArray("pics").isEmpty()) {
                pics = new JSONArray();
                for (Object path : c.getJSONArray("pics")) {
                    JSONObject pic = new JSONObject();
                    pic.put("path", path);
                    pics.add(pic);
                }
            }
            data.put("pic", pics);
            return Server.ok(data);
        });
        s.on("/DoctorConsultation/getReplay", r -> {
            s.auth(r);
            JSONObject c = consultation(s, r.param("info_id"));
            JSONArray data = new JSONArray();
            for (JSONObject m : answers(s, c.getString("id")).values()) {
                JSONObject doctor = s.find("accounts", "uid", m.getString("uid"));
                JSONObject row = new JSONObject(true);
                row.put("add_time", m.getString("time"));
                row.put("avatar", doctor.getString("thumb_avatar"));
                row.put("id", m.getString("id"));
                row.put("info_id", m.getString("info_id"));
                row.put("message", "0".equals(m.getString("pic")) ? m.getString("message") : "[图片]");
                row.put("real_name", doctor.getString("real_name"));
                row.put("reply_id", m.getString("reply_id"));
                row.put("reply_uid", m.getString("patient_id"));
                row.put("thumb_avatar", doctor.getString("thumb_avatar"));
                row.put("uid", m.getString("uid"));
                data.add(row);
            }
            return Server.ok(data);
        });
        s.on("/DoctorConsultation/askByMe", r -> {
            s.auth(r);
            JSONObject c = consultation(s, r.param("info_id"));
            List<JSONObject> thread = thread(s, c.getString("id"), r.param("doctorId"), r.param("patientId"));
            return Server.page(r, thread, PAGE_COUNT, m -> {
                JSONObject writer = s.find("accounts", "uid", m.getString("uid"));
                JSONObject row = new JSONObject(true);
                row.put("avatar", writer.getString("avatar"));
                row.put("id", m.getString("id"));
                row.put("message", m.getString("message"));
                row.put("pic_url", m.get("pic"));
                row.put("thumb_avatar", writer.getString("thumb_avatar"));
                row.put("time", m.getString("time"));
                row.put("uid", m.getString("uid"));
                return row;
            });
        });
        s.on("/DoctorConsultation/replay", r -> {
            JSONObject doctor = s.auth(r);
            JSONObject c = consultation(s, r.param("info_id"));
            String patient = r.param("reply_uid");
            Object pic = "0";
            if (r.file("pic") != null) {
                JSONObject path = new JSONObject(true);
                path.put("mid_path", r.file("pic"));
                path.put("path", r.file("pic"));
                path.put("thumb_path", r.file("pic"));
                JSONArray pics = new JSONArray();
                pics.add(path);
                pic = pics;
            } else if (r.param("message").trim().isEmpty()) {
                throw new Refused("101");
            }
            List<JSONObject> thread = thread(s, c.getString("id"), doctor.getString("uid"), patient);
            String replyTo = "0";
            for (JSONObject m : thread) {
                if (patient.equals(m.getString("uid"))) {
                    replyTo = m.getString("id");
                }
            }
            JSONObject m = new JSONObject(true);
            m.put("id", s.nextId("consult_messages"));
            m.put("info_id", c.getString("id"));
            m.put("doctor_id", doctor.getString("uid"));
            m.put("patient_id", patient);
            m.put("uid", doctor.getString("uid"));
            m.put("message", r.param("message"));
            m.put("pic", pic);
            m.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            m.put("reply_id", replyTo);
            s.table("consult_messages").add(m);
            JSONObject data = new JSONObject();
            data.put("id", m.getString("id"));
            return Server.ok(data);
        });
        s.on("/DoctorConsultation/doctorReplayList", r -> {
            JSONObject doctor = s.auth(r);
            // the consultations this doctor answered, the latest answer first
            Map<String, String> answered = new LinkedHashMap<>();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : s.table("consult_messages")) {
                if (doctor.getString("uid").equals(m.getString("uid")) && m.getString("uid").equals(m.getString("doctor_id"))) {
                    if (!answered.containsKey(m.getString("info_id"))) {
                        found.add(consultation(s, m.getString("info_id")));
                    }
                    answered.put(m.getString("info_id"), m.getString("time"));
                }
            }
            found.sort(Comparator.comparing((JSONObject c) -> Long.parseLong(answered.get(c.getString("id")))).reversed());
            return Server.page(r, found, r.param("count"), c -> {
                JSONObject row = new JSONObject(true);
                row.put("id", c.getString("id"));
                row.put("uid", c.getString("uid"));
                row.put("nickname", s.find("accounts", "uid", c.getString("uid")).getString("nickname"));
                row.put("add_time", c.getString("time"));
                row.put("content", c.getString("content"));
                row.put("status", status(c));
                return row;
            });
        });
    }

    static JSONObject consultation(Server s, String id) throws Refused {
        JSONObject c = s.find("consultations", "id", id);
        if (c == null) {
            throw new Refused("104");
        }
        return c;
    }

    static String majName(Server s, JSONObject c) {
        JSONObject major = s.find("majors", "id", c.getString("major"));
        return major == null ? "" : major.getString("name");
    }

    static String status(JSONObject c) {
        String adopt = c.getString("adopt_uid");
        return adopt == null || adopt.isEmpty() ? "0" : "1";
    }

    /** Each answering doctor's latest message in the consultation, by doctor, oldest first. */
    static Map<String, JSONObject> answers(Server s, String infoId) {
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject m : s.table("consult_messages")) {
            if (infoId.equals(m.getString("info_id")) && m.getString("uid").equals(m.getString("doctor_id"))) {
                latest.put(m.getString("uid"), m);
            }
        }
        return latest;
    }

    /** The messages between the doctor and the patient about the consultation, oldest first. */
    static List<JSONObject> thread(Server s, String infoId, String doctorId, String patientId) {
        List<JSONObject> thread = new ArrayList<>();
        for (JSONObject m : s.table("consult_messages")) {
            if (infoId.equals(m.getString("info_id")) && doctorId.equals(m.getString("doctor_id"))
                    && patientId.equals(m.getString("patient_id"))) {
                thread.add(m);
            }
        }
        thread.sort(Comparator.comparing((JSONObject m) -> Long.parseLong(m.getString("time")))
                .thenComparing(m -> Long.parseLong(m.getString("id"))));
        return thread;
    }
}

/*
 * Part of the stand-in for the app's server (see Server): the product community. /Community/publish
 * keeps a post with its uploaded pictures (table community_posts), /Comment/Comment a comment on a
 * post or on one of its comments (table community_comments), and /Community/list gives the posts
 * with their comments to the app's pages ProductsList.html and ProductsPage.html.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommunityApi {
    static final String POSTS = "community_posts";
    static final String COMMENTS = "community_comments";

    static void register(Server s) {
        s.on("/Community/publish", r -> {
            JSONObject account = s.auth(r);
            if (r.param("content").isEmpty()) {
                throw new Refused("101");
            }
            JSONObject post = new JSONObject(true);
            post.put("id", s.nextId(POSTS));
            post.put("uid", account.getString("uid"));
            post.put("content", r.param("content"));
            // the parts pic+0[], pic+1[], … in the order they were sent
            post.put("pics", new JSONArray(new ArrayList<Object>(r.files().values())));
            post.put("time", now());
            s.table(POSTS).add(post);
            return Server.ok(post);
        });
        s.on("/Comment/Comment", r -> {
            JSONObject account = s.auth(r);
            String tid = r.param("tid");
            String pid = r.param("pid");
            JSONObject parent = s.find(COMMENTS, "id", pid);
            if (r.param("content").isEmpty() || s.find(POSTS, "id", tid) == null
                    || !pid.isEmpty() && (parent == null || !tid.equals(parent.getString("tid")))) {
                throw new Refused("101");
            }
            JSONObject comment = new JSONObject(true);
            comment.put("id", s.nextId(COMMENTS));
            comment.put("tid", tid);
            comment.put("pid", pid);
            comment.put("uid", account.getString("uid"));
            comment.put("content", r.param("content"));
            comment.put("time", now());
            s.table(COMMENTS).add(comment);
            return Server.ok(comment);
        });
        // The pages' one call: every post (or the post tid), newest first, each with its comments.
        s.on("/Community/list", r -> {
            s.auth(r);
            JSONArray posts = new JSONArray();
            for (JSONObject row : s.table(POSTS)) {
                if (!r.param("tid").isEmpty() && !r.param("tid").equals(row.getString("id"))) {
                    continue;
                }
                JSONObject post = author(s, row.getString("uid"));
                post.put("tid", row.getString("id"));
                post.put("content", row.getString("content"));
                post.put("pics", row.getJSONArray("pics"));
                post.put("time", row.getString("time"));
                JSONArray comments = new JSONArray();
                for (JSONObject c : s.table(COMMENTS)) {
                    if (row.getString("id").equals(c.getString("tid"))) {
                        JSONObject comment = author(s, c.getString("uid"));
                        comment.put("pid", c.getString("id"));
                        comment.put("parent", c.getString("pid"));
                        comment.put("content", c.getString("content"));
                        comment.put("time", c.getString("time"));
                        comments.add(comment);
                    }
                }
                post.put("comments", comments);
                posts.add(0, post);
            }
            return Server.ok(posts);
        });
    }

    /** uid, nickname (the phone when it has none) and thumb_avatar of that account. */
    private static JSONObject author(Server s, String uid) {
        JSONObject account = s.find("accounts", "uid", uid);
        if (account == null) {
            account = new JSONObject();
        }
        String nickname = account.getString("nickname");
        JSONObject author = new JSONObject(true);
        author.put("uid", uid);
        author.put("nickname", nickname == null || nickname.isEmpty() ? account.getString("phone") : nickname);
        author.put("thumb_avatar", account.getString("thumb_avatar"));
        return author;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}

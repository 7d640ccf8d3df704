/*
 * Robolectric tests for the product community screen, which shows bundled HTML pages in a
 * pull-to-refresh WebView and reacts to calls from their script. Each test logs the doctor in
 * through the StandIn rule and opens the screen from the Me tab. It then drives the page lifecycle
 * by hand through the ShadowWebView: page-finished callbacks, the registered "android" JavaScript
 * interface, and the recorded reload and go-back counts.
 */
package com.obnovan.wzt.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.listeren.JavaScriptInterface;
import com.obnovan.wzt.pull.lib.PullToRefreshWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** The doctor logs in and opens 产品社区 from the Me tab. */
    private CommunityActivity open() {
        standIn.loginAs("13800000001");
        MeActivity me = Ui.meTab();
        Ui.tap(me.findViewById(R.id.me_product_community_rl));
        // Tapping the row only records the next started intent on the shadow application, so the
        // activity is built from that same intent to keep whatever extras the Me tab put on it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(CommunityActivity.class, next).setup().get();
    }

    private static WebView web(CommunityActivity community) {
        // PullToRefreshWebView wraps the real WebView, so shadows and JavaScript interfaces must
        // be looked up on getRefreshableView(), not on the wrapper.
        return ((PullToRefreshWebView) community.findViewById(R.id.community_webView)).getRefreshableView();
    }

    private static String asset(String name) throws Exception {
        // Reads an app asset as UTF-8; try-with-resources closes the stream even when reading
        // throws.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aReplyThePageAsksForReachesTheServerAndReloadsThePage() throws Exception {
        CommunityActivity community = open();
        WebView web = web(community);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/ProductsList.html", page.getLastLoadedUrl());
        // the pages, which Robolectric's WebView doesn't run, are packaged with what the app calls
        String script = asset("community.js");
        assertTrue(asset("ProductsList.html").contains("<script src=\"community.js\">"));
        assertTrue(asset("ProductsPage.html").contains("<script src=\"community.js\">"));
        // These string checks tie the test's direct calls to the page's script: isNetWork is what
        // the app calls on page finish, and android.realy is what the test invokes through the
        // interface below.
        assertTrue(script.contains("function isNetWork(s)") && script.contains("android.realy("));
        assertTrue(script.contains("ProductsPage.html?tid="));

        // the page has loaded: the app hands it the login and the network state, then reloads it
        page.getWebViewClient().onPageFinished(web, "file:///android_asset/ProductsList.html");
        String token = standIn.server.find("accounts", "uid", "1001").getString("token");
        // The login arrives as a JSON array inside a javascript: URL, so the uid's quotes show up
        // escaped; the reload count is checked separately because the javascript: load replaces
        // the last loaded URL.
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:isNetWork(\"[{"));
        assertTrue(page.getLastLoadedUrl().contains("\\\"uid\\\":\\\"1001\\\""));
        assertTrue(page.getLastLoadedUrl().contains(token));
        assertEquals(1, page.getReloadInvocations());

        // the page's 回复 on the seeded post 1's first comment
        ((JavaScriptInterface) page.getJavascriptInterface("android")).realy("1", "1");
        Ui.idle();
        View replyBox = community.findViewById(R.id.community_reply_rl);
        assertEquals(View.VISIBLE, replyBox.getVisibility());

        Ui.tap(community.findViewById(R.id.community_reply_tv));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(standIn.server.lastRequest("/Comment/Comment"));

        // Taken here so the check below proves that exactly one reload followed the successful
        // reply.
        int reloads = page.getReloadInvocations();
        ((EditText) community.findViewById(R.id.community_reply_et)).setText("同意，晚上的号也快了。");
        Ui.tap(community.findViewById(R.id.community_reply_tv));
        Ui.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> comments = standIn.server.table("community_comments");
        // The new comment is the table's last row; tid and pid of 1 match the realy("1", "1") call
        // above.
        JSONObject comment = comments.get(comments.size() - 1);
        assertEquals("1", comment.getString("tid"));
        assertEquals("1", comment.getString("pid"));
        assertEquals("1001", comment.getString("uid"));
        assertEquals("同意，晚上的号也快了。", comment.getString("content"));
        assertEquals(reloads + 1, page.getReloadInvocations());
        assertEquals(View.GONE, replyBox.getVisibility());

        // a page finish where the web view has no address leaves the screen as it is
        View edit = ((HeadNavigation) community.findViewById(R.id.community_head_navigation)).getRightIv();
        // Neither the fresh WebView passed in nor the URL argument carries an address.
        page.getWebViewClient().onPageFinished(new WebView(community), null);
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void backGoesBackInThePagesHistoryThenCloses() {
        CommunityActivity community = open();
        ShadowWebView page = shadowOf(web(community));
        View back = ((HeadNavigation) community.findViewById(R.id.community_head_navigation)).getBack();
        // setCanGoBack fakes the page history: with history the back view calls goBack once and
        // leaves the activity open, and without it the same tap finishes the activity.
        page.setCanGoBack(true);
        Ui.tap(back);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(community.isFinishing());
        page.setCanGoBack(false);
        Ui.tap(back);
        assertTrue(community.isFinishing());
    }
}

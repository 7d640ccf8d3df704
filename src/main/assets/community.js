// 产品社区: what ProductsList.html and ProductsPage.html share.

// 服务器地址: the server the app talks to, under the same name as the app's tool/Constant.url.
var SERVER_URL = "http://app-server.example/api";

// CommunityActivity calls this once after ProductsList.html first loads, with
// '[{"token":…,"uid":…,"net":"1"|"0"}]', then reloads the page, which reads the values back.
function isNetWork(s) {
    var o = JSON.parse(s)[0];
    localStorage.setItem("uid", o.uid || "");
    localStorage.setItem("token", o.token || "");
    localStorage.setItem("net", o.net);
}

function esc(t) {
    return String(t == null ? "" : t).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;")
            .replace(/"/g, "&quot;").replace(/'/g, "&#39;");
}

// Shows the posts (all, or the post tid) with their comments, from the server's /Community/list.
function showPosts(tid, link) {
    var note = document.getElementById("note");
    if (localStorage.getItem("net") == "0") {
        note.innerHTML = "网络连接失败，请检查网络";
        return;
    }
    if (!localStorage.getItem("uid")) {
        return; // not yet told who is logged in: isNetWork and the reload follow
    }
    var xhr = new XMLHttpRequest();
    xhr.open("POST", SERVER_URL + "/Community/list");
    xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    xhr.onload = function () {
        var answer = JSON.parse(xhr.responseText);
        if (answer.msg != "2") {
            note.innerHTML = answer.msg == "123" ? "登录已失效，请重新登录" : "加载失败，下拉重试";
            return;
        }
        var h = "";
        for (var i = 0; i < answer.data.length; i++) {
            h += postHtml(answer.data[i], link);
        }
        note.innerHTML = h ? "" : "还没有帖子";
        document.getElementById("posts").innerHTML = h;
    };
    xhr.onerror = function () {
        note.innerHTML = "服务器连接异常，下拉重试";
    };
    xhr.send("uid=" + encodeURIComponent(localStorage.getItem("uid"))
            + "&token=" + encodeURIComponent(localStorage.getItem("token") || "")
            + (tid ? "&tid=" + encodeURIComponent(tid) : ""));
}

// A 回复 control: the app opens its reply box for post tid (pid "") or its comment pid.
function replyHtml(tid, pid) {
    return '<a class="reply" href="javascript:void(0)" onclick="android.realy(\'' + esc(tid) + '\', \''
            + esc(pid) + '\')">回复</a>';
}

// One post with its pictures and comments; with link, its text opens ProductsPage.html.
function postHtml(p, link) {
    var text = '<div>' + esc(p.content) + '</div>';
    var h = '<div class="post">' + replyHtml(p.tid, "") + '<span class="who">' + esc(p.nickname)
            + '</span> <span class="time">' + esc(p.time) + '</span>'
            + (link ? '<a class="open" href="ProductsPage.html?tid=' + encodeURIComponent(p.tid) + '">' + text + '</a>' : text);
    for (var i = 0; i < p.pics.length; i++) {
        h += '<img src="' + esc(p.pics[i]) + '">';
    }
    var names = {};
    for (var j = 0; j < p.comments.length; j++) {
        var c = p.comments[j];
        names[c.pid] = c.nickname;
        h += '<div class="comment">' + replyHtml(p.tid, c.pid) + '<span class="who">' + esc(c.nickname) + '</span>'
                + (c.parent ? ' 回复 <span class="who">' + esc(names[c.parent]) + '</span>' : '') + '：'
                + esc(c.content) + ' <span class="time">' + esc(c.time) + '</span></div>';
    }
    return h + '</div>';
}

/*
 * Process-wide HTTP helper built on one OkHttpClient. Every public call except DeleteMessage
 * blocks on execute(), so it must run off the main thread. Each call goes through send or
 * GetUserAvator. Both post MissLoginEvent on a 401 and turn exceptions into a result the caller
 * can always parse. Cookies are kept in memory in a map shared by all calls, so the session cookie
 * set at login goes with every later request until the process ends.
 */
package com.bravimex.android.ape_teacher.Until;

import android.content.Context;

import com.bravimex.android.ape_teacher.Events.MissLoginEvent;
import com.bravimex.android.ape_teacher.R;
import com.bravimex.android.ape_teacher.gson.AllTypeInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络请求工具：同步调用，返回服务器的原文（从不为 null）。
 * 一个 OkHttpClient，会话 cookie 留给之后的每个请求；401 表示登录已失效。
 */
public class MyUntil {
    /**
     * Created lazily in get() and never replaced, so every caller shares the client and its
     * cookies.
     */
    private static MyUntil myUntil;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");
    /**
     * Key is domain + path + ";" + name, so a cookie sent again with the same key replaces the old
     * one. The map is locked because OkHttp calls the cookie jar from the threads that run
     * requests.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();
    private final OkHttpClient client;

    private MyUntil() {
        client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                synchronized (cookies) {
                    for (Cookie cookie : list)
                        cookies.put(cookie.domain() + cookie.path() + ";" + cookie.name(), cookie);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> result = new ArrayList<>();
                synchronized (cookies) {
                    // Only cookies that have not expired and whose domain, path and secure flag
                    // match the URL are sent. Expired entries stay in the map but are skipped.
                    for (Cookie cookie : cookies.values())
                        if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url))
                            result.add(cookie);
                }
                return result;
            }
        }).build();
    }

    public static synchronized MyUntil get() {
        if (myUntil == null) myUntil = new MyUntil();
        return myUntil;
    }

    public String GetMessage(String url) {
        // A null body is what OkHttp expects for GET.
        return send(url, "GET", null);
    }

    public String PostMessage(String url, String json) {
        return send(url, "POST", RequestBody.create(JSON, json));
    }

    public String PutMessage(String url, String json) {
        return send(url, "PUT", RequestBody.create(JSON, json));
    }

    // 在 onDestroy（主线程）里调用，所以在自己的线程上发送
    public void DeleteMessage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(url, "DELETE", null);
            }
        }).start();
    }

    // 作业批复：{"reply": text}
    public String PostFed(String url, String text) {
        JsonObject json = new JsonObject();
        json.addProperty("reply", text);
        return PostMessage(url, json.toString());
    }

    // 家长反馈：多个学生、文字、星级和附件
    public String PostFed(String url, ArrayList<String> studentIds, String classTimeId, String text,
                          File[] files, List<String> types, int stars) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Adds one "studentIdList" part per id, so the server receives the list as repeated
        // fields. An empty list adds none.
        for (String id : studentIds) body.addFormDataPart("studentIdList", id);
        body.addFormDataPart("classTimeId", classTimeId)
                .addFormDataPart("text", text)
                .addFormDataPart("star", String.valueOf(stars));
        // Attachments go after the text fields; addFiles pairs each file with its type by index.
        addFiles(body, files, types);
        return send(url, "POST", body.build());
    }

    public String PostHomeWork(String url, String title, String text, File[] files, List<String> types) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("title", title)
                .addFormDataPart("text", text);
        addFiles(body, files, types);
        return send(url, "POST", body.build());
    }

    public String PostFile(String url, File file) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(FILE, file)).build();
        return send(url, "POST", body);
    }

    public String PostFile(String url, File file, String type) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(FILE, file))
                .addFormDataPart("type", type).build();
        return send(url, "POST", body);
    }

    // 头像图片的字节，失败时为空数组
    public byte[] GetUserAvator(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            checkLogin(response);
            // A 401 also posts MissLoginEvent before the empty array is returned.
            return response.isSuccessful() ? response.body().bytes() : new byte[0];
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    // 用户、老师、机构或群的名字和头像
    public AllTypeInfo getInfoById(String id, Context context) {
        Gson gson = new Gson();
        AllTypeInfo info = null;
        try {
            // GetMessage never returns null; an error comes back as
            // {"result":false,"message":...}, which is then parsed as an AllTypeInfo.
            info = gson.fromJson(GetMessage(context.getString(R.string.apeUrl) + "/api/userinfo/" + id), AllTypeInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Never returns null. If parsing throws, or Gson returns null (for example on an empty
        // body), the caller gets an object built from "{}" with every field at its default.
        return info != null ? info : gson.fromJson("{}", AllTypeInfo.class);
    }

    /**
     * types must have at least files.length entries, or types.get(i) throws
     * IndexOutOfBoundsException. With two files you get parts files, types, files, types, in that
     * order.
     */
    private static void addFiles(MultipartBody.Builder body, File[] files, List<String> types) {
        for (int i = 0; i < files.length; i++) {
            body.addFormDataPart("files", files[i].getName(), RequestBody.create(FILE, files[i]));
            body.addFormDataPart("types", types.get(i));
        }
    }

    /**
     * Returns the server's body as is, even on an error status, unless that body is empty. In that
     * case it builds an error JSON, for example {"result":false,"message":"HTTP 500"}.
     * IllegalArgumentException is caught because a malformed URL makes Request.Builder.url throw.
     */
    private String send(String url, String method, RequestBody requestBody) {
        try (Response response = client.newCall(
                new Request.Builder().url(url).method(method, requestBody).build()).execute()) {
            checkLogin(response);
            // try-with-resources closes the response after the body has been read into a string.
            String body = response.body().string();
            if (body.isEmpty() && !response.isSuccessful()) return error("HTTP " + response.code());
            return body;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            // Some exceptions have a null message, so toString() is used to keep the message field
            // non-empty.
            return error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private static void checkLogin(Response response) {
        // Only a notice is posted; the caller still gets the body and must handle the failed
        // result itself.
        if (response.code() == 401) EventBus.getDefault().post(new MissLoginEvent());
    }

    private static String error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("result", false);
        json.addProperty("message", message);
        return json.toString();
    }
}

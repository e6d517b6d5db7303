/*
 * Part of the stand-in for the app's own server: sign-in by email or mobile and password, by a
 * WeChat or QQ profile, and, for a signed-in member, the session (device token, new expiry).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class SignInArea implements ApiServer.Area {
    /** A token lasts 30 days. */
    static final long TOKEN_SECONDS = 30L * 24 * 60 * 60;

    @Override
    public void register(ApiServer server) {
        server.post("/api/user/signin", this::signIn);
        server.get("/api/user/signin", this::session);
        server.post("/api/user/wx_login", this::platformSignIn);
    }

    private Object signIn(Request request) {
        String account = request.require("email").trim();
        String password = request.require("password");
        JSONObject member = find(request.server(), account.contains("@") ? "email" : "mobile", account);
        if (member == null) {
            throw new Refusal("No account with this email or mobile");
        }
        if (!password.equals(member.getString("password"))) {
            throw new Refusal("Wrong password");
        }
        return startSession(member);
    }

    /** The signed-in member's session: binds the device token when one comes, and renews the expiry. */
    private Object session(Request request) {
        JSONObject member = request.member();
        String deviceToken = request.param("device_token");
        if (deviceToken != null && !deviceToken.isEmpty()) {
            member.put("device_token", deviceToken);
        }
        member.put("expired_at", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        return sessionData(member);
    }

    /** A first sign-in with a platform's profile makes the member. */
    private Object platformSignIn(Request request) {
        String openid = request.require("openid");
        request.require("access_token");
        String unionid = request.param("unionid");
        String key = unionid != null && !unionid.isEmpty() ? unionid : openid;
        JSONObject member = find(request.server(), "unionid", key);
        if (member == null) {
            JSONArray members = request.server().data().getJSONArray("members");
            member = new JSONObject(true);
            member.put("id", members.size() + 1);
            member.put("unionid", key);
            member.put("nickname", request.param("nickname"));
            member.put("avatar", request.param("avatar"));
            member.put("invite_code", "IN" + (1000 + members.size() + 1));
            members.add(member);
        }
        return startSession(member);
    }

    static JSONObject find(ApiServer server, String field, String value) {
        JSONArray members = server.data().getJSONArray("members");
        for (int i = 0; i < members.size(); i++) {
            if (value.equalsIgnoreCase(members.getJSONObject(i).getString(field))) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** A new token for the member; tests sign in this way without the form. */
    public static JSONObject startSession(JSONObject member) {
        member.put("token", UUID.randomUUID().toString());
        member.put("expired_at", System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        return sessionData(member);
    }

    /** {token, user}: the member as the app keeps it, without its password. */
    static JSONObject sessionData(JSONObject member) {
        JSONObject user = (JSONObject) member.clone();
        user.remove("password");
        JSONObject data = new JSONObject(true);
        data.put("token", member.getString("token"));
        data.put("user", user);
        return data;
    }
}

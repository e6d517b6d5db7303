/*
 * Part of the stand-in for the app's own server: a forgotten password. The server keeps the reset
 * mail it would send (to whom, when) in password_resets.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class PasswordArea implements ApiServer.Area {
    @Override
    public void register(ApiServer server) {
        server.post("/api/user/forget_password", this::forgetPassword);
    }

    private Object forgetPassword(Request request) {
        JSONObject member = SignInArea.find(request.server(), "email", request.require("email").trim());
        if (member == null) {
            throw new Refusal("No account with this email");
        }
        JSONObject mail = new JSONObject(true);
        mail.put("email", member.getString("email"));
        mail.put("created", System.currentTimeMillis() / 1000);
        request.server().data().getJSONArray("password_resets").add(mail);
        return null;
    }
}

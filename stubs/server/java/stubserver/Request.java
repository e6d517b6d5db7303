/* Part of the stand-in for the app's own server: one request's parameters (query and form) and its member. */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class Request {
    private final ApiServer server;
    private final Map<String, String> params;

    Request(ApiServer server, Map<String, String> params) {
        this.server = server;
        this.params = params;
    }

    /** The parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** The parameter, refused when missing or empty. */
    public String require(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refusal("missing " + name);
        }
        return value;
    }

    /** The member whose unexpired token the request carries; refused with SIGNED_OUT otherwise. */
    public JSONObject member() {
        String token = params.get("token");
        JSONArray members = server.data().getJSONArray("members");
        for (int i = 0; token != null && i < members.size(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (token.equals(member.getString("token"))) {
                if (member.getLongValue("expired_at") <= System.currentTimeMillis() / 1000) {
                    break;
                }
                return member;
            }
        }
        throw new Refusal(Refusal.SIGNED_OUT, "Please sign in again");
    }

    public ApiServer server() {
        return server;
    }
}

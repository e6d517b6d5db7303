/*
 * Part of the stand-in for the app's servers: the KF5 help desk's service under /kf5 (the help
 * address). A user is made or logged in by email and gets a userToken; a ticket (title, content)
 * is stored for the user of the token. KF5 answers {error, message, data}, error 0 being success.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class KF5Area implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        server.postWhole("/kf5/users/create", this::createUser);
        server.postWhole("/kf5/users/login", this::loginUser);
        server.postWhole("/kf5/tickets/create", this::createTicket);
    }

    private Object createUser(Request request) {
        String email = request.param("email");
        if (!isEmail(email)) {
            return refuse("A valid email is needed");
        }
        if (find(request, "email", email) != null) {
            return refuse("A user with this email exists");
        }
        JSONArray users = kf5(request).getJSONArray("users");
        JSONObject user = new JSONObject(true);
        user.put("id", users.size() + 1);
        user.put("email", email);
        user.put("userToken", UUID.randomUUID().toString());
        users.add(user);
        return answer("user", user);
    }

    private Object loginUser(Request request) {
        String email = request.param("email");
        if (!isEmail(email)) {
            return refuse("A valid email is needed");
        }
        JSONObject user = find(request, "email", email);
        return user == null ? refuse("No user with this email") : answer("user", user);
    }

    private Object createTicket(Request request) {
        JSONObject user = find(request, "userToken", request.param("userToken"));
        String title = request.param("title");
        String content = request.param("content");
        if (user == null) {
            return refuse("Please log in");
        }
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            return refuse("A ticket needs a title and content");
        }
        JSONArray tickets = kf5(request).getJSONArray("tickets");
        JSONObject ticket = new JSONObject(true);
        ticket.put("id", tickets.size() + 1);
        ticket.put("user_id", user.get("id"));
        ticket.put("title", title);
        ticket.put("content", content);
        tickets.add(ticket);
        return answer("ticket", ticket);
    }

    private static boolean isEmail(String text) {
        return text != null && text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static JSONObject kf5(Request request) {
        return request.server().data().getJSONObject("kf5");
    }

    private static JSONObject find(Request request, String key, String value) {
        JSONArray users = kf5(request).getJSONArray("users");
        for (int i = 0; value != null && i < users.size(); i++) {
            if (value.equals(users.getJSONObject(i).getString(key))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject answer(String key, JSONObject value) {
        JSONObject data = new JSONObject();
        data.put(key, value);
        JSONObject answer = new JSONObject(true);
        answer.put("error", 0);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject refuse(String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("error", 1);
        answer.put("message", message);
        return answer;
    }
}

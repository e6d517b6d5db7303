/*
 * Part of the stand-in for the app's own server: what the home index loads for the signed-in
 * member: banners, today's recommended article, the member's profile, unread messages and the
 * personal counts (with the stars of the month), all worked out from the state.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

public class HomeArea implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        server.get("/api/home/banners", this::banners);
        server.get("/api/home/recommended", this::recommended);
        server.get("/api/user/info", request -> SignInArea.sessionData(request.member()).get("user"));
        server.get("/api/user/unread_count", this::unread);
        server.get("/api/user/personal_count", this::counts);
    }

    private Object banners(Request request) {
        request.member();
        JSONObject data = new JSONObject();
        data.put("banners", request.server().data().getJSONArray("banners"));
        return data;
    }

    /** One article a day, taken in turn from the posts, with this member's vote. */
    private Object recommended(Request request) {
        JSONObject member = request.member();
        JSONArray posts = request.server().data().getJSONArray("posts");
        JSONObject item = (JSONObject) posts.getJSONObject(PunchArea.today().getDayOfYear() % posts.size()).clone();
        boolean voted = item.getJSONArray("voters").contains(member.get("id"));
        item.remove("voters");
        item.put("voted", voted ? 1 : 0);
        item.put("vote_type", voted ? 1 : 0);
        return item;
    }

    private Object unread(Request request) {
        JSONObject member = request.member();
        int unread = 0;
        for (Object message : request.server().data().getJSONArray("messages")) {
            JSONObject entry = (JSONObject) message;
            if (member.get("id").equals(entry.get("member_id")) && entry.getIntValue("read") == 0) {
                unread++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("all", unread);
        return data;
    }

    /**
     * The counters named in keys (the punch counters bring the streak and today's credits with
     * them), and the stars of the month.
     */
    private Object counts(Request request) {
        ApiServer server = request.server();
        JSONObject member = request.member();
        List<String> keys = Arrays.asList(request.require("keys").split(","));
        JSONObject all = counters(server, member);
        JSONObject data = new JSONObject(true);
        for (String key : keys) {
            if (!all.containsKey(key)) {
                throw new Refusal("unknown key " + key);
            }
            data.put(key, all.get(key));
        }
        if (keys.contains("punch_in_days")) {
            data.put("keep_punchin_days", all.get("keep_punchin_days"));
        }
        if (keys.contains("today_punch_in")) {
            data.put("today_punch_in_credits", all.get("today_punch_in_credits"));
        }
        JSONObject stars = new JSONObject(true);
        String[] names = {"most_experience", "most_punchin", "most_invite", "most_upload"};
        String[] counts = {"credits", "month_punches", "invited", "document_number"};
        for (int i = 0; i < names.length; i++) {
            JSONObject star = null;
            for (Object other : server.data().getJSONArray("members")) {
                int count = counters(server, (JSONObject) other).getIntValue(counts[i]);
                if (count > 0 && (star == null || count > star.getIntValue("count"))) {
                    star = new JSONObject(true);
                    star.put("user", SignInArea.sessionData((JSONObject) other).getJSONObject("user")
                            .fluentRemove("token").fluentRemove("device_token"));
                    star.put("count", count);
                }
            }
            stars.put(names[i], star);
        }
        data.put("star_users", stars);
        return data;
    }

    private static JSONObject counters(ApiServer server, JSONObject member) {
        LocalDate today = PunchArea.today();
        int documents = 0;
        for (Object document : server.data().getJSONArray("documents")) {
            if (member.get("id").equals(((JSONObject) document).get("member_id"))) {
                documents++;
            }
        }
        int invited = 0;
        for (Object other : server.data().getJSONArray("members")) {
            if (member.getString("invite_code").equals(((JSONObject) other).getString("invited_by"))) {
                invited++;
            }
        }
        JSONObject state = PunchArea.punchState(server, member);
        JSONObject counts = new JSONObject();
        counts.put("document_number", documents);
        counts.put("gold_number", member.getIntValue("coins"));
        counts.put("punch_in_days", PunchArea.punches(member).size());
        counts.put("today_punch_in", PunchArea.punched(member, today) ? 1 : 0);
        counts.put("is_finish_personal_profile", isFilled(member, "nickname", "school_name", "titles") ? 1 : 0);
        counts.put("is_invite_to", invited > 0 ? 1 : 0);
        counts.put("keep_punchin_days", PunchArea.keepDays(member));
        counts.put("today_punch_in_credits", state.get("today_punch_in_credits"));
        counts.put("credits", member.getIntValue("credits"));
        counts.put("month_punches", state.getJSONArray("monthly_punchins").size());
        counts.put("invited", invited);
        return counts;
    }

    private static boolean isFilled(JSONObject member, String... fields) {
        for (String field : fields) {
            String value = member.getString(field);
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}

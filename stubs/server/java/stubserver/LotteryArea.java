/*
 * Part of the stand-in for the app's own server: the lucky wheel (the member's coins and lottery
 * cards, the award list; a draw takes one of each and draws an award by weight, crediting coins
 * and cards won) and today's task stats (from the punches and shared cards PunchArea keeps, and
 * the recommendations InformationArea keeps).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LotteryArea implements ApiServer.Area {
    /** Coins or cards an award gives, e.g. award_10_coins. */
    private static final Pattern ASSETS = Pattern.compile("award_(\\d+)_(coin|card)s?");
    private final Random random = new Random();

    @Override
    public void register(ApiServer server) {
        server.get("/api/user/get_lottery_info", this::info);
        server.post("/api/user/draw_of_lottery", this::draw);
        server.get("/api/user/today_action_stats", this::todayStats);
    }

    private Object info(Request request) {
        JSONObject member = request.member();
        JSONObject userInfo = new JSONObject(true);
        userInfo.put("coins", member.getIntValue("coins"));
        userInfo.put("lotterycards", member.getIntValue("lotterycards"));
        JSONArray awards = new JSONArray();
        for (Object award : request.server().data().getJSONArray("lottery_awards")) {
            JSONObject item = new JSONObject(true);
            item.put("award_token", ((JSONObject) award).get("award_token"));
            item.put("award_name", ((JSONObject) award).get("award_name"));
            awards.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("user_info", userInfo);
        data.put("award_list", awards);
        return data;
    }

    private Object draw(Request request) {
        JSONObject member = request.member();
        if (member.getIntValue("coins") < 1) {
            throw new Refusal("Not enough coins");
        }
        if (member.getIntValue("lotterycards") < 1) {
            throw new Refusal("Not enough lottery cards");
        }
        member.put("coins", member.getIntValue("coins") - 1);
        member.put("lotterycards", member.getIntValue("lotterycards") - 1);

        JSONArray awards = request.server().data().getJSONArray("lottery_awards");
        int total = 0;
        for (int i = 0; i < awards.size(); i++) {
            total += awards.getJSONObject(i).getIntValue("weight");
        }
        int pick = random.nextInt(total);
        JSONObject award = awards.getJSONObject(0);
        for (int i = 0; pick >= 0; i++) {
            award = awards.getJSONObject(i);
            pick -= award.getIntValue("weight");
        }

        String token = award.getString("award_token");
        Matcher assets = ASSETS.matcher(token);
        if (assets.matches()) {
            String field = "coin".equals(assets.group(2)) ? "coins" : "lotterycards";
            member.put(field, member.getIntValue(field) + Integer.parseInt(assets.group(1)));
        }
        JSONObject data = new JSONObject(true);
        data.put("award_token", token);
        data.put("award_name", award.get("award_name"));
        if ("award_rand_rmb".equals(token)) {
            data.put("amount", String.format(Locale.US, "%.2f", 0.5 + random.nextInt(200) / 100.0));
        }
        return data;
    }

    /** Which of today's tasks the member has done (1) or not (0): the punch-in, the shared punch card, a recommended article. */
    private Object todayStats(Request request) {
        JSONObject member = request.member();
        LocalDate today = PunchArea.today();
        JSONObject done = member.getJSONObject("daily_events");
        JSONObject data = new JSONObject(true);
        data.put("today_punch_in", PunchArea.punched(member, today) ? 1 : 0);
        data.put("today_share_punchin_card", done != null && today.toString().equals(done.getString("share_punchin_card")) ? 1 : 0);
        data.put("today_news_recommend", countToday(request.server().data().getJSONArray("recommendations"), member) > 0 ? 1 : 0);
        return data;
    }

    /** The entries of the member made since midnight. */
    private static int countToday(JSONArray entries, JSONObject member) {
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int count = 0;
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (member.get("id").equals(entry.get("member_id")) && entry.getLongValue("created") >= midnight) {
                count++;
            }
        }
        return count;
    }
}

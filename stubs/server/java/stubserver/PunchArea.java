/*
 * Part of the stand-in for the app's own server: credit records (the daily visit, the daily
 * punch-in, shared cards) and filling a missed day of this month. Each member keeps its punches
 * (day, created) and its credits; each answer is the award plus, for punches, the punch state.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Arrays;

public class PunchArea implements ApiServer.Area {
    /** Rewarded once a day each: the daily visit and the shared cards. */
    private static final String[] DAILY_EVENTS = {"per_day_active", "share_punchin_card", "share_achiv_card"};

    @Override
    public void register(ApiServer server) {
        server.post("/api/user/credit_record", this::records);
        server.post("/api/user/fill_punch_gap", this::fillGap);
    }

    private Object records(Request request) {
        JSONObject member = request.member();
        JSONArray records;
        try {
            records = JSON.parseArray(request.require("records"));
        } catch (RuntimeException e) {
            throw new Refusal("records must be a JSON array");
        }
        JSONObject data = new JSONObject(true);
        int credits = 0;
        for (int i = 0; i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            String event = record.getString("event");
            LocalDate day = dayOf(record.getLongValue("created"));
            if ("punchin".equals(event)) {
                if (!day.equals(today())) {
                    throw new Refusal("A punch-in is for today");
                }
                credits += punch(member, day, record.getLongValue("created"));
                data.putAll(punchState(request.server(), member));
            } else if (Arrays.asList(DAILY_EVENTS).contains(event)) {
                JSONObject done = member.getJSONObject("daily_events");
                if (done == null) {
                    member.put("daily_events", done = new JSONObject());
                }
                if (!day.toString().equals(done.getString(event))) {
                    done.put(event, day.toString());
                    credits += "per_day_active".equals(event) ? 5 : 10;
                }
            } else {
                throw new Refusal("unknown event " + event);
            }
        }
        member.put("credits", member.getIntValue("credits") + credits);
        data.put("award_credits", credits);
        data.put("award_coins", 0);
        return data;
    }

    /** Fills a missed day of this month before today; the punch is stamped with the request's time of day on that day. */
    private Object fillGap(Request request) {
        JSONObject member = request.member();
        LocalDate day;
        try {
            day = LocalDate.parse(request.require("date"));
        } catch (DateTimeParseException e) {
            throw new Refusal("date must be yyyy-MM-dd");
        }
        LocalDate today = today();
        if (!day.isBefore(today) || day.getMonthValue() != today.getMonthValue() || day.getYear() != today.getYear()) {
            throw new Refusal("Only a missed day of this month can be filled");
        }
        if (punched(member, day)) {
            throw new Refusal("That day is already punched in");
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalTime time = Instant.ofEpochSecond(Long.parseLong(request.require("created"))).atZone(zone).toLocalTime();
        int credits = punch(member, day, day.atTime(time).atZone(zone).toEpochSecond());
        member.put("credits", member.getIntValue("credits") + credits);
        JSONObject data = punchState(request.server(), member);
        data.put("award_credits", credits);
        data.put("award_coins", 0);
        if (keepDays(member) % 7 == 0) {
            data.put("try_luck_url", request.server().base() + "/mobile/#/luck");
        }
        return data;
    }

    /** Adds the day's punch once; its credits: 10, or 20 from the fourth day in a row. */
    private static int punch(JSONObject member, LocalDate day, long created) {
        if (punched(member, day)) {
            return 0;
        }
        JSONObject punch = new JSONObject(true);
        punch.put("day", day.toString());
        punch.put("created", created);
        punches(member).add(punch);
        int credits = streakEndingOn(member, day) > 3 ? 20 : 10;
        punch.put("award_credits", credits);
        return credits;
    }

    /** What the punch panel shows: this streak's week, this month's punches, the counts. */
    static JSONObject punchState(ApiServer server, JSONObject member) {
        int keep = keepDays(member);
        LocalDate today = today();
        JSONArray weekly = new JSONArray();
        // The streak runs in weeks of 7: the week now under way, from its first day to the last punch.
        int first = keep == 0 ? 1 : (keep - 1) / 7 * 7 + 1;
        LocalDate last = punched(member, today) ? today : today.minusDays(1);
        for (int days = first; days <= keep; days++) {
            JSONObject punch = find(member, last.minusDays(keep - days));
            JSONObject week = new JSONObject(true);
            week.put("created", punch.getString("created"));
            week.put("award_credits", punch.getString("award_credits"));
            week.put("keep_days", days);
            weekly.add(week);
        }
        JSONArray monthly = new JSONArray();
        int todayCredits = 0;
        for (Object item : punches(member)) {
            JSONObject punch = (JSONObject) item;
            LocalDate day = LocalDate.parse(punch.getString("day"));
            if (day.getMonth() == today.getMonth() && day.getYear() == today.getYear()) {
                JSONObject month = new JSONObject(true);
                month.put("created", punch.getLongValue("created"));
                month.put("award_credits", punch.getString("award_credits"));
                monthly.add(month);
            }
            if (day.equals(today)) {
                todayCredits = punch.getIntValue("award_credits");
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("weekly_punchins", weekly);
        data.put("monthly_punchins", monthly);
        data.put("keep_punchin_days", String.valueOf(keep));
        data.put("total_punchin_days", String.valueOf(punches(member).size()));
        data.put("today_punch_in_credits", todayCredits);
        data.put("activity", server.data().get("punch_activity"));
        return data;
    }

    /** Days in a row up to today, or up to yesterday while today is not punched yet. */
    static int keepDays(JSONObject member) {
        LocalDate today = today();
        return streakEndingOn(member, punched(member, today) ? today : today.minusDays(1));
    }

    private static int streakEndingOn(JSONObject member, LocalDate day) {
        int days = 0;
        while (punched(member, day.minusDays(days))) {
            days++;
        }
        return days;
    }

    static boolean punched(JSONObject member, LocalDate day) {
        return find(member, day) != null;
    }

    private static JSONObject find(JSONObject member, LocalDate day) {
        for (Object punch : punches(member)) {
            if (day.toString().equals(((JSONObject) punch).getString("day"))) {
                return (JSONObject) punch;
            }
        }
        return null;
    }

    static JSONArray punches(JSONObject member) {
        JSONArray punches = member.getJSONArray("punches");
        if (punches == null) {
            member.put("punches", punches = new JSONArray());
        }
        return punches;
    }

    static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    private static LocalDate dayOf(long unixSeconds) {
        return Instant.ofEpochSecond(unixSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}

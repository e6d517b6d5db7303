/*
 * Part of the stand-in for the app's own server: votes on a recommended article (posts, each the
 * home index's item with the ids of the members who voted it up), and recommending an article
 * (its categories and subjects, the recommendations kept).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class InformationArea implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        server.post("/api/post/vote", request -> vote(request, true));
        server.post("/api/post/cancel_vote", request -> vote(request, false));
        server.get("/api/post/recommend_categories", request -> request.server().data().getJSONObject("recommendation_categories"));
        server.post("/api/post/recommend", this::recommend);
    }

    /** An up-vote (vote=1) counts once per member; cancelling takes the member's vote back. */
    private Object vote(Request request, boolean up) {
        JSONObject member = request.member();
        if (!"1".equals(request.require("vote"))) {
            throw new Refusal("unknown vote");
        }
        JSONObject item = find(request.server().data().getJSONArray("posts"), "post", request.require("id"));
        if (item == null) {
            throw new Refusal("No such article");
        }
        JSONArray voters = item.getJSONArray("voters");
        Object memberId = member.get("id");
        if (up && !voters.contains(memberId)) {
            voters.add(memberId);
            item.put("upvote_count", item.getIntValue("upvote_count") + 1);
        } else if (!up && voters.remove(memberId)) {
            item.put("upvote_count", item.getIntValue("upvote_count") - 1);
        }
        JSONObject data = new JSONObject(true);
        data.put("upvote_count", item.get("upvote_count"));
        data.put("downvote_count", item.get("downvote_count"));
        data.put("read_count", item.get("read_count"));
        data.put("voted", voters.contains(memberId) ? 1 : 0);
        data.put("vote_type", voters.contains(memberId) ? 1 : 0);
        return data;
    }

    /** Keeps the article the member recommends, under a known category (and subject, where the category has them). */
    private Object recommend(Request request) {
        JSONObject member = request.member();
        JSONObject categories = request.server().data().getJSONObject("recommendation_categories");
        JSONObject category = find(categories.getJSONArray("categories"), null, request.require("cate_id"));
        if (category == null) {
            throw new Refusal("No such category");
        }
        JSONObject recommendation = new JSONObject(true);
        recommendation.put("member_id", member.get("id"));
        recommendation.put("link", request.require("link"));
        recommendation.put("title", request.require("title"));
        recommendation.put("desc", request.param("desc"));
        recommendation.put("thumbnail_url", request.param("thumbnail_url"));
        recommendation.put("recommend_reason", request.param("recommend_reason"));
        recommendation.put("cate_id", category.get("id"));
        if (category.getIntValue("has_subject") == 1) {
            JSONObject subject = find(categories.getJSONArray("subjects"), null, request.require("subject_id"));
            if (subject == null) {
                throw new Refusal("No such subject");
            }
            recommendation.put("subject_id", subject.get("id"));
        }
        recommendation.put("created", System.currentTimeMillis() / 1000);
        request.server().data().getJSONArray("recommendations").add(recommendation);
        return recommendation;
    }

    /** The entry whose id (or whose child's id, under key) is the given one. */
    private static JSONObject find(JSONArray entries, String key, String id) {
        for (int i = 0; i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (id.equals((key == null ? entry : entry.getJSONObject(key)).getString("id"))) {
                return entry;
            }
        }
        return null;
    }
}

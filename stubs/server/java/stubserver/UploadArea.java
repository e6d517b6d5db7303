/*
 * Part of the stand-in for the app's own server: the pages of a reviewed batch, handed on for one
 * upload model. Each page is a PNG in Base64 (BitmapUtils.encodeBase64); an upload keeps the
 * member, the model's upload_path and the pages, under "uploads".
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

public class UploadArea implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        server.post("/api/document/upload", this::upload);
    }

    private Object upload(Request request) {
        JSONObject member = request.member();
        String model = request.require("upload_path");
        JSONArray pages = JSON.parseArray(request.require("pages"));
        for (int i = 0; i < pages.size(); i++) {
            byte[] png = Base64.getMimeDecoder().decode(pages.getString(i));
            // Every PNG begins with the byte 0x89 and then "PNG".
            if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
                throw new Refusal("Page " + (i + 1) + " is not an image");
            }
        }
        JSONArray uploads = request.server().data().getJSONArray("uploads");
        JSONObject upload = new JSONObject(true);
        upload.put("id", uploads.size() + 1);
        upload.put("member_id", member.getIntValue("id"));
        upload.put("upload_path", model);
        upload.put("pages", pages);
        upload.put("created", System.currentTimeMillis() / 1000);
        uploads.add(upload);
        JSONObject data = new JSONObject(true);
        data.put("id", upload.get("id"));
        data.put("count", pages.size());
        return data;
    }
}

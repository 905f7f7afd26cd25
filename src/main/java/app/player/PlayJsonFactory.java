package app.player;

import org.json.JSONObject;

public class PlayJsonFactory {

    /**
     * Builds the JSON that VideoPlayer.play reads. startTime goes into position in seconds, as
     * VideoPlayer takes it. Returns null if any put fails.
     */
    public static JSONObject createPlayJson(String url, int x, int y, int width, int height,
                                            int startTime, boolean repeat, boolean onTop) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("x", x);
            json.put("y", y);
            json.put("width", width);
            json.put("height", height);
            json.put("onTop", onTop);
            json.put("position", startTime);
            json.put("looping", repeat);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

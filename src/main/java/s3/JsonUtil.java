package s3;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON helper of the pomelo code: Gson parsing that gives null for JSON it cannot read.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

/*
 * Extracts the query part of a URL, splits it into a key/value map, and checks whether a string
 * parses as JSON with Gson.
 */
package app.util;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * 获取Url字符串中的参数部分（如 id=98&did=80000）
     */
    public static String getQueryString(String url) {
        String param = url.trim();
        String[] splits = param.split("[?]");
        // Example: "a/b?id=98&did=80000" gives "id=98&did=80000", and a URL without "?" gives
        // null. With a second "?", as in "x?a=1?b=2", only "a=1" is returned.
        param = param.length() > 1 && splits.length > 1
                && splits[1] != null ? splits[1] : null;
        return param;
    }

    /**
     * 解析查询的参数字符串，返回所有的参数键值对
     */
    public static Map<String, String> parseQueryParams(String param) {
        Map<String, String> ret = new HashMap<String, String>();
        param = getQueryString(param);
        if (param == null) {
            return ret;
        }
        String[] splits = param.split("[&]"); // 按照 & 拆成键值对
        for (String split : splits) {
            // The limit 2 keeps later "=" in the value, so "k=a=b" maps k to "a=b". "flag" maps to
            // "", pieces left empty by "&&" are skipped, and a duplicate key keeps its last value.
            String[] keyValue = split.split("[=]", 2); // 切割键和值
            if (keyValue.length > 1) {
                ret.put(keyValue[0], keyValue[1]);
            } else if (!keyValue[0].isEmpty()) {
                ret.put(keyValue[0], "");
            }
        }
        return ret;
    }

    public static boolean isValidJson(String jsonInString) {
        try {
            JsonParser parser = new JsonParser();
            // Gson's JsonParser parses leniently, so some inputs that are not strict JSON also
            // count as valid.
            parser.parse(jsonInString);
            return true;
        } catch (JsonParseException e) {
            System.out.println("bad json: " + jsonInString);
            return false;
        }
    }
}

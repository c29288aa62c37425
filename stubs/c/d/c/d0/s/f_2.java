// Stand-in for Firebase remote config's values container (not served here): holds the values as a JSONObject.
package c.d.c.d0.s;

import org.json.JSONException;
import org.json.JSONObject;

public class f_2 {
    public final JSONObject a;

    private f_2(JSONObject values) {
        a = values;
    }

    public static b_2 a() {
        return new b_2();
    }

    public static class b_2 {
        /** The values. */
        public JSONObject a = new JSONObject();

        /** The container of the values; copies them. */
        public f_2 a() throws JSONException {
            return new f_2(new JSONObject(a.toString()));
        }
    }
}

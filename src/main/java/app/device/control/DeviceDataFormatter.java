/*
 * Turns a device result into the JSON the device page reads and, on the Result path, merges it
 * with the owner's last known streams. format(Result) serialises the result with Gson, appends
 * each known stream whose stream_id the answer lacks, then replaces owner.streams with a reduced
 * id/value list and writes that list into the JSON already cached at owner.cachePath.
 * format(JSONObject) wraps any result in the status/result envelope, and formatString chains Gson
 * and that wrapper. The owner's streams field is state shared with DeviceRequest that each merge
 * overwrites.
 */
package app.device.control;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cache.CacheStore;

/**
 * Puts a device answer in the form the device page reads: {"status":0,"result":...}. A pulled
 * result is merged with the last known streams (a stream the answer leaves out keeps its value),
 * and the merged values become the known ones and go to the cache.
 */
public class DeviceDataFormatter {
    /**
     * The request whose streams and cachePath this formatter reads and replaces; it is the same
     * object, so changes show up there at once.
     */
    private final DeviceRequest owner;
    private final Gson gson = new Gson();

    public DeviceDataFormatter(DeviceRequest owner) {
        this.owner = owner;
    }

    /**
     * Any exception while serialising or merging yields an empty JSONObject; owner.streams then
     * keeps its old list unless the failure came after the reduced list was stored.
     */
    public JSONObject format(Result result) {
        try {
            JSONObject json = new JSONObject(gson.toJson(result));
            JSONArray streams = json.optJSONArray("streams");
            if (streams == null) {
                streams = new JSONArray();
            }
            // Example: the answer holds A=1 and the known list holds A=0 and B=5; only B is
            // appended, giving A=1, B=5, so the answer's value wins for a stream it names.
            if (owner.streams != null) {
                for (int i = 0; i < owner.streams.length(); i++) {
                    JSONObject known = owner.streams.optJSONObject(i);
                    if (known != null && indexOf(streams, known.optString("stream_id")) < 0) {
                        streams.put(known);
                    }
                }
            }
            json.put("streams", streams);
            // Only stream_id and current_value survive, so the next merge and the cache hold just
            // those two fields of each stream.
            JSONArray reduced = new JSONArray();
            for (int i = 0; i < streams.length(); i++) {
                JSONObject item = streams.optJSONObject(i);
                reduced.put(new JSONObject().put("stream_id", item.opt("stream_id"))
                        .put("current_value", item.opt("current_value")));
            }
            owner.streams = reduced;
            // The cache is only updated, never created: with no cachePath, or empty cached text,
            // nothing is written.
            if (!TextUtils.isEmpty(owner.cachePath)) {
                String cached = CacheStore.load(owner.cachePath);
                if (!TextUtils.isEmpty(cached)) {
                    CacheStore.save(new JSONObject(cached).put("streams", reduced).toString(), owner.cachePath);
                }
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * The result object is placed as is under "result", with status always 0; "" comes back only
     * if building the envelope throws.
     */
    public String format(JSONObject result) {
        try {
            return new JSONObject().put("status", 0).put("result", result).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String formatString(Result result) {
        try {
            return format(new JSONObject(gson.toJson(result)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Linear scan by stream_id; entries that are not JSON objects are skipped, and -1 means the id
     * is absent.
     */
    private static int indexOf(JSONArray streams, String streamId) {
        for (int i = 0; i < streams.length(); i++) {
            JSONObject item = streams.optJSONObject(i);
            if (item != null && streamId.equals(item.optString("stream_id"))) {
                return i;
            }
        }
        return -1;
    }
}

package standin;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-ins of the statistics collectors. msg.example takes the app's statistics
 * (StatisticServerApi: act and b as GET with the entry in the query or as a form POST whose msg
 * field is a JSON array of entries; v5/all/stp) and the login SDK's act and pop GETs;
 * pingback-msg.example takes the pingback library's act paths, as a GET with the pingback in the
 * query or as a POST whose body is msg=[...] with the JSON array as it is. Each collector answers
 * "ok" and records what it got, which received() gives back.
 */
public final class StatisticsServers {

    static final String MSG_HOST = "msg.example";
    static final String PINGBACK_HOST = "pingback-msg.example";

    /** What one request brought: where it went and its records, one map per entry. */
    public static final class Hit {
        public final String host;
        public final String path;
        public final String method;
        public final List<Map<String, String>> records;

        Hit(String host, String path, String method, List<Map<String, String>> records) {
            this.host = host;
            this.path = path;
            this.method = method;
            this.records = Collections.unmodifiableList(records);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + records;
        }
    }

    private static final List<Hit> hits = new CopyOnWriteArrayList<>();
    private static volatile boolean refusing;

    private StatisticsServers() {
    }

    /** Every request received so far, oldest first. */
    public static List<Hit> received() {
        return new ArrayList<>(hits);
    }

    public static void clear() {
        hits.clear();
    }

    /** While refusing, both collectors answer 503 and keep nothing, as a collector that is down. */
    public static void refuse(boolean refuse) {
        refusing = refuse;
    }

    static void register() {
        for (String path : new String[]{"act", "b", "v5/all/stp", "v5/alt/act", "pop"}) {
            StandIns.handle(MSG_HOST, "GET", path, StatisticsServers::fromQuery);
        }
        for (String path : new String[]{"act", "b", "v5/all/stp"}) {
            StandIns.handle(MSG_HOST, "POST", path, req -> record(req, req.form().get("msg")));
        }
        for (String path : new String[]{"v5/alt/act", "v5/mbd/act"}) {
            StandIns.handle(PINGBACK_HOST, "GET", path, StatisticsServers::fromQuery);
            StandIns.handle(PINGBACK_HOST, "POST", path, req -> {
                String body = req.text();
                return record(req, body.startsWith("msg=") ? body.substring(4) : body);
            });
        }
    }

    private static Object fromQuery(StandIns.Request req) {
        if (refusing) {
            return StandIns.Reply.json(503, StandIns.error("503", "collector down"));
        }
        List<Map<String, String>> records = new ArrayList<>();
        records.add(new LinkedHashMap<>(req.query));
        hits.add(new Hit(req.host, req.path, req.method, records));
        return ok();
    }

    /** A JSON array of flat objects; anything else is refused. */
    private static Object record(StandIns.Request req, String jsonArray) {
        if (refusing) {
            return StandIns.Reply.json(503, StandIns.error("503", "collector down"));
        }
        List<Map<String, String>> records = new ArrayList<>();
        try {
            JsonParser.parseString(jsonArray).getAsJsonArray().forEach(element -> {
                Map<String, String> record = new LinkedHashMap<>();
                element.getAsJsonObject().entrySet().forEach(e ->
                        record.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
                records.add(record);
            });
        } catch (RuntimeException e) {
            return StandIns.Reply.json(400, StandIns.error("400", "msg is not a JSON array: " + jsonArray));
        }
        hits.add(new Hit(req.host, req.path, req.method, records));
        return ok();
    }

    private static StandIns.Reply ok() {
        return new StandIns.Reply(200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for the game's API server (api.service.example) and the H5 host, started by a README command.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Usage: java ApiServer.java <port> <adConfigFile> <promotionFile> <imageDir>
// Requests are forms (query string and/or x-www-form-urlencoded body); the form field "uid" is the
// caller. State is in memory. Handlers run one at a time on the server's own thread, so no locks.
public class ApiServer {
    private static final int USER_LIST_MAX = 10;
    private static final Map<String, String> IMAGE_TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
            "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp");
    private static final String H5_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<title>More games</title></head>\n<body><h1>More games</h1>\n"
            + "<p>More games from the stand-in server.</p></body></html>\n";

    private final Path adConfigFile;
    private final Path promotionFile;
    private final Path imageDir;
    // rank_type -> uid -> total pvp score, in order of first score.
    private final Map<String, Map<String, BigDecimal>> pvpScores = new HashMap<>();
    // uid -> archive string as posted.
    private final Map<String, String> archives = new HashMap<>();
    // rank_type -> uid -> {best score, its score_ext}, in order of first score.
    private final Map<String, Map<String, BigDecimal[]>> ranks = new HashMap<>();
    private final List<Map<String, String>> adLogs = new ArrayList<>();

    ApiServer(Path adConfigFile, Path promotionFile, Path imageDir) {
        this.adConfigFile = adConfigFile;
        this.promotionFile = promotionFile;
        this.imageDir = imageDir.toAbsolutePath().normalize();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: java ApiServer.java <port> <adConfigFile> <promotionFile> <imageDir>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path adConfig = Paths.get(args[1]);
        Path promotions = Paths.get(args[2]);
        Path images = Paths.get(args[3]);
        if (!Files.isRegularFile(adConfig) || !Files.isRegularFile(promotions) || !Files.isDirectory(images)) {
            System.err.println("ApiServer: missing ad config file, promotion file or image dir");
            System.exit(2);
        }
        ApiServer api = new ApiServer(adConfig, promotions, images);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.start();
        // SIGTERM and ctrl-c run this hook, then the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        System.out.println("ApiServer listening on 127.0.0.1:" + port);
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = readForm(ex);
            String uid = form.getOrDefault("uid", "");
            String rankType = form.getOrDefault("rank_type", "");
            switch (path) {
                case "/commonpvp/addPvpScore":
                    sendJson(ex, 200, addPvpScore(uid, rankType, form.get("score")));
                    break;
                case "/commonpvp/getPvpRank":
                    sendJson(ex, 200, getPvpRank(rankType, toInt(form.get("startR")), toInt(form.get("endR"))));
                    break;
                case "/commonpvp/getPvpRival":
                    sendJson(ex, 200, getPvpRival(rankType, form.getOrDefault("fuid", "")));
                    break;
                case "/commonpvp/getPvpUserList":
                    sendJson(ex, 200, getPvpUserList(uid, rankType, form.get("score")));
                    break;
                case "/commonpvp/setArchive":
                    archives.put(uid, form.getOrDefault("data", ""));
                    sendJson(ex, 200, map("status", 1));
                    break;
                case "/commonpvp/getArchive":
                    sendJson(ex, 200, map("status", 1, "data", archives.getOrDefault(uid, "")));
                    break;
                case "/ranks/setRanks":
                    sendJson(ex, 200, setRanks(uid, rankType, form.get("score"), form.get("score_ext")));
                    break;
                case "/ranks/getRanks":
                    sendJson(ex, 200, getRanks(rankType, toInt(form.get("limit")),
                            form.getOrDefault("black_ext_rules", "")));
                    break;
                case "/ad/getConfig":
                    send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(adConfigFile));
                    break;
                case "/ad/log":
                    adLogs.add(form);
                    sendJson(ex, 200, map("status", 1, "count", adLogs.size()));
                    break;
                case "/ad/logs":
                    sendJson(ex, 200, adLogs);
                    break;
                case "/promotion/list":
                    send(ex, 200, "application/json; charset=utf-8", Files.readAllBytes(promotionFile));
                    break;
                case "/h5":
                    send(ex, 200, "text/html; charset=utf-8", H5_PAGE.getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    if (path.startsWith("/img/")) {
                        sendImage(ex, path.substring("/img/".length()));
                    } else {
                        sendJson(ex, 404, map("status", 0));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, map("status", 0));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- pvp

    private Map<String, Object> addPvpScore(String uid, String rankType, String scoreText) {
        BigDecimal score = toNumber(scoreText);
        if (score == null) {
            return map("status", 0, "msg", "bad score");
        }
        Map<String, BigDecimal> scores = pvpScores.computeIfAbsent(rankType, k -> new LinkedHashMap<>());
        BigDecimal total = scores.getOrDefault(uid, BigDecimal.ZERO).add(score);
        scores.put(uid, total);
        return map("status", 1, "uid", uid, "rank_type", rankType, "score", total);
    }

    private Map<String, Object> getPvpRank(String rankType, int startR, int endR) {
        if (startR < 0 || endR < 0) {
            return map("status", 0, "msg", "bad range");
        }
        List<Map.Entry<String, BigDecimal>> sorted = new ArrayList<>(
                pvpScores.getOrDefault(rankType, Map.of()).entrySet());
        // Stable sort: equal scores keep the order in which the users first scored.
        sorted.sort(Map.Entry.<String, BigDecimal>comparingByValue().reversed());
        List<Object> list = new ArrayList<>();
        for (int i = startR; i <= endR && i < sorted.size(); i++) {
            list.add(map("uid", sorted.get(i).getKey(), "score", sorted.get(i).getValue(), "rank", i));
        }
        return map("status", 1, "rank_type", rankType, "data", list);
    }

    private Map<String, Object> getPvpRival(String rankType, String fuid) {
        BigDecimal score = pvpScores.getOrDefault(rankType, Map.of()).get(fuid);
        if (score == null) {
            return map("status", 0, "msg", "unknown rival");
        }
        Map<String, Object> rival = map("uid", fuid, "score", score);
        if (archives.containsKey(fuid)) {
            rival.put("archive", archives.get(fuid));
        }
        return map("status", 1, "rank_type", rankType, "data", rival);
    }

    private Map<String, Object> getPvpUserList(String uid, String rankType, String scoreText) {
        BigDecimal score = toNumber(scoreText);
        if (score == null) {
            score = BigDecimal.ZERO;
        }
        final BigDecimal target = score;
        List<Map.Entry<String, BigDecimal>> others = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : pvpScores.getOrDefault(rankType, Map.of()).entrySet()) {
            if (!e.getKey().equals(uid)) {
                others.add(e);
            }
        }
        others.sort(Comparator.comparing(e -> e.getValue().subtract(target).abs()));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < others.size() && i < USER_LIST_MAX; i++) {
            list.add(map("uid", others.get(i).getKey(), "score", others.get(i).getValue()));
        }
        return map("status", 1, "rank_type", rankType, "data", list);
    }

    // ---------------------------------------------------------------- ranks

    private Map<String, Object> setRanks(String uid, String rankType, String scoreText, String extText) {
        BigDecimal score = toNumber(scoreText);
        BigDecimal ext = extText == null || extText.isEmpty() ? BigDecimal.ZERO : toNumber(extText);
        if (score == null || ext == null) {
            return map("status", 0, "msg", "bad score");
        }
        Map<String, BigDecimal[]> entries = ranks.computeIfAbsent(rankType, k -> new LinkedHashMap<>());
        BigDecimal[] old = entries.get(uid);
        // Kept: the higher score; on an equal score, the higher score_ext.
        if (old == null || score.compareTo(old[0]) > 0 || (score.compareTo(old[0]) == 0 && ext.compareTo(old[1]) > 0)) {
            entries.put(uid, new BigDecimal[] {score, ext});
        }
        BigDecimal[] best = entries.get(uid);
        return map("status", 1, "uid", uid, "rank_type", rankType, "score", best[0], "score_ext", best[1]);
    }

    private Map<String, Object> getRanks(String rankType, int limit, String blackExtRules) {
        List<Map.Entry<String, BigDecimal[]>> sorted = new ArrayList<>(
                ranks.getOrDefault(rankType, Map.of()).entrySet());
        sorted.sort((a, b) -> {
            int c = b.getValue()[0].compareTo(a.getValue()[0]);
            return c != 0 ? c : b.getValue()[1].compareTo(a.getValue()[1]);
        });
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < sorted.size() && (limit <= 0 || i < limit); i++) {
            BigDecimal[] v = sorted.get(i).getValue();
            list.add(map("uid", sorted.get(i).getKey(), "score", v[0], "score_ext", v[1], "rank", i));
        }
        return map("status", 1, "rank_type", rankType, "black_ext_rules", blackExtRules, "data", list);
    }

    // ---------------------------------------------------------------- files

    private void sendImage(HttpExchange ex, String name) throws IOException {
        Path file = imageDir.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(imageDir) || !Files.isRegularFile(file)) {
            sendJson(ex, 404, map("status", 0));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = IMAGE_TYPES.getOrDefault(ext, "application/octet-stream");
        send(ex, 200, type, Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------- http helpers

    /** Query string fields, then body fields (a body field wins), in the order they came. */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), form);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        return form;
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object value) throws IOException {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        send(ex, code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Accepts "12", "12.0", "1.0E7" and the like; null for anything else (NaN, Infinity, ""). */
    private static BigDecimal toNumber(String text) {
        try {
            return text == null ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An int, clamped to the int range; 0 when missing or not a number. */
    private static int toInt(String text) {
        BigDecimal n = toNumber(text);
        if (n == null) {
            return 0;
        }
        return n.max(BigDecimal.valueOf(Integer.MIN_VALUE)).min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue();
    }

    // ---------------------------------------------------------------- json writer

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof BigDecimal) {
            sb.append(((BigDecimal) v).stripTrailingZeros().toPlainString());
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else {
            writeString(sb, v.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}

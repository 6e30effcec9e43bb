// Replaces the app's REST server (ServiceAPI.API_BASE_URL) for local runs and tests: an in-memory
// implementation of every path in Api.java, freshly seeded from /api-server-seed.json on each start.
package com.example.ganhenatela.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every path is a POST under /api/. Form bodies are read as application/x-www-form-urlencoded,
 * except viewed-ad, whose body is a JSON array of user-advertisement ids. Paths listed in AUTHED
 * want "Authorization: Bearer &lt;token&gt;" with a known, unexpired token, else 401; no other
 * failure answers 401, since the app retries every 401 through auth/refresh-token. Errors carry
 * {"message": ...}. User-scoped calls must name the token's own user (else 403).
 */
public final class ApiServer {
    private static final long DEFAULT_TOKEN_MILLIS = 60 * 60 * 1000L;
    private static final String[] MONTHS = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
            "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
    private static final Set<String> OPEN = Set.of("auth/sign-in", "register", "auth/refresh-token",
            "auth/reset-code", "auth/reset-token", "auth/reset-password");
    private static final Set<String> AUTHED = Set.of("get-news", "viewed-news",
            "get-news-show", "get-history", "get-invited-friends", "get-invitation-code",
            "app-installed", "get-install-app", "get-install-apps", "set-redeem", "get-redeems",
            "get-opinion-polls", "get-opinion-polls-options", "answer-opinion-polls", "update-profile",
            "update-uid", "get-ads", "viewed-ad");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern YEAR = Pattern.compile("\\d{4}");

    static final class User {
        int id, datebirth, points, migrated, invitation_won, invited_by;
        String name, email, password, cellphone, ddd, genre, operator, uid, invitation_code;
    }

    static final class UserAd {
        int id, advertisement_id, user_id;
        boolean viewed;
    }

    /** Points earned (history) or spent (redeems); date is yyyy-MM-dd. */
    static final class Entry {
        int id, user_id, points, redeem_type_id, value;
        String date, cellphone;
    }

    private record Token(int userId, long expiresAt) {}

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final long tokenMillis;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> news = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> polls = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> ads = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> apps = new LinkedHashMap<>();
    private final Map<Integer, UserAd> userAds = new LinkedHashMap<>();
    private final List<Entry> history = new ArrayList<>();
    private final List<Entry> redeems = new ArrayList<>();
    /** Once-only facts: "news:user:news", "poll:user:poll", "app:user:app". */
    private final Set<String> done = new HashSet<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Integer, String> resetCodes = new HashMap<>();

    public static ApiServer start(int port) {
        return start(port, DEFAULT_TOKEN_MILLIS);
    }

    public static ApiServer start(int port, long tokenMillis) {
        try {
            return new ApiServer(port, tokenMillis);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private ApiServer(int port, long tokenMillis) throws IOException {
        this.tokenMillis = tokenMillis;
        loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-server-seed.json")) {
            if (in == null) throw new IOException("/api-server-seed.json is not on the classpath");
            seed = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("user_advertisements")) {
            UserAd ua = GSON.fromJson(e, UserAd.class);
            userAds.put(ua.id, ua);
        }
        index(seed, "news", news);
        index(seed, "opinion_polls", polls);
        index(seed, "advertisements", ads);
        index(seed, "install_apps", apps);
        for (JsonElement e : seed.getAsJsonArray("history")) history.add(GSON.fromJson(e, Entry.class));
        for (JsonElement e : seed.getAsJsonArray("redeems")) redeems.add(GSON.fromJson(e, Entry.class));
    }

    private static void index(JsonObject seed, String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        int status = 200;
        JsonElement reply;
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/api/") ? path.substring(5) : "";
            if (!OPEN.contains(path) && !AUTHED.contains(path)) throw new HttpError(404, "Rota não encontrada");
            if (!"POST".equals(ex.getRequestMethod())) throw new HttpError(405, "Use POST");
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            synchronized (this) {
                User caller = AUTHED.contains(path) ? authenticate(ex.getRequestHeaders().getFirst("Authorization")) : null;
                reply = route(path, body, caller);
            }
        } catch (HttpError e) {
            status = e.status;
            reply = message(e.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = message("Erro interno: " + e);
        }
        try (OutputStream out = ex.getResponseBody()) {
            byte[] bytes = GSON.toJson(reply).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private User authenticate(String header) {
        String h = header == null ? "" : header.trim();
        Token t = h.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(h.substring(7).trim()) : null;
        if (t == null || System.currentTimeMillis() >= t.expiresAt()) throw new HttpError(401, "Token inválido ou expirado");
        return users.get(t.userId());
    }

    private static String stripBearer(String value) {
        String v = value.trim();
        return v.regionMatches(true, 0, "Bearer ", 0, 7) ? v.substring(7).trim() : v;
    }

    /** URL-decoded form fields; a field may repeat. */
    private static final class Form {
        final Map<String, List<String>> fields = new HashMap<>();

        Form(String body) {
            try {
                for (String pair : body.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
                    fields.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            } catch (IllegalArgumentException e) {
                throw new HttpError(400, "Formulário malformado");
            }
        }

        String str(String name) {
            List<String> values = fields.get(name);
            return values == null ? "" : values.get(0).trim();
        }

        int integer(String name) {
            if (!fields.containsKey(name)) throw new HttpError(400, "Campo ausente: " + name);
            return parse(name, str(name));
        }

        private static int parse(String name, String value) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Número inválido em " + name + ": " + value);
            }
        }
    }

    // ---- routes ----

    private JsonElement route(String path, String body, User caller) {
        if (path.equals("viewed-ad")) return viewedAd(caller, body);
        Form f = new Form(body);
        return switch (path) {
            case "auth/sign-in" -> signIn(f);
            case "auth/refresh-token" -> refreshToken(f);
            case "register" -> register(f);
            case "update-profile" -> updateProfile(own(f, "id", caller), f);
            case "update-uid" -> {
                User u = own(f, "id", caller);
                u.uid = f.str("uid");
                yield userJson(u);
            }
            case "get-news" -> {
                User u = own(f, "id", caller);
                yield news.values().stream().filter(n -> !done.contains("news:" + u.id + ":" + id(n)))
                        .findFirst().map(ApiServer::newsJson).orElseThrow(() -> new HttpError(404, "Nenhuma notícia nova"));
            }
            case "get-news-show" -> newsJson(find(news, f.integer("id"), "Notícia não encontrada"));
            case "viewed-news" -> viewedNews(own(f, "user_id", caller), f);
            case "get-opinion-polls" -> {
                User u = own(f, "id", caller);
                yield polls.values().stream().filter(p -> !done.contains("poll:" + u.id + ":" + id(p)))
                        .findFirst().<JsonElement>map(p -> pick(p, "id", "title", "points", "google_ad"))
                        .orElseGet(() -> object("id", 0));
            }
            case "get-opinion-polls-options" -> {
                JsonObject poll = polls.get(f.integer("id"));
                yield poll == null ? new JsonArray() : poll.getAsJsonArray("options").deepCopy();
            }
            case "answer-opinion-polls" -> answerPoll(own(f, "user_id", caller), f);
            case "get-ads" -> {
                JsonArray out = new JsonArray();
                for (JsonObject ad : pendingAds(own(f, "id", caller))) out.add(ad);
                yield out;
            }
            case "get-install-apps" -> {
                User u = own(f, "id", caller);
                JsonArray out = new JsonArray();
                apps.values().stream().filter(a -> !done.contains("app:" + u.id + ":" + id(a))).forEach(a -> out.add(a.deepCopy()));
                yield out;
            }
            case "get-install-app" -> {
                own(f, "id", caller);
                yield find(apps, f.integer("install_app_id"), "App não encontrado").deepCopy();
            }
            case "app-installed" -> {
                User u = own(f, "user_id", caller);
                JsonObject app = find(apps, f.integer("install_app_id"), "App não encontrado");
                int earned = done.add("app:" + u.id + ":" + id(app)) ? credit(u, app.get("points").getAsInt()) : 0;
                yield object("points", earned, "user_points", u.points);
            }
            case "set-redeem" -> setRedeem(own(f, "user_id", caller), f);
            case "get-history" -> byMonth(own(f, "id", caller), history, false);
            case "get-redeems" -> byMonth(own(f, "id", caller), redeems, true);
            case "get-invited-friends" -> {
                User u = own(f, "id", caller);
                JsonArray out = new JsonArray();
                users.values().stream().filter(x -> x.invited_by == u.id).forEach(x -> out.add(userJson(x)));
                yield out;
            }
            case "get-invitation-code" -> {
                User u = own(f, "id", caller);
                JsonObject out = object("id", u.id);
                out.addProperty("invitation_code", u.invitation_code);
                yield out;
            }
            case "auth/reset-code" -> resetCode(f);
            case "auth/reset-token" -> status(!f.str("code").isEmpty() && resetCodes.containsValue(f.str("code")));
            case "auth/reset-password" -> resetPassword(f);
            default -> throw new HttpError(404, "Rota não encontrada");
        };
    }

    private JsonObject signIn(Form f) {
        User u = byEmail(f.str("email"));
        if (u == null || !u.password.equals(f.str("password"))) throw new HttpError(403, "E-mail ou senha incorretos");
        return login(u);
    }

    private JsonObject refreshToken(Form f) {
        int id = f.integer("id");
        Token t = tokens.get(stripBearer(f.str("last_token")));
        if (t == null || t.userId() != id) throw new HttpError(403, "Sessão inválida, faça login novamente");
        return login(users.get(id));
    }

    private JsonObject login(User u) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, new Token(u.id, System.currentTimeMillis() + tokenMillis));
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", token);
        out.add("user", userJson(u));
        return out;
    }

    private JsonObject register(Form f) {
        String problem = profileProblem(f, 0);
        if (problem == null && f.str("password").isEmpty()) problem = "Informe uma senha";
        if (problem != null) return refusal(problem);
        User u = new User();
        u.id = users.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        u.password = f.str("password");
        u.invitation_code = newInvitationCode();
        users.put(u.id, u);
        return updateProfile(u, f);
    }

    private JsonObject updateProfile(User u, Form f) {
        String problem = profileProblem(f, u.id);
        if (problem != null) return refusal(problem);
        u.name = f.str("name");
        u.email = f.str("email");
        u.genre = f.str("genre");
        u.ddd = f.str("ddd");
        u.cellphone = f.str("cellphone");
        u.operator = f.str("operator");
        u.datebirth = year(f.str("datebirth"));
        return userJson(u);
    }

    /** The message of a refused register/update-profile (sent as 200 with id 0), or null if fine. */
    private String profileProblem(Form f, int selfId) {
        if (f.str("name").isEmpty()) return "Informe seu nome";
        if (!f.str("email").contains("@")) return "Informe um e-mail válido";
        if (year(f.str("datebirth")) < 0) return "Data de nascimento inválida";
        User other = byEmail(f.str("email"));
        return other != null && other.id != selfId ? "E-mail já cadastrado" : null;
    }

    /** The birth year from "1990", "15/03/1990" or "1990-03-15"; 0 if empty, -1 if none found. */
    private static int year(String value) {
        if (value.isEmpty()) return 0;
        Matcher m = YEAR.matcher(value);
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    private String newInvitationCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
            if (users.values().stream().noneMatch(u -> code.toString().equals(u.invitation_code))) return code.toString();
        }
    }

    private JsonObject viewedNews(User u, Form f) {
        JsonObject n = find(news, f.integer("news_id"), "Notícia não encontrada");
        int response = f.integer("response");
        if (response != 0 && response != 1) throw new HttpError(422, "response deve ser 0 ou 1");
        if (done.add("news:" + u.id + ":" + id(n))) credit(u, n.get("points").getAsInt());
        JsonObject out = newsJson(n);
        out.addProperty("user_points", u.points);
        return out;
    }

    private JsonObject answerPoll(User u, Form f) {
        JsonObject poll = find(polls, f.integer("opinion_poll_id"), "Enquete não encontrada");
        int answer = f.integer("answer");
        boolean belongs = false;
        for (JsonElement o : poll.getAsJsonArray("options")) belongs |= id(o.getAsJsonObject()) == answer;
        if (!belongs) throw new HttpError(422, "Opção não pertence a esta enquete");
        int earned = done.add("poll:" + u.id + ":" + id(poll)) ? credit(u, poll.get("points").getAsInt()) : 0;
        return object("user_points", u.points, "points_earned", earned);
    }

    /** Active ads with user-advertisement ids provisioned to u and not yet viewed. */
    private List<JsonObject> pendingAds(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : ads.values()) {
            if (ad.get("status").getAsInt() != 1) continue;
            JsonArray ids = new JsonArray();
            userAds.values().stream().filter(ua -> ua.user_id == u.id && ua.advertisement_id == id(ad) && !ua.viewed)
                    .forEach(ua -> ids.add(ua.id));
            if (ids.isEmpty()) continue;
            JsonObject copy = ad.deepCopy();
            copy.add("userAdvertisementsIds", ids);
            out.add(copy);
        }
        return out;
    }

    private JsonObject viewedAd(User u, String body) {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            throw new HttpError(400, "Corpo deve ser um array JSON de ids");
        }
        if (!parsed.isJsonArray()) throw new HttpError(400, "Corpo deve ser um array JSON de ids");
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : parsed.getAsJsonArray()) {
            try {
                if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new NumberFormatException();
                ids.add(Integer.parseInt(e.getAsString()));
            } catch (NumberFormatException ex) {
                throw new HttpError(400, "Id inválido: " + e);
            }
        }
        creditViewedAds(u, ids);
        return userJson(u);
    }

    private void creditViewedAds(User u, List<Integer> ids) {
        for (int id : ids) {
            UserAd ua = userAds.get(id);
            if (ua == null || ua.user_id != u.id || ua.viewed) continue;
            ua.viewed = true;
            JsonObject ad = ads.get(ua.advertisement_id);
            if (ad != null) credit(u, ad.get("points").getAsInt());
        }
    }

    private JsonObject setRedeem(User u, Form f) {
        int type = f.integer("redeem_type_id"), value = f.integer("value");
        if (value <= 0) throw new HttpError(422, "Valor de resgate inválido");
        if (value > u.points) throw new HttpError(422, "Saldo insuficiente");
        u.points -= value;
        Entry r = new Entry();
        r.id = redeems.stream().mapToInt(e -> e.id).max().orElse(0) + 1;
        r.user_id = u.id;
        r.redeem_type_id = type;
        r.value = value;
        r.cellphone = f.str("cellphone");
        r.date = LocalDate.now().toString();
        redeems.add(r);
        JsonObject out = object("id", r.id, "user_id", u.id, "redeem_type_id", type, "value", value);
        out.addProperty("cellphone", r.cellphone);
        out.addProperty("user_points", u.points);
        return out;
    }

    /** Newest month first; earned entries sum points, redeems sum value. */
    private static JsonArray byMonth(User u, List<Entry> entries, boolean rescue) {
        Map<YearMonth, Integer> sums = new TreeMap<>(Comparator.reverseOrder());
        for (Entry e : entries) {
            if (e.user_id == u.id) sums.merge(YearMonth.from(LocalDate.parse(e.date)), rescue ? e.value : e.points, Integer::sum);
        }
        JsonArray out = new JsonArray();
        sums.forEach((month, points) -> {
            JsonObject o = new JsonObject();
            o.addProperty("month", MONTHS[month.getMonthValue() - 1] + "/" + month.getYear());
            o.addProperty("points", points);
            o.addProperty("rescue", rescue);
            out.add(o);
        });
        return out;
    }

    private JsonObject resetCode(Form f) {
        User u = byEmail(f.str("email"));
        if (u == null) return status(false);
        String code;
        do {
            code = String.format("%06d", random.nextInt(1_000_000));
        } while (resetCodes.containsValue(code));
        resetCodes.put(u.id, code);
        System.out.println("reset code for " + u.email + ": " + code);
        return status(true);
    }

    private JsonObject resetPassword(Form f) {
        User u = byEmail(f.str("email"));
        String code = f.str("code"), password = f.str("password");
        if (u == null || code.isEmpty() || !code.equals(resetCodes.get(u.id))) throw new HttpError(422, "Código inválido");
        if (password.isEmpty()) throw new HttpError(422, "Informe a nova senha");
        u.password = password;
        resetCodes.remove(u.id);
        return login(u);
    }

    // ---- helpers ----

    /** The user named by the field, which must be the token's user. */
    private User own(Form f, String field, User caller) {
        if (f.integer(field) != caller.id) throw new HttpError(403, "Usuário diferente do token");
        return caller;
    }

    private int credit(User u, int points) {
        u.points += points;
        Entry e = new Entry();
        e.user_id = u.id;
        e.points = points;
        e.date = LocalDate.now().toString();
        history.add(e);
        return points;
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.email != null && u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private static JsonObject find(Map<Integer, JsonObject> map, int id, String missing) {
        JsonObject o = map.get(id);
        if (o == null) throw new HttpError(404, missing);
        return o;
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static JsonObject newsJson(JsonObject n) {
        return pick(n, "id", "title", "image_dir", "content", "points", "question");
    }

    /** Never carries password, token or invited_by. */
    private static JsonObject userJson(User u) {
        JsonObject o = object("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("datebirth", u.datebirth);
        o.addProperty("cellphone", u.cellphone);
        o.addProperty("ddd", u.ddd);
        o.addProperty("genre", u.genre);
        o.addProperty("operator", u.operator);
        o.addProperty("uid", u.uid);
        o.addProperty("points", u.points);
        o.addProperty("migrated", u.migrated);
        o.addProperty("invitation_won", u.invitation_won);
        o.addProperty("invitation_code", u.invitation_code);
        return o;
    }

    private static JsonObject refusal(String message) {
        JsonObject o = object("id", 0);
        o.addProperty("name", message);
        return o;
    }

    private static JsonObject status(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? "1" : "0");
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k).deepCopy());
        return o;
    }

    /** An object of int properties from name/value pairs. */
    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], new JsonPrimitive((Integer) pairs[i + 1]));
        return o;
    }
}

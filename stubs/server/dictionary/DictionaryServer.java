/*
 * Stand-in for the app's dictionary server (dictionary-api.example / dictionary.example), which
 * cannot be had here. It answers POST /dosham/API/v55/<script> for the scripts that the app calls,
 * in the formats that the app parses: Δ between fields, Ω after each record, Ψ inside a
 * translation, "rs_no_entries" for an empty list and "E-..." for an error. Users, phrases and
 * translations are kept in memory, seeded from the app's shipped database (default.realm inside
 * src/main/res/raw/data.zip, see stubs/realm/io/realm/Realm.java for its format).
 * Start alone (JDK only): java stubs/server/dictionary/DictionaryServer.java [data.zip] [port]
 */
package dictionary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DictionaryServer {
    static final String API = "/dosham/API/v55/";
    static final int HIDDEN = -3; // rate of a phrase that awaits moderation

    static class User { int id, group; String name = "", password = "", device = ""; }
    static class Translation { int id, uid, rate; String lang, text, date; }
    static class Phrase {
        int id, uid, cid, rate; String phrase, forms, type, source, audiopath, notes, date;
        final List<Translation> translations = new ArrayList<>();
    }

    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Phrase> phrases = new TreeMap<>();
    private HttpServer http;
    private final Random random = new Random();

    /** Seeds the phrases and translations from default.realm in the zip; each author becomes a user. */
    public DictionaryServer(String dataZip) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(dataZip), StandardCharsets.UTF_8)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().equals("default.realm")) { load(new BufferedReader(new InputStreamReader(zip, StandardCharsets.UTF_8))); break; }
        }
        for (Phrase p : phrases.values()) {
            User u = users.computeIfAbsent(p.uid, this::newUser);
            // an author's group is the one whose rate level its best phrase carries
            u.group = Math.min(u.group, p.rate >= 10 ? 0 : p.rate >= 5 ? 1 : p.rate >= 3 ? 2 : 3);
        }
    }

    private User newUser(int id) {
        User u = new User();
        u.id = id;
        u.group = 3;
        return u;
    }

    private void load(BufferedReader in) throws IOException {
        List<String> fields = null;
        String table = "";
        for (String line; (line = in.readLine()) != null; ) {
            String[] cells = line.split("\t", -1);
            if (line.startsWith("#")) { table = cells[0]; fields = Arrays.asList(cells).subList(1, cells.length); continue; }
            if (line.isEmpty() || fields == null) continue;
            final List<String> f = fields;
            Function<String, String> v = name -> f.indexOf(name) < 0 ? "" : cells[f.indexOf(name)];
            if (table.equals("#xPhrase")) {
                Phrase p = new Phrase();
                p.id = Integer.parseInt(v.apply("id")); p.uid = Integer.parseInt(v.apply("uid"));
                p.phrase = v.apply("phrase"); p.forms = v.apply("forms"); p.type = v.apply("type");
                p.cid = Integer.parseInt(v.apply("cid")); p.source = v.apply("source");
                p.audiopath = v.apply("audiopath"); p.rate = Integer.parseInt(v.apply("rate"));
                p.notes = v.apply("notes"); p.date = v.apply("date");
                phrases.put(p.id, p);
            } else if (table.equals("#xTranslation")) {
                Translation t = new Translation();
                t.id = Integer.parseInt(v.apply("id")); t.uid = Integer.parseInt(v.apply("uid"));
                t.text = v.apply("translation"); t.lang = v.apply("lang");
                t.rate = Integer.parseInt(v.apply("rate")); t.date = v.apply("date");
                Phrase p = phrases.get(Integer.parseInt(v.apply("pid")));
                if (p != null) p.translations.add(t);
            }
        }
    }

    public synchronized DictionaryServer start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext(API, this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** Sets a user's group (0 admin, 1 super moderator, 2 moderator, 3 user), as an admin would. */
    public synchronized void setGroup(int uid, int group) {
        users.get(uid).group = group;
    }

    private void handle(HttpExchange ex) throws IOException {
        String script = ex.getRequestURI().getPath().substring(API.length());
        Map<String, List<String>> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] bytes;
        synchronized (this) { bytes = answer(script, form).getBytes(StandardCharsets.UTF_8); }
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Map<String, List<String>> parse(String body) {
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    String answer(String script, Map<String, List<String>> form) {
        Function<String, String> p = name -> form.getOrDefault(name, List.of("")).get(0);
        int limit = number(p.apply("sql_limit"), 40);
        switch (script) {
            case "c-include.php": return "ok"; // any method: under 11 bytes means online
            case "c_register.php": return register(p.apply("device_id"));
            case "c_login.php": return login(number(p.apply("uid"), -1), p.apply("username"), p.apply("password"));
            case "c_statistics.php": return statistics(number(p.apply("uid"), -1));
            case "c_get-customs.php": return customs(number(p.apply("switch_trigger"), 3), limit);
            case "c_get-phrase.php": return search(p.apply("sr_line"), p.apply("lvl"), p.apply("search_sort_options"), limit);
            case "c_get-userphrases.php": {
                int uid = number(p.apply("uid"), -1);
                return records(visible().filter(x -> x.uid == uid).collect(Collectors.toList()));
            }
            case "c_moderate-phrases.php":
                return records(phrases.values().stream().filter(x -> x.rate == HIDDEN).limit(limit).collect(Collectors.toList()));
            case "c_edit-phrase.php": return edit(p, form.getOrDefault("p_translations[]", List.of()));
            case "c_rate-phrase.php": {
                Phrase x = phrases.get(number(p.apply("pid"), -1));
                if (x == null || !p.apply("rate_action").equals("minus")) return "E-no such phrase or action";
                x.rate--;
                return "ok";
            }
            default: return "E-unknown script " + script;
        }
    }

    private static int number(String s, int otherwise) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return otherwise; }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int rateLevel(int group) {
        switch (group) { case 0: return 10; case 1: return 5; case 2: return 3; case 3: return -3; default: return 0; }
    }

    private String register(String device) {
        User u = users.values().stream().filter(x -> !device.isEmpty() && device.equals(x.device)).findFirst().orElse(null);
        if (u == null) {
            u = newUser(users.isEmpty() ? 1 : Collections.max(users.keySet()) + 1);
            u.device = device;
            users.put(u.id, u);
        }
        return u.id + "Δ" + u.name + "Δ" + u.group + "Δ0Ω";
    }

    private String login(int uid, String name, String password) {
        if (name.isEmpty() || password.isEmpty()) return "E-username and password are needed";
        User named = users.values().stream().filter(x -> x.name.equals(name)).findFirst().orElse(null);
        User u;
        if (uid == -1) { // restore the account that the name and password give
            if (named == null || !named.password.equals(password)) return "E-wrong username or password";
            u = named;
        } else {
            u = users.get(uid);
            if (u == null) return "E-unknown user";
            if (named != null && named != u) return "E-this username is taken";
            u.name = name;
            u.password = password;
        }
        return u.id + "Δ" + u.group + "Δ" + u.name;
    }

    private String statistics(int uid) {
        User u = users.get(uid);
        if (u == null) return "E-unknown user";
        long count = phrases.values().stream().filter(x -> x.uid == uid).count();
        long translations = phrases.values().stream().flatMap(x -> x.translations.stream()).filter(t -> t.uid == uid).count();
        long audios = phrases.values().stream().filter(x -> x.uid == uid && !x.audiopath.isEmpty()).count();
        return u.name + "Δ" + u.group + "Δ" + count + "Δ" + translations + "Δ" + audios + "Ω";
    }

    private java.util.stream.Stream<Phrase> visible() {
        return phrases.values().stream().filter(x -> x.rate > HIDDEN);
    }

    private String customs(int trigger, int limit) {
        List<Phrase> list = visible().filter(x -> trigger != 1 || !x.source.isEmpty()).filter(x -> trigger != 2 || x.source.isEmpty()).collect(Collectors.toList());
        if (trigger == 0) list.sort(Comparator.comparing((Phrase x) -> x.date).reversed());
        if (trigger == 3) Collections.shuffle(list, random);
        return records(list.subList(0, Math.min(limit, list.size())));
    }

    /** As the app's offline search: '1' and '|' stand for the palochka; lvl 0 cuts the word endings. */
    private String search(String line, String lvl, String sort, int limit) {
        String w = line.trim().toLowerCase(Locale.ROOT).replace('1', 'ӏ').replace('|', 'ӏ');
        String s = !lvl.equals("0") ? w : w.length() > 11 ? w.substring(0, w.length() - 4) : w.length() > 6 ? w.substring(0, w.length() - 2) : w;
        if (s.isEmpty()) return "rs_no_entries";
        List<Phrase> list = visible().filter(x -> x.phrase.toLowerCase(Locale.ROOT).contains(s)
                || x.translations.stream().anyMatch(t -> t.rate > HIDDEN && t.text.toLowerCase(Locale.ROOT).contains(s))).collect(Collectors.toList());
        Comparator<Phrase> order = sort.contains("chk_sort_alphabetical") ? Comparator.comparing((Phrase x) -> x.phrase)
                : sort.contains("chk_sort_date") ? Comparator.comparing((Phrase x) -> x.date).reversed()
                : Comparator.comparing((Phrase x) -> x.phrase.length()).thenComparing(x -> x.phrase);
        list.sort(order);
        return records(list.subList(0, Math.min(limit, list.size())));
    }

    /** idΔuidΔphraseΔformsΔtypeΔcidΔsourceΔrateΔnotesΔdate, ΔLGΨtranslationΨrateΨdate each, then Ω. */
    private static String records(List<Phrase> list) {
        if (list.isEmpty()) return "rs_no_entries";
        StringBuilder out = new StringBuilder();
        for (Phrase x : list) {
            out.append(String.join("Δ", String.valueOf(x.id), String.valueOf(x.uid), x.phrase, x.forms, x.type,
                    String.valueOf(x.cid), x.source, String.valueOf(x.rate), x.notes, x.date));
            for (Translation t : x.translations) out.append("Δ").append(t.lang).append("Ψ").append(t.text).append("Ψ").append(t.rate).append("Ψ").append(t.date);
            out.append("Ω");
        }
        return out.toString();
    }

    private String edit(Function<String, String> p, List<String> translations) {
        int uid = number(p.apply("uid"), -1);
        User u = users.get(uid);
        if (u == null) return "E-unknown user";
        boolean add = p.apply("sql_mode").equals("1");
        Phrase x = add ? new Phrase() : phrases.get(number(p.apply("pid"), -1));
        if (x == null) return "E-no such phrase";
        if (add) {
            x.id = phrases.isEmpty() ? 1 : Collections.max(phrases.keySet()) + 1;
            x.uid = uid; x.type = "word"; x.source = ""; x.audiopath = ""; x.date = now();
            x.rate = rateLevel(u.group);
        }
        if (add || p.apply("trgr_tmode").equals("true")) x.phrase = p.apply("p_text");
        x.forms = p.apply("p_forms");
        x.cid = number(p.apply("p_cid"), 0);
        x.notes = p.apply("p_notes");
        int nextId = phrases.values().stream().flatMap(y -> y.translations.stream()).mapToInt(t -> t.id).max().orElse(0) + 1;
        for (String sent : translations) { // LGΔtranslationΔrate
            String[] f = sent.split("Δ", -1);
            if (f.length < 3) return "E-bad translation " + sent;
            Translation t = x.translations.stream().filter(y -> y.lang.equals(f[0])).findFirst().orElse(null);
            if (t == null) {
                t = new Translation();
                t.id = nextId++; t.uid = uid; t.lang = f[0];
                x.translations.add(t);
            }
            if (!f[1].equals(t.text)) t.date = now();
            t.text = f[1];
            t.rate = number(f[2], t.rate);
        }
        phrases.put(x.id, x);
        return add ? (x.rate <= HIDDEN ? "The phrase awaits moderation" : "The phrase is added") : "The phrase is saved";
    }

    public static void main(String[] args) throws IOException {
        String zip = args.length > 0 ? args[0] : "src/main/res/raw/data.zip";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        new DictionaryServer(zip).start("127.0.0.1", port);
        System.out.println("dictionary server on 127.0.0.1:" + port + ", seeded from " + zip);
    }
}

/*
 * Replacement survey server: a small working stand-in for the survey back end the app calls through
 * api/APIService.kt. It runs on the JDK's HTTP server, reads its users, surveys, assignments and
 * environment from survey-data.json beside it, checks credentials, issues and revokes access keys,
 * serves each user's surveys and questions, stores submitted answers and files under a data folder
 * and keeps the draft counts the app reports.
 *
 * Settings: port from system property survey.port or env SURVEY_PORT (default 8080); data folder from
 * survey.dataDir or env SURVEY_DATA_DIR (default a new temp folder). The app's base URL is
 * http://127.0.0.1:<port>/
 */
package surveyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SurveyServer {

    /** msg_code the app's CoreActivityAndroid takes as a completed sign-out. */
    public static final int LOGOUT_SUCCESS = 1000009;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Pattern QUESTIONS_PATH = Pattern.compile("/survey-client/question-preview-data/([^/]+)");
    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern PART_NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final Path dataDir;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    /** Issued access key -> user record; logout removes the key. */
    private final Map<String, JsonObject> accessKeys = new HashMap<>();
    private final List<Submission> submissions = new ArrayList<>();
    /** "idUserlogin:idSurvey" -> latest draft report. */
    private final Map<String, DraftReport> drafts = new HashMap<>();

    /** One stored answer set: its form fields, its files and the folder they were written to. */
    public static final class Submission {
        public final int idUserlogin;
        public final int idSurvey;
        public final Map<String, String> fields;
        public final Map<String, Path> files;
        public final Path folder;

        Submission(int idUserlogin, int idSurvey, Map<String, String> fields, Map<String, Path> files, Path folder) {
            this.idUserlogin = idUserlogin;
            this.idSurvey = idSurvey;
            this.fields = fields;
            this.files = files;
            this.folder = folder;
        }
    }

    /** The draft count a user's device last reported for a survey, with its {longitude, latitude} pairs. */
    public static final class DraftReport {
        public final long totalDraft;
        public final List<String[]> locations;

        DraftReport(long totalDraft, List<String[]> locations) {
            this.totalDraft = totalDraft;
            this.locations = locations;
        }
    }

    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Part {
        final String name;
        final String fileName;
        final byte[] content;

        Part(String name, String fileName, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.content = content;
        }
    }

    private SurveyServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try (InputStream in = SurveyServer.class.getResourceAsStream("survey-data.json")) {
            if (in == null) throw new IOException("surveyserver/survey-data.json is not on the class path");
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the given port (0 picks a free one) with the data folder from the settings. */
    public static SurveyServer start(int port) throws IOException {
        String dir = setting("survey.dataDir", "SURVEY_DATA_DIR", null);
        Path dataDir = dir != null ? Files.createDirectories(Paths.get(dir)) : Files.createTempDirectory("surveyserver");
        return new SurveyServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Submission> submissions() {
        return new ArrayList<>(submissions);
    }

    /** The latest draft report of a user for a survey, or null when none came. */
    public synchronized DraftReport draft(int idUserlogin, int idSurvey) {
        return drafts.get(idUserlogin + ":" + idSurvey);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(setting("survey.port", "SURVEY_PORT", "8080"));
        SurveyServer s = start(port);
        System.out.println("Survey server at http://127.0.0.1:" + s.port() + "/ storing answers in " + s.dataDir);
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) value = System.getenv(env);
        return value == null || value.isEmpty() ? fallback : value;
    }

    // region HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange);
            }
        } catch (Exception e) {
            reply = error(500, 5000000, "SERVER_ERROR", "The server could not handle the request: " + e);
        }
        byte[] bytes = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean get = "GET".equals(ex.getRequestMethod());
        boolean post = "POST".equals(ex.getRequestMethod());
        Matcher questions = QUESTIONS_PATH.matcher(path);

        if (path.equals("/login") && post) return login(ex);
        if (path.equals("/reset-password") && post) return resetPassword(ex);
        if (!(path.equals("/auth") && get || path.equals("/logout") && get
                || path.equals("/survey-client/all") && get || questions.matches() && get
                || path.equals("/survey-client/take/answer") && post
                || path.equals("/environment/apk") && get
                || path.equals("/survey-client/submit/draft") && post)) {
            return error(404, 4040000, "NOT_FOUND", "No such service: " + ex.getRequestMethod() + " " + path);
        }

        String key = ex.getRequestHeaders().getFirst("accessKey");
        JsonObject user = key == null ? null : accessKeys.get(key);
        if (user == null) {
            return error(401, 4010002, "INVALID_ACCESS_KEY", key == null
                    ? "No access key was sent, please sign in."
                    : "The access key is unknown or has been revoked, please sign in again.");
        }
        int idUser = user.get("id_userlogin").getAsInt();

        switch (path) {
            case "/auth":
                return ok(1000002, "ACCESS_KEY_VALID", "The access key is valid.");
            case "/logout":
                accessKeys.remove(key);
                return ok(LOGOUT_SUCCESS, "LOGOUT_SUCCESS", "You have been signed out.");
            case "/survey-client/all":
                return assignedSurveys(idUser);
            case "/survey-client/take/answer":
                return submitAnswer(ex, idUser);
            case "/environment/apk": {
                Reply reply = ok(1000007, "ENVIRONMENT", "Environment loaded.");
                reply.body.add("data", data.get("environment"));
                return reply;
            }
            case "/survey-client/submit/draft":
                return submitDraft(ex, idUser);
            default:
                return questions(questions.group(1), idUser);
        }
    }

    private static Reply ok(int code, String name, String client) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("msg_code", code);
        body.addProperty("msg_name", name);
        body.addProperty("msg_client", client);
        return new Reply(200, body);
    }

    private static Reply error(int status, int code, String name, String client) {
        Reply reply = ok(code, name, client);
        reply.body.addProperty("success", false);
        return new Reply(status, reply.body);
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement element = GSON.fromJson(text, JsonElement.class);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    // endregion

    // region Accounts

    private JsonObject findUser(String username) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) return user.getAsJsonObject();
        }
        return null;
    }

    private Reply login(HttpExchange ex) throws IOException {
        JsonObject body = jsonBody(ex);
        if (body == null) return error(400, 4000001, "BAD_REQUEST", "The sign-in request is not valid JSON.");
        JsonObject user = findUser(string(body, "username"));
        String password = string(body, "password");
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            return error(401, 4010001, "LOGIN_FAILED", "The username or password is wrong.");
        }

        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String accessKey = hex(bytes);
        accessKeys.put(accessKey, user);

        JsonObject account = new JsonObject();
        account.addProperty("id_userlogin", user.get("id_userlogin").getAsInt());
        account.addProperty("id_userdetail", user.get("id_userdetail").getAsString());
        account.addProperty("username", user.get("username").getAsString());
        account.addProperty("password", sha256(password));
        for (String field : new String[]{"created_by", "created_date", "updated_by", "updated_date"}) {
            account.add(field, user.get(field));
        }
        Reply reply = ok(1000001, "LOGIN_SUCCESS", "Welcome, " + user.get("username").getAsString() + ".");
        reply.body.addProperty("access_key", accessKey);
        reply.body.add("data", account);
        return reply;
    }

    private Reply resetPassword(HttpExchange ex) throws IOException {
        JsonObject user = findUser(string(jsonBody(ex), "username"));
        if (user == null) return error(404, 4040001, "USER_NOT_FOUND", "No account has this username.");
        return ok(1000003, "RESET_PASSWORD", "Instructions to reset the password were sent to "
                + user.get("email").getAsString() + ".");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region Surveys

    private JsonObject assignment(int idUser, int idSurvey) {
        for (JsonElement element : data.getAsJsonArray("assignments")) {
            JsonObject a = element.getAsJsonObject();
            if (a.get("id_userlogin").getAsInt() == idUser && a.get("id_survey").getAsInt() == idSurvey) return a;
        }
        return null;
    }

    private JsonObject survey(int idSurvey) {
        for (JsonElement element : data.getAsJsonArray("surveys")) {
            if (element.getAsJsonObject().get("id_survey").getAsInt() == idSurvey) return element.getAsJsonObject();
        }
        return null;
    }

    private Reply assignedSurveys(int idUser) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("assignments")) {
            JsonObject a = element.getAsJsonObject();
            if (a.get("id_userlogin").getAsInt() != idUser) continue;
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> field : survey(a.get("id_survey").getAsInt()).entrySet()) {
                if (!field.getKey().equals("questions")) item.add(field.getKey(), field.getValue());
            }
            int hit = a.get("target_hit_user").getAsInt();
            item.addProperty("target_hit_user", hit);
            item.addProperty("target_remain_user", Math.max(0, a.get("target_user").getAsInt() - hit));
            list.add(item);
        }
        Reply reply = ok(1000004, "SURVEY_LIST", list.size() + " survey(s) assigned.");
        reply.body.add("data", list);
        return reply;
    }

    private Reply questions(String id, int idUser) {
        int idSurvey;
        try {
            idSurvey = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return error(400, 4000002, "BAD_REQUEST", "The survey id is not a number.");
        }
        if (assignment(idUser, idSurvey) == null) {
            return error(403, 4030001, "SURVEY_NOT_ASSIGNED", "This survey is not assigned to you.");
        }
        Reply reply = ok(1000005, "SURVEY_QUESTIONS", "Questions loaded.");
        reply.body.add("data", survey(idSurvey).get("questions"));
        return reply;
    }

    private Reply submitAnswer(HttpExchange ex, int idUser) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            return error(400, 4000003, "BAD_REQUEST", "The answers must be sent as multipart/form-data.");
        }
        List<Part> parts;
        try (InputStream in = ex.getRequestBody()) {
            parts = parseMultipart(in.readAllBytes(), boundary.group(2));
        }
        int idSurvey = -1;
        for (Part part : parts) {
            if (part.name.equals("id_survey") && part.fileName == null) {
                try {
                    idSurvey = Integer.parseInt(new String(part.content, StandardCharsets.UTF_8).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        JsonObject assignment = assignment(idUser, idSurvey);
        if (assignment == null) {
            return error(403, 4030001, "SURVEY_NOT_ASSIGNED", "This survey is not assigned to you.");
        }

        Path folder = Files.createTempDirectory(Files.createDirectories(
                dataDir.resolve("answers").resolve("survey-" + idSurvey)), "user-" + idUser + "-");
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Path> files = new LinkedHashMap<>();
        for (Part part : parts) {
            if (part.fileName == null) {
                fields.put(part.name, new String(part.content, StandardCharsets.UTF_8));
            } else {
                String base = Paths.get(part.fileName.replace('\\', '/')).getFileName().toString();
                Path file = folder.resolve(part.name.replaceAll("[^A-Za-z0-9._-]", "_") + "-"
                        + base.replaceAll("[^A-Za-z0-9._-]", "_"));
                Files.write(file, part.content);
                files.put(part.name, file);
            }
        }
        Files.write(folder.resolve("answers.json"), GSON.toJson(fields).getBytes(StandardCharsets.UTF_8));
        submissions.add(new Submission(idUser, idSurvey, Collections.unmodifiableMap(fields),
                Collections.unmodifiableMap(files), folder));

        JsonObject survey = survey(idSurvey);
        assignment.addProperty("target_hit_user", assignment.get("target_hit_user").getAsInt() + 1);
        survey.addProperty("target_hit", survey.get("target_hit").getAsInt() + 1);
        survey.addProperty("total_submitted", String.valueOf(Integer.parseInt(survey.get("total_submitted").getAsString()) + 1));
        return ok(1000006, "ANSWER_SAVED", "Thank you, your answers to \"" + survey.get("name").getAsString() + "\" were saved.");
    }

    /** Splits a multipart/form-data body into its parts (name, optional file name, raw content). */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line.substring(20);
            }
            Matcher name = PART_NAME.matcher(disposition);
            Matcher file = PART_FILE.matcher(disposition);
            if (name.find()) {
                parts.add(new Part(name.group(1), file.find() ? file.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private Reply submitDraft(HttpExchange ex, int idUser) throws IOException {
        JsonObject body = jsonBody(ex);
        JsonElement list = body == null ? null : body.get("draft");
        if (list == null || !list.isJsonArray()) {
            return error(400, 4000004, "BAD_REQUEST", "The request holds no draft list.");
        }
        Map<String, DraftReport> reports = new LinkedHashMap<>();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject draft = element.getAsJsonObject();
            int idSurvey = draft.get("id_survey").getAsInt();
            if (assignment(idUser, idSurvey) == null) {
                return error(403, 4030001, "SURVEY_NOT_ASSIGNED", "Survey " + idSurvey + " is not assigned to you.");
            }
            List<String[]> locations = new ArrayList<>();
            JsonElement location = draft.get("location");
            if (location != null && location.isJsonArray()) {
                for (JsonElement l : location.getAsJsonArray()) {
                    locations.add(new String[]{string(l.getAsJsonObject(), "longitude"), string(l.getAsJsonObject(), "latitude")});
                }
            }
            reports.put(idUser + ":" + idSurvey, new DraftReport(draft.get("total_draft").getAsLong(), locations));
        }
        drafts.putAll(reports);
        return ok(1000008, "DRAFT_SAVED", reports.size() + " draft count(s) received.");
    }

    // endregion
}

// Stand-in for the app's backend server: keeps all state in memory, seeded fresh at every start from stubs/server/seed.json (JDK HttpServer + Gson).
/*
 * Request/reply convention (the app's ApiHandler must match it):
 * - Requests: POST to BASE_URL + path (e.g. "Service/GetInputValues") with a JSON object body,
 *   Content-Type application/json. An empty body counts as {} (GetInputValues, GetContactDetail);
 *   a GET with query parameters works as well.
 *   Exception: the certificate upload is POST multipart/form-data to "Service/UploadCertificate"
 *   with text fields user_id, certificate_name and the file part named "file".
 * - Replies: always HTTP 200 with one JSON object. Success: "status": 1, "msg": text, payload keys at
 *   the top level. Failure: "status": 0, "msg": text, "error": same text. Lists are always arrays.
 *   Only real faults (unknown path 404, server bug 500) are non-200.
 * - Dates: dates "yyyy-MM-dd"; date-times "yyyy-MM-dd HH:mm:ss"; times "HH:mm:ss". Incoming dates
 *   are matched on their date part (also "MMM d,yyyy HH:mm:ss", "dd-MM-yyyy", "dd-MMM-yyyy").
 * - No mail: verification and password-reset links are written to log(); opening them (GET) acts.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] USER_KEYS = {"user_id", "type", "first_name", "last_name", "email", "phoneNo",
            "gender", "dob", "address", "street", "city", "postalCode", "about_me", "is_email_verified",
            "reade_email", "is_motivator", "admin_verify", "stripe_acc", "referralcode"};
    private static final String[] CLASS_KEYS = {"class_id", "user_id", "class_name", "class_type", "class_cost",
            "class_address", "class_city", "class_location", "class_discription", "group_type", "class_participant",
            "reoccur_value", "class_end_date"};

    private final HttpServer http;
    private final String base;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    private JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>(), classes = new ArrayList<>(), bookings = new ArrayList<>(),
            payments = new ArrayList<>(), cards = new ArrayList<>(), messages = new ArrayList<>(),
            reviews = new ArrayList<>(), certificates = new ArrayList<>(), enquiries = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> verifyTokens = new HashMap<>(), resetTokens = new HashMap<>();
    private int nextId = 100;
    private String replyBase; // base URL as the client reached us (Host header), used for URLs in replies

    /** Thrown for wrong input: becomes a failure reply carrying the message. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg); }
    }

    private static class Upload {
        String filename;
        byte[] data;
    }

    private StandInServer(HttpServer http) {
        this.http = http;
        this.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts a fresh server on 127.0.0.1 (port 0 = any free port), seeded from stubs/server/seed.json. */
    public static StandInServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StandInServer s = new StandInServer(http);
            s.loadSeed(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
            http.createContext("/", s::handle);
            http.start();
            s.log("stand-in server listening at " + s.base);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return base; }

    public void stop() { http.stop(0); }

    /** For tests: replaces one top-level seed value (JSON text, e.g. "androidversion", "8") while this server runs. */
    public synchronized void setSeedValue(String key, String json) { seed.add(key, JsonParser.parseString(json)); }

    public List<String> log() {
        synchronized (log) { return new ArrayList<>(log); }
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[stand-in] " + line);
    }

    private void loadSeed(String text) {
        seed = JsonParser.parseString(text).getAsJsonObject();
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject().deepCopy());
        for (JsonElement e : seed.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            LocalDate start = today.plusDays(c.remove("start_day").getAsLong()), end = today.plusDays(c.remove("end_day").getAsLong());
            c.addProperty("class_id", newId());
            c.addProperty("class_date", start.toString());
            c.addProperty("class_end_date", end.toString());
            c.add("dates", makeDates(start, end, s(c, "reoccur_value")));
            classes.add(c);
            if (c.has("booked_by")) for (JsonElement u : c.remove("booked_by").getAsJsonArray()) // paid bookings of its first date
                bookings.add(obj("class_booking_id", "9" + s(c, "class_id"), "class_id", s(c, "class_id"), "user_id", u.getAsString(),
                        "class_date", start.toString(), "paid", money(costTotal(c)), "refund_status", "0", "refund_amount", "0.00"));
        }
        for (JsonElement e : seed.getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("rating_date", today.plusDays(r.remove("day").getAsLong()).toString());
            reviews.add(r);
        }
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet())
            files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
    }

    // ------------------------------------------------------------------ HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            replyBase = host == null ? base : "http://" + host + "/";
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (servePage(ex, path, query)) return;
            JsonObject reply;
            try {
                Upload[] upload = new Upload[1];
                reply = api(path, readBody(ex, query, upload), upload[0]);
                if (reply == null) {
                    sendText(ex, 404, "text/plain", "Unknown path " + path);
                    return;
                }
            } catch (Fail f) {
                reply = obj("status", 0, "msg", f.getMessage(), "error", f.getMessage());
                log(path + " failed: " + f.getMessage());
            }
            sendText(ex, 200, "application/json; charset=utf-8", reply.toString());
        } catch (IOException e) {
            log("connection closed before the reply was sent: " + e.getMessage());
        } catch (Exception e) {
            log("server error: " + e);
            e.printStackTrace();
            sendText(ex, 500, "application/json; charset=utf-8", obj("status", 0, "msg", "Server error: " + e).toString());
        } finally {
            ex.close();
        }
    }

    private JsonObject readBody(HttpExchange ex, Map<String, String> query, Upload[] upload) throws IOException {
        JsonObject req = new JsonObject();
        for (Map.Entry<String, String> q : query.entrySet()) req.addProperty(q.getKey(), q.getValue());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, type, req, upload);
            return req;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || text.equals("null")) return req;
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (Exception bad) {
            throw new Fail("The request body is not valid JSON.");
        }
        if (!e.isJsonObject()) throw new Fail("The request body must be a JSON object.");
        for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) req.add(kv.getKey(), kv.getValue());
        return req;
    }

    /** Text parts become request keys; the part named "file" (else the first file part) is the upload. */
    private static void parseMultipart(byte[] body, String type, JsonObject req, Upload[] upload) {
        int b = type.indexOf("boundary=");
        if (b < 0) throw new Fail("The upload has no multipart boundary.");
        String delim = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = all.indexOf(delim); pos >= 0; ) {
            int start = pos + delim.length(), next = all.indexOf("\r\n" + delim, start);
            if (all.startsWith("--", start) || next < 0) break;
            String part = all.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                byte[] data = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerParam(head, "name"), filename = headerParam(head, "filename");
                if (filename != null || "file".equals(name)) {
                    Upload u = new Upload();
                    u.filename = filename == null ? "" : new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    u.data = data;
                    if (upload[0] == null || "file".equals(name)) upload[0] = u;
                } else if (name != null) {
                    req.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    private static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, int code, String title, String body) throws IOException {
        sendText(ex, code, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Browser pages: files, content pages, verification and reset links, payout connect, class share. */
    private boolean servePage(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String tok = q.containsKey("token") ? q.get("token") : "";
        if (path.startsWith("files/")) {
            byte[] data = files.get(path.substring(6));
            String t = URLConnection.guessContentTypeFromName(path);
            if (data == null) sendText(ex, 404, "text/plain", "No such file");
            else send(ex, 200, t == null ? "application/octet-stream" : t, data);
        } else if (path.startsWith("pages/")) {
            String content = page(path.substring(6));
            if (content == null) sendHtml(ex, 404, "Not found", "<p>No such page.</p>");
            else sendHtml(ex, 200, path.substring(6), content);
        } else if (path.equals("Service/VerifyEmail")) {
            String[] t = verifyTokens.remove(tok);
            JsonObject u = t == null ? null : findUser(t[0]);
            if (u == null || !s(u, "email").equalsIgnoreCase(t[1])) {
                sendHtml(ex, 404, "Link not valid", "<p>This verification link is not valid or has already been used.</p>");
            } else {
                u.addProperty("is_email_verified", "YES");
                log("email verified: " + s(u, "email"));
                sendHtml(ex, 200, "Email verified", "<p>Your email address " + esc(s(u, "email")) + " is verified.</p>");
            }
        } else if (path.equals("Service/ResetPassword")) {
            String[] t = resetTokens.remove(tok);
            JsonObject u = t == null ? null : findUser(t[0]);
            if (u == null) {
                sendHtml(ex, 404, "Link not valid", "<p>This reset link is not valid or has already been used.</p>");
            } else {
                String pw = token().substring(0, 10);
                u.addProperty("password", pw);
                log("password reset for " + s(u, "email") + ": new password " + pw);
                sendHtml(ex, 200, "Password reset", "<p>Your new password is <b>" + pw + "</b>. Change it after signing in.</p>");
            }
        } else if (path.equals("Stripe/Connect")) {
            String target = "dorretra://stripe?code=" + token();
            log("payout connect page opened for user " + q.get("user_id")
                    + " (connection happens outside the app; the account stays unconnected); redirect to " + target);
            ex.getResponseHeaders().set("Location", target);
            sendHtml(ex, 302, "Payout account", "<p>Payout accounts are connected by the payout service.</p><p><a href=\""
                    + target + "\">Return to Dorretra</a></p>");
        } else if (path.equals("share/class")) {
            JsonObject c = findClass(q.get("class_id"));
            if (c == null) sendHtml(ex, 404, "Not found", "<p>This class is no longer available.</p>");
            else sendHtml(ex, 200, s(c, "class_name"), "<h2>" + esc(s(c, "class_name")) + "</h2><p>" + esc(s(c, "class_type"))
                    + " with " + esc(fullName(findUser(s(c, "user_id")))) + " in " + esc(s(c, "class_city"))
                    + (q.get("date") != null ? " on " + esc(q.get("date")) : "") + "</p><p>" + esc(s(c, "class_discription"))
                    + "</p><p>Open the Dorretra app to book.</p>");
        } else {
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ API

    private JsonObject api(String path, JsonObject q, Upload upload) {
        switch (path) {
            case "Service/GetInputValues": return inputValues();
            case "Service/GetContentPages": return contentPage(q);
            case "Service/SignupLogin":
                String action = s(q, "action");
                return action.equalsIgnoreCase("signup") || (action.isEmpty() && q.has("first_name")) ? signUp(q) : signIn(q);
            case "Service/ForgotPassword": return forgotPassword(q);
            case "Service/ChangePassword": return changePassword(q);
            case "Service/Getuserdata": return ok(userOut(user(q)), "User details");
            case "Service/EditProfile": return editProfile(q);
            case "Service/UploadProfile": return uploadProfile(q);
            case "Service/ResendVerifyEmail": return resendVerify(q);
            case "Service/GetClassesSchedule": return schedule(q);
            case "Service/GetClassesDetail": return classDetail(q);
            case "Service/BookClass": return bookClass(q);
            case "Service/couponcodeapply": return applyCoupon(q);
            case "Service/MakePayment": return makePayment(q);
            case "Service/GetSignupClasses": return myBookings(q, false);
            case "Service/GetSignedupClassesHistory": return myBookings(q, true);
            case "Service/Stripecancelclassmsg": return cancelQuote(q);
            case "Service/Stripecancelclass": return cancelBooking(q);
            case "Service/GetClasses": return motivatorClasses(q);
            case "Service/AddEditclass": return addEditClass(q);
            case "Service/DeleteClass": return deleteClass(q);
            case "Service/GetClassesHistory": return classHistory(q);
            case "Service/GetUserbookedlist": return participants(q);
            case "Service/Stripecancelclassmoti": return cancelDate(q);
            case "Service/GetAccountDetailView": return accountDetail(q);
            case "Service/GetReviewRating": return reviewList(q);
            case "Service/GetPaymentDetail": return paymentList(q);
            case "Stripeapi/GetSavedCards": return cardList(q);
            case "Stripeapi/SaveCards": return saveCard(q);
            case "Stripeapi/RemoveSavedCards": return removeCard(q);
            case "Service/GetMessageList": return threads(q);
            case "Service/GetMessageDetail": return chat(q);
            case "Service/UpdateMsgRead": return markRead(q);
            case "Service/Sendmessage": return sendMessage(q);
            case "Service/AddMotivatorMsg": return sendToMotivator(q);
            case "Service/UploadCertificate": return uploadCertificate(q, upload);
            case "Service/DeleteCertificate": return deleteCertificate(q);
            case "Service/Referencecode": return referral(q);
            case "Service/GetContactDetail": return ok(seed.getAsJsonObject("contact").deepCopy(), "Contact details");
            case "Service/contactus": return contactUs(q);
            default: return null;
        }
    }

    // --- bootstrap and content

    private JsonObject inputValues() {
        JsonArray types = new JsonArray(), region = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("class_type")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("image", url(s(t, "image")));
            types.add(t);
        }
        List<String> seen = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("city")) {
            String p = s(e.getAsJsonObject(), "city_province_name");
            if (!seen.contains(p) && seen.add(p)) region.add(obj("city_name", p, "city_province_name", p));
        }
        return ok(obj("androidversion", seed.get("androidversion").getAsInt(), "googleplaystore", s(seed, "googleplaystore"),
                "class_type", types, "group_type", seed.getAsJsonArray("group_type").deepCopy(),
                "city", seed.getAsJsonArray("city").deepCopy(), "region", region), "Input values");
    }

    private String page(String key) {
        JsonObject aliases = seed.getAsJsonObject("page_aliases");
        for (Map.Entry<String, JsonElement> a : aliases.entrySet()) if (a.getKey().equalsIgnoreCase(key)) key = a.getValue().getAsString();
        for (Map.Entry<String, JsonElement> p : seed.getAsJsonObject("pages").entrySet())
            if (p.getKey().equalsIgnoreCase(key)) return p.getValue().getAsString();
        return null;
    }

    private JsonObject contentPage(JsonObject q) {
        String key = need(q, "page", "Please name a page.").toLowerCase(Locale.ROOT);
        String content = page(key);
        if (content == null) throw new Fail("No page named \"" + key + "\".");
        return ok(obj("page", key, "pagecontent", content, "pageurl", url("pages/" + key)), "Page content");
    }

    // --- accounts

    private JsonObject signIn(JsonObject q) {
        String email = need(q, "email", "Please enter your email address."), pw = need(q, "password", "Please enter your password.");
        JsonObject u = userByEmail(email);
        if (u == null) throw new Fail("No account is registered with this email address.");
        if (!s(u, "password").equals(pw)) throw new Fail("The password is incorrect.");
        u.addProperty("device_token", s(q, "device_token"));
        u.addProperty("device_type", s(q, "device_type"));
        log("signed in: " + email);
        return ok(userOut(u), "You have signed in successfully.");
    }

    private JsonObject signUp(JsonObject q) {
        String type = s(q, "type").toLowerCase(Locale.ROOT);
        if (!type.equals("participant") && !type.equals("motivator")) throw new Fail("Please choose participant or motivator.");
        String first = need(q, "first_name", "Please enter your first name."), last = need(q, "last_name", "Please enter your last name.");
        String email = checkEmail(need(q, "email", "Please enter your email address."));
        String pw = need(q, "password", "Please enter a password.");
        if (pw.length() < 6) throw new Fail("The password must have at least 6 characters.");
        if (userByEmail(email) != null) throw new Fail("This email address is already registered.");
        if (!s(q, "city").isEmpty()) checkCity(s(q, "city"));
        String id = newId(), letters = first.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        JsonObject u = obj("user_id", id, "type", type, "first_name", first, "last_name", last, "email", email, "password", pw,
                "about_me", "", "is_email_verified", "NO", "reade_email", yesNo(s(q, "reade_email")),
                "is_motivator", type.equals("motivator") ? "YES" : "NO", "admin_verify", "NO", "stripe_acc", "NO",
                "referralcode", (letters.length() > 4 ? letters.substring(0, 4) : letters) + id);
        for (String k : new String[]{"phoneNo", "gender", "dob", "address", "street", "city", "postalCode", "device_token", "device_type"})
            u.addProperty(k, s(q, k));
        String ref = s(q, "referral_code");
        for (JsonObject o : users)
            if (!ref.isEmpty() && s(o, "referralcode").equalsIgnoreCase(ref)) u.addProperty("referred_by", s(o, "user_id"));
        users.add(u);
        log("signed up: " + email + " as " + type + " (user_id " + id + ")");
        sendVerifyLink(u);
        return ok(userOut(u), "Your account has been created. Please verify your email address with the link we sent you.");
    }

    private void sendVerifyLink(JsonObject u) {
        String t = token();
        verifyTokens.put(t, new String[]{s(u, "user_id"), s(u, "email")});
        log("verify link: " + base + "Service/VerifyEmail?token=" + t + " (for " + s(u, "email") + ")");
    }

    private JsonObject forgotPassword(JsonObject q) {
        JsonObject u = userByEmail(need(q, "email", "Please enter your email address."));
        if (u == null) throw new Fail("No account is registered with this email address.");
        String t = token();
        resetTokens.put(t, new String[]{s(u, "user_id")});
        log("reset link: " + base + "Service/ResetPassword?token=" + t + " (for " + s(u, "email") + ")");
        return ok(new JsonObject(), "A link to reset your password has been sent to " + s(u, "email") + ".");
    }

    private JsonObject changePassword(JsonObject q) {
        JsonObject u = user(q);
        if (!s(u, "password").equals(s(q, "old_password"))) throw new Fail("The current password is incorrect.");
        String pw = s(q, "new_password");
        if (pw.length() < 6) throw new Fail("The new password must have at least 6 characters.");
        u.addProperty("password", pw);
        log("password changed: " + s(u, "email"));
        return ok(new JsonObject(), "Your password has been changed.");
    }

    private JsonObject editProfile(JsonObject q) {
        JsonObject u = user(q);
        String first = need(q, "first_name", "Please enter your first name."), last = need(q, "last_name", "Please enter your last name.");
        String email = checkEmail(need(q, "email", "Please enter your email address."));
        JsonObject other = userByEmail(email);
        if (other != null && other != u) throw new Fail("This email address is already registered.");
        if (!s(q, "city").isEmpty()) checkCity(s(q, "city"));
        boolean motivator = yesNo(s(q, "is_motivator")).equals("YES");
        if (!motivator && yes(u, "admin_verify"))
            throw new Fail("An approved motivator account cannot be turned back into a participant account.");
        u.addProperty("first_name", first);
        u.addProperty("last_name", last);
        for (String k : new String[]{"phoneNo", "gender", "dob", "address", "street", "city", "postalCode", "about_me"})
            if (q.has(k)) u.addProperty(k, s(q, k));
        u.addProperty("reade_email", yesNo(s(q, "reade_email")));
        u.addProperty("is_motivator", motivator ? "YES" : "NO");
        u.addProperty("type", motivator ? "motivator" : "participant");
        String msg = "Your profile has been updated.";
        if (!email.equalsIgnoreCase(s(u, "email"))) {
            u.addProperty("email", email);
            u.addProperty("is_email_verified", "NO");
            sendVerifyLink(u);
            msg += " Please verify your new email address with the link we sent you.";
        }
        return ok(userOut(u), msg);
    }

    private JsonObject uploadProfile(JsonObject q) {
        JsonObject u = user(q);
        String b64 = need(q, "profile_pic", "Please choose a picture.");
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(b64.startsWith("data:") ? b64.substring(b64.indexOf(',') + 1) : b64);
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length < 8) throw new Fail("The picture could not be read.");
        String name = "profile_" + s(u, "user_id") + "_" + newId() + ((img[0] & 0xff) == 0x89 && img[1] == 'P' ? ".png" : ".jpg");
        files.put(name, img);
        u.addProperty("profile_pic", "files/" + name);
        return ok(obj("profile_pic", url("files/" + name)), "Your profile picture has been updated.");
    }

    private JsonObject resendVerify(JsonObject q) {
        JsonObject u = user(q);
        if (yes(u, "is_email_verified")) return ok(new JsonObject(), "Your email address is already verified.");
        sendVerifyLink(u);
        return ok(new JsonObject(), "A verification link has been sent to " + s(u, "email") + ".");
    }

    // --- classes, schedule and booking

    private JsonObject schedule(JsonObject q) {
        LocalDate from = day(s(q, "start_date")), to = day(s(q, "end_date")), today = LocalDate.now();
        if (from == null || to == null) throw new Fail("Please choose a valid date range.");
        if (to.isBefore(from)) throw new Fail("The end date is before the start date.");
        String type = s(q, "class_type"), city = s(q, "class_city");
        boolean priv = s(q, "is_private").equalsIgnoreCase("true");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : classes) {
            if (c.has("deleted") || isPrivate(c) != priv) continue;
            if (!type.isEmpty() && !s(c, "class_type").equalsIgnoreCase(type)) continue;
            if (!city.isEmpty() && !s(c, "class_city").equalsIgnoreCase(city)) continue;
            for (LocalDate d : remaining(c, from.isBefore(today) ? today : from)) if (!d.isAfter(to)) rows.add(row(c, d));
        }
        rows.sort((a, b) -> s(a, "class_datetime").compareTo(s(b, "class_datetime")));
        return ok(obj("Classes", array(rows)), rows.size() + " classes");
    }

    private JsonObject classDetail(JsonObject q) {
        JsonObject c = classOf(q);
        LocalDate d = day(s(q, "booking_date"));
        if (d == null) {
            List<LocalDate> next = remaining(c, LocalDate.now());
            d = next.isEmpty() ? LocalDate.parse(s(c, "class_date")) : next.get(0);
        }
        JsonArray dates = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("dates")) {
            LocalDate od = LocalDate.parse(s(e.getAsJsonObject(), "class_date"));
            dates.add(obj("class_date", od.toString(), "class_booked_num", booked(c, od), "class_status", status(c, od),
                    "cancel_reason", s(e.getAsJsonObject(), "cancel_reason"), "share_link", shareLink(c, od)));
        }
        JsonObject r = row(c, d);
        r.add("daterangedata", dates);
        return ok(r, "Class details");
    }

    /** Why the user cannot book this date of the class, or null if they can. */
    private String bookable(JsonObject c, LocalDate d, JsonObject u) {
        if (c.has("deleted")) return "This class is no longer available.";
        if (mine(c, u)) return "You cannot book your own class.";
        if (occurrence(c, d) == null) return "This class does not take place on " + d + ".";
        if (d.isBefore(LocalDate.now())) return "The class on " + d + " has already taken place.";
        if (!status(c, d).equals("0")) return "The class on " + d + " has been cancelled.";
        for (JsonObject b : bookings)
            if (active(b, c, d) && mine(b, u)) return "You have already booked the class on " + d + ".";
        if (booked(c, d) >= intOf(s(c, "class_participant"))) return "The class on " + d + " is full.";
        return null;
    }

    private JsonObject bookClass(JsonObject q) {
        JsonObject u = verifiedUser(q), c = classOf(q);
        LocalDate d = dateOf(q, "booking_date");
        if (!s(q, "class_user_id").isEmpty() && !s(q, "class_user_id").equals(s(c, "user_id")))
            throw new Fail("This class has changed. Please open it again.");
        String why = bookable(c, d, u);
        if (why != null) throw new Fail(why);
        return ok(obj("class_id", s(c, "class_id"), "booking_date", d.toString(),
                "seats_left", intOf(s(c, "class_participant")) - booked(c, d)), "A place is free on " + d + ". Please continue to payment.");
    }

    private JsonObject coupon(String code) {
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            JsonObject k = e.getAsJsonObject();
            if (!s(k, "code").equalsIgnoreCase(code.trim())) continue;
            if (!k.get("active").getAsBoolean()) throw new Fail("The coupon code " + s(k, "code") + " has expired.");
            return k;
        }
        throw new Fail("The coupon code \"" + code + "\" is not valid.");
    }

    private JsonObject applyCoupon(JsonObject q) {
        user(q);
        JsonObject c = classOf(q), k = coupon(need(q, "coupon_code", "Please enter a coupon code."));
        double pct = k.get("percent").getAsDouble();
        return ok(obj("discount_price", money(round(costTotal(c) * (100 - pct) / 100)), "coupon_code", s(k, "code"),
                "percent", s(k, "percent")), "Coupon applied: " + s(k, "percent") + "% off.");
    }

    /** Charges the price this server computes (class total x dates, less a coupon) to a saved card. */
    private JsonObject makePayment(JsonObject q) {
        JsonObject u = verifiedUser(q), c = classOf(q);
        LocalDate d = dateOf(q, "booking_date"), today = LocalDate.now();
        boolean all = s(q, "frequency").equalsIgnoreCase("all");
        List<LocalDate> dates = all ? remaining(c, d.isBefore(today) ? today : d) : Collections.singletonList(d);
        if (dates.isEmpty()) throw new Fail("There are no dates left to book.");
        for (LocalDate x : dates) {
            String why = bookable(c, x, u);
            if (why != null) throw new Fail(why);
        }
        String code = s(q, "coupon_code");
        double charge = round(costTotal(c) * dates.size() * (code.isEmpty() ? 100 : 100 - coupon(code).get("percent").getAsDouble()) / 100);
        JsonObject card = null;
        for (JsonObject k : cards) if (mine(k, u) && s(k, "pay_token").equals(s(q, "pay_token"))) card = k;
        if (charge > 0 && card == null) throw new Fail("Please choose one of your saved cards.");
        if (!s(q, "merchant_id").isEmpty() && !s(q, "merchant_id").equals(s(c, "user_id"))) throw new Fail("This class has changed. Please open it again.");
        double cost = num(s(c, "class_cost"));
        String txn = "txn_" + newId();
        String holder = !s(q, "card_holder_name").isEmpty() ? s(q, "card_holder_name") : card != null ? s(card, "holder_name") : fullName(u);
        payments.add(obj("transaction_id", txn, "user_id", s(u, "user_id"), "merchant_id", s(c, "user_id"), "class_id", s(c, "class_id"),
                "booking_amount", money(charge), "coupon_code", code, "pay_token", card == null ? "" : s(card, "pay_token"),
                "card_holder_name", holder, "frequency", all ? "all" : "once", "num_classes", String.valueOf(dates.size()),
                "booking_date", now(), "book_cost_participant", money(charge),
                "book_cost_motivator", money(round((cost - round(cost * pct("motivator_pct"))) * dates.size())), "refunded", "0.00"));
        JsonArray ids = new JsonArray();
        for (LocalDate x : dates) {
            String id = newId();
            bookings.add(obj("class_booking_id", id, "class_id", s(c, "class_id"), "user_id", s(u, "user_id"), "class_date", x.toString(),
                    "transaction_id", txn, "paid", money(round(charge / dates.size())), "refund_status", "0", "refund_amount", "0.00",
                    "motivator_share", money(cost - round(cost * pct("motivator_pct")))));
            ids.add(id);
        }
        String shown = !s(q, "discount_price").isEmpty() ? s(q, "discount_price") : s(q, "amount");
        log("payment " + txn + ": " + s(u, "email") + " paid $" + money(charge) + " for " + s(c, "class_name") + " on " + dates
                + (num(shown) == charge ? "" : " (the app showed " + shown + ")"));
        return ok(obj("transaction_id", txn, "booking_amount", money(charge), "class_booking_ids", ids),
                "Your payment was successful and your class is booked.");
    }

    /** Upcoming: active bookings from today on. History: past or cancelled bookings. Optional "date" filter. */
    private JsonObject myBookings(JsonObject q, boolean history) {
        JsonObject u = user(q);
        LocalDate filter = day(s(q, "date")), today = LocalDate.now();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : bookings) {
            LocalDate d = LocalDate.parse(s(b, "class_date"));
            boolean past = d.isBefore(today) || !s(b, "refund_status").equals("0");
            if (!mine(b, u) || past != history || (filter != null && !filter.equals(d))) continue;
            JsonObject r = row(findClass(s(b, "class_id")), d);
            for (String k : new String[]{"class_booking_id", "refund_status", "refund_amount", "transaction_id"}) r.addProperty(k, s(b, k));
            r.addProperty("bookingdate", s(r, "class_datetime"));
            rows.add(r);
        }
        rows.sort((a, b) -> (history ? -1 : 1) * s(a, "bookingdate").compareTo(s(b, "bookingdate")));
        return ok(obj("Classes", array(rows)), rows.size() + " bookings");
    }

    private JsonObject ownBooking(JsonObject q) {
        JsonObject u = user(q);
        String id = need(q, "class_booking_id", "Please choose a booking.");
        for (JsonObject b : bookings) {
            if (!s(b, "class_booking_id").equals(id)) continue;
            if (!mine(b, u)) throw new Fail("This booking belongs to another user.");
            if (!s(b, "refund_status").equals("0")) throw new Fail("This booking has already been cancelled.");
            if (LocalDate.parse(s(b, "class_date")).isBefore(LocalDate.now())) throw new Fail("This class has already taken place.");
            return b;
        }
        throw new Fail("No such booking.");
    }

    /** Full refund when cancelled at least 24 hours before the class starts, none after that. */
    private double refundFor(JsonObject b) {
        String t = s(findClass(s(b, "class_id")), "class_time_start");
        LocalDateTime start = LocalDate.parse(s(b, "class_date")).atTime(t.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(t));
        return Duration.between(LocalDateTime.now(), start).toHours() >= 24 ? num(s(b, "paid")) : 0;
    }

    private JsonObject cancelQuote(JsonObject q) {
        JsonObject b = ownBooking(q);
        double refund = refundFor(b);
        return ok(obj("pay_amount", money(refund), "class_booking_id", s(b, "class_booking_id")),
                refund > 0 ? "If you cancel this booking you will be refunded $" + money(refund) + "."
                        : "This class starts in less than 24 hours, so cancelling it now gives no refund.");
    }

    private JsonObject cancelBooking(JsonObject q) {
        JsonObject b = ownBooking(q);
        double refund = refundFor(b);
        refund(b, refund);
        log("booking " + s(b, "class_booking_id") + " cancelled by participant, refund $" + money(refund));
        return ok(new JsonObject(), refund > 0 ? "Your booking has been cancelled and $" + money(refund) + " will be refunded."
                : "Your booking has been cancelled. No refund is due.");
    }

    private void refund(JsonObject b, double amount) {
        b.addProperty("refund_status", amount > 0 ? "2" : "1");
        b.addProperty("refund_amount", money(amount));
        for (JsonObject p : payments)
            if (s(p, "transaction_id").equals(s(b, "transaction_id"))) {
                p.addProperty("refunded", money(round(num(s(p, "refunded")) + amount)));
                if (amount > 0) p.addProperty("book_cost_motivator", money(round(num(s(p, "book_cost_motivator")) - num(s(b, "motivator_share")))));
            }
    }

    // --- motivator side

    private JsonObject motivatorClasses(JsonObject q) {
        JsonObject u = user(q);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : classes)
            if (mine(c, u) && !c.has("deleted") && !remaining(c, LocalDate.now()).isEmpty()) rows.add(row(c, LocalDate.parse(s(c, "class_date"))));
        return ok(obj("spmotivator", u.has("spmotivator") && u.get("spmotivator").getAsBoolean(), "Classes", array(rows)), rows.size() + " classes");
    }

    private JsonObject addEditClass(JsonObject q) {
        JsonObject u = user(q);
        if (!yes(u, "is_motivator")) throw new Fail("Only motivators can add classes.");
        if (!yes(u, "admin_verify")) throw new Fail("Your motivator account is waiting for approval.");
        String id = s(q, "class_id");
        JsonObject c = id.isEmpty() ? obj("user_id", s(u, "user_id")) : classOf(q);
        if (!mine(c, u)) throw new Fail("This class belongs to another motivator.");
        boolean locked = !id.isEmpty() && signups(c) > 0; // with sign-ups only name, place, text and limit change
        String name = need(q, "class_name", "Please enter the class name.");
        String city = checkCity(need(q, "class_city", "Please choose a city."));
        int people = intOf(need(q, "class_participant", "Please enter the number of participants."));
        if (locked) {
            int most = 0;
            for (JsonElement e : c.getAsJsonArray("dates")) most = Math.max(most, booked(c, LocalDate.parse(s(e.getAsJsonObject(), "class_date"))));
            if (people < most) throw new Fail("The class already has " + most + " sign-ups on one date; the limit cannot be lower.");
        } else {
            String type = need(q, "class_type", "Please choose a category.");
            if (listItem("class_type", "name", type) == null) throw new Fail("Unknown category \"" + type + "\".");
            JsonObject group = listItem("group_type", "name", need(q, "group_type", "Please choose a group type."));
            if (group == null) throw new Fail("Unknown group type \"" + s(q, "group_type") + "\".");
            if (people < 1 || people > intOf(s(group, "people")))
                throw new Fail("The number of participants must be between 1 and " + s(group, "people") + ".");
            double cost = num(need(q, "class_cost", "Please enter the class cost."));
            if (!(cost >= 0)) throw new Fail("Please enter a valid cost.");
            String freq = s(q, "reoccur_value").toLowerCase(Locale.ROOT);
            if (!Arrays.asList("onetime", "daily", "weekly", "monthly").contains(freq)) throw new Fail("Please choose how often the class runs.");
            LocalDate start = dateOf(q, "class_date");
            if (start.isBefore(LocalDate.now())) throw new Fail("The start date is in the past.");
            LocalDate end = freq.equals("onetime") ? start : day(s(q, "class_end_date"));
            if (end == null || (!end.isAfter(start) && !freq.equals("onetime"))) throw new Fail("Please choose an end date after the start date.");
            if (end.isAfter(start.plusYears(2))) throw new Fail("The end date can be at most two years after the start date.");
            String ts = "", te = "";
            if (!s(group, "name").equalsIgnoreCase("private")) {
                ts = time(need(q, "class_time_start", "Please choose the start time."));
                te = time(need(q, "class_time_end", "Please choose the end time."));
                if (te.compareTo(ts) <= 0) throw new Fail("The end time must be after the start time.");
            }
            for (Object[] kv : new Object[][]{{"class_type", s(listItem("class_type", "name", type), "name")}, {"group_type", s(group, "name")},
                    {"class_cost", money(cost)}, {"reoccur_value", freq}, {"class_date", start.toString()},
                    {"class_end_date", end.toString()}, {"class_time_start", ts}, {"class_time_end", te}})
                c.addProperty((String) kv[0], (String) kv[1]);
            c.add("dates", makeDates(start, end, freq));
        }
        for (Object[] kv : new Object[][]{{"class_name", name}, {"class_participant", String.valueOf(people)}, {"class_city", city},
                {"class_address", s(q, "class_address")}, {"class_location", s(q, "class_location")},
                {"class_discription", s(q, "class_discription")}})
            c.addProperty((String) kv[0], (String) kv[1]);
        if (id.isEmpty()) {
            c.addProperty("class_id", newId());
            classes.add(c);
        }
        log((id.isEmpty() ? "class added: " : "class edited: ") + s(c, "class_id") + " " + name);
        return ok(row(c, LocalDate.parse(s(c, "class_date"))), id.isEmpty() ? "Your class has been added."
                : locked ? "Your class has been updated. Dates, times, cost and type stay as they are because people have signed up."
                : "Your class has been updated.");
    }

    private JsonObject deleteClass(JsonObject q) {
        JsonObject u = user(q), c = classOf(q);
        if (!mine(c, u)) throw new Fail("This class belongs to another motivator.");
        if (signups(c) > 0) throw new Fail("This class has sign-ups and cannot be deleted.");
        c.addProperty("deleted", true);
        log("class deleted: " + s(c, "class_id"));
        return ok(new JsonObject(), "Your class has been deleted.");
    }

    /** The motivator's classes that have past dates (or a date equal to "date"), shown at their latest past date. */
    private JsonObject classHistory(JsonObject q) {
        JsonObject u = user(q);
        LocalDate filter = day(s(q, "date")), today = LocalDate.now();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : classes) {
            if (!mine(c, u) || c.has("deleted")) continue;
            LocalDate last = null;
            for (JsonElement e : c.getAsJsonArray("dates")) {
                LocalDate d = LocalDate.parse(s(e.getAsJsonObject(), "class_date"));
                if (d.isBefore(today) && (filter == null || filter.equals(d))) last = d;
            }
            if (last != null) rows.add(row(c, last));
        }
        return ok(obj("Classes", array(rows)), rows.size() + " classes");
    }

    private JsonObject participants(JsonObject q) {
        JsonObject c = classOf(q);
        LocalDate d = dateOf(q, "booking_date");
        JsonArray list = new JsonArray();
        for (JsonObject b : bookings) {
            if (!s(b, "class_id").equals(s(c, "class_id")) || !s(b, "class_date").equals(d.toString())) continue;
            JsonObject p = findUser(s(b, "user_id"));
            list.add(obj("booking_user_id", s(p, "user_id"), "booking_user_full_name", fullName(p), "booking_user_email", s(p, "email"),
                    "booking_user_mobile_no", s(p, "phoneNo"), "booking_user_profile_pic", pic(p),
                    "refund_status", s(b, "refund_status"), "class_booking_id", s(b, "class_booking_id")));
        }
        JsonObject r = row(c, d);
        r.add("signupuser", list);
        return ok(r, list.size() + " participants");
    }

    private JsonObject cancelDate(JsonObject q) {
        JsonObject u = user(q), c = classOf(q);
        if (!mine(c, u)) throw new Fail("This class belongs to another motivator.");
        LocalDate d = dateOf(q, "class_date");
        JsonObject o = occurrence(c, d);
        if (o == null) throw new Fail("This class does not take place on " + d + ".");
        if (!status(c, d).equals("0")) throw new Fail("The class on " + d + " can no longer be cancelled.");
        String reason = need(q, "reason", "Please give a reason for cancelling.");
        o.addProperty("class_status", "1");
        o.addProperty("cancel_reason", reason);
        int n = 0;
        for (JsonObject b : bookings) {
            if (!active(b, c, d)) continue;
            double paid = num(s(b, "paid"));
            refund(b, paid);
            addMessage(s(u, "user_id"), s(b, "user_id"), "Your class " + s(c, "class_name") + " on " + d + " has been cancelled (reason: "
                    + reason + ")." + (paid > 0 ? " You will be refunded $" + money(paid) + "." : ""));
            n++;
        }
        log("class " + s(c, "class_id") + " on " + d + " cancelled by motivator (" + n + " bookings refunded): " + reason);
        return ok(new JsonObject(), "The class on " + d + " has been cancelled" + (n > 0 ? " and " + n + " participant(s) refunded." : "."));
    }

    private JsonObject accountDetail(JsonObject q) {
        JsonObject u = user(q);
        if (yes(u, "stripe_acc"))
            return ok(obj("is_stripe", "YES", "stripe_acc", s(u, "stripe_account_id"), "stripe_email", s(u, "stripe_email")), "Payout account");
        return ok(obj("is_stripe", "NO", "stripe_url", url("Stripe/Connect?user_id=" + enc(s(u, "user_id")))), "No payout account connected");
    }

    private JsonObject reviewList(JsonObject q) {
        JsonObject u = user(q);
        JsonArray out = new JsonArray();
        for (JsonObject v : reviews) {
            if (!mine(v, u)) continue;
            JsonObject from = findUser(s(v, "sender_user_id"));
            out.add(obj("sender_name", fullName(from), "sender_pic", pic(from), "rating_value", s(v, "rating_value"),
                    "rating_msg", s(v, "rating_msg"), "rating_date",
                    LocalDate.parse(s(v, "rating_date")).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH))));
        }
        return ok(obj("rating", out), out.size() + " reviews");
    }

    /** PARTICIPANT: payments made by the user; MOTIVATOR: payments for the user's classes. Newest first. */
    private JsonObject paymentList(JsonObject q) {
        JsonObject u = user(q);
        boolean earnings = s(q, "user_type").equalsIgnoreCase("MOTIVATOR");
        LocalDate filter = day(s(q, "date"));
        JsonArray out = new JsonArray();
        for (int i = payments.size() - 1; i >= 0; i--) {
            JsonObject p = payments.get(i), o = p.deepCopy();
            if (!s(p, earnings ? "merchant_id" : "user_id").equals(s(u, "user_id"))) continue;
            if (filter != null && !s(p, "booking_date").startsWith(filter.toString())) continue;
            o.remove("pay_token");
            o.addProperty("class_name", s(findClass(s(p, "class_id")), "class_name"));
            out.add(o);
        }
        return ok(obj("paymentlist", out), out.size() + " payments");
    }

    // --- cards

    private static JsonObject cardOut(JsonObject k) {
        return obj("card_id", s(k, "card_id"), "last_digits", s(k, "last_digits"), "brand", s(k, "brand"),
                "holder_name", s(k, "holder_name"), "pay_token", s(k, "pay_token"));
    }

    private JsonObject cardList(JsonObject q) {
        JsonObject u = user(q);
        JsonArray out = new JsonArray();
        for (JsonObject k : cards) if (mine(k, u)) out.add(cardOut(k));
        return ok(obj("cards", out), out.size() + " cards");
    }

    /** Stores the token sent as the card's pay_token; last4/brand as sent, else read from the token id. */
    private JsonObject saveCard(JsonObject q) {
        JsonObject u = user(q);
        String tok = need(q, "stripe_token", "The card could not be read."), last4 = s(q, "last_digits"), brand = s(q, "brand");
        for (JsonObject k : cards) if (s(k, "pay_token").equals(tok)) throw new Fail("This card token has already been used.");
        if (last4.isEmpty()) {
            Matcher m = Pattern.compile("(\\d{4})(?!.*\\d{4})").matcher(tok);
            last4 = m.find() ? m.group(1) : tok.substring(Math.max(0, tok.length() - 4));
        }
        String t = tok.toLowerCase(Locale.ROOT);
        if (brand.isEmpty()) brand = t.contains("visa") ? "Visa" : t.contains("master") ? "MasterCard" : t.contains("amex") ? "American Express" : "Card";
        JsonObject k = obj("card_id", newId(), "user_id", s(u, "user_id"), "pay_token", tok, "last_digits", last4, "brand", brand,
                "holder_name", need(q, "holder_name", "Please enter the card holder's name."), "zip", s(q, "zip"));
        cards.add(k);
        return ok(cardOut(k), "Your card has been saved.");
    }

    private JsonObject removeCard(JsonObject q) {
        JsonObject u = user(q);
        for (JsonObject k : cards)
            if (s(k, "card_id").equals(s(q, "card_id")) && mine(k, u)) {
                cards.remove(k);
                return ok(new JsonObject(), "Your card has been removed.");
            }
        throw new Fail("No such card.");
    }

    // --- messages (one conversation per pair of users: message_group_id "<lower id>_<higher id>")

    private JsonObject addMessage(String from, String to, String text) {
        long x = Long.parseLong(from), y = Long.parseLong(to);
        JsonObject m = obj("message_id", newId(), "message_group_id", Math.min(x, y) + "_" + Math.max(x, y), "sender_user_id", from,
                "receiver_user_id", to, "message_text", text, "created_date", now(), "is_read", false);
        messages.add(m);
        return m;
    }

    private JsonObject messageOut(JsonObject m) {
        JsonObject from = findUser(s(m, "sender_user_id")), to = findUser(s(m, "receiver_user_id"));
        return obj("message_id", s(m, "message_id"), "message_group_id", s(m, "message_group_id"), "sender_user_id", s(m, "sender_user_id"),
                "receiver_user_id", s(m, "receiver_user_id"), "message_text", s(m, "message_text"), "created_date", s(m, "created_date"),
                "sender_user_full_name", fullName(from), "sender_user_email", s(from, "email"),
                "receiver_user_full_name", fullName(to), "receiver_user_email", s(to, "email"));
    }

    private static boolean involves(JsonObject m, String me) {
        return s(m, "sender_user_id").equals(me) || s(m, "receiver_user_id").equals(me);
    }

    private JsonObject threads(JsonObject q) {
        String me = s(user(q), "user_id");
        Map<String, JsonObject> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (JsonObject m : messages) {
            if (!involves(m, me)) continue;
            String g = s(m, "message_group_id");
            last.remove(g);
            last.put(g, m);
            boolean isNew = s(m, "receiver_user_id").equals(me) && !m.get("is_read").getAsBoolean();
            unread.put(g, (unread.containsKey(g) ? unread.get(g) : 0) + (isNew ? 1 : 0));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : last.entrySet()) {
            JsonObject m = e.getValue(), o = messageOut(m);
            JsonObject other = findUser(s(m, "sender_user_id").equals(me) ? s(m, "receiver_user_id") : s(m, "sender_user_id"));
            o.addProperty("thread_user_id", s(other, "user_id"));
            o.addProperty("thread_user_full_name", fullName(other));
            if (pic(other) != null) o.addProperty("thread_user_profile_image", pic(other));
            o.addProperty("count_msg", String.valueOf(unread.get(e.getKey())));
            rows.add(0, o);
        }
        return ok(obj("datauser", array(rows)), rows.size() + " conversations");
    }

    private JsonObject chat(JsonObject q) {
        String me = s(user(q), "user_id"), g = need(q, "message_group_id", "Please choose a conversation.");
        JsonArray out = new JsonArray();
        for (JsonObject m : messages) if (s(m, "message_group_id").equals(g) && involves(m, me)) out.add(messageOut(m));
        return ok(obj("datauser", out), out.size() + " messages");
    }

    private JsonObject markRead(JsonObject q) {
        String me = s(user(q), "user_id"), g = need(q, "message_group_id", "Please choose a conversation.");
        int n = 0;
        for (JsonObject m : messages)
            if (s(m, "message_group_id").equals(g) && s(m, "receiver_user_id").equals(me) && !m.get("is_read").getAsBoolean()) {
                m.addProperty("is_read", true);
                n++;
            }
        return ok(new JsonObject(), n + " messages marked read");
    }

    /** One receiver ("receiver_user_id") or many ("receiver_user_ids": array or comma list). */
    private JsonObject sendMessage(JsonObject q) {
        JsonObject u = user(q);
        String text = need(q, "message_text", "Please write a message.");
        List<String> to = new ArrayList<>();
        JsonElement many = q.get("receiver_user_ids");
        if (many != null && many.isJsonArray()) for (JsonElement e : many.getAsJsonArray()) to.add(e.getAsString());
        else if (many != null && many.isJsonPrimitive()) for (String x : many.getAsString().split(",")) if (!x.trim().isEmpty()) to.add(x.trim());
        if (to.isEmpty() && !s(q, "receiver_user_id").isEmpty()) to.add(s(q, "receiver_user_id"));
        if (to.isEmpty()) throw new Fail("Please choose who gets the message.");
        for (String id : to) {
            if (findUser(id) == null) throw new Fail("Unknown receiver " + id + ".");
            if (id.equals(s(u, "user_id"))) throw new Fail("You cannot send a message to yourself.");
        }
        JsonArray out = new JsonArray();
        for (String id : to) out.add(messageOut(addMessage(s(u, "user_id"), id, text)));
        return ok(obj("datauser", out), to.size() == 1 ? "Your message has been sent." : "Your message has been sent to " + to.size() + " participants.");
    }

    private JsonObject sendToMotivator(JsonObject q) {
        JsonObject u = user(q), m = findUser(need(q, "receiver_user_id", "Please choose a motivator."));
        if (m == null || !yes(m, "is_motivator")) throw new Fail("This motivator was not found.");
        if (m == u) throw new Fail("You cannot send a message to yourself.");
        JsonArray out = new JsonArray();
        out.add(messageOut(addMessage(s(u, "user_id"), s(m, "user_id"), need(q, "message_text", "Please write a message."))));
        return ok(obj("datauser", out), "Your message has been sent to " + fullName(m) + ".");
    }

    // --- certificates, referral, contact

    private JsonObject certOut(JsonObject k) {
        return obj("certificate_id", s(k, "certificate_id"), "certificate_name", s(k, "certificate_name"), "user_certificate", url(s(k, "file")));
    }

    private JsonObject uploadCertificate(JsonObject q, Upload up) {
        JsonObject u = user(q);
        if (!yes(u, "is_motivator")) throw new Fail("Only motivators can upload certificates.");
        if (up == null || up.data.length == 0) throw new Fail("Please choose a file to upload.");
        String name = !s(q, "certificate_name").trim().isEmpty() ? s(q, "certificate_name").trim()
                : up.filename.trim().isEmpty() ? "certificate" : up.filename.trim();
        String id = newId(), stored = "cert_" + id + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!stored.contains(".") && up.filename.contains(".")) stored += up.filename.substring(up.filename.lastIndexOf('.'));
        files.put(stored, up.data);
        JsonObject k = obj("certificate_id", id, "user_id", s(u, "user_id"), "certificate_name", name, "file", "files/" + stored);
        certificates.add(k);
        log("certificate uploaded: " + name + " (" + up.data.length + " bytes) for user " + s(u, "user_id"));
        return ok(certOut(k), "Your certificate has been uploaded.");
    }

    private JsonObject deleteCertificate(JsonObject q) {
        JsonObject u = user(q);
        for (JsonObject k : certificates)
            if (s(k, "certificate_id").equals(s(q, "certificate_id")) && mine(k, u)) {
                certificates.remove(k);
                files.remove(s(k, "file").substring(6));
                return ok(new JsonObject(), "The certificate has been deleted.");
            }
        throw new Fail("No such certificate.");
    }

    private JsonObject referral(JsonObject q) {
        String code = s(user(q), "referralcode");
        return ok(obj("referralcode", code, "referralurl", s(seed, "googleplaystore") + "&referrer=" + enc(code),
                "referralios", s(seed, "appstore")), "Referral code");
    }

    private JsonObject contactUs(JsonObject q) {
        JsonObject e = obj("full_name", need(q, "full_name", "Please enter your name."),
                "email", checkEmail(need(q, "email", "Please enter your email address.")), "mobile_no", s(q, "mobile_no"),
                "message", need(q, "message", "Please write a message."), "created_date", now());
        enquiries.add(e);
        log("contact form from " + s(e, "email") + ": " + s(e, "message"));
        return ok(new JsonObject(), "Thank you for contacting us. We will reply soon.");
    }

    // ------------------------------------------------------------------ model helpers

    private JsonObject userOut(JsonObject u) {
        JsonObject r = new JsonObject();
        for (String k : USER_KEYS) r.addProperty(k, s(u, k));
        r.addProperty("full_name", fullName(u));
        if (pic(u) != null) r.addProperty("profile_pic", pic(u));
        JsonArray certs = new JsonArray();
        for (JsonObject k : certificates) if (mine(k, u)) certs.add(certOut(k));
        r.add("certificates", certs);
        double sum = 0;
        int n = 0;
        for (JsonObject v : reviews) if (mine(v, u)) { sum += num(s(v, "rating_value")); n++; }
        r.addProperty("userrating", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0);
        return r;
    }

    /** One class as the app's Classes bean reads it, at the given date. */
    private JsonObject row(JsonObject c, LocalDate d) {
        JsonObject r = new JsonObject();
        for (String k : CLASS_KEYS) r.addProperty(k, s(c, k));
        String ts = s(c, "class_time_start"), te = s(c, "class_time_end");
        DateTimeFormatter clock = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
        double cost = num(s(c, "class_cost")), fee = round(cost * pct("participant_pct"));
        LocalDate today = LocalDate.now();
        JsonObject owner = findUser(s(c, "user_id"));
        return merge(r, obj("class_datetime", d + " " + (ts.isEmpty() ? "00:00:00" : ts), "class_datetime_end", d + " " + (te.isEmpty() ? "00:00:00" : te),
                "class_format_time_start", ts.isEmpty() ? "" : LocalTime.parse(ts).format(clock),
                "class_format_time_end", te.isEmpty() ? "" : LocalTime.parse(te).format(clock),
                "class_cost_participant_fees", money(fee), "class_cost_govtax", money(round((cost + fee) * pct("tax_pct"))),
                "class_cost_total", money(costTotal(c)), "class_cost_motivator_fees", money(round(cost * pct("motivator_pct"))),
                "num_classes", String.valueOf(remaining(c, d.isBefore(today) ? today : d).size()),
                "instructor_id", s(owner, "user_id"), "instructor_name", fullName(owner), "pic_base_url", pic(owner),
                "class_status", status(c, d), "share_link", shareLink(c, d), "Signupuser", signups(c)));
    }

    private double costTotal(JsonObject c) {
        double cost = num(s(c, "class_cost")), fee = round(cost * pct("participant_pct"));
        return round(cost + fee + round((cost + fee) * pct("tax_pct")));
    }

    private double pct(String key) {
        return seed.getAsJsonObject("fees").get(key).getAsDouble() / 100;
    }

    private String shareLink(JsonObject c, LocalDate d) {
        return url("share/class?class_id=" + enc(s(c, "class_id")) + "&date=" + d);
    }

    private static JsonArray makeDates(LocalDate start, LocalDate end, String freq) {
        JsonArray a = new JsonArray();
        for (LocalDate d = start; !d.isAfter(end); ) {
            a.add(obj("class_date", d.toString(), "class_status", "0"));
            if (freq.equals("daily")) d = d.plusDays(1);
            else if (freq.equals("weekly")) d = d.plusWeeks(1);
            else if (freq.equals("monthly")) d = start.plusMonths(a.size());
            else break;
        }
        return a;
    }

    private static JsonObject occurrence(JsonObject c, LocalDate d) {
        for (JsonElement e : c.getAsJsonArray("dates"))
            if (s(e.getAsJsonObject(), "class_date").equals(d.toString())) return e.getAsJsonObject();
        return null;
    }

    /** "0" scheduled, "1" cancelled (or no such date), "2" completed (a scheduled date in the past). */
    private static String status(JsonObject c, LocalDate d) {
        JsonObject o = occurrence(c, d);
        if (o == null || s(o, "class_status").equals("1")) return "1";
        return d.isBefore(LocalDate.now()) ? "2" : "0";
    }

    /** Scheduled dates of the class from the given day on. */
    private static List<LocalDate> remaining(JsonObject c, LocalDate from) {
        List<LocalDate> out = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("dates")) {
            LocalDate d = LocalDate.parse(s(e.getAsJsonObject(), "class_date"));
            if (!d.isBefore(from) && status(c, d).equals("0")) out.add(d);
        }
        return out;
    }

    private static boolean active(JsonObject b, JsonObject c, LocalDate d) {
        return s(b, "class_id").equals(s(c, "class_id")) && s(b, "class_date").equals(d.toString()) && s(b, "refund_status").equals("0");
    }

    private int booked(JsonObject c, LocalDate d) {
        int n = 0;
        for (JsonObject b : bookings) if (active(b, c, d)) n++;
        return n;
    }

    private int signups(JsonObject c) {
        int n = 0;
        for (JsonObject b : bookings) if (s(b, "class_id").equals(s(c, "class_id")) && s(b, "refund_status").equals("0")) n++;
        return n;
    }

    private static boolean isPrivate(JsonObject c) {
        return s(c, "group_type").equalsIgnoreCase("private");
    }

    private static boolean mine(JsonObject record, JsonObject u) {
        return s(record, "user_id").equals(s(u, "user_id"));
    }

    private static boolean yes(JsonObject o, String k) {
        return yesNo(s(o, k)).equals("YES");
    }

    private JsonObject findUser(String id) {
        for (JsonObject u : users) if (s(u, "user_id").equals(id)) return u;
        return null;
    }

    private JsonObject user(JsonObject q) {
        JsonObject u = findUser(need(q, "user_id", "Please sign in first."));
        if (u == null) throw new Fail("No such user.");
        return u;
    }

    private JsonObject verifiedUser(JsonObject q) {
        JsonObject u = user(q);
        if (!yes(u, "is_email_verified")) throw new Fail("Please verify your registered email address.");
        return u;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users) if (s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JsonObject findClass(String id) {
        for (JsonObject c : classes) if (s(c, "class_id").equals(id)) return c;
        return null;
    }

    private JsonObject classOf(JsonObject q) {
        JsonObject c = findClass(need(q, "class_id", "Please choose a class."));
        if (c == null) throw new Fail("This class was not found.");
        return c;
    }

    private JsonObject listItem(String list, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(list))
            if (s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    private String checkCity(String city) {
        JsonObject c = listItem("city", "city_name", city);
        if (c == null) throw new Fail("Unknown city \"" + city + "\".");
        return s(c, "city_name");
    }

    private static String fullName(JsonObject u) {
        return u == null ? "" : (s(u, "first_name") + " " + s(u, "last_name")).trim();
    }

    /** The user's picture as an absolute URL, or null when there is none. */
    private String pic(JsonObject u) {
        return s(u, "profile_pic").isEmpty() ? null : url(s(u, "profile_pic"));
    }

    // ------------------------------------------------------------------ small helpers

    /** Builds an object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(r);
        return a;
    }

    private static JsonObject ok(JsonObject r, String msg) {
        r.addProperty("status", 1);
        r.addProperty("msg", msg);
        return r;
    }

    /** A request or record value as text: "" when missing or null. */
    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject q, String k, String msg) {
        String v = s(q, k).trim();
        if (v.isEmpty()) throw new Fail(msg);
        return v;
    }

    private static LocalDate dateOf(JsonObject q, String k) {
        LocalDate d = day(need(q, k, "Please choose a date."));
        if (d == null) throw new Fail("\"" + s(q, k) + "\" is not a valid date.");
        return d;
    }

    private static String checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address.");
        return email;
    }

    private static String yesNo(String v) {
        return v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("true") ? "YES" : "NO";
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static int intOf(String v) {
        double d = num(v);
        if (Double.isNaN(d) || d != Math.floor(d)) throw new Fail("\"" + v + "\" is not a whole number.");
        return (int) d;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static String time(String v) {
        try {
            return LocalTime.parse(v.trim()).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        } catch (Exception e) {
            throw new Fail("Please give times as HH:mm:ss.");
        }
    }

    /** A date from "yyyy-MM-dd[ HH:mm:ss]" or a few display forms; null if none fits. */
    private static LocalDate day(String v) {
        v = v.trim();
        if (v.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            try {
                return LocalDate.parse(v.substring(0, 10));
            } catch (Exception e) {
                return null;
            }
        }
        for (String f : new String[]{"MMM d,yyyy HH:mm:ss", "MMM d, yyyy", "MMM d,yyyy", "dd-MM-yyyy", "dd-MMM-yyyy"}) {
            try {
                return LocalDate.parse(v, DateTimeFormatter.ofPattern(f, Locale.ENGLISH));
            } catch (Exception ignored) {
                // try the next form
            }
        }
        return null;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String url(String path) {
        return path.startsWith("http") ? path : (replyBase == null ? base : replyBase) + path;
    }

    private static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

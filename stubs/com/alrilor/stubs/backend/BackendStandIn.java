// Stands in for the app's backend and sign-in service: plain HTTP on 127.0.0.1, accounts in memory.
package com.alrilor.stubs.backend;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Speaks the app's wire format: a body is the MD5 of the version followed by the hex of the JSON,
 * or {"token": hex of the JSON}, and each reply takes the form of its request. Sign-up codes are
 * printed to System.out and readable through getVerificationCode. Sessions are never VIP and no
 * VIP code exists.
 */
public class BackendStandIn {
    /**
     * Answers the app's account calls from memory on the loopback interface, so nothing outlives
     * the process. serve returns images for the avatar and invite paths; for other paths it
     * decodes the hex JSON, refuses an unwrapped body whose leading 32 characters are not the MD5
     * of its version, and passes the rest to answer. The maps below are read and written only
     * under the instance lock, through the synchronized methods. start must run before the app's
     * first call.
     */
    private static final String SIGNIN = "/ms/michael/signin_v2";
    private static final String SIGNUP = "/ms/michael/signup";
    private static final String SIGNUP_VERIFICATION = "/ms/michael/signup_info_verification";
    private static final String SIGNUP_SEND_CODE = "/ms/michael/signup_send_verification_code";
    private static final String FORGOT_PASSWORD = "/ms/michael/forget_password";
    private static final String UPDATE_AVATAR = "/ms/michael/update_avatar";
    private static final String AVATAR = "/ms/michael/avatar/";
    private static final String AVATAR_PLACEHOLDER = AVATAR + "placeholder.png";
    private static final String INVITE_QRCODE = "/ms/michael/invite_qrcode/";
    private static final String BOUND_TELEGRAM = "/ms/michael/bound_telegram_username";
    private static final String QUERY_VIPCODE = "/ms/michael/query_vipcode";
    private static final String REDEEM_VIPCODE = "/ms/michael/redeem_vipcode";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();

    private static class Account {
        String email, pass, userId, sessionPass, inviteCode, telegram;
        byte[] avatar;
    }

    public BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    System.out.println("[backend stand-in] bad request " + exchange.getRequestURI() + ": " + e);
                    send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last code sent to this e-mail, or null. */
    public synchronized String getVerificationCode(String email) {
        return codes.get(email);
    }

    /** An account as sign-up makes it, for a run or test that starts signed up. */
    public synchronized void addAccount(String email, String pass) {
        Account account = new Account();
        account.email = email;
        account.pass = pass;
        account.userId = UUID.randomUUID().toString();
        account.sessionPass = UUID.randomUUID().toString().replace("-", "");
        account.inviteCode = String.format("%08X", random.nextInt());
        accounts.put(email, account);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.equals(AVATAR_PLACEHOLDER)) {
            send(exchange, 200, "image/png", placeholder());
            return;
        }
        if (path.startsWith(AVATAR)) {
            byte[] image = avatarOf(path.substring(AVATAR.length()));
            send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
            return;
        }
        if (path.startsWith(INVITE_QRCODE)) {
            // The QR code encodes a loopback URL carrying whatever code the path holds; the code
            // is not checked against any account.
            send(exchange, 200, "image/png", qrcode(getBaseUrl() + "/invite?c=" + path.substring(INVITE_QRCODE.length()) + "&v=1"));
            return;
        }
        if (path.equals(UPDATE_AVATAR)) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject reply = updateAvatar(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
            send(exchange, 200, "text/plain", hex(reply.toString()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        boolean wrapped = text.startsWith("{");
        JsonObject request = JsonParser.parseString(unhex(wrapped
                ? JsonParser.parseString(text).getAsJsonObject().get("token").getAsString() : text.substring(32))).getAsJsonObject();
        JsonObject reply;
        if (!wrapped && !text.substring(0, 32).equalsIgnoreCase(md5(str(request, "version")))) {
            reply = error("VERSION");
        } else {
            reply = answer(path, request);
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String out = hex(reply.toString());
        if (wrapped) {
            JsonObject token = new JsonObject();
            token.addProperty("token", out);
            out = token.toString();
        }
        send(exchange, 200, "text/plain", out.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JsonObject answer(String path, JsonObject request) {
        String email = str(request, "email");
        switch (path) {
            case SIGNUP_SEND_CODE: {
                if (email == null || !EMAIL.matcher(email).matches()) return error("NAME_INVALID");
                if (accounts.containsKey(email)) return error("NAME_USED");
                // Codes reach only the console and getVerificationCode, never a mailbox; a second
                // request for the same address replaces the first code.
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(email, code);
                System.out.println("[backend stand-in] verification code for " + email + ": " + code);
                return new JsonObject();
            }
            case SIGNUP_VERIFICATION: {
                String refused = signupRefusal(request);
                return refused == null ? new JsonObject() : error(refused);
            }
            case SIGNUP: {
                String refused = signupRefusal(request);
                if (refused == null && (codes.get(email) == null || !codes.get(email).equals(str(request, "verificationCode")))) {
                    refused = "CODE";
                }
                if (refused != null) return error(refused);
                codes.remove(email);
                addAccount(email, str(request, "pass"));
                return new JsonObject();
            }
            case SIGNIN: {
                Account account = accounts.get(str(request, "name"));
                String pass = str(request, "pass");
                // Sign-in takes either the account password or its session password.
                if (account == null || pass == null || !(pass.equals(account.pass) || pass.equals(account.sessionPass))) {
                    return error("NAME_INVALID");
                }
                return session(account, request);
            }
            case FORGOT_PASSWORD:
                if (!accounts.containsKey(email)) return error("NAME_INVALID");
                // Only this log line is written: no mail leaves the process and the password stays
                // as it was.
                System.out.println("[backend stand-in] password reset mail sent to " + email);
                return new JsonObject();
            case BOUND_TELEGRAM: {
                Account account = sessions.get(str(request, "sid"));
                if (account == null) return error("SESSION_INVALID");
                account.telegram = str(request, "username");
                JsonObject reply = new JsonObject();
                reply.addProperty("username", account.telegram);
                return reply;
            }
            case QUERY_VIPCODE:
            case REDEEM_VIPCODE: {
                String status = sessions.containsKey(str(request, "sid")) ? "INVALID_NON_EXIST" : "INVALID_SESSION";
                JsonObject reply = new JsonObject();
                reply.addProperty("lang", str(request, "lang"));
                if (path.equals(REDEEM_VIPCODE)) {
                    reply.addProperty("status", status);
                } else {
                    JsonObject details = new JsonObject();
                    details.addProperty("id", str(request, "vipcode"));
                    details.addProperty("status", status);
                    reply.add("details", details);
                }
                return reply;
            }
            default:
                return null;
        }
    }

    private String signupRefusal(JsonObject request) {
        String email = str(request, "email");
        String pass = str(request, "pass");
        String invitation = str(request, "invitationCode");
        if (email == null || !EMAIL.matcher(email).matches()) return "NAME_INVALID";
        if (accounts.containsKey(email)) return "NAME_USED";
        if (pass == null || pass.length() < 6) return "PASSWORD";
        if (invitation != null && !invitation.isEmpty()) {
            for (Account account : accounts.values()) {
                if (invitation.equalsIgnoreCase(account.inviteCode)) return null;
            }
            return "INVITATION";
        }
        return null;
    }

    private JsonObject session(Account account, JsonObject request) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, account);
        JsonObject s = new JsonObject();
        s.addProperty("user_id", account.userId);
        s.addProperty("sid", sid);
        s.addProperty("name", account.email);
        s.addProperty("nickname", account.email.substring(0, account.email.indexOf('@')));
        s.addProperty("avatar", avatarUrl(account));
        s.addProperty("invite_url", getBaseUrl() + "/invite?c=" + account.inviteCode + "&v=1");
        s.addProperty("invite_qrcode_url", getBaseUrl() + INVITE_QRCODE + account.inviteCode);
        s.addProperty("telegram", account.telegram);
        s.addProperty("rest_url", getBaseUrl());
        // The websocket fields name this HTTP server's own port, which answers only the paths
        // above, and the encryption password is fixed once per account, not drawn per session.
        s.addProperty("ws_server_scheme", "ws");
        s.addProperty("ws_server_host", "127.0.0.1");
        s.addProperty("ws_server_port", server.getAddress().getPort());
        s.addProperty("ws_session_encryption_method", "aes-256-cfb");
        s.addProperty("ws_session_encryption_pass", account.sessionPass);
        s.addProperty("platform", str(request, "platform"));
        s.addProperty("version", str(request, "version"));
        s.addProperty("ip", "127.0.0.1");
        s.addProperty("domain_name_mtime", 0);
        // never VIP: no level, and an expiry in the past
        s.addProperty("level", 0);
        s.addProperty("until", 0);
        return s;
    }

    private synchronized JsonObject updateAvatar(Map<String, byte[]> parts) {
        Account account = parts.get("s") == null ? null : sessions.get(new String(parts.get("s"), StandardCharsets.UTF_8));
        if (account == null || parts.get("avatar") == null) return error("SESSION_INVALID");
        account.avatar = parts.get("avatar");
        JsonObject reply = new JsonObject();
        reply.addProperty("avatar", avatarUrl(account));
        return reply;
    }

    /** The placeholder until a picture is uploaded; each upload gets a new URL, so no cached picture stands for it. */
    private String avatarUrl(Account account) {
        return getBaseUrl() + (account.avatar == null ? AVATAR_PLACEHOLDER : AVATAR + account.userId + "?" + Arrays.hashCode(account.avatar));
    }

    private synchronized byte[] avatarOf(String userId) {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) return account.avatar;
        }
        return null;
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** The avatar of an account with no uploaded picture: a plain grey-blue square PNG. */
    private static byte[] placeholder() throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, 0x7A8FA6);
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The QR code of the text as a black-on-white PNG, four pixels a module. */
    private static byte[] qrcode(String text) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            BufferedImage image = new BufferedImage(matrix.getWidth() * 4, matrix.getHeight() * 4, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x / 4, y / 4) ? 0 : 0xFFFFFF);
                }
            }
            return png(image);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private static JsonObject error(String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        return reply;
    }

    private static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static String hex(String text) {
        return hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

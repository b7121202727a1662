/*
 * STAND-IN: the account server and the HTTP DNS service that the FennoLor SDK talks to, which
 * can't be had here. One small HTTP server on loopback, doing the work from the posted form fields:
 * signatures with a life, register, login with password, login with token, and HTTP DNS. It can be
 * started with accounts and banned names. Error codes are those that ErrorConstant describes.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public final class AccountServer implements HttpHandler {
    /** The port that src/main/assets/fennolor_sdk.properties names. */
    public static final int PORT = 18601;
    public static final long SIGN_LIFE_SECONDS = 3600;
    public static final long TOKEN_LIFE_SECONDS = 7 * 24 * 3600;

    /** The private half of the app_key in fennolor_sdk.properties (PKCS#8, Base64). */
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMKYB73twujllr/V5Qm9Cosqb/IPsLtJqaiXvoPd3ptozhrK8slwCWZphUqtdeUwTA4BLjTq7XPr2phIr+cqBTraWkKb5pop3eGeaNJ72Y/r63yWT0IXParvVawVVF7X3aLDlHmETW772F/pypAVyQRnyfUPyCPj88ogiTnnxxoRAgMBAAECgYB4SgJ/JbqWvVWywEYU/wbFgDYzK//TxnVaAnOCkGRLLT460bnDS76D0DbVMuTuCCz7ez9U9uRSBDncaRJTk2YnJQsrCIjt3xjLkXMdDgs6uN0zKFXJAF+pCQia/yNAmiTEoi+JwQzAj0ZzGyY5TmuyejsC5WX6LyPLfTu4dBiAAQJBAP41SskIMMhYpcDUfCBP4/nIUVcJNi6FnRq55nN6GGo/bH4SDQYAbbR38s1E4conVbiWlxFX2ReEz1TLs76CWHECQQDD9yqoE3OknNNB4oBpCJrvJ75sG6y6wx3AEtlmadjYjdcwJlePjH1CerLdRacWaxRcAaQopRJzRVumFVlfWquhAkEArSHopFBiwSC3C0TsoSkoMKfA1lFcyISRwnEYRk/CryIxJw/uNMc38HC9OhaO3Rq7JDPUAajeH0mB19PAwKCP0QJBAJyE+UwfpTkwjUfNWpUJ633jN6Pvgsn09/km1P+IwUtOFzb9GOit5IpJqD012dv9ENjf8rcICbGKD0abPLP9nqECQB5k9IctboP9cuNwDuxt+f7puogZ3xrxLZuqwmDcIurrfc7Un9xEpHo+bkr5NINzh77fh1HNojnZDrNtMF36F9M=";

    private static final class Account {
        final long userid;
        final String passwordMd5;

        Account(long userid, String passwordMd5) {
            this.userid = userid;
            this.passwordMd5 = passwordMd5;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Set<String> banned = ConcurrentHashMap.newKeySet();
    /** Signature, and token to name, each with its expiry in seconds since 1970. */
    private final Map<String, Long> signatures = new ConcurrentHashMap<>();
    private final Map<String, Map.Entry<String, Long>> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public void addAccount(String username, String password) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
        accounts.put(username, new Account(accounts.size() + 1, md5));
    }

    public void ban(String username) {
        banned.add(username);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/api/getsign": reply = getSign(); break;
                case "/api/register": reply = register(form); break;
                case "/api/loginwithpasswd": reply = loginWithPassword(form); break;
                case "/api/loginwithtoken": reply = loginWithToken(form); break;
                case "/d": reply = httpDns(form); break;
                default: reply = null;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject error(int code) throws Exception {
        return new JSONObject().put("retcode", code);
    }

    private JSONObject getSign() throws Exception {
        String sig = UUID.randomUUID().toString();
        long life = now() + SIGN_LIFE_SECONDS;
        signatures.put(sig, life);
        return new JSONObject().put("retcode", 0).put("sig", sig).put("life", life);
    }

    private boolean signatureLive(Map<String, String> form) {
        Long life = signatures.get(String.valueOf(form.get("sig")));
        return life != null && now() < life;
    }

    /** The password hash from passwd: RSA-decrypted, then the part before the time. */
    private static String passwordMd5(Map<String, String> form) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            cipher.init(Cipher.DECRYPT_MODE, key);
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(form.get("passwd"))), StandardCharsets.UTF_8);
            int bar = plain.lastIndexOf('|');
            return bar == 32 ? plain.substring(0, bar) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject register(Map<String, String> form) throws Exception {
        String username = form.get("username");
        String md5 = passwordMd5(form);
        if (username == null || username.isEmpty() || md5 == null) {
            return error(10002);
        }
        if (accounts.putIfAbsent(username, new Account(accounts.size() + 1, md5)) != null) {
            return error(10010);
        }
        return new JSONObject().put("retcode", 0).put("username", username);
    }

    private JSONObject loginWithPassword(Map<String, String> form) throws Exception {
        if (!signatureLive(form)) {
            return error(10001);
        }
        String username = form.get("username");
        if (banned.contains(username)) {
            return error(10072).put("forbid_message", "The account " + username + " is banned.");
        }
        Account account = username == null ? null : accounts.get(username);
        String md5 = passwordMd5(form);
        if (account == null || !account.passwordMd5.equals(md5)) {
            return error(10011);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, Map.entry(username, now() + TOKEN_LIFE_SECONDS));
        return new JSONObject().put("retcode", 0).put("token", token).put("userid", account.userid)
                .put("usertype", 1).put("username", username).put("nickname", username)
                .put("cellphone", "").put("email", "").put("loginname", username).put("showtype", 1);
    }

    private JSONObject loginWithToken(Map<String, String> form) throws Exception {
        if (!signatureLive(form)) {
            return error(10001);
        }
        Map.Entry<String, Long> session = tokens.get(String.valueOf(form.get("token")));
        if (session == null || now() >= session.getValue()) {
            return error(10020);
        }
        String username = session.getKey();
        return new JSONObject().put("retcode", 0).put("token", form.get("token"))
                .put("openid", accounts.get(username).userid).put("usertype", 1)
                .put("showname", username).put("showtype", 1);
    }

    private static JSONObject httpDns(Map<String, String> form) throws Exception {
        JSONArray ips = new JSONArray();
        for (InetAddress address : InetAddress.getAllByName(form.get("host"))) {
            ips.put(address.getHostAddress());
        }
        return new JSONObject().put("host", form.get("host")).put("ips", ips);
    }
}

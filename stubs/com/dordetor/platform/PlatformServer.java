/*
 * start opens a plain listener on port 80 and a TLS one on port 443, both on loopback, and each
 * accepted connection is served on its own thread. serve reads the request line, only the
 * Content-Length header and the body, then merges query and form parameters, with a body value
 * replacing a query value of the same name. handle runs under the class lock, which guards all the
 * static maps and counters, and routes by path prefix; every route not matched before the account
 * check needs AccID, Token and Uid that match one stored account. Answers are JSON built by ok or
 * refuse, except the payment page, which is HTML, and an order answer, which is that JSON in
 * Base64. A Google order made by order is kept until verify accepts it, and each FacOid is
 * accepted once.
 */
package com.dordetor.platform;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform's servers (login, server list, Facebook app id, game log, customer
 * service and payment): plain and in memory, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443.
 * The hosts file in stubs/ points the platform's host names here. It answers the JSON that the
 * SDK's screens read: "auth" "1" with "desc", or "auth" "0" with a reason in "desc"; it keeps the
 * accounts, tickets, orders and bindings made through it. Payment answers unpaid: a vendor payment
 * (PayTag "A") goes through only when a test has recorded it, and a Google order only with a
 * purchase that the billing stand-in gave.
 */
public final class PlatformServer {
    private static final String[] GAMES = { "NAC", "NAD", "NAE", "NAB", "LAD" };
    private static boolean started;
    private static int orderCount;

    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final List<Ticket> tickets = new ArrayList<Ticket>();
    private static final Map<String, Order> orders = new HashMap<String, Order>();
    private static final Set<String> verifiedGoogleOrders = new HashSet<String>();
    private static final Map<String, String> lastServer = new HashMap<String, String>();
    private static final List<String> vendorPayments = new ArrayList<String>();

    private static final class Account {
        final String accId = "G" + (accounts.size() + 1000001);
        final String guid = UUID.randomUUID().toString();
        final String uid = String.valueOf(accounts.size() + 5000001);
        final String token = UUID.randomUUID().toString();
        final String recoveryId = UUID.randomUUID().toString().substring(0, 8);
        String fbId = "";
    }

    private static final class Ticket {
        final String nid = String.valueOf(tickets.size() + 1);
        final String accId;
        final String gameId;
        final String subject;
        final List<String> messages = new ArrayList<String>();
        String status = "0";

        Ticket(String accId, String gameId, String subject) {
            this.accId = accId;
            this.gameId = gameId;
            this.subject = subject;
        }
    }

    private static final class Order {
        final String orderId = "O" + (++orderCount);
        final Account account;
        final String sku;

        Order(Account account, String sku) {
            this.account = account;
            this.sku = sku;
        }
    }

    /** Starts both listeners, once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress local = InetAddress.getByName("127.0.0.1");
        listen(new ServerSocket(80, 50, local));
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "changeit".toCharArray());
        // Robolectric puts Conscrypt first, after which the JDK's own TLS server fails.
        SSLContext tls = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        listen(tls.getServerSocketFactory().createServerSocket(443, 50, local));
        started = true;
    }

    /** A test's own call: the player has paid the vendor for one of this item. */
    public static synchronized void recordPayment(String uid, String sku) {
        vendorPayments.add(uid + "/" + sku);
    }

    /** Customer service answers a ticket, and may close it. */
    public static synchronized void answerTicket(String nid, String answer, boolean close) {
        for (Ticket t : tickets) {
            if (t.nid.equals(nid)) {
                t.messages.add(answer);
                t.status = close ? "1" : t.status;
            }
        }
    }

    private static void listen(final ServerSocket socket) {
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = socket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "platform-server-" + socket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            int contentLength = 0;
            for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    contentLength = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[contentLength];
            for (int read = 0; read < contentLength; ) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String target = requestLine.split(" ")[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            String answer;
            synchronized (PlatformServer.class) {
                answer = handle(path, params);
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            String type = answer.startsWith("<") ? "text/html" : "application/json";
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
                    + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            // The client went away; nothing to answer.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String handle(String path, Map<String, String> p) throws JSONException {
        String[] parts = path.split("/");
        if (path.startsWith("/auth_login/auth_game/")) {
            return login(p);
        } else if (path.startsWith("/fac_service/ServerList/")) {
            return serverList(parts[3], parts.length > 4 ? parts[4] : "");
        } else if (path.startsWith("/auth_sdk/get_fbappid/")) {
            return isGame(parts[3]) ? ok("FB_APP_" + parts[3]) : refuse("無此遊戲:" + parts[3]);
        } else if (path.startsWith("/auth_sdk/game_loginlog/")) {
            return gameLog(p);
        } else if (path.startsWith("/mobile_main/index/")) {
            return payPage(p);
        } else if (path.startsWith("/mobile_main/order/")) {
            return Base64.getEncoder().encodeToString(order(p).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/pay/google/verify/")) {
            return verify(p);
        }
        Account account = accounts.get(p.get("AccID"));
        if (account == null || !account.token.equals(p.get("Token")) || !account.uid.equals(p.get("Uid"))) {
            return refuse("請重新登入");
        } else if (path.startsWith("/auth_sdk/service_new/")) {
            return serviceNew(account, parts[3], p);
        } else if (path.startsWith("/auth_sdk/service_list/")) {
            JSONArray list = new JSONArray();
            for (Ticket t : tickets) {
                if (t.accId.equals(account.accId) && t.gameId.equals(p.get("GameID"))) {
                    list.put(new JSONObject().put("nid", t.nid).put("Subject", t.subject).put("Status", t.status));
                }
            }
            return ok(list);
        } else if (path.startsWith("/auth_sdk/service_query/")) {
            Ticket t = ticket(account, p.get("nid"));
            if (t == null) {
                return refuse("無此問題");
            }
            JSONArray list = new JSONArray();
            for (String m : t.messages) {
                list.put(new JSONObject().put("Content", m));
            }
            return ok(list);
        } else if (path.startsWith("/auth_login/accBind/")) {
            return bind(account, p.get("FBuid"));
        }
        return refuse("Not found: " + path);
    }

    private static String login(Map<String, String> p) throws JSONException {
        String accId = p.get("AccID");
        String loginType = p.get("LoginType");
        String sign = md5(accId + p.get("Pwd") + p.get("timecall") + p.get("GameID") + "YOUR_SIGN_SECRET" + loginType);
        if (!sign.equals(p.get("sign"))) {
            return refuse("簽章錯誤");
        }
        Account account;
        if ("0".equals(loginType)) {
            account = newAccount();
        } else if ("3".equals(loginType)) {
            account = accounts.get(accId);
            if (account == null || !account.token.equals(p.get("Pwd"))) {
                return refuse("帳號或密碼錯誤");
            }
        } else if ("4".equals(loginType) && !accId.isEmpty()) {
            account = null;
            for (Account a : accounts.values()) {
                if (a.fbId.equals(accId)) {
                    account = a;
                }
            }
            if (account == null) {
                account = newAccount();
                account.fbId = accId;
            }
        } else {
            return refuse("不支援的登入方式");
        }
        return ok(new JSONObject().put("Guid", account.guid).put("Uid", account.uid).put("AccID", account.accId)
                .put("SGAccID", account.fbId).put("RecoveryID", account.recoveryId).put("Token", account.token)
                .put("ProjectID", p.get("GameID")).put("AccWSGFlag", account.fbId.isEmpty() ? "0" : "1"));
    }

    private static Account newAccount() {
        Account account = new Account();
        accounts.put(account.accId, account);
        return account;
    }

    private static String serverList(String gameId, String guid) throws JSONException {
        if (!isGame(gameId)) {
            return refuse("無此遊戲:" + gameId);
        }
        JSONArray list = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            list.put(new JSONObject().put("ServerID", String.valueOf(i)).put("ServerName", gameId + "-" + i));
        }
        String last = lastServer.get(gameId + "/" + guid);
        return ok(new JSONObject().put("List", list).put("LastServerID", last == null ? "" : last));
    }

    private static String gameLog(Map<String, String> p) throws JSONException {
        String sign = md5(p.get("Guid") + p.get("GameID") + p.get("ServerID") + p.get("timecall") + "YOUR_GAME_LOG_SIGN_KEY");
        if (!sign.equals(p.get("sign"))) {
            return refuse("簽章錯誤");
        }
        lastServer.put(p.get("GameID") + "/" + p.get("Guid"), p.get("ServerID"));
        return ok("OK");
    }

    private static String serviceNew(Account account, String nid, Map<String, String> p) throws JSONException {
        String content = p.get("Content");
        if (content == null || content.trim().isEmpty()) {
            return refuse("請輸入內容");
        }
        if ("-1".equals(nid)) {
            String subject = p.get("Subject");
            if (subject == null || subject.trim().isEmpty()) {
                return refuse("請輸入主旨");
            }
            Ticket t = new Ticket(account.accId, p.get("GameID"), subject);
            t.messages.add(content);
            tickets.add(t);
            return ok("回報成功，問題編號 " + t.nid);
        }
        Ticket t = ticket(account, nid);
        if (t == null) {
            return refuse("無此問題");
        } else if ("1".equals(t.status)) {
            return refuse("此問題已結案");
        }
        t.messages.add(content);
        return ok("回覆成功");
    }

    private static Ticket ticket(Account account, String nid) {
        for (Ticket t : tickets) {
            if (t.nid.equals(nid) && t.accId.equals(account.accId)) {
                return t;
            }
        }
        return null;
    }

    private static String bind(Account account, String fbId) throws JSONException {
        if (fbId == null || fbId.isEmpty()) {
            return refuse("缺少Facebook帳號");
        }
        for (Account a : accounts.values()) {
            if (a != account && a.fbId.equals(fbId)) {
                return refuse("此Facebook帳號已綁定其他帳號");
            }
        }
        account.fbId = fbId;
        return ok(new JSONObject().put("AccWSGFlag", "1").put("SGAccID", fbId));
    }

    private static Account payer(Map<String, String> p) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(p.get("Uid")) && a.token.equals(p.get("Toek"))) {
                return a;
            }
        }
        return null;
    }

    private static String payPage(Map<String, String> p) {
        String sign = md5(p.get("Uid") + "SIGN_KEY_PLACEHOLDER" + p.get("GameID") + p.get("timecall") + p.get("ChannelID"));
        String query = "Uid=" + p.get("Uid") + "&Toek=" + p.get("Toek") + "&GameID=" + p.get("GameID")
                + "&ChannelID=" + p.get("ChannelID") + "&ServerID=" + p.get("ServerID");
        StringBuilder page = new StringBuilder("<html><body>");
        if (!sign.equals(p.get("sign")) || payer(p) == null) {
            page.append("<p>請重新登入</p>");
        } else {
            for (String sku : new String[] { "waa_30", "waa_150", "waa_300" }) {
                page.append("<button onclick=\"fetch('/mobile_main/order/?").append(query).append("&FacPayID=")
                        .append(sku).append("').then(r=>r.text()).then(a=>objResult.showResult(a))\">")
                        .append(sku).append("</button>");
            }
        }
        return page.append("</body></html>").toString();
    }

    private static String order(Map<String, String> p) throws JSONException {
        Account account = payer(p);
        if (account == null) {
            return refuse("請重新登入");
        }
        if ("A".equals(p.get("ChannelID"))) {
            // The vendor's own payment: unpaid unless a test recorded the player's payment.
            return vendorPayments.remove(account.uid + "/" + p.get("FacPayID"))
                    ? ok("儲值成功，商品 " + p.get("FacPayID")) : refuse("付款未完成");
        }
        Order order = new Order(account, p.get("FacPayID"));
        orders.put(order.orderId, order);
        return ok(new JSONObject().put("FacPayID", order.sku).put("OrderID", order.orderId)
                .put("Uid", account.uid).put("GoogleKey", "KEY_" + p.get("GameID")));
    }

    private static String verify(Map<String, String> p) throws JSONException {
        Order order = orders.get(p.get("OrderID"));
        JSONObject desc = new JSONObject(p.get("Desc"));
        if (order == null || !order.account.uid.equals(p.get("Uid"))) {
            return refuse("無此訂單");
        } else if (!order.sku.equals(desc.getString("FacPayID"))) {
            return refuse("商品不符");
        } else if (!verifiedGoogleOrders.add(desc.getString("FacOid"))) {
            return refuse("此筆Google訂單已處理");
        }
        orders.remove(order.orderId);
        return ok("儲值成功，訂單 " + order.orderId);
    }

    private static boolean isGame(String gameId) {
        for (String g : GAMES) {
            if (g.equals(gameId)) {
                return true;
            }
        }
        return false;
    }

    private static String ok(Object desc) throws JSONException {
        return new JSONObject().put("auth", "1").put("desc", desc).toString();
    }

    private static String refuse(String reason) throws JSONException {
        return new JSONObject().put("auth", "0").put("desc", reason).toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

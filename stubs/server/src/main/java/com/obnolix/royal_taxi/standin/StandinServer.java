/*
 * Stand-in for the app's remote servers. One port on localhost serves the driver API
 * (/driver/v1/en/...), the socket.io dispatch server (/socket.io/), the payment gateway (/v1/...)
 * and the ad log (/logging/v1/...), plus the pictures it received (/files/...).
 *
 *   java -jar stubs/server/target/standin-server.jar [port [data file]]
 *
 * The port is 8765 and the data the built-in data.json unless given.
 *
 * Started with -Dstandin.test=true it also accepts POST /test/paid (form field token): the next
 * payment-gateway transaction with that passenger token is paid. Without it no transaction is
 * ever paid. -Dstandin.log=true prints one line per HTTP request.
 */
package com.obnolix.royal_taxi.standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Starts netty-socketio and adds, in front of its handlers, one that answers every HTTP request
 * outside /socket.io/.
 */
public class StandinServer implements DriverApi.Hub {

    /** The app's handshake signing keys by channel type (TakeOrderFregment, CheckOrderFragment). */
    private static final Map<String, String> HANDSHAKE_KEYS = Map.of(
            "currentOrders", "YOUR_HANDSHAKE_HMAC_KEY",
            "orderHistory", "HMAC_KEY_PLACEHOLDER");

    /** A page to send as text/html. */
    static class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    /** One HTTP request: query and form fields, uploaded files, headers. */
    static class Req {
        String method;
        String path;
        String base;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();

        /** A form field, or else a query field, or null. */
        String p(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        String p(String name, String otherwise) {
            String value = p(name);
            return value == null ? otherwise : value;
        }

        String need(String name) {
            String value = p(name);
            if (value == null) {
                throw new DriverApi.ApiError(400, "缺少參數 " + name);
            }
            return value;
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private final int port;
    private final Gson gson = new Gson();
    private final DriverApi api;
    private final SocketIOServer socket;
    /** Handshaken dispatch sockets and their drivers' phones. */
    private final Map<UUID, String> sessions = new ConcurrentHashMap<>();
    /** Passenger tokens whose next transaction is paid (test hook). */
    private final Set<String> paidTokens = ConcurrentHashMap.newKeySet();
    private int nextTransactionId = 1;

    StandinServer(int port, DriverApi.Data data) {
        this.port = port;
        this.api = new DriverApi(data, this);
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(32 * 1024 * 1024);
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "standin-http", new HttpHandler());
            }
        });
        socket.addConnectListener(client -> client.sendEvent("handShakeRequired"));
        socket.addDisconnectListener(client -> sessions.remove(client.getSessionId()));
        socket.addEventListener("handShake", String.class, (client, json, ack) -> handShake(client, json));
        socket.addEventListener("getOrderList", Object.class, (client, ignored, ack) -> {
            String phone = sessions.get(client.getSessionId());
            if (phone == null) {
                client.sendEvent("handShakeRequired");
            } else {
                client.sendEvent("getOrderList", api.orderList(phone));
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        DriverApi.Data data;
        try (InputStreamReader in = new InputStreamReader(args.length > 1 ? new FileInputStream(args[1])
                : StandinServer.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, DriverApi.Data.class);
        }
        StandinServer server = new StandinServer(port, data);
        try {
            server.socket.start();
        } catch (Exception e) {
            // netty's threads would keep the process alive without a port
            System.err.println("stand-in server: cannot listen on " + port + ": " + e);
            System.exit(1);
        }
        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "standin-clock");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleAtFixedRate(server.api::tick, 1, 1, TimeUnit.SECONDS);
        System.out.println("stand-in server on " + port);
    }

    // ---- dispatch socket ----

    /**
     * Checks the signature e over the sent JSON without e (the app signs its model before adding
     * e, and Gson writes the fields in the same order), the time and the token.
     */
    private void handShake(SocketIOClient client, String json) {
        String phone = null;
        try {
            JsonObject model = JsonParser.parseString(json).getAsJsonObject();
            JsonElement e = model.remove("e");
            String key = HANDSHAKE_KEYS.get(model.get("channelType").getAsString());
            if (e != null && key != null && hmacSha256(key, gson.toJson(model)).equals(e.getAsString())
                    && api.freshTimestamp(model.get("ts").getAsString())) {
                phone = api.phoneForToken(model.get("token").getAsString());
            }
        } catch (RuntimeException e) {
            // not the app's model: refused below
        }
        if (phone == null) {
            client.sendEvent("handShake", DriverApi.map("data", "fail"));
        } else {
            sessions.put(client.getSessionId(), phone);
            client.sendEvent("handShake", DriverApi.map("data", "success"));
        }
    }

    @Override
    public void emit(String phone, String event, Object payload) {
        for (Map.Entry<UUID, String> session : sessions.entrySet()) {
            SocketIOClient client = session.getValue().equals(phone) ? socket.getClient(session.getKey()) : null;
            if (client != null) {
                client.sendEvent(event, payload);
            }
        }
    }

    @Override
    public Set<String> onlinePhones() {
        return new HashSet<>(sessions.values());
    }

    // ---- HTTP ----

    private class HttpHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest)) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            if (new QueryStringDecoder(request.uri()).path().startsWith("/socket.io")) {
                ctx.fireChannelRead(msg);
                return;
            }
            try {
                reply(ctx, request);
            } finally {
                request.release();
            }
        }
    }

    private void reply(ChannelHandlerContext ctx, FullHttpRequest request) {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Req req = null;
        try {
            req = parse(request);
            Object out = route(req);
            if (out instanceof Html) {
                type = "text/html; charset=utf-8";
                body = ((Html) out).text.getBytes(StandardCharsets.UTF_8);
            } else if (out instanceof byte[]) {
                type = "image/jpeg";
                body = (byte[]) out;
            } else if (out instanceof String) {
                type = "text/plain; charset=utf-8";
                body = ((String) out).getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (DriverApi.ApiError e) {
            status = e.code;
            body = gson.toJson(DriverApi.map("status", e.code, "msg", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(DriverApi.map("status", 500, "msg", "伺服器錯誤: " + e)).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        if (Boolean.getBoolean("standin.log")) {
            System.out.println(request.method() + " " + request.uri() + " -> " + status);
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status),
                Unpooled.wrappedBuffer(body));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
        HttpUtil.setContentLength(response, body.length);
        boolean keepAlive = HttpUtil.isKeepAlive(request);
        HttpUtil.setKeepAlive(response, keepAlive);
        if (keepAlive) {
            ctx.writeAndFlush(response);
        } else {
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private Req parse(FullHttpRequest request) {
        Req req = new Req();
        req.method = request.method().name();
        QueryStringDecoder uri = new QueryStringDecoder(request.uri());
        req.path = uri.path();
        uri.parameters().forEach((k, v) -> req.query.put(k, v.get(0)));
        request.headers().forEach(h -> req.headers.put(h.getKey().toLowerCase(), h.getValue()));
        String host = request.headers().get(HttpHeaderNames.HOST);
        req.base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        if (!request.content().isReadable()) {
            return req;
        }
        if (HttpPostRequestDecoder.isMultipart(request)) {
            HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
            try {
                for (InterfaceHttpData part : decoder.getBodyHttpDatas()) {
                    if (part instanceof FileUpload) {
                        req.files.put(part.getName(), ((FileUpload) part).get());
                    } else if (part instanceof Attribute) {
                        req.form.put(part.getName(), ((Attribute) part).getValue());
                    }
                }
            } catch (IOException e) {
                throw new DriverApi.ApiError(400, "無法讀取上載內容");
            } finally {
                decoder.destroy();
            }
        } else {
            String body = request.content().toString(StandardCharsets.UTF_8);
            new QueryStringDecoder(body, StandardCharsets.UTF_8, false).parameters()
                    .forEach((k, v) -> req.form.put(k, v.get(0)));
        }
        return req;
    }

    private Object route(Req req) {
        String path = req.path;
        if (path.startsWith("/driver/v1/en/")) {
            return api.handle(req, path.substring("/driver/v1/en/".length()));
        } else if (path.startsWith("/v1/")) {
            return gateway(req, path.substring("/v1/".length()));
        } else if (path.matches("/logging/v1/[^/]+/log/(view|click)/.+") && req.method.equals("GET")) {
            return "success";
        } else if (path.startsWith("/files/") && req.method.equals("GET")) {
            byte[] picture;
            synchronized (api) {
                picture = api.pictures.get(path.substring("/files/".length()));
            }
            if (picture == null) {
                throw new DriverApi.ApiError(404, "找不到檔案");
            }
            return picture;
        } else if (path.equals("/test/paid") && req.method.equals("POST") && Boolean.getBoolean("standin.test")) {
            paidTokens.add(req.need("token"));
            return DriverApi.ok(null);
        }
        throw new DriverApi.ApiError(404, "找不到 " + path);
    }

    // ---- payment gateway ----

    /**
     * me?include=stores and transactions/<storeId>, for the driver whose activated e-payment
     * token is the Bearer token. A transaction is pending unless /test/paid marked its passenger
     * token.
     */
    private Object gateway(Req req, String path) {
        String auth = req.header("Authorization");
        String phone = auth != null && auth.startsWith("Bearer ") ? api.phoneForPaymentToken(auth.substring(7)) : null;
        if (phone == null) {
            throw new DriverApi.ApiError(401, "Unauthenticated");
        }
        String store = "store-" + phone;
        if (path.equals("me") && req.method.equals("GET")) {
            return DriverApi.map("success", true, "data", DriverApi.map("stores", List.of(DriverApi.map("store_identifier", store))));
        }
        if (path.startsWith("transactions/") && req.method.equals("POST")) {
            if (!path.substring("transactions/".length()).equals(store)) {
                throw new DriverApi.ApiError(403, "Store does not belong to this account");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(req.need("amount"));
            } catch (NumberFormatException e) {
                throw new DriverApi.ApiError(400, "Invalid amount");
            }
            if (amount.signum() <= 0) {
                throw new DriverApi.ApiError(400, "Invalid amount");
            }
            String passenger = req.need("token");
            String status = paidTokens.remove(passenger) ? "paid" : "pending";
            int id;
            synchronized (this) {
                id = nextTransactionId++;
            }
            return DriverApi.map("success", true, "data", DriverApi.map("id", id, "store_identifier", store,
                    "gateway_id", req.p("gateway_id"), "amount", amount.toPlainString(), "currency", req.p("currency", "hkd"),
                    "status", status));
        }
        throw new DriverApi.ApiError(404, "Not found");
    }

    /** Lowercase hex HMAC, as UtilToolsManager.hmacSha256 makes it. */
    static String hmacSha256(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Backend replacement server for the Android event app (test stub, NOT the real live server).
// The socket.io server that sqlite.SocketInstance connects to (SplashScreenActivity.NODE_URL; here
// the base that the system property "norralix.socket" names), on netty-socketio, which speaks
// socket.io 1.x over engine.io 3 as the app's nkzawa 0.6.0 client does. It keeps who is connected
// to each event (user_connection) and relays each event the app emits to the clients listening for
// it. Events that only the organiser's side or the backend sends (message_received_<event>_<user>,
// node_*_received_<event>, the poll_*, qa_change_status/play/edit_question and session_live
// events) are pushed by the backend replacement's actions through emit: see BackendServer.socket().
package com.norralix.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.netty.channel.ChannelFuture;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class SocketServer {
    private final SocketIOServer io;
    private final int port;
    /** Clients that said who they are (user_connection): client id -> {user id, event id}. */
    private final Map<UUID, int[]> users = new ConcurrentHashMap<>();

    private SocketServer() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(0);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        io = new SocketIOServer(config);

        // user_connection (userId, token, eventId, "android"), MapNorralixActivity on each connect:
        // the client gets users_list_<event>, the others user_connected_<event>.
        io.addMultiTypeEventListener("user_connection", (client, args, ack) -> {
            int user = number(args.get(0)), event = number(args.get(2));
            users.put(client.getSessionId(), new int[]{user, event});
            JsonArray list = new JsonArray();
            for (int[] u : users.values()) {
                if (u[1] == event) list.add(object("user_id", u[0]));
            }
            client.sendEvent("users_list_" + event, list.toString());
            io.getBroadcastOperations().sendEvent("user_connected_" + event, client, object("user_id", user).toString());
        }, Object.class, Object.class, Object.class, Object.class);
        io.addDisconnectListener(client -> {
            int[] u = users.remove(client.getSessionId());
            if (u != null) io.getBroadcastOperations().sendEvent("user_disconnected_" + u[1], client, object("user_id", u[0]).toString());
        });

        // Q&A (qas.NativeQAItemFragment). With node Q&A on, a like changes the liker's own count
        // only through the relayed event, so these reach the sender too. No screen listens for
        // qa_add: a new question shows once the organiser's side changes its state.
        relay("qa_add", "qa_add_received", 3, 2, 1, true, a -> new Object[]{a.get(0)});
        relay("qa_add_like", "qa_add_like_received", 3, 2, 1, true, a -> new Object[]{a.get(0)});
        relay("qa_remove_like", "qa_remove_like_received", 3, 2, 1, true, a -> new Object[]{a.get(0)});
        // SplashScreenActivity.NEW_SOCKETS: qas (action, qa id or reply, sala, event, value).
        relay("qas", "qas_received", 5, 3, 2, true, a -> {
            JsonObject o = object("action", a.get(0));
            put(o, a.get(1) instanceof Number ? "qa_id" : "qa", a.get(1));
            put(o, "value", a.get(4));
            return new Object[]{o.toString()};
        });
        // The session chat (AgendaBoardFragment, BoardReplyActivity) and the stage's reactions
        // (AgendaDetailStreamFragment): the sender has already shown it, so the others get it.
        relay("send_board", "board_received", 3, 2, 1, false, a -> new Object[]{a.get(0)});
        relay("like_board_message", "like_board_message_received", 3, 2, 1, false, a -> new Object[]{a.get(0)});
        relay("dislike_board_message", "dislike_board_message_received", 3, 2, 1, false, a -> new Object[]{a.get(0)});
        relay("session_delete_message", "session_delete_message_received", 3, 1, 0, false,
                a -> new Object[]{object("message", a.get(2)).toString()});
        relay("room_reaction", "room_reaction_received", 3, 1, 0, false, a -> new Object[]{object("type", a.get(2)).toString()});
        // A 1:1 meeting's new status (SpeedMeetings' feedback and call screens); no screen of the
        // app listens for it.
        relay("meeting_update", "meeting_update_received", 3, 2, -1, false, a -> new Object[]{a.get(0), a.get(1)});

        ChannelFuture bound = (ChannelFuture) io.startAsync().syncUninterruptibly();
        port = ((InetSocketAddress) bound.channel().localAddress()).getPort();
    }

    /** Starts on a free port of 127.0.0.1. */
    public static SocketServer start() { return new SocketServer(); }

    public String baseUrl() { return "http://127.0.0.1:" + port; }

    /**
     * Sends the event to every connected client; the name carries the event (and user or session)
     * the app listens under, e.g. emit("message_received_" + event + "_" + toUser, messageId).
     * A JsonElement argument goes as its JSON text, the form the app's listeners parse.
     */
    public void emit(String name, Object... args) {
        Object[] out = args.clone();
        for (int i = 0; i < out.length; i++) if (out[i] instanceof JsonElement) out[i] = out[i].toString();
        io.getBroadcastOperations().sendEvent(name, out);
    }

    /**
     * Closes every connection and the port at once; the server's threads end in the background
     * (netty's graceful shutdown waits a quiet period), so that a test's teardown does not wait.
     */
    public void stop() {
        for (SocketIOClient c : io.getAllClients()) c.disconnect();
        Thread t = new Thread(io::stop, "socket-server-stop");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The app emits `emitted` with argc arguments, the event id at eventArg and the id that ends the
     * listened name at keyArg (-1: none); payload makes the listeners' arguments.
     */
    private void relay(String emitted, String received, int argc, int eventArg, int keyArg, boolean toSender,
                       Function<List<Object>, Object[]> payload) {
        Class<?>[] types = new Class<?>[argc];
        Arrays.fill(types, Object.class);
        io.addMultiTypeEventListener(emitted, (client, args, ack) -> {
            List<Object> a = args.getArgs();
            String name = received + "_" + number(a.get(eventArg)) + (keyArg < 0 ? "" : "_" + number(a.get(keyArg)));
            if (toSender) io.getBroadcastOperations().sendEvent(name, payload.apply(a));
            else io.getBroadcastOperations().sendEvent(name, client, payload.apply(a));
        }, types);
    }

    private static int number(Object o) { return Integer.parseInt(String.valueOf(o)); }

    private static JsonObject object(String key, Object value) { return put(new JsonObject(), key, value); }

    /** A number stays a number, anything else goes as a string. */
    private static JsonObject put(JsonObject o, String key, Object value) {
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }
}

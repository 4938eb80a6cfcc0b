// Stands in for Twitch's chat server: IRC with Twitch's tags (CAP REQ, PASS, NICK, JOIN, PING).
// It keeps its clients with their nick, token and channel, prints what it receives, and sends
// what is typed on its input to every client in a channel:
//   chat <user> <text>                   a chat message
//   cheer <user> <bits> <text>           a cheer (a chat message with the bits tag)
//   sub <user> <msg-id> <plan> [text]    a sub notice; msg-id sub, resub, subgift, anonsubgift,
//                                        giftpaidupgrade or anongiftpaidupgrade; plan Prime, 1000,
//                                        2000 or 3000
//   status                               lists the clients
// Start: java stubs/TwitchStub.java [port]   (port 6667 by default)

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TwitchStub {

    /** One connected client. */
    private final class Client {
        final Socket socket;
        final PrintWriter out;
        String nick;
        String token;
        String channel;
        boolean tags;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        }

        void send(String line) {
            out.print(line + "\r\n");
            out.flush();
        }
    }

    private final ServerSocket server;

    private final List<Client> clients = new CopyOnWriteArrayList<>();

    private int messageId;

    public TwitchStub(int port) throws IOException {
        server = new ServerSocket(port);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    Thread reader = new Thread(() -> serve(client));
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.out.println("Twitch chat stand-in on port " + port());
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Whether a client has joined a channel. */
    public boolean joined() {
        return clients.stream().anyMatch(c -> c.channel != null);
    }

    public void close() throws IOException {
        server.close();
        for (Client client : clients) {
            client.socket.close();
        }
    }

    private void serve(Client c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                System.out.println("< " + (line.startsWith("PASS ") ? "PASS ***" : line));
                String[] words = line.split(" ", 2);
                String arg = words.length > 1 ? words[1] : "";
                switch (words[0]) {
                    case "CAP":
                        c.tags = arg.contains("twitch.tv/tags");
                        c.send(":tmi.twitch.tv CAP * ACK " + arg.substring(arg.indexOf(':')));
                        break;
                    case "PASS":
                        c.token = arg;
                        break;
                    case "NICK":
                        if (c.token == null || !c.token.startsWith("oauth:") || c.token.length() == 6) {
                            c.send(":tmi.twitch.tv NOTICE * :Login authentication failed");
                            c.socket.close();
                            return;
                        }
                        c.nick = arg;
                        c.send(":tmi.twitch.tv 001 " + c.nick + " :Welcome, GLHF!");
                        break;
                    case "JOIN":
                        c.channel = arg.replace("#", "");
                        c.send(":" + c.nick + "!" + c.nick + "@" + c.nick + ".tmi.twitch.tv JOIN #" + c.channel);
                        c.send(":" + c.nick + ".tmi.twitch.tv 353 " + c.nick + " = #" + c.channel + " :" + c.nick);
                        c.send(":" + c.nick + ".tmi.twitch.tv 366 " + c.nick + " #" + c.channel + " :End of /NAMES list");
                        break;
                    case "PART":
                        c.channel = null;
                        break;
                    case "PING":
                        c.send(":tmi.twitch.tv PONG tmi.twitch.tv " + arg);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // the client left
        } finally {
            clients.remove(c);
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace(";", "\\:").replace(" ", "\\s");
    }

    /** The text after the first n words of the line. */
    private static String rest(String line, int n) {
        String[] parts = line.trim().split(" ", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    /** Handles one input line (see the top of the file). */
    public synchronized void type(String line) {
        String[] w = line.trim().split(" ");
        String user = w.length > 1 ? w[1] : "";
        String login = user.toLowerCase();
        String tags = "display-name=" + escape(user) + ";id=" + (++messageId) + ";login=" + login + ";tmi-sent-ts=" + System.currentTimeMillis();
        String from = ":" + login + "!" + login + "@" + login + ".tmi.twitch.tv PRIVMSG ";
        String head;
        String tail;
        if (w[0].equals("chat") && w.length > 2) {
            head = from;
            tail = " :" + rest(line, 2);
        } else if (w[0].equals("cheer") && w.length > 3) {
            tags = "bits=" + w[2] + ";" + tags;
            head = from;
            tail = " :" + rest(line, 3);
        } else if (w[0].equals("sub") && w.length > 3) {
            tags += ";msg-id=" + w[2] + ";msg-param-sub-plan=" + w[3] + ";system-msg=" + escape(user + " subscribed (" + w[2] + ", " + w[3] + ").");
            head = ":tmi.twitch.tv USERNOTICE ";
            tail = rest(line, 4).isEmpty() ? "" : " :" + rest(line, 4);
        } else if (w[0].equals("status")) {
            for (Client c : clients) {
                System.out.println("client " + c.nick + " in #" + c.channel + (c.tags ? " with tags" : ""));
            }
            return;
        } else {
            System.out.println("? chat <user> <text> | cheer <user> <bits> <text> | sub <user> <msg-id> <plan> [text] | status");
            return;
        }
        if (!joined()) {
            System.out.println("no client has joined a channel");
        }
        for (Client c : clients) {
            if (c.channel != null) {
                String out = (c.tags ? "@" + tags + " " : "") + head + "#" + c.channel + tail;
                c.send(out);
                System.out.println("> " + out);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        TwitchStub stub = new TwitchStub(args.length > 0 ? Integer.parseInt(args[0]) : 6667);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            stub.type(line);
        }
    }
}

// Stands in for the NORNETIX app: reports its scenes and its current scene over a plain line
// protocol to every client, "SCENES a|b|c" then "SCENE b", and again "SCENE x" on each switch.
// It prints what it receives. Input lines:
//   <scene>            switches to that scene (added to the list when new)
//   scenes a|b|c       replaces the scene list
// Start: java stubs/NornetixStub.java [port] [scene|scene|...]   (port 7450, scenes Intro|Game|Outro)

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NornetixStub {

    private final ServerSocket server;

    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();

    private final List<String> scenes = new ArrayList<>();

    private String current;

    public NornetixStub(int port, String sceneList) throws IOException {
        scenes.addAll(Arrays.asList(sceneList.split("\\|")));
        current = scenes.get(0);
        server = new ServerSocket(port);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                    synchronized (this) {
                        out.println("SCENES " + String.join("|", scenes));
                        out.println("SCENE " + current);
                        clients.add(out);
                    }
                    Thread reader = new Thread(() -> read(socket, out));
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.out.println("NORNETIX stand-in on port " + port() + ", scenes " + scenes + ", in " + current);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The number of connected clients. */
    public int clients() {
        return clients.size();
    }

    public void close() throws IOException {
        server.close();
        for (PrintWriter out : clients) {
            out.close();
        }
    }

    private void read(Socket socket, PrintWriter out) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                System.out.println("< " + line);
            }
        } catch (IOException e) {
            // the client left
        } finally {
            clients.remove(out);
        }
    }

    private void sendAll(String line) {
        for (PrintWriter out : clients) {
            out.println(line);
        }
        System.out.println("> " + line);
    }

    /** Handles one input line (see the top of the file). */
    public synchronized void type(String line) {
        line = line.trim();
        if (line.startsWith("scenes ")) {
            scenes.clear();
            scenes.addAll(Arrays.asList(line.substring(7).split("\\|")));
            sendAll("SCENES " + String.join("|", scenes));
        } else if (!line.isEmpty()) {
            if (!scenes.contains(line)) {
                scenes.add(line);
                sendAll("SCENES " + String.join("|", scenes));
            }
            current = line;
            sendAll("SCENE " + current);
        }
    }

    public static void main(String[] args) throws IOException {
        NornetixStub stub = new NornetixStub(args.length > 0 ? Integer.parseInt(args[0]) : 7450,
                args.length > 1 ? args[1] : "Intro|Game|Outro");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            stub.type(line);
        }
    }
}

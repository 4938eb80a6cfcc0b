// Stand-in for the MelnoLor controller (SE.Live), a Windows named-pipe host that the program's
// MelnoLorPipe talks to. Off Windows the pipe's name is a plain name in the program's working
// directory: this stand-in makes a FIFO under that name (with `mkfifo`), prints each line the
// program writes into it (the SYS$QUERY:STATE query on connect), answers that query from its state,
// and writes the controller's JSON events typed on its input:
//   state <function> on|off   e.g. "state alerts-mute on" (function = id after com.melnolor.obslive.)
//   functions [name...]       SYS$SUPPORT:FUNCTIONS; the names given are reported not available
//   signedin on|off           SYS$REPORT:STATE
//   exit                      the exit event
// Run it before the program, in the program's working directory:
//   java stubs/MelnoLorStub.java [directory]
// A FIFO reports length 0, so the program's read loop (made for a Windows pipe, whose length is the
// bytes waiting) does not take these events off Windows: see the README.

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class MelnoLorStub {

    static final String NAME = "\\\\\\\\.\\\\pipe\\\\StreamElementsObsLiveControllerServer";
    static final String PREFIX = "com.melnolor.obslive.";
    static final List<String> SUPPORT = List.of("alerts-mute", "alerts-pause", "alerts-pause-off",
            "alerts-pause-on", "alerts-skip", "cup-empty", "overlays-reload", "kappagen", "kappagen-pump");

    /** Function -> the word its state values start with ("<word>-on" / "<word>-off"). */
    static final Map<String, String> WORDS = new LinkedHashMap<>();
    static {
        WORDS.put("alerts-mute", "alerts-mute");
        WORDS.put("alerts-pause", "alerts-pause");
        WORDS.put("media-request", "media-request");
        WORDS.put("media-request-mute", "media-request-mute");
        WORDS.put("media-request-play-pause", "media-request-pause");
        WORDS.put("media-request-video", "media-request-video");
        WORDS.put("media-request-show-on-stream", "media-request-widget");
    }

    /** Lines the program wrote, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Boolean> on = new LinkedHashMap<>();
    private final Set<String> unsupported = new TreeSet<>();
    private boolean signedIn = true;
    private final File fifo;
    private final RandomAccessFile pipe;
    /** Lines this stand-in wrote: a FIFO hands them back to its own reader, which skips them. */
    private final ArrayDeque<String> own = new ArrayDeque<>();

    public MelnoLorStub(File directory) throws IOException, InterruptedException {
        for (String f : WORDS.keySet()) {
            on.put(f, f.equals("media-request") || f.equals("media-request-video") || f.equals("media-request-show-on-stream"));
        }
        fifo = new File(directory, NAME);
        fifo.delete();
        if (new ProcessBuilder("mkfifo", fifo.getPath()).inheritIO().start().waitFor() != 0) {
            throw new IOException("mkfifo failed for " + fifo);
        }
        pipe = new RandomAccessFile(fifo, "rw"); // read and write: opening never waits for the program
        Thread reader = new Thread(this::readLines, "MelnoLorStub reader");
        reader.setDaemon(true);
        reader.start();
        System.out.println("MelnoLor stand-in: FIFO " + fifo.getAbsolutePath());
    }

    private void readLines() {
        StringBuilder line = new StringBuilder();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = pipe.read(buffer)) > 0; ) {
                line.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                for (int end; (end = line.indexOf("\n")) >= 0; line.delete(0, end + 1)) {
                    String text = line.substring(0, end).trim();
                    synchronized (own) {
                        if (text.equals(own.peek())) {
                            own.poll();
                            continue;
                        }
                    }
                    received.add(text);
                    System.out.println("program -> " + text);
                    if (text.contains("\"SYS$QUERY:STATE\"")) {
                        StringBuilder answer = new StringBuilder(report());
                        for (String f : WORDS.keySet()) {
                            answer.append(' ').append(functionReport(f));
                        }
                        write(answer.toString());
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("MelnoLor stand-in: pipe closed: " + e.getMessage());
        }
    }

    /** Handles one typed command; returns false for an unknown one. */
    public synchronized boolean command(String text) throws IOException {
        String[] w = text.trim().split("\\s+");
        if (w[0].equals("state") && w.length == 3 && WORDS.containsKey(w[1])) {
            on.put(w[1], w[2].equalsIgnoreCase("on"));
            write(functionReport(w[1]));
        } else if (w[0].equals("functions")) {
            unsupported.clear();
            unsupported.addAll(List.of(w).subList(1, w.length));
            StringBuilder data = new StringBuilder();
            for (String f : SUPPORT) {
                data.append(data.length() > 0 ? "," : "").append('"').append(PREFIX).append(f).append("\":")
                        .append(!unsupported.contains(f));
            }
            write(event("SYS$SUPPORT:FUNCTIONS", "{" + data + "}"));
        } else if (w[0].equals("signedin") && w.length == 2) {
            signedIn = w[1].equalsIgnoreCase("on");
            write(report());
        } else if (w[0].equals("exit")) {
            write(event("exit", null));
        } else {
            return false;
        }
        return true;
    }

    private String report() {
        return event("SYS$REPORT:STATE", "{\"isSignedIn\":" + signedIn + "}");
    }

    private String functionReport(String f) {
        return event("SYS$REPORT:STATE:FUNCTION", "{\"function\":\"" + PREFIX + f + "\",\"state\":\""
                + WORDS.get(f) + (on.get(f) ? "-on" : "-off") + "\"}");
    }

    static String event(String name, String data) {
        return "{\"payload\":{\"class\":\"event\",\"event\":{\"name\":\"" + name + "\""
                + (data == null ? "" : ",\"data\":" + data) + "}}}";
    }

    /**
     * Writes one line in one write: one event, or several separated by a space (how MelnoLorPipe
     * splits one read into objects; a line break between them would fail to parse there).
     */
    private synchronized void write(String events) throws IOException {
        synchronized (own) {
            own.add(events);
        }
        pipe.write((events + "\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("stand-in -> " + events);
    }

    /** Removes the FIFO's name (the program keeps what it opened). */
    public void close() {
        fifo.delete();
    }

    public static void main(String[] args) throws Exception {
        MelnoLorStub stub = new MelnoLorStub(new File(args.length > 0 ? args[0] : "."));
        Runtime.getRuntime().addShutdownHook(new Thread(stub::close));
        System.out.println("Commands: state <function> on|off, functions [not available...], signedin on|off, exit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !stub.command(line)) {
                System.out.println("unknown command; functions: " + WORDS.keySet());
            }
        }
        stub.close();
    }
}

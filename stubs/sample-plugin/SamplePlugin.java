/*
 * Stands in for a plugin of the plugin folder (see plugin.json beside it): the plugin runner starts
 * it as a process in its folder, reads the "state <id> <value>" lines it prints, and asks it to end
 * with a "stop" line on its input. It counts up every period (milliseconds, default 1000, first
 * argument), prints the counter and its parity as states, and prints each line it receives.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SamplePlugin {

    private volatile boolean running = true;

    private int counter;

    /** Reads the input until "stop" or its end, then lets run() return. */
    private void listen() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = in.readLine(); line != null && running; line = in.readLine()) {
                System.out.println("received " + line);
                running = !line.trim().equals("stop");
            }
        } catch (IOException e) {
            System.out.println("input closed: " + e.getMessage());
        }
        running = false;
    }

    public void run(long period) throws InterruptedException {
        Thread input = new Thread(this::listen);
        input.setDaemon(true);
        input.start();
        System.out.println("Sample plugin started");
        while (running) {
            counter++;
            System.out.println("state sample.counter " + counter);
            System.out.println("state sample.parity " + (counter % 2 == 0 ? "even" : "odd"));
            System.out.flush();
            long end = System.currentTimeMillis() + period;
            while (running && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        System.out.println("Sample plugin stopped at " + counter);
    }

    public static void main(String[] args) throws InterruptedException {
        new SamplePlugin().run(args.length > 0 ? Long.parseLong(args[0]) : 1000);
    }
}

/*
 * Asks Java Sound once, on the first getInstance, for its mixers and sorts each mixer's name into
 * inputs if it offers capture lines and into outputs if it offers playback lines. A mixer that
 * offers both appears in both lists. Devices added later are not seen.
 */
package app.core.windows;

import app.core.audio.AudioSource;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * The sound system's input and output devices, through Java Sound, listed once.
 */
public final class WindowsAudio {

    private static WindowsAudio instance;

    private final List<AudioSource> inputs = new ArrayList<>();

    private final List<AudioSource> outputs = new ArrayList<>();

    private WindowsAudio() {
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(info);
            // A TargetDataLine is one the program reads from, so it marks an input device.
            if (mixer.isLineSupported(new Line.Info(TargetDataLine.class))) {
                inputs.add(new AudioSource(info.getName()));
            }
            if (mixer.isLineSupported(new Line.Info(SourceDataLine.class))) {
                outputs.add(new AudioSource(info.getName()));
            }
        }
    }

    public static synchronized WindowsAudio getInstance() {
        if (instance == null) {
            instance = new WindowsAudio();
        }
        return instance;
    }

    /**
     * Returns the held list itself.
     */
    public final List<AudioSource> getInputSources() {
        return inputs;
    }

    public final List<AudioSource> getOutputSources() {
        return outputs;
    }
}

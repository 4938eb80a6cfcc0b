/*
 * Scans every .java file under src/main/java for Messages.getString or Messages.get calls whose
 * first argument is a string literal, and collects each such key that the "messages" bundle lacks.
 */
package app.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MessagesTest {

    @Test
    void everyKeyUsedInTheSourcesIsInTheBundle() throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle("messages");
        // Only a quoted key right after the parenthesis matches, so keys built from variables or
        // concatenation are not checked.
        Pattern call = Pattern.compile("Messages\\.(?:getString|get)\\(\\s*\"([^\"]+)\"");
        List<String> missing = new ArrayList<>();
        int found = 0;
        // The path is relative to the working directory, so the test must run from the project
        // root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = call.matcher(Files.readString(file));
                while (m.find()) {
                    found++;
                    if (!bundle.containsKey(m.group(1))) {
                        missing.add(m.group(1));
                    }
                }
            }
        }
        // Requiring more than 100 matches keeps the test from passing when the walk or the pattern
        // finds nothing.
        assertTrue(found > 100);
        // Comparing against an empty list makes a failure print the missing keys.
        assertEquals(List.of(), missing);
    }
}

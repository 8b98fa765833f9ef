// Stand-in helper for the translation services: translates with Debian's Apertium command, and
// detects the source language as the installed one whose translation has the fewest unknown words.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Apertium {

    /** A translation and the source language it was made from (two-letter code). */
    public record Result(String text, String source) {
    }

    /** Two-letter codes and Apertium's codes of the languages the stand-in knows, in detection order. */
    private static final Map<String, String> LANGUAGES = new LinkedHashMap<>();

    static {
        LANGUAGES.put("en", "eng");
        LANGUAGES.put("es", "spa");
    }

    private static List<String> modes;

    private Apertium() {
    }

    /**
     * Accepts a code ("en", "es", "auto") or an English name ("English", "Spanish", "Detect
     * language"), any case; returns the code, "auto", or the input lowercased if unknown.
     */
    public static String toCode(String language) {
        String value = language == null ? "" : language.trim().toLowerCase(Locale.ROOT);
        switch (value) {
            case "", "auto", "detect language":
                return "auto";
            case "english":
                return "en";
            case "spanish":
                return "es";
            default:
                return value;
        }
    }

    /**
     * Translates text line by line. A null, empty or auto source is detected. The same source and
     * target give the text unchanged.
     *
     * @throws IllegalArgumentException for a language pair Apertium has not installed
     */
    public static Result translate(String text, String source, String target) throws IOException {
        String from = toCode(source);
        String to = toCode(target);
        if (from.equals("auto")) {
            from = detect(text);
        }
        if (from.equals(to)) {
            return new Result(text, from);
        }
        String mode = mode(from, to);
        if (mode == null) {
            throw new IllegalArgumentException("Unsupported language pair: " + from + " to " + to);
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            lines.add(line.isBlank() ? line : run(mode, line, true));
        }
        return new Result(String.join("\n", lines), from);
    }

    /** The installed language whose translation of the text has the fewest unknown words. */
    public static String detect(String text) throws IOException {
        String best = null;
        long fewest = Long.MAX_VALUE;
        String flat = text.replace('\n', ' ');
        for (String code : LANGUAGES.keySet()) {
            String mode = modeFrom(code);
            if (mode == null) {
                continue;
            }
            long unknown = stars(run(mode, flat, false)) - stars(flat);
            if (unknown < fewest) {
                fewest = unknown;
                best = code;
            }
        }
        if (best == null) {
            throw new IOException("No Apertium language pair is installed");
        }
        return best;
    }

    private static long stars(String text) {
        return text.chars().filter(c -> c == '*').count();
    }

    /** The installed mode from one language to another, or null. */
    private static String mode(String from, String to) throws IOException {
        String mode = LANGUAGES.get(from) + "-" + LANGUAGES.get(to);
        return LANGUAGES.containsKey(from) && LANGUAGES.containsKey(to) && modes().contains(mode) ? mode : null;
    }

    /** Any installed mode from the language to another known one, or null. */
    private static String modeFrom(String from) throws IOException {
        for (String to : LANGUAGES.keySet()) {
            if (!to.equals(from) && mode(from, to) != null) {
                return mode(from, to);
            }
        }
        return null;
    }

    private static synchronized List<String> modes() throws IOException {
        if (modes == null) {
            modes = new ArrayList<>();
            for (String line : exec(List.of("apertium", "-l"), "").split("\n")) {
                if (!line.isBlank()) {
                    modes.add(line.trim());
                }
            }
        }
        return modes;
    }

    /** Translates one line; without clean, unknown words are marked with '*'. */
    private static String run(String mode, String line, boolean clean) throws IOException {
        List<String> command = clean ? List.of("apertium", "-u", mode) : List.of("apertium", mode);
        String out = exec(command, line + "\n");
        return out.endsWith("\n") ? out.substring(0, out.length() - 1) : out;
    }

    private static String exec(List<String> command, String input) throws IOException {
        Path in = Files.createTempFile("apertium", ".txt");
        try {
            Files.writeString(in, input, StandardCharsets.UTF_8);
            Process process = new ProcessBuilder(command)
                    .redirectInput(in.toFile())
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException(String.join(" ", command) + " failed");
            }
            return out;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(in);
        }
    }
}

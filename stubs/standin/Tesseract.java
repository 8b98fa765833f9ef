// Stand-in helper for the text recognisers (Cloud Vision and the on-device one): runs Debian's
// tesseract on an image and reads its TSV output into blocks, paragraphs, lines and words.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Tesseract {

    /** A box in image pixels. */
    public record Box(int left, int top, int width, int height) {
        public int right() {
            return left + width;
        }

        public int bottom() {
            return top + height;
        }

        /** The smallest box holding both. */
        public Box union(Box other) {
            int l = Math.min(left, other.left);
            int t = Math.min(top, other.top);
            return new Box(l, t, Math.max(right(), other.right()) - l, Math.max(bottom(), other.bottom()) - t);
        }
    }

    public record Word(String text, Box box) {
    }

    public record Line(Box box, List<Word> words) {
        /** The words joined by single spaces. */
        public String text() {
            List<String> texts = new ArrayList<>();
            for (Word word : words) {
                texts.add(word.text());
            }
            return String.join(" ", texts);
        }
    }

    public record Paragraph(Box box, List<Line> lines) {
    }

    public record Block(Box box, List<Paragraph> paragraphs) {
        public List<Line> lines() {
            List<Line> lines = new ArrayList<>();
            for (Paragraph paragraph : paragraphs) {
                lines.addAll(paragraph.lines());
            }
            return lines;
        }

        /** The lines joined by newlines. */
        public String text() {
            List<String> texts = new ArrayList<>();
            for (Line line : lines()) {
                texts.add(line.text());
            }
            return String.join("\n", texts);
        }
    }

    /** A page with no text has no blocks; blocks, paragraphs and lines are never empty. */
    public record Page(int width, int height, List<Block> blocks) {
    }

    private Tesseract() {
    }

    /** Recognises the image (any format tesseract reads, e.g. PNG or JPEG). */
    public static Page read(byte[] image) throws IOException {
        Path file = Files.createTempFile("tesseract", ".img");
        try {
            Files.write(file, image);
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("tesseract could not read the image (exit " + exit + ")");
            }
            return parse(tsv);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /**
     * Reads tesseract's TSV: level 1 page, 2 block, 3 paragraph, 4 line, 5 word, then left, top,
     * width, height, conf and text; each row follows the row of its parent.
     */
    static Page parse(String tsv) {
        int width = 0;
        int height = 0;
        List<Block> blocks = new ArrayList<>();
        Block block = null;
        Paragraph paragraph = null;
        Line line = null;
        for (String row : tsv.split("\n")) {
            String[] cells = row.split("\t", -1);
            if (cells.length < 12 || !cells[0].matches("\\d")) {
                continue;
            }
            Box box = new Box(Integer.parseInt(cells[6]), Integer.parseInt(cells[7]),
                    Integer.parseInt(cells[8]), Integer.parseInt(cells[9]));
            switch (Integer.parseInt(cells[0])) {
                case 1 -> {
                    width = box.width();
                    height = box.height();
                }
                case 2 -> {
                    block = new Block(box, new ArrayList<>());
                    blocks.add(block);
                }
                case 3 -> {
                    paragraph = new Paragraph(box, new ArrayList<>());
                    block.paragraphs().add(paragraph);
                }
                case 4 -> {
                    line = new Line(box, new ArrayList<>());
                    paragraph.lines().add(line);
                }
                case 5 -> {
                    // Tesseract's confidence column is never read, so no word built here carries a
                    // confidence, unlike Cloud Vision, which reports one for each word.
                    String text = cells[11].trim();
                    if (!text.isEmpty()) {
                        line.words().add(new Word(text, box));
                    }
                }
                default -> {
                }
            }
        }
        // Drop what holds no words (tesseract reports blank areas as empty blocks)
        for (Block b : blocks) {
            for (Paragraph p : b.paragraphs()) {
                p.lines().removeIf(l -> l.words().isEmpty());
            }
            b.paragraphs().removeIf(p -> p.lines().isEmpty());
        }
        blocks.removeIf(b -> b.paragraphs().isEmpty());
        return new Page(width, height, blocks);
    }
}

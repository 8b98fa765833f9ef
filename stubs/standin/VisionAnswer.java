// Stand-in helper for Cloud Vision's text detection: turns a tesseract page into an
// AnnotateImageResponse (textAnnotations and fullTextAnnotation) as JSON.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Builds a Cloud Vision text-detection response from a tesseract page, walking blocks, paragraphs,
 * lines and words once to fill both textAnnotations and fullTextAnnotation.
 */
final class VisionAnswer {

    private VisionAnswer() {
    }

    /**
     * The whole text is each line's words joined by single spaces, every line ending in a newline;
     * textAnnotations holds that text first and then every word in reading order.
     */
    static JsonObject of(Tesseract.Page page) {
        JsonObject answer = new JsonObject();
        if (page.blocks().isEmpty()) {
            return answer;
        }
        StringBuilder text = new StringBuilder();
        JsonArray words = new JsonArray();
        JsonArray blocks = new JsonArray();
        Tesseract.Box all = null;
        for (Tesseract.Block block : page.blocks()) {
            all = all == null ? block.box() : all.union(block.box());
            JsonArray paragraphs = new JsonArray();
            for (Tesseract.Paragraph paragraph : block.paragraphs()) {
                JsonArray paragraphWords = new JsonArray();
                for (int l = 0; l < paragraph.lines().size(); l++) {
                    Tesseract.Line line = paragraph.lines().get(l);
                    text.append(line.text()).append('\n');
                    for (int w = 0; w < line.words().size(); w++) {
                        Tesseract.Word word = line.words().get(w);
                        String end = w < line.words().size() - 1 ? "SPACE"
                                : l < paragraph.lines().size() - 1 ? "EOL_SURE_SPACE" : "LINE_BREAK";
                        paragraphWords.add(word(word, end));
                        JsonObject annotation = new JsonObject();
                        annotation.addProperty("description", word.text());
                        annotation.add("boundingPoly", poly(word.box()));
                        words.add(annotation);
                    }
                }
                JsonObject p = new JsonObject();
                p.add("boundingBox", poly(paragraph.box()));
                p.add("words", paragraphWords);
                paragraphs.add(p);
            }
            JsonObject b = new JsonObject();
            b.add("boundingBox", poly(block.box()));
            b.add("paragraphs", paragraphs);
            // Every block is tagged TEXT in this stub, whereas Cloud Vision can also report other
            // block types such as TABLE or PICTURE.
            b.addProperty("blockType", "TEXT");
            blocks.add(b);
        }

        JsonObject whole = new JsonObject();
        whole.addProperty("locale", locale(text.toString()));
        whole.addProperty("description", text.toString());
        whole.add("boundingPoly", poly(all));
        JsonArray textAnnotations = new JsonArray();
        textAnnotations.add(whole);
        textAnnotations.addAll(words);

        JsonObject p = new JsonObject();
        p.addProperty("width", page.width());
        p.addProperty("height", page.height());
        p.add("blocks", blocks);
        JsonArray pages = new JsonArray();
        pages.add(p);
        JsonObject fullText = new JsonObject();
        fullText.add("pages", pages);
        fullText.addProperty("text", text.toString());

        answer.add("textAnnotations", textAnnotations);
        answer.add("fullTextAnnotation", fullText);
        return answer;
    }

    /** Tesseract boxes words only, so each character gets an even share of the word's width. */
    private static JsonObject word(Tesseract.Word word, String breakType) {
        Tesseract.Box box = word.box();
        int[] chars = word.text().codePoints().toArray();
        JsonArray symbols = new JsonArray();
        for (int i = 0; i < chars.length; i++) {
            int left = box.left() + box.width() * i / chars.length;
            int right = box.left() + box.width() * (i + 1) / chars.length;
            JsonObject symbol = new JsonObject();
            symbol.addProperty("text", new String(chars, i, 1));
            symbol.add("boundingBox", poly(new Tesseract.Box(left, box.top(), right - left, box.height())));
            if (i == chars.length - 1) {
                JsonObject detectedBreak = new JsonObject();
                detectedBreak.addProperty("type", breakType);
                JsonObject property = new JsonObject();
                property.add("detectedBreak", detectedBreak);
                symbol.add("property", property);
            }
            symbols.add(symbol);
        }
        // Symbols, words, blocks and pages get no confidence value in this stub, unlike Cloud
        // Vision's fullTextAnnotation, which scores each of them.
        JsonObject w = new JsonObject();
        w.add("boundingBox", poly(box));
        w.add("symbols", symbols);
        return w;
    }

    /** Four vertices clockwise from the top left. */
    private static JsonObject poly(Tesseract.Box box) {
        JsonArray vertices = new JsonArray();
        vertices.add(vertex(box.left(), box.top()));
        vertices.add(vertex(box.right(), box.top()));
        vertices.add(vertex(box.right(), box.bottom()));
        vertices.add(vertex(box.left(), box.bottom()));
        JsonObject poly = new JsonObject();
        poly.add("vertices", vertices);
        return poly;
    }

    private static JsonObject vertex(int x, int y) {
        JsonObject vertex = new JsonObject();
        vertex.addProperty("x", x);
        vertex.addProperty("y", y);
        return vertex;
    }

    private static String locale(String text) {
        try {
            return Apertium.detect(text);
        } catch (IOException e) {
            return "und";
        }
    }
}

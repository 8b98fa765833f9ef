// Stand-in for the on-device text recogniser's result (an ML-Kit-like recogniser, renamed): the
// recognised blocks, each with its lines, text and box.
package ocr;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

public final class VisionResult {
    private final List<Block> blocks;

    VisionResult(List<Block> blocks) {
        this.blocks = blocks;
    }

    public List<Block> getTextBlocks() {
        return blocks;
    }

    /** What lines and blocks share: a text and an upright box. */
    public abstract static class Text {
        private final String text;
        private final Rect box;

        Text(String text, Rect box) {
            this.text = text;
            this.box = box;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return box;
        }

        /** Clockwise from the top left: top left, top right, bottom right, bottom left. */
        public Point[] getCornerPoints() {
            // These are always the corners of the upright box, so a tilted line shows no tilt. ML
            // Kit's corner points follow the text's own slant.
            return new Point[] {new Point(box.left, box.top), new Point(box.right, box.top),
                    new Point(box.right, box.bottom), new Point(box.left, box.bottom)};
        }
    }

    /** A line of words joined by single spaces. */
    public static final class Line extends Text {
        Line(String text, Rect box) {
            super(text, box);
        }
    }

    /** A block of lines; its text is the lines joined by newlines. */
    public static final class Block extends Text {
        private final List<Line> lines;

        Block(String text, Rect box, List<Line> lines) {
            super(text, box);
            this.lines = lines;
        }

        public List<Line> getLines() {
            return lines;
        }
    }
}

// Stand-in for the on-device text recogniser's client (an ML-Kit-like recogniser, renamed): reads
// the text of a bitmap with Debian's tesseract on a background thread.
package ocr;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ocrconfig.VisionConfig;
import ocrinput.ImageInput;
import standin.Tesseract;

public final class VisionClient {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "vision-client");
        thread.setDaemon(true);
        return thread;
    });

    private VisionClient() {
    }

    /**
     * The config is ignored here, unlike ML Kit's getClient, whose options choose the recogniser;
     * every client reads text with tesseract on the one shared daemon worker thread, so process
     * calls from all clients run one after another.
     */
    public static VisionClient getClient(VisionConfig config) {
        return new VisionClient();
    }

    /** Completes with the blocks found, none for an image without text; listeners run on the main thread. */
    public Task<VisionResult> process(ImageInput input) {
        TaskCompletionSource<VisionResult> source = new TaskCompletionSource<>();
        WORKER.execute(() -> {
            try {
                source.setResult(recognise(upright(input)));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static Bitmap upright(ImageInput input) {
        Bitmap bitmap = input.getBitmap();
        if (input.getRotationDegrees() % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(input.getRotationDegrees());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static VisionResult recognise(Bitmap bitmap) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)) {
            throw new IllegalStateException("Could not encode the bitmap");
        }
        List<VisionResult.Block> blocks = new ArrayList<>();
        for (Tesseract.Block block : Tesseract.read(png.toByteArray()).blocks()) {
            List<VisionResult.Line> lines = new ArrayList<>();
            for (Tesseract.Line line : block.lines()) {
                lines.add(new VisionResult.Line(line.text(), rect(line.box())));
            }
            blocks.add(new VisionResult.Block(block.text(), rect(block.box()), lines));
        }
        return new VisionResult(blocks);
    }

    private static Rect rect(Tesseract.Box box) {
        return new Rect(box.left(), box.top(), box.right(), box.bottom());
    }
}

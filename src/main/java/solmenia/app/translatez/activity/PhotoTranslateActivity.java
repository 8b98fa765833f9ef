/*
 * Turns a camera shot, a picked image or a Uri passed in the intent into a translated overlay. The
 * image is loaded, can be cropped, and is then sent for text recognition: the Cloud Vision API
 * when connected, or the VisionClient recognizer when offline or when the cloud call fails. The
 * result is split into lines or blocks with boxes and translated piece by piece, then drawn over
 * the picture next to a result bitmap built by BitmapInpainter. The last recognition result is
 * kept on MainApplication as lastCloudResponse or lastOfflineResult, so a change of language or of
 * line/block mode can re-parse it without recognizing again. Each run fills textBlocks slots by
 * position while completedCount counts callbacks up to totalCount; onBlockTranslated then shows
 * the filled slots and saves a history record on a worker thread. The cloud parsers read
 * scaledBitmap, which createVisionRequest sets, so a cloud response can only be parsed after that
 * request was built.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Block;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.Page;
import com.google.api.services.vision.v1.model.Paragraph;
import com.google.api.services.vision.v1.model.Symbol;
import com.google.api.services.vision.v1.model.TextAnnotation;
import com.google.api.services.vision.v1.model.Vertex;
import com.google.api.services.vision.v1.model.Word;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;

import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;
import solmenia.app.translatez.R;

import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.core.AdManager;
import core.BitmapInpainter;
import app.core.DatabaseManager;
import app.core.DialogHelper;
import app.core.ModelPrefs;
import app.core.OfflineTranslator;
import app.core.ToggleStore;
import core.TranslateQuota;

import labels.PaintLabelView;
import labels.TextLabelView;
import ui.ImagePreviewView;

import listeners.OnLabelTouchListener;

import app.model.HistoryItem;
import app.model.Language;
import app.model.LanguageSelection;
import app.model.Place;
import app.model.Quadrilateral;
import app.model.TextBlockItem;

import app.translate.remote.ApiClients;
import app.translate.remote.TranslationService;

import util.BitmapUtils;
import util.DebugLog;
import util.DisplayUtils;
import app.translate.util.FileDeleter;
import app.translate.util.SignatureHasher;
import util.UriPathResolver;

import databinding.PhotoTranslateBinding;
import app.enums.LanguageDirection;

import ocr.VisionClient;
import ocr.VisionResult;

import ocrinput.ImageInput;
import ocrconfig.VisionConfig;

import org.opencv.android.OpenCVLoader;

/**
 * Listens to the line/block radio group itself, and points the base class's container fields at
 * this layout in onCreate before anything else uses them.
 */
public class PhotoTranslateActivity extends BaseTranslateActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Log tag, also used by the static CloudVisionTask for its request logging.
     */
    private static final String TAG = "PhotoTranslateApi";
    /**
     * Intent and saved-state keys; the four image keys are written together in onSaveInstanceState
     * and read back together in onCreate.
     */
    private static final String EXTRA_FROM_TAB_TEXT = "from_tab_text_extra";
    private static final String EXTRA_URI = "uri_extra";
    private static final String EXTRA_DETECT_OBJECT_ID = "detectObjectId";
    private static final String EXTRA_IS_DETECTING = "isDetecting";
    private static final String EXTRA_ENABLE_CAMERA = "enableShowCamera";
    private static final String EXTRA_ORIGINAL_URI = "originalUriString";
    private static final String EXTRA_CROPPED_URI = "croppedUriString";
    private static final String EXTRA_TEXT_DESC = "textDescription";
    private static final String EXTRA_USE_CHANGED_LANG = "useChangedLanguage";
    /**
     * Analytics event names logged when the user switches to line mode or block mode.
     */
    private static final String EVENT_LINE_MODE = "show_line_type";
    private static final String EVENT_BLOCK_MODE = "show_block_type";
    /**
     * Longest-side limits applied in loadBitmapFromUri: images above DEFAULT_MAX_DIM are scaled
     * down, to WIDEN_MAX_DIM instead when their longest side exceeds MAX_WIDEN_DIM.
     */
    private static final int DEFAULT_MAX_DIM = 1928;
    private static final int MAX_WIDEN_DIM = 5500;
    private static final int WIDEN_MAX_DIM = 3000;
    /**
     * Quality used when saveRecord writes history images; the temporary restore and crop files use
     * 100 instead.
     */
    private static final int JPEG_QUALITY = 70;
    /**
     * Slot count of textBlocks in the block and offline parsers, whose piece count is not known
     * until parsing ends.
     */
    private static final int MAX_TEXT_BLOCKS = 1000;
    /**
     * True while the live camera is the active view; a capture, a gallery pick or a Uri extra
     * clears it. It drives updateViewVisibility and whether the lifecycle methods open and close
     * the camera. resetAll sets it back.
     */
    private boolean enableShowCamera = true;
    /**
     * Set when the camera is opened and cleared when it is closed or a picture is requested, so
     * takePhoto ignores presses until the camera is opened again.
     */
    private boolean cameraReady = false;
    private boolean flashOn = false;
    /**
     * True from startDetection or a re-parse until showTranslatedOverlay or showNoTextError.
     * onBackPressed uses it to cancel a run, and onBlockTranslated finishes a run only while it is
     * set. It is saved with the state, so a recreated activity that has its image back restarts
     * translation.
     */
    private boolean detecting = false;
    /**
     * Set by onRetranslateRequested so that the next language picker result re-runs translation
     * even when the result bar is hidden; cleared once it is used.
     */
    private boolean useChangedLanguage = false;
    /**
     * Set when the offline recognizer is used; showResults then shows a one-time toast and clears
     * it.
     */
    private boolean offlineNoticePending = false;
    /**
     * Set after a camera capture; back and close then return to the camera through resetAll
     * instead of finishing the activity.
     */
    private boolean resetOnBack = false;
    /**
     * Timestamps of one run: detection start, start of parsing the recognition result, and the
     * last translated piece. They feed only the timing events in onBlockTranslated.
     */
    Date detectStartTime;
    Date responseTime;
    Date translateEndTime;

    private PhotoTranslateBinding binding;

    private Language detectLanguage;
    private Language targetLanguage;

    /**
     * One slot per translated piece, written by position from translation callbacks that can
     * arrive in any order; set to null after a run completes so late callbacks skip their write.
     */
    private Place[] textBlocks;
    /**
     * The pieces currently drawn: either the non-null textBlocks slots of the last run or the list
     * stored on currentRecord for the chosen mode. showTranslatedOverlay draws them and
     * saveRecordAsync stores them.
     */
    private RealmList<Place> resultBlocks;

    /**
     * Full loaded image after rotation and size limiting; crops always start from it.
     */
    private Bitmap originalBitmap = null;
    /**
     * The image that is recognized and drawn over. It is the same object as originalBitmap until a
     * crop replaces it.
     */
    private Bitmap croppedBitmap = null;
    /**
     * The copy encoded for Cloud Vision. Its width divided by croppedBitmap's width is the ratio
     * used to map cloud coordinates back onto croppedBitmap.
     */
    private Bitmap scaledBitmap = null;
    /**
     * Result image from BitmapInpainter; when present, the translated image layout is shown
     * alongside the overlay.
     */
    private Bitmap resultBitmap = null;
    /**
     * The cloud request in flight, if any; cancelled on a new request, on back during detection
     * and in onDestroy.
     */
    private CloudVisionTask cloudTask = null;
    /**
     * Recognized source text, stored with the history record and kept across recreation.
     */
    private String recognizedText = "";
    /**
     * Callback counter and expected piece count for the current run; the parsers reset the counter
     * and set the total before dispatching translations.
     */
    private int completedCount = 0;
    private int totalCount = 0;
    /**
     * Whether a run has produced results; the show-translation button does nothing until it is
     * set.
     */
    private boolean hasResults = false;
    private boolean fromTabText = false;
    private boolean starred = false;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started; crop results arrive in onCropResult.
     */
    private final ActivityResultLauncher<CropImageContractOptions> cropLauncher =
            registerForActivityResult(new CropImageContract(), result -> onCropResult(result));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base-class fields are assigned from the binding here; later code reaches those views
        // through bottomBar, resultsContainer, topInsetView and translatedImageContainer.
        binding = PhotoTranslateBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        bottomBar = binding.resultBottomLayout;
        topBar = binding.topBarLayout;
        resultsContainer = binding.resultsLayout;
        overlayContainer = binding.overlayLayout;
        topInsetView = binding.headerLayout;
        translatedImageContainer = binding.translatedImageLayout;

        // On restore, the bitmaps are read back from the temp files written in
        // onSaveInstanceState; when the camera is on or no image was loaded, only the flags are
        // restored.
        if (savedInstanceState != null) {
            // The history record is looked up again by id so that mode switches after recreation
            // can reuse its stored line or block items.
            if (savedInstanceState.containsKey(EXTRA_DETECT_OBJECT_ID)) {
                String objectId = savedInstanceState.getString(EXTRA_DETECT_OBJECT_ID);
                currentRecord = DatabaseManager.getInstance().findHistoryItem(objectId);
            }

            detecting = savedInstanceState.getBoolean(EXTRA_IS_DETECTING);
            enableShowCamera = savedInstanceState.getBoolean(EXTRA_ENABLE_CAMERA);
            // onSaveInstanceState writes the image keys only when the camera is off and both
            // bitmaps exist, so checking one key is enough to read the rest.
            if (!enableShowCamera && savedInstanceState.containsKey(EXTRA_ORIGINAL_URI)) {
                recognizedText = savedInstanceState.getString(EXTRA_TEXT_DESC);
                useChangedLanguage = savedInstanceState.getBoolean(EXTRA_USE_CHANGED_LANG);

                String originalUriString = savedInstanceState.getString(EXTRA_ORIGINAL_URI);
                String croppedUriString = savedInstanceState.getString(EXTRA_CROPPED_URI);
                Uri originalUri = Uri.parse(originalUriString);
                Uri croppedUri = Uri.parse(croppedUriString);
                // Passing false keeps the original from being taken as the cropped image; the
                // cropped file is loaded on the next line and shown there.
                loadBitmapFromUri(originalUri, false);
                loadCroppedUri(croppedUri);
            }
        } else {
            // Without saved state, a Uri extra switches straight to image mode; otherwise the
            // camera stays on. A failure while reading the intent is only printed, leaving the
            // camera path.
            try {
                Bundle bundle = getIntent().getExtras();
                fromTabText = getIntent().getBooleanExtra(EXTRA_FROM_TAB_TEXT, false);
                if (bundle != null) {
                    if (bundle.containsKey(EXTRA_URI)) {
                        enableShowCamera = false;

                        Uri uri = Uri.parse(bundle.getString(EXTRA_URI));
                        loadBitmapFromUri(uri, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The window is hardware accelerated only when the camera view is used.
        if (enableShowCamera) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            setupCamera();
            updateFlashIcon();
        }
        binding.typeRadioGroup.setOnCheckedChangeListener(this);

        // loadLanguages must run before updateLanguageLabels and the offline check below, because
        // both read detectLanguage and targetLanguage.
        updateViewVisibility();
        loadLanguages();
        updateLanguageLabels();

        clearStartupHook();

        // A run that was in progress when the activity was recreated is restarted, without an ad,
        // once the cropped image has been reloaded.
        if (detecting && croppedBitmap != null) {
            startTranslation(false);
        } else {
            // Offline at startup, both language codes are cut at the first hyphen, so "pt-BR" is
            // looked up as "pt", and the error is shown if either code has no downloaded model.
            if (!ConnectivityReceiver.isConnected()) {
                ArrayList<String> offlineLanguages = MainApplication.getInstance().offlineModelManager.downloadedLanguageCodes;
                String targetCode = targetLanguage.getCode();
                if (targetCode.contains("-")) {
                    targetCode = targetCode.substring(0, (targetCode.indexOf("-")));
                }
                String sourceCode = detectLanguage.getCode();
                if (sourceCode.contains("-")) {
                    sourceCode = sourceCode.substring(0, (sourceCode.indexOf("-")));
                }
                if (!offlineLanguages.contains(targetCode)
                        || !offlineLanguages.contains(sourceCode)) {
                    showLanguageError();
                }
            }
        }

        // OpenCV is initialized on every create; the outcome is only logged and the activity
        // continues either way.
        if (OpenCVLoader.initDebug()) {
            Log.d(TAG, "OpenCV initialized successfully");
        } else {
            Log.e(TAG, "OpenCV initialization failed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The camera view is destroyed unconditionally, even when it was never opened because an
        // image was loaded instead.
        binding.cameraView.destroy();

        // Cancelling the AsyncTask means its onPostExecute is not delivered, so no result reaches
        // this destroyed activity.
        if (cloudTask != null) {
            cloudTask.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera is released only while it is in use, and cameraReady drops so a capture
        // cannot be requested on a closed camera.
        if (enableShowCamera) {
            binding.cameraView.close();
            cameraReady = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (enableShowCamera) {
            binding.cameraView.open();
            cameraReady = true;
        }

        // The zoom layout's top inset is the header's height plus a fixed 56 dp;
        // showCroppedPreview applies the same sum.
        int statusHeight = (int) DisplayUtils.dpToPx(56.0F, getApplicationContext());
        binding.imageZoomLayout.setTopInset(topInsetView.getHeight() + statusHeight);
        ModelPrefs.refreshUsage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The two flags are always saved; the images and text follow only when an image is loaded.
        outState.putBoolean(EXTRA_IS_DETECTING, detecting);
        outState.putBoolean(EXTRA_ENABLE_CAMERA, enableShowCamera);

        if (originalBitmap != null && croppedBitmap != null && !enableShowCamera) {
            // The bitmaps go to fixed temporary files and only their file URIs go into the Bundle.
            // temp.png is the same file onCropRequested writes, so each save overwrites it.
            Uri originalUri = saveTempUri(originalBitmap, "temp.png");
            Uri croppedUri = saveTempUri(croppedBitmap, "temp1.png");
            outState.putString(EXTRA_ORIGINAL_URI, originalUri.toString());
            outState.putString(EXTRA_CROPPED_URI, croppedUri.toString());

            outState.putString(EXTRA_TEXT_DESC, recognizedText);
            outState.putBoolean(EXTRA_USE_CHANGED_LANG, useChangedLanguage);
        }

        if (currentRecord != null) {
            outState.putString(EXTRA_DETECT_OBJECT_ID, currentRecord.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one every openLanguagePicker call in this class passes; the result
        // names the chosen language id and the direction it was picked for.
        if (requestCode == 2
                && resultCode == RESULT_OK
                && data != null) {
            String languageId = data.getExtras().getString("language_id_extra");
            LanguageDirection languageDirection = (LanguageDirection) data.getExtras()
                    .getSerializable("type_language_extra");
            Language language = DatabaseManager.getInstance().findLanguageById(languageId);
            // An id that the database cannot resolve is ignored, leaving both languages and labels
            // unchanged.
            if (language != null) {
                if (languageDirection == LanguageDirection.DETECT) {
                    detectLanguage = language;
                } else {
                    targetLanguage = language;
                }

                // The choice is stored as a LanguageSelection with the direction's string form.
                DatabaseManager.getInstance().saveLanguage(
                        new LanguageSelection(languageId, languageDirection.toString()));

                updateLanguageLabels();
                // Results on screen are translated again at once; otherwise a retranslation
                // happens only when onRetranslateRequested armed the flag, which is consumed here.
                if (binding.resultBottomLayout.getVisibility() == View.VISIBLE) {
                    retranslate();
                } else if (useChangedLanguage) {
                    useChangedLanguage = false;
                    retranslate();
                }
            }
        }
    }

    @Override
    protected void onRetranslateRequested() {
        // The quota is checked before the picker opens; the flag makes the picker's result re-run
        // translation in onActivityResult.
        if (checkTranslateQuota()) {
            useChangedLanguage = true;
            openLanguagePicker(targetLanguage.getId(), LanguageDirection.TO, 2, false);
        }
    }

    @Override
    protected void onCropRequested() {
        // Cropping always starts from the full original written to temp.png, so a second crop can
        // widen an earlier one; any failure while writing or launching is only printed.
        if (originalBitmap != null) {
            try {
                Uri uri = saveTempUri(originalBitmap, "temp.png");
                CropImageOptions cropImageOptions = new CropImageOptions();
                cropImageOptions.guidelines = CropImageView.Guidelines.ON;
                CropImageContractOptions options = new CropImageContractOptions(uri, cropImageOptions);
                cropLauncher.launch(options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupCamera() {
        // The listener turns a captured picture into a bitmap asynchronously and then switches the
        // screen from camera to image mode.
        binding.cameraView.addCameraListener(new CameraListener() {
            private void onPreviewShown() {
                updateViewVisibility();
                startTranslation(true);
            }

            // Closes the camera and makes the capture both the original and the cropped image.
            // resetOnBack is set so that back returns to the camera, and translation starts 300 ms
            // later with an ad.
            private void onBitmapReady(Bitmap bitmap) {
                binding.cameraView.close();
                enableShowCamera = false;
                originalBitmap = bitmap;
                croppedBitmap = originalBitmap;
                displayBitmap(croppedBitmap);
                showCroppedPreview();
                resetOnBack = true;
                new Handler().postDelayed(() -> onPreviewShown(), 300L);
            }

            @Override
            public void onPictureTaken(PictureResult result) {
                // toBitmap decodes asynchronously and delivers the bitmap through the callback.
                result.toBitmap(bitmap -> onBitmapReady(bitmap));
            }
        });
    }

    /**
     * Decodes the Uri into originalBitmap, rotates it by its EXIF data when a file path can be
     * resolved, and limits its size. With isCropped true it also becomes the cropped image and is
     * shown. Any failure is printed and leaves the fields as they were set before the failing
     * step.
     */
    private void loadBitmapFromUri(Uri uri, Boolean isCropped) {
        try {
            originalBitmap = MediaStore
                    .Images
                    .Media
                    .getBitmap(getContentResolver(), uri);

            // On API 28 and above, ImageDecoder is tried when MediaStore returns no bitmap.
            if (originalBitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
                originalBitmap = ImageDecoder.decodeBitmap(source);
            }

            // Rotation needs a real file path; when the path cannot be resolved or rotation fails,
            // the unrotated bitmap is kept.
            try {
                String path = UriPathResolver.getPath(getApplicationContext(), uri);
                if (path != null) {
                    originalBitmap = BitmapUtils.rotateByExif(originalBitmap, path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();
            int maxSize = Math.max(width, height);

            // For example, 4000×3000 is scaled to a longest side of 1928, 6000×4000 to 3000, and
            // 1800×1200 is kept as it is.
            if (maxSize > DEFAULT_MAX_DIM) {
                // Very large images are scaled to a bigger target size
                int targetMaxSize = (maxSize > MAX_WIDEN_DIM)
                        ? WIDEN_MAX_DIM : DEFAULT_MAX_DIM;
                originalBitmap = BitmapUtils.scaleToMax(originalBitmap, targetMaxSize);
            }

            if (isCropped) {
                croppedBitmap = originalBitmap;
                displayBitmap(croppedBitmap);
                showCroppedPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only on restore: the saved cropped file already has its final size, so only EXIF
     * rotation is applied before it is shown.
     */
    private void loadCroppedUri(Uri uri) {
        try {
            croppedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            String path = UriPathResolver.getPath(getApplicationContext(), uri);
            if (path != null) {
                croppedBitmap = BitmapUtils.rotateByExif(croppedBitmap, path);
            }
            displayBitmap(croppedBitmap);
            showCroppedPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A picked image replaces the camera and becomes both the original and the cropped image.
     */
    @Override
    protected void onUriPicked(Uri uri) {
        enableShowCamera = false;
        loadBitmapFromUri(uri, true);
        updateViewVisibility();
    }

    /**
     * A crop failure without an exception gets a generic message instead of the exception text.
     */
    private void handleCropError(Exception exception) {
        if (exception != null) {
            Log.e("Crop", "handleCropError: ", exception);
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Loads the cropped file, shows it as the new image and replaces whatever preview was in
     * imageContainer.
     */
    private void applyCropResult(Uri uri) {
        try {
            croppedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (croppedBitmap != null) {
                displayBitmap(croppedBitmap);

                binding.imageContainer.removeAllViews();
                ImagePreviewView imagePreviewView = new ImagePreviewView(this, croppedBitmap);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        17f);
                imagePreviewView.setLayoutParams(layoutParams);
                binding.imageContainer.addView(imagePreviewView);

                // The action layout is hidden only while a run or its results are showing. A crop
                // made from that screen therefore starts a fresh block-mode run, while a crop made
                // before translating just waits for the translate button.
                if (binding.actionLayout.getVisibility() == View.GONE) {
                    updateViewVisibility();
                    blockMode = true;
                    currentRecord = null;
                    // Both stored recognition results are cleared before the block button is
                    // checked, so the radio listener that this may fire finds nothing to re-parse
                    // and returns.
                    MainApplication.getInstance().lastCloudResponse = null;
                    MainApplication.getInstance().lastOfflineResult = null;
                    binding.blockRadioButton.setChecked(true);

                    if (checkTranslateQuota()) {
                        startTranslation(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // On API 34 and above the close transition is set with overrideActivityTransition; older
        // versions use overridePendingTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.photo_close_enter, R.anim.photo_close_exit);
        } else {
            overridePendingTransition(R.anim.photo_close_enter, R.anim.photo_close_exit);
        }

        // Back has three levels: a running detection is cancelled and the edit screen returns;
        // after a camera capture the camera comes back; otherwise the activity finishes.
        if (detecting) {
            detecting = false;
            binding.resultsLayout.removeAllViewsInLayout();
            binding.actionLayout.setVisibility(View.VISIBLE);
            binding.editToolsLayout.setVisibility(View.VISIBLE);
            binding.languageBarLayout.setVisibility(View.VISIBLE);
            binding.resultBottomLayout.setVisibility(View.GONE);
            binding.typeRadioGroup.setVisibility(View.GONE);
            binding.resultsLayout.setVisibility(View.GONE);
            binding.translatedImageLayout.setVisibility(View.GONE);
            binding.loadingLayout.setVisibility(View.GONE);

            // Both the pending HTTP requests and the cloud task are cancelled; translation
            // callbacks that still arrive find detecting cleared and do not finish the run.
            ApiClients.cancelAllRequests();
            if (cloudTask != null) {
                cloudTask.cancel(true);
            }
        } else if (resetOnBack) {
            resetAll();
        } else {
            finish();
        }
    }

    private void takePhoto() {
        // cameraReady is cleared before the request, so repeated taps cannot start a second
        // capture; it is set again only when the camera reopens.
        if (cameraReady) {
            cameraReady = false;
            // A full capture is used only when the flash is on; otherwise the faster snapshot call
            // is used.
            if (flashOn) {
                binding.cameraView.takePicture();
            } else {
                binding.cameraView.takePictureSnapshot();
            }
        }
    }

    /**
     * Flips the flag, then updates the icon and the camera's flash mode to match.
     */
    private void toggleFlash() {
        flashOn = !flashOn;
        updateFlashIcon();
        binding.cameraView.setFlash(flashOn ? Flash.ON : Flash.OFF);
    }

    private void updateFlashIcon() {
        int iconId = flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off;
        binding.flashImageView.setImageResource(iconId);
    }

    private void loadLanguages() {
        // Each direction gets the latest language the database holds for it; both must be
        // non-null, because labels, offline checks and translation read them without checks.
        detectLanguage = DatabaseManager.getInstance().findLatestLanguage(LanguageDirection.DETECT);
        targetLanguage = DatabaseManager.getInstance().findLatestLanguage(LanguageDirection.TO);
    }

    /**
     * Returns false and shows a dialog once the usage count has reached the free limit and the
     * toggle store is disabled; otherwise returns true.
     */
    private boolean checkTranslateQuota() {
        long todaySessions = ModelPrefs.getUsageCount();
        if (todaySessions >= TranslateQuota.getInstance().getFreeLimit() && !ToggleStore.getInstance().isEnabled()) {
            // With a rewarded ad ready, confirming shows the ad; without one, confirming only
            // closes the dialog. Cancelling opens the premium screen in both dialogs.
            if (AdManager.getInstance().isRewardedAdReady()) {
                DialogHelper.getInstance().showAlertDialog(
                        this,
                        null,
                        getString(2131820922, TranslateQuota.getInstance().getFreeLimit()),
                        getString(2131820920), getString(2131820927),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                AdManager.getInstance().showRewardedAd(PhotoTranslateActivity.this);
                            }

                            @Override
                            public void onCancel() {
                                showPremium(false);
                            }
                        });
            } else {
                DialogHelper.getInstance().showAlertDialog(
                        this,
                        null,
                        getString(2131820924, TranslateQuota.getInstance().getFreeLimit()),
                        getString(2131820920), getString(2131820618), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel() {
                                showPremium(false);
                            }
                        });
            }

            // False is returned as soon as the dialog is shown, whatever the user later chooses; a
            // new attempt is needed after watching an ad.
            return false;
        }

        return true;
    }

    /**
     * Builds the annotate call but does not run it. The image is encoded here, so scaledBitmap is
     * replaced as a side effect and must not change again until the response is parsed.
     */
    private Vision.Images.Annotate createVisionRequest() throws IOException {
        String apiKey = "YOUR_API_KEY";
        NetHttpTransport transport = new NetHttpTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        // Every request gets the app's package name and the signature computed by SignatureHasher
        // as headers, next to the key passed to the initializer.
        VisionRequestInitializer initializer = new VisionRequestInitializer(apiKey) {
            @Override
            protected void initializeVisionRequest(VisionRequest<?> visionRequest) throws IOException {
                super.initializeVisionRequest(visionRequest);
                String packageName = PhotoTranslateActivity.this.getPackageName();
                visionRequest.getRequestHeaders().set("X-Android-Package", packageName);
                String signature = SignatureHasher.getSignature(PhotoTranslateActivity.this.getPackageManager(),
                        packageName);
                visionRequest.getRequestHeaders().set("X-Android-Cert", signature);
            }
        };
        Vision.Builder builder = new Vision.Builder(transport, jsonFactory, null);
        // The root URL can be overridden through the system property "translatez.vision.url";
        // without it the library default is used.
        builder.setRootUrl(System.getProperty("translatez.vision.url", Vision.DEFAULT_ROOT_URL));
        builder.setVisionRequestInitializer(initializer);
        Vision vision = builder.build();
        BatchAnnotateImagesRequest batchRequest = new BatchAnnotateImagesRequest();
        // Double-brace initialization: each list is an anonymous ArrayList subclass filled in its
        // instance initializer, holding one image request with one feature.
        batchRequest.setRequests(new ArrayList<AnnotateImageRequest>() {
            {
                AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
                annotateImageRequest.setImage(buildVisionImage());
                annotateImageRequest.setFeatures(new ArrayList<Feature>() {
                    {
                        Feature feature = new Feature();
                        // Document text detection fills both the word-level textAnnotations and
                        // the fullTextAnnotation hierarchy, which the line parser and the block
                        // parser read respectively.
                        feature.setType("DOCUMENT_TEXT_DETECTION");
                        feature.setMaxResults(10);
                        add(feature);
                    }
                });
                add(annotateImageRequest);
            }
        });
        Vision.Images.Annotate request = vision.images().annotate(batchRequest);
        // The request body is sent without gzip compression.
        request.setDisableGZipContent(true);
        return request;
    }

    private Image buildVisionImage() {
        Image image = new Image();
        int maxSize = Math.max(croppedBitmap.getWidth(), croppedBitmap.getHeight());
        // Images whose longest side exceeds 1024 are scaled: to 2048 when that side is at least
        // 3000, else to 1024. So 4000 becomes 2048, 2500 becomes 1024, and 900 is sent unscaled as
        // the same object.
        if (maxSize > 1024) {
            int targetMaxSize = maxSize >= 3000 ? 2048 : 1024;
            scaledBitmap = BitmapUtils.scaleToMax(croppedBitmap, targetMaxSize);
        } else {
            scaledBitmap = croppedBitmap;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality 90 is used for the upload, independent of the quality used for history
        // images.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        image.encodeContent(stream.toByteArray());
        return image;
    }

    private void startCloudVision() {
        // A previous request still running is cancelled first, so only the newest task can deliver
        // a response.
        MainApplication.logEvent("cloud_vision_and_photo", 1.0F);
        if (cloudTask != null) {
            ApiClients.cancelAllRequests();
            cloudTask.cancel(true);
            cloudTask = null;
        }
        // If the request cannot even be built, for example because encoding fails, the offline
        // recognizer is used instead and the fallback is logged.
        try {
            cloudTask = new CloudVisionTask(this, createVisionRequest());
            cloudTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            startOfflineFallback();
            MainApplication.logEvent("cloudvision_failed_try_offline", 1.0F);
        }
    }

    private void startDetection() {
        // Without a cropped image nothing starts, but the caller has already switched to the
        // loading screen and counted the usage.
        if (croppedBitmap != null) {
            detecting = true;
            // Blue marks the wait for recognition; the parsers switch the indicator to white once
            // a result arrives.
            binding.progressIndicator.setIndicatorColor(Color.BLUE);
            detectStartTime = new Date();
            // The connection state picks cloud or offline recognition; the cloud task can still
            // fall back to offline on failure.
            if (ConnectivityReceiver.isConnected()) {
                startCloudVision();
            } else {
                startOfflineFallback();
            }
        }
    }

    /**
     * Draws the overlay first, then shows the offline toast if the offline recognizer was used for
     * this run.
     */
    private void showResults() {
        showTranslatedOverlay();
        showOfflineNotice();
    }

    private void showOfflineNotice() {
        if (offlineNoticePending) {
            offlineNoticePending = false;
            Toast.makeText(getApplicationContext(), getString(R.string.offline_ocr_used), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends the run and hides every panel except the no-text layout; the toast text is fixed in
     * English rather than taken from resources.
     */
    private void showNoTextError() {
        Toast.makeText(getApplicationContext(), "No text recognized", Toast.LENGTH_SHORT).show();
        detecting = false;
        hasResults = false;
        binding.loadingLayout.setVisibility(View.GONE);
        binding.resultsLayout.removeAllViewsInLayout();
        binding.actionLayout.setVisibility(View.GONE);
        binding.editToolsLayout.setVisibility(View.GONE);
        binding.languageBarLayout.setVisibility(View.GONE);
        binding.resultBottomLayout.setVisibility(View.GONE);
        binding.resultsLayout.setVisibility(View.GONE);
        binding.translatedImageLayout.setVisibility(View.GONE);
        binding.typeRadioGroup.setVisibility(View.GONE);
        binding.noTextLayout.setVisibility(View.VISIBLE);
        MainApplication.logEvent("vision_failed_no_text", 1.0F);
    }

    /**
     * With the toggle store enabled, only a toast is shown. It names the first language without
     * offline support (the source is checked first), or gives a generic message when both have it.
     * Otherwise a dialog is shown whose cancel button opens the premium screen.
     */
    private void showLanguageError() {
        if (ToggleStore.getInstance().isEnabled()) {
            if (detectLanguage.isOfflineAvailable() && targetLanguage.isOfflineAvailable()) {
                Toast.makeText(this, getString(2131820829), Toast.LENGTH_SHORT).show();
            } else {
                Language missing = !detectLanguage.isOfflineAvailable() ? detectLanguage : targetLanguage;
                Toast.makeText(this, getString(2131820828, missing.getName()), Toast.LENGTH_SHORT).show();
            }
        } else {
            DialogHelper.getInstance().showAlertDialog(this, getString(2131820830), getString(2131820831),
                    getString(2131820929), getString(2131820618), new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            showPremium(false);
                        }
                    });
        }
    }

    /**
     * Does nothing without a connection unless both languages have downloaded offline models;
     * region suffixes are stripped from both codes first, so "zh-TW" is checked as "zh", the code
     * the offline translator is given.
     */
    private void startTranslation(boolean showAd) {
        // Guards calls that arrive before onCreate has inflated the layout.
        if (binding == null) {
            return;
        }
        // When no offline model manager exists, the list stays empty, so offline translation
        // counts as unavailable.
        ArrayList<String> offlineLanguages = new ArrayList<>();
        if (MainApplication.getInstance().offlineModelManager != null) {
            offlineLanguages = MainApplication.getInstance().offlineModelManager.downloadedLanguageCodes;
        }
        String sourceCode = detectLanguage.getCode();
        String targetCode = targetLanguage.getCode();
        boolean offlineAvailable = offlineLanguages.contains(
                targetCode.contains("-") ? targetCode.substring(0, targetCode.indexOf("-")) : targetCode)
                && offlineLanguages.contains(
                sourceCode.contains("-") ? sourceCode.substring(0, sourceCode.indexOf("-")) : sourceCode);
        if (!ConnectivityReceiver.isConnected() && !offlineAvailable) {
            showLanguageError();
        } else {
            // Switches to the loading screen and clears earlier overlays; the result image layout
            // is shown again only if a result bitmap from an earlier run exists.
            resultsVisible = true;
            resultsContainer.removeAllViews();
            resultsContainer.setVisibility(View.VISIBLE);
            if (resultBitmap != null) {
                binding.translatedImageLayout.setVisibility(View.VISIBLE);
            }
            binding.loadingLayout.setVisibility(View.VISIBLE);
            binding.actionLayout.setVisibility(View.GONE);
            binding.editToolsLayout.setVisibility(View.GONE);
            binding.languageBarLayout.setVisibility(View.VISIBLE);
            if (showAd && AdManager.getInstance() != null) {
                AdManager.getInstance().showInterstitialAd(this, true, true, null);
            }
            // Usage is counted each time this branch runs, after detection has been started.
            startDetection();
            ModelPrefs.incrementUsage();
        }
    }

    /**
     * Re-runs the last recognition with the current languages; as in startTranslation, the region
     * suffixes are stripped before the offline check.
     */
    private void retranslate() {
        // Without a stored cloud or offline result there is nothing to re-parse, and the call does
        // nothing.
        if (MainApplication.getInstance().lastCloudResponse != null
                || MainApplication.getInstance().lastOfflineResult != null) {
            ArrayList<String> offlineLanguages = MainApplication.getInstance().offlineModelManager.downloadedLanguageCodes;
            String sourceCode = detectLanguage.getCode();
            String sourcePrefix = sourceCode.contains("-") ? sourceCode.substring(0, sourceCode.indexOf("-"))
                    : sourceCode;
            String targetCode = targetLanguage.getCode();
            boolean offlineAvailable = offlineLanguages.contains(
                    targetCode.contains("-") ? targetCode.substring(0, targetCode.indexOf("-")) : targetCode)
                    && offlineLanguages.contains(sourcePrefix);
            if (!ConnectivityReceiver.isConnected() && !offlineAvailable) {
                showLanguageError();
            } else {
                rerunRecognition();
            }
        }
    }

    // Re-applies the last recognition result with the current languages
    private void rerunRecognition() {
        // Hides the previous results and shows the loading layout; the ad is shown only when the
        // toggle store is disabled.
        resultsVisible = false;
        resultsContainer.removeAllViewsInLayout();
        resultsContainer.setVisibility(View.INVISIBLE);
        binding.translatedImageLayout.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        binding.typeRadioGroup.setVisibility(View.GONE);
        binding.loadingLayout.setVisibility(View.VISIBLE);
        if (!ToggleStore.getInstance().isEnabled()) {
            AdManager.getInstance().showInterstitialAd(this, true, true, null);
        }
        detecting = true;
        // Clearing the record makes the next completion insert a new history item instead of
        // updating the old one.
        currentRecord = null;
        // A stored cloud response takes precedence; the offline parsers also store their input
        // again as lastOfflineResult.
        if (MainApplication.getInstance().lastCloudResponse != null) {
            if (blockMode) {
                applyFullText(MainApplication.getInstance().lastCloudResponse);
            } else {
                applyTextAnnotations(MainApplication.getInstance().lastCloudResponse);
            }
        } else if (blockMode) {
            applyBlockResult(MainApplication.getInstance().lastOfflineResult);
        } else {
            applyLineResult(MainApplication.getInstance().lastOfflineResult);
        }
        ModelPrefs.incrementUsage();
    }

    /**
     * Called through runOnUiThread from applyLineResult, which may run off the main thread.
     */
    private void clearResultViews() {
        resultsContainer.removeAllViews();
    }

    private void clearStartupHook() {
    }

    /**
     * Resets every panel to the state for the current source: camera controls while the camera is
     * on, image and edit tools otherwise. The result bar, radio group and loading layout are
     * always hidden.
     */
    private void updateViewVisibility() {
        bottomBar.setVisibility(View.GONE);
        binding.imageZoomLayout.setVisibility(enableShowCamera ? View.GONE : View.VISIBLE);
        binding.cameraView.setVisibility(enableShowCamera ? View.VISIBLE : View.GONE);
        binding.cameraControlsLayout.setVisibility(enableShowCamera ? View.VISIBLE : View.GONE);
        binding.actionLayout.setVisibility(enableShowCamera ? View.GONE : View.VISIBLE);
        binding.editToolsLayout.setVisibility(enableShowCamera ? View.GONE : View.VISIBLE);
        binding.languageBarLayout.setVisibility(View.VISIBLE);
        binding.typeRadioGroup.setVisibility(View.GONE);
        binding.loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Adds a new preview of croppedBitmap to imageContainer without removing earlier children, and
     * applies the same top inset as onResume.
     */
    private void showCroppedPreview() {
        View view = new ImagePreviewView(getApplicationContext(), croppedBitmap);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17f));
        binding.imageContainer.addView(view);
        binding.imageContainer.setVisibility(View.VISIBLE);
        binding.imageZoomLayout.setTopInset(topInsetView.getHeight()
                + (int) DisplayUtils.dpToPx(56.0F, getApplicationContext()));
    }

    /**
     * Replaces any earlier result image with the given bitmap and makes its layout visible.
     */
    private void showTranslatedImage(Bitmap bitmap) {
        View view = new ImagePreviewView(getApplicationContext(), bitmap);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 17f));
        binding.translatedImageLayout.removeAllViews();
        binding.translatedImageLayout.addView(view);
        binding.translatedImageLayout.setVisibility(View.VISIBLE);
    }

    private void updateLanguageLabels() {
        binding.sourceLanguageTextView.setText(detectLanguage.getName());
        binding.targetLanguageTextView.setText(targetLanguage.getName());
    }

    /**
     * Ends the run and draws resultBlocks over croppedBitmap. Block mode uses TextLabelView and
     * line mode PaintLabelView; each gets the callback that restores the result bar.
     */
    private void showTranslatedOverlay() {
        detecting = false;
        resultsVisible = true;
        resultsContainer.setVisibility(View.VISIBLE);
        if (resultBitmap != null) {
            translatedImageContainer.setVisibility(View.VISIBLE);
        }
        // Each stored item is passed through the Place(Place) constructor, and that new list goes
        // to the view instead of resultBlocks itself.
        List<Place> blocks = new ArrayList<>();
        for (Place block : resultBlocks) {
            blocks.add(new Place(block));
        }
        if (blockMode) {
            TextLabelView overlayView = new TextLabelView(getApplicationContext(), croppedBitmap, blocks,
                    () -> showOriginalView());
            overlayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 17f));
            overlayView.setOnViewTouchedListener(new OnLabelTouchListener() {
                @Override
                public void onItemTouched(String source, String translation, String detail, boolean show) {
                    if (show) {
                        showTranslationPopup(source, translation, detail);
                    } else {
                        resultsVisible = false;
                        resultsContainer.setVisibility(View.INVISIBLE);
                        binding.translatedImageLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLabelClicked(TextBlockItem block) {
                    // Picking a color writes it into the touched block and invalidates the view so
                    // it redraws with the new color.
                    DialogHelper.getInstance().showColorPicker(PhotoTranslateActivity.this, block.getText(),
                            block.color, color -> {
                                block.color = color;
                                overlayView.invalidate();
                            });
                }
            });
            resultsContainer.addView(overlayView);
        } else {
            PaintLabelView overlayView = new PaintLabelView(getApplicationContext(), croppedBitmap, blocks,
                    () -> showCroppedView());
            overlayView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 17f));
            overlayView.setOnViewTouchedListener(new OnLabelTouchListener() {
                @Override
                public void onItemTouched(String source, String translation, String detail, boolean show) {
                    if (show) {
                        showTranslationPopup(source, translation, detail);
                    } else {
                        resultsVisible = false;
                        resultsContainer.setVisibility(View.INVISIBLE);
                        binding.translatedImageLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLabelClicked(TextBlockItem block) {
                    DialogHelper.getInstance().showColorPicker(PhotoTranslateActivity.this, block.getText(),
                            block.color, color -> {
                                block.color = color;
                                overlayView.invalidate();
                            });
                }
            });
            resultsContainer.addView(overlayView);
        }
        // The user property "translate-count" goes up by one for each overlay drawn, starting from
        // 0 when unset.
        MainApplication.setUserProperty("translate-count",
                MainApplication.getUserProperties().optInt("translate-count", 0) + 1);
    }

    /**
     * Fills textBlocks[position] with the piece's source text, its translation and its box, then
     * counts one completion. Every path, including failures, writes the original text as the
     * translation and still counts, so a run always reaches its total. Identical language codes
     * complete synchronously with no translation call.
     */
    private void addTranslatedBlock(String text, Quadrilateral box, int position) {
        if (detectLanguage.getCode().equals(targetLanguage.getCode())) {
            textBlocks[position] = new Place(text, text, null, box.isFlipped(), box.toIntList());
            onBlockTranslated();
        } else if (ConnectivityReceiver.isConnected()) {
            Log.d("text", "OfflineTranslateHelper_1");
            try {
                TranslationService.translate(text, detectLanguage.getCode(), targetLanguage.getCode(),
                        new TranslationService.TranslationCallback() {
                            @Override
                            public void onResult(String translated, String detail) {
                                // The bounds and null checks let a callback that arrives after the
                                // run has completed, and textBlocks has been dropped, skip its
                                // write and only count.
                                if (textBlocks != null && position < textBlocks.length && position >= 0) {
                                    textBlocks[position] = new Place(text, translated, detail,
                                            box.isFlipped(), box.toIntList());
                                }
                                onBlockTranslated();
                            }

                            @Override
                            public void onError(Throwable error) {
                                if (textBlocks != null && position < textBlocks.length && position >= 0) {
                                    textBlocks[position] = new Place(text, text, null,
                                            box.isFlipped(), box.toIntList());
                                }
                                onBlockTranslated();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                textBlocks[position] = new Place(text, text, null, box.isFlipped(), box.toIntList());
                onBlockTranslated();
            }
        } else {
            // For example, "zh-TW" to "en-US" is passed to the offline translator as "zh" and
            // "en".
            String sourceCode = detectLanguage.getCode();
            String sourcePrefix = sourceCode.contains("-") ? sourceCode.substring(0, sourceCode.indexOf("-"))
                    : sourceCode;
            String targetCode = targetLanguage.getCode();
            String targetPrefix = targetCode.contains("-") ? targetCode.substring(0, targetCode.indexOf("-"))
                    : targetCode;
            Log.d("text", "OfflineTranslateHelper");
            OfflineTranslator.getInstance().translate(text, sourcePrefix, targetPrefix,
                    new OfflineTranslator.OfflineCallback() {
                        @Override
                        public void onFailure(Exception error) {
                            if (textBlocks != null && position < textBlocks.length && position >= 0) {
                                textBlocks[position] = new Place(text, text, null, box.isFlipped(),
                                        box.toIntList());
                            }
                            onBlockTranslated();
                        }

                        @Override
                        public void onSuccess(String translated) {
                            if (textBlocks != null && position < textBlocks.length && position >= 0) {
                                textBlocks[position] = new Place(text, translated, null,
                                        box.isFlipped(), box.toIntList());
                            }
                            onBlockTranslated();
                        }
                    });
        }
    }

    private void onBlockTranslated() {
        // The run finishes once the counter reaches the total while detecting is set. showResults
        // clears detecting, so later callbacks cannot finish the same run again.
        if (++completedCount >= totalCount && detecting) {
            translateEndTime = new Date();
            // Timing events are logged only when both timestamps exist, so a re-parse without a
            // detection start in this activity logs nothing.
            if (detectStartTime != null && responseTime != null) {
                long detectMillis = responseTime.getTime() - detectStartTime.getTime();
                long translateMillis = translateEndTime.getTime() - responseTime.getTime();
                // The bucket is whole seconds plus one, so 2500 ms gives "lessthan_3_s" and 12500 ms
                // "lessthan_13_s"; only values above 20000 ms or negative get the separate event.
                String detectBucket = String.format("adetecttime_lessthan_%s_s", detectMillis / 1000L + 1L);
                String detectEvent = detectMillis > 20000L || detectMillis < 0L
                        ? "adetecttime_greaterthan_20" : detectBucket;
                String translateBucket = String.format("atranslatetime_lessthan_%s_s",
                        translateMillis / 1000L + 1L);
                String translateEvent = translateMillis > 20000L || translateMillis < 0L
                        ? "atranslatetime_greaterthan_20" : translateBucket;
                MainApplication.logEvent(detectEvent, 1.0F);
                MainApplication.logEvent(translateEvent, 1.0F);
            }
            // Only the first totalCount slots are read and empty ones skipped: with totalCount 3
            // and slot 1 empty, resultBlocks holds slots 0 and 2 in order.
            hasResults = true;
            resultBlocks = new RealmList<>();
            for (int i = 0; i < totalCount; i++) {
                Place block = textBlocks[i];
                if (block != null) {
                    resultBlocks.add(block);
                }
            }
            // The overlay is drawn before the save starts; saveRecordAsync then takes its snapshot
            // of resultBlocks.
            runOnUiThread(this::showResults);
            saveRecordAsync();
            // Dropping the array makes a late callback skip its write through the null check.
            textBlocks = null;
        }
    }

    // Builds a box from the first word's left edge and the last word's right edge;
    // nearly flat left edges are treated as rotated text
    private Quadrilateral toBoundingBox(List<Vertex> vertices, float ratio) {
        float topLeftX = Math.max((vertices.get(0).getX() != null ? vertices.get(0).getX() : 0) / ratio, 0.0F);
        float topLeftY = Math.max((vertices.get(0).getY() != null ? vertices.get(0).getY() : 0) / ratio, 0.0F);
        float bottomLeftX = Math.max((vertices.get(3).getX() != null ? vertices.get(3).getX() : 0) / ratio, 0.0F);
        float bottomLeftY = Math.max((vertices.get(3).getY() != null ? vertices.get(3).getY() : 0) / ratio, 0.0F);
        Vertex topRight = vertices.get(vertices.size() - 3);
        float topRightX = Math.max((topRight.getX() != null ? topRight.getX() : 0) / ratio, 0.0F);
        float topRightY = Math.max((topRight.getY() != null ? topRight.getY() : 0) / ratio, 0.0F);
        Vertex bottomRight = vertices.get(vertices.size() - 2);
        float bottomRightX = Math.max((bottomRight.getX() != null ? bottomRight.getX() : 0) / ratio, 0.0F);
        float bottomRightY = Math.max((bottomRight.getY() != null ? bottomRight.getY() : 0) / ratio, 0.0F);

        boolean horizontal;
        // When the left edge spans less than 5 pixels vertically, the corners are rotated one step
        // and the box is marked not horizontal. For example, a top-left at y=100 with a
        // bottom-left at y=102 takes this branch; a normal word 20 pixels tall does not.
        if (Math.abs(bottomLeftY - topLeftY) < 5.0F) {
            horizontal = false;
            float oldTopLeftX = topLeftX;
            float oldTopLeftY = topLeftY;
            topLeftX = bottomLeftX;
            topLeftY = bottomLeftY;
            bottomLeftX = bottomRightX;
            bottomLeftY = bottomRightY;
            bottomRightX = topRightX;
            bottomRightY = topRightY;
            topRightX = oldTopLeftX;
            topRightY = oldTopLeftY;
        } else {
            horizontal = true;
        }
        return new Quadrilateral((int) topLeftX, (int) topLeftY, (int) topRightX, (int) topRightY,
                (int) bottomLeftX, (int) bottomLeftY, (int) bottomRightX, (int) bottomRightY, horizontal);
    }

    // Whether the second box continues after the first in reading order
    private boolean isSameLine(Quadrilateral firstBox, Quadrilateral secondBox) {
        return firstBox.isFlipped()
                ? (firstBox.getX2() <= secondBox.getX2()
                        || firstBox.getY1() >= firstBox.getY4())
                        && (firstBox.getX2() >= secondBox.getX2()
                                || firstBox.getY1() <= firstBox.getY4())
                : (firstBox.getY2() <= secondBox.getY2()
                        || firstBox.getX1() >= firstBox.getX2())
                        && (firstBox.getY2() >= secondBox.getY2()
                                || firstBox.getX1() <= firstBox.getX2());
    }

    /**
     * Writes JPEG bytes at quality 100 under the given name, whatever its extension, and returns a
     * file Uri; the same name overwrites the earlier file.
     */
    private Uri saveTempUri(Bitmap bitmap, String fileName) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytes = stream.toByteArray();
        return Uri.fromFile(FileDeleter.saveBytes(getApplicationContext(), bytes, fileName));
    }

    private void onCropResult(CropImageView.CropResult result) {
        // A successful crop without a content Uri only shows a toast; failures go to
        // handleCropError.
        if (result.isSuccessful()) {
            Uri uri = result.getUriContent();
            if (uri != null) {
                applyCropResult(uri);
            } else {
                Toast.makeText(this, R.string.crop_no_image, Toast.LENGTH_SHORT).show();
            }
        } else {
            handleCropError(result.getError());
        }
    }

    /**
     * Runs on the main thread after saveRecord inserts a new item, so mode switches and starring
     * find the stored record.
     */
    private void setCurrentRecord(HistoryItem record) {
        currentRecord = record;
    }

    /**
     * Takes bitmap copies, a copy of the block list, the language names, the text and the current
     * record on the calling thread. The background save then does not see the changes a following
     * run makes to these fields.
     */
    private void saveRecordAsync() {
        Bitmap original = croppedBitmap != null ? croppedBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
        Bitmap translated = resultBitmap != null ? resultBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
        List<Place> allBlocks = new ArrayList<>(resultBlocks);
        boolean useBlock = blockMode;
        String sourceLanguage = detectLanguage.getName();
        String targetLanguageName = targetLanguage.getName();
        String originalText = recognizedText;
        HistoryItem record = currentRecord;
        new Thread(() -> saveRecord(original, translated, allBlocks, record, useBlock, sourceLanguage,
                targetLanguageName, originalText)).start();
    }

    /**
     * Writes both images under random names at JPEG_QUALITY, then inserts a new history item or
     * updates the given one. Only the current mode's list is written to an existing record, so a
     * record can hold both line and block items after mode switches. Any failure is printed and
     * nothing is saved.
     */
    private void saveRecord(Bitmap original, Bitmap translated, List<Place> allBlocks,
            HistoryItem inRecord, boolean useBlock, String sourceLanguage,
            String targetLanguage, String originalText) {
        ByteArrayOutputStream originalStream = null;
        ByteArrayOutputStream translatedStream = null;
        try {
            String originalImagePath = null;
            if (original != null) {
                originalStream = new ByteArrayOutputStream();
                original.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, originalStream);
                byte[] imageBytes = originalStream.toByteArray();
                File imageFile = FileDeleter.saveBytes(getApplicationContext(), imageBytes,
                        UUID.randomUUID().toString() + ".png");
                originalImagePath = imageFile.getPath();
            }

            String translatedImagePath = null;
            if (translated != null) {
                translatedStream = new ByteArrayOutputStream();
                translated.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, translatedStream);
                byte[] imageBytes = translatedStream.toByteArray();
                File imageFile = FileDeleter.saveBytes(getApplicationContext(), imageBytes,
                        UUID.randomUUID().toString() + ".png");
                translatedImagePath = imageFile.getPath();
            }

            RealmList<Place> resultList = new RealmList<>();
            resultList.addAll(allBlocks);
            if (inRecord == null) {
                HistoryItem newRecord;
                // A new block-mode record is created with no line list, and the blocks are
                // attached afterwards; a line-mode record gets its list in the constructor.
                if (useBlock) {
                    newRecord = new HistoryItem(sourceLanguage, targetLanguage,
                            originalImagePath, null, originalText, translatedImagePath);
                    newRecord.setBlockItems(resultList);
                } else {
                    newRecord = new HistoryItem(sourceLanguage, targetLanguage,
                            originalImagePath, resultList, originalText, translatedImagePath);
                }

                DatabaseManager.getInstance().insertHistoryItem(newRecord);
                // The record is assigned on the main thread, where the fields it feeds are read.
                runOnUiThread(() -> setCurrentRecord(newRecord));
            } else {
                if (useBlock) {
                    inRecord.setBlockItems(resultList);
                } else {
                    inRecord.setLineItems(resultList);
                }
                DatabaseManager.getInstance().updateHistory(inRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (originalStream != null) {
                try {
                    originalStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (translatedStream != null) {
                try {
                    translatedStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Line mode reuses the line items of the current record when it has them. Otherwise it
        // re-parses the stored recognition result, which counts against the quota. With no stored
        // result it returns without logging the mode event.
        if (checkedId == R.id.lineRadioButton) {
            blockMode = false;
            if (currentRecord != null && currentRecord.getLineItems() != null) {
                resultsVisible = true;
                resultBlocks = currentRecord.getLineItems();
                resultsContainer.removeAllViewsInLayout();
                resultsContainer.setVisibility(View.VISIBLE);
                if (resultBitmap != null) {
                    binding.translatedImageLayout.setVisibility(View.VISIBLE);
                }
                showTranslatedOverlay();
            } else {
                if (MainApplication.getInstance().lastCloudResponse != null
                        || MainApplication.getInstance().lastOfflineResult != null) {
                    if (checkTranslateQuota()) {
                        resultsVisible = false;
                        resultsContainer.removeAllViewsInLayout();
                        resultsContainer.setVisibility(View.INVISIBLE);
                        binding.translatedImageLayout.setVisibility(View.INVISIBLE);
                        bottomBar.setVisibility(View.INVISIBLE);
                        binding.loadingLayout.setVisibility(View.VISIBLE);

                        detecting = true;
                        if (MainApplication.getInstance().lastCloudResponse != null) {
                            applyTextAnnotations(MainApplication.getInstance().lastCloudResponse);
                        } else {
                            applyLineResult(MainApplication.getInstance().lastOfflineResult);
                        }

                        ModelPrefs.incrementUsage();
                    } else {
                        // With the quota used up, the selection goes back to block, which fires
                        // this listener again for the block button.
                        binding.typeRadioGroup.check(R.id.blockRadioButton);
                    }
                } else {
                    return;
                }
            }
            MainApplication.logEvent(EVENT_LINE_MODE, 1.0F);
        } else if (checkedId == R.id.blockRadioButton) {
            blockMode = true;
            // Block mode mirrors the line branch: stored block items are shown at once, otherwise
            // the stored recognition result is parsed again with the block parser.
            if (currentRecord == null || currentRecord.getBlockItems() == null) {
                if (MainApplication.getInstance().lastCloudResponse != null
                        || MainApplication.getInstance().lastOfflineResult != null) {
                    if (checkTranslateQuota()) {
                        resultsVisible = false;
                        resultsContainer.removeAllViewsInLayout();
                        resultsContainer.setVisibility(View.INVISIBLE);
                        binding.translatedImageLayout.setVisibility(View.INVISIBLE);
                        bottomBar.setVisibility(View.INVISIBLE);
                        binding.loadingLayout.setVisibility(View.VISIBLE);

                        detecting = true;
                        if (MainApplication.getInstance().lastCloudResponse != null) {
                            applyFullText(MainApplication.getInstance().lastCloudResponse);
                        } else {
                            applyBlockResult(MainApplication.getInstance().lastOfflineResult);
                        }

                        ModelPrefs.incrementUsage();
                    } else {
                        binding.typeRadioGroup.check(R.id.lineRadioButton);
                    }
                } else {
                    return;
                }
            } else {
                resultsVisible = true;
                resultBlocks = currentRecord.getBlockItems();
                resultsContainer.removeAllViewsInLayout();
                resultsContainer.setVisibility(View.VISIBLE);
                if (resultBitmap != null) {
                    binding.translatedImageLayout.setVisibility(View.VISIBLE);
                }
                showTranslatedOverlay();
            }
            MainApplication.logEvent(EVENT_BLOCK_MODE, 1.0F);
        }
    }

    /**
     * Called by the block-mode overlay; it ends the loading state and shows the result bar and
     * mode selector.
     */
    private void showOriginalView() {
        binding.loadingLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        binding.typeRadioGroup.setVisibility(View.VISIBLE);
    }

    /**
     * The line-mode overlay's callback does the same and also redisplays croppedBitmap through
     * displayBitmap.
     */
    private void showCroppedView() {
        binding.loadingLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        binding.typeRadioGroup.setVisibility(View.VISIBLE);
        displayBitmap(croppedBitmap);
    }

    /**
     * The icon changes at once; the database write happens on a background thread and only when a
     * saved record exists.
     */
    private void toggleStar() {
        starred = !starred;
        binding.starImageView.setImageResource(starred ? R.drawable.ic_star : R.drawable.ic_star_border);
        if (currentRecord != null) {
            new Thread(this::updateStarred).start();
            if (starred) {
                MainApplication.logEvent("starred_translation", 1.0F);
            }
        }
    }

    /**
     * Reads currentRecord and starred when the thread runs, not when it was started.
     */
    private void updateStarred() {
        DatabaseManager.getInstance().setStarred(currentRecord, starred, new Date());
    }

    /**
     * Returns to the camera: both stored recognition results, the images, the counters and the
     * flags are cleared, and the camera is reopened and marked ready.
     */
    private void resetAll() {
        MainApplication.getInstance().lastCloudResponse = null;
        MainApplication.getInstance().lastOfflineResult = null;
        originalBitmap = null;
        croppedBitmap = null;
        binding.imageContainer.removeAllViews();
        binding.resultBottomLayout.setVisibility(View.GONE);
        binding.noTextLayout.setVisibility(View.GONE);
        binding.resultsLayout.removeAllViewsInLayout();
        binding.resultsLayout.setVisibility(View.GONE);
        binding.translatedImageLayout.setVisibility(View.GONE);
        binding.imageZoomLayout.resetZoom();
        scaledBitmap = null;
        resultBitmap = null;
        recognizedText = "";
        completedCount = 0;
        totalCount = 0;
        hasResults = false;
        starred = false;
        binding.starImageView.setImageResource(R.drawable.ic_star_border);
        detecting = false;
        offlineNoticePending = false;
        resetOnBack = false;
        enableShowCamera = true;
        updateViewVisibility();
        binding.cameraView.open();
        cameraReady = true;
        currentRecord = null;
        // The list is cleared in place, which also empties any list a record shares with it
        // through an earlier mode switch.
        if (resultBlocks != null) {
            resultBlocks.clear();
        }
    }

    /**
     * Every capture, gallery and translate action is gated by checkTranslateQuota. A gallery press
     * that is refused is counted in blockedPickCount.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.captureButton) {
            if (checkTranslateQuota()) {
                takePhoto();
            }
        } else if (id == R.id.flashImageView) {
            toggleFlash();
        } else if (id == R.id.galleryButton) {
            if (checkTranslateQuota()) {
                openGallery();
            } else {
                MainApplication.getInstance().blockedPickCount++;
            }
        } else if (id == R.id.showOriginalButton) {
            // Hides the overlay, the result image and the result bar; the show-translation button
            // brings them back only once hasResults is set.
            resultsContainer.setVisibility(View.GONE);
            binding.translatedImageLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else if (id == R.id.showTranslationButton) {
            if (hasResults) {
                resultsContainer.setVisibility(View.VISIBLE);
                if (resultBitmap != null) {
                    binding.translatedImageLayout.setVisibility(View.VISIBLE);
                }
                bottomBar.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.cropButton) {
            MainApplication.logEvent("crop_image", 1.0F);
            onCropRequested();
        } else if (id == R.id.translateButton) {
            if (checkTranslateQuota()) {
                startTranslation(true);
            }
        } else if (id == R.id.textListButton) {
            openTextBlocks();
        } else if (id == R.id.starImageView) {
            toggleStar();
        } else if (id == R.id.historyButton) {
            openSavedTranslations();
        } else if (id == R.id.closeButton) {
            // Close behaves like back without a running detection: camera after a capture,
            // otherwise finish.
            if (resetOnBack) {
                resetAll();
            } else {
                finish();
            }
        } else if (id == R.id.sourceLanguageTextView) {
            openLanguagePicker(detectLanguage.getId(), LanguageDirection.DETECT, 2, false);
        } else if (id == R.id.targetLanguageTextView) {
            openLanguagePicker(targetLanguage.getId(), LanguageDirection.TO, 2, false);
        }
    }

    /**
     * Builds one polygon per text line from the word annotations, for the result bitmap, without
     * translating. As a side effect it sets totalCount to the line count and resets
     * completedCount. Index 0 of textAnnotations holds the whole text; the word entries follow
     * from index 1.
     */
    private List collectTextLines(BatchAnnotateImagesResponse response) {
        List polygons = new ArrayList<>();
        List<EntityAnnotation> textAnnotations = response.getResponses().get(0).getTextAnnotations();
        if (textAnnotations != null && textAnnotations.size() > 1) {
            try {
                String[] lines = textAnnotations.get(0).getDescription().split("\\n");
                totalCount = lines.length;
                completedCount = 0;

                float ratio = ((float) scaledBitmap.getWidth()) / croppedBitmap.getWidth();

                int wordPosition = 1;
                // Words are consumed in order across lines: a word that is a case-insensitive
                // prefix of the rest of the line is taken and cut off. For "Hello world" with the
                // words Hello and world, both are taken and the line gets 8 vertices. A mismatch
                // ends the line, and that word is tried again on the next line.
                for (int i = 0; i < lines.length; i++) {
                    String remainingLine = lines[i].trim();
                    List<Vertex> points = new ArrayList<>();
                    boolean firstInLine = true;
                    boolean inReadingOrder = true;
                    while (!remainingLine.trim().equals("") && wordPosition < textAnnotations.size()) {
                        String word = textAnnotations.get(wordPosition).getDescription();
                        if (remainingLine.toLowerCase().startsWith(word.toLowerCase())) {
                            if (!points.isEmpty() && wordPosition != 0) {
                                // The direction is decided once per line, from the previous word
                                // and the first following word; when isSameLine is false, later
                                // words' vertices are placed in front so the first and last
                                // vertices still mark the line's ends.
                                if (firstInLine) {
                                    Quadrilateral firstbox = toBoundingBox(
                                            textAnnotations.get(wordPosition - 1).getBoundingPoly().getVertices(),
                                            ratio);
                                    Quadrilateral secondbox = toBoundingBox(
                                            textAnnotations.get(wordPosition).getBoundingPoly().getVertices(), ratio);
                                    inReadingOrder = isSameLine(firstbox, secondbox);
                                    firstInLine = false;
                                }

                                if (inReadingOrder) {
                                    points.addAll(textAnnotations.get(wordPosition).getBoundingPoly().getVertices());
                                } else {
                                    points.addAll(0, textAnnotations.get(wordPosition).getBoundingPoly().getVertices());
                                }
                            } else {
                                points.addAll(textAnnotations.get(wordPosition).getBoundingPoly().getVertices());
                            }

                            if (word.length() < remainingLine.length()) {
                                remainingLine = remainingLine.substring(word.length()).trim();
                            } else {
                                remainingLine = "";
                            }
                        } else {
                            break;
                        }
                        wordPosition++;
                    }
                    // A line whose first word does not match leaves the point list empty;
                    // toBoundingBox then throws, the catch records it, and the polygons collected
                    // so far are returned.
                    Quadrilateral lineBox = toBoundingBox(points, ratio);
                    polygons.add(lineBox.toPointList());
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return polygons;
    }

    /**
     * Parses the stored cloud response line by line and translates each line. It shares the word
     * matching of collectTextLines, but sizes textBlocks to the line count, so each line's index
     * is its slot. With one or no annotation the no-text screen is shown.
     */
    private void applyTextAnnotations(BatchAnnotateImagesResponse response) {
        binding.progressIndicator.setIndicatorColor(Color.WHITE);
        responseTime = new Date();

        List<EntityAnnotation> textAnnotations = response.getResponses().get(0).getTextAnnotations();
        if (textAnnotations != null && textAnnotations.size() > 1) {
            try {
                // The whole recognized text is kept for the history record before it is split into
                // lines.
                recognizedText = textAnnotations.get(0).getDescription();
                DebugLog.logText(TAG, recognizedText);

                String[] lines = recognizedText.split("\\n");

                totalCount = lines.length;
                completedCount = 0;
                textBlocks = new Place[lines.length];

                float ratio = ((float) scaledBitmap.getWidth()) / croppedBitmap.getWidth();

                int wordPosition = 1;
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i].trim();
                    String remainingLine = lines[i].trim();
                    List<Vertex> points = new ArrayList<>();
                    boolean firstInLine = true;
                    boolean inReadingOrder = true;
                    while (!remainingLine.trim().equals("") && wordPosition < textAnnotations.size()) {
                        String word = textAnnotations.get(wordPosition).getDescription();
                        if (remainingLine.toLowerCase().startsWith(word.toLowerCase())) {
                            if (!points.isEmpty() && wordPosition != 0) {
                                if (firstInLine) {
                                    Quadrilateral firstbox = toBoundingBox(
                                            textAnnotations.get(wordPosition - 1).getBoundingPoly().getVertices(),
                                            ratio);
                                    Quadrilateral secondbox = toBoundingBox(
                                            textAnnotations.get(wordPosition).getBoundingPoly().getVertices(), ratio);
                                    inReadingOrder = isSameLine(firstbox, secondbox);
                                    firstInLine = false;
                                }

                                if (inReadingOrder) {
                                    points.addAll(textAnnotations.get(wordPosition).getBoundingPoly().getVertices());
                                } else {
                                    points.addAll(0, textAnnotations.get(wordPosition).getBoundingPoly().getVertices());
                                }
                            } else {
                                points.addAll(textAnnotations.get(wordPosition).getBoundingPoly().getVertices());
                            }

                            if (word.length() < remainingLine.length()) {
                                remainingLine = remainingLine.substring(word.length()).trim();
                            } else {
                                remainingLine = "";
                            }
                        } else {
                            break;
                        }

                        wordPosition++;
                    }
                    // An empty point list here throws; lines already dispatched keep translating
                    // while the catch shows the no-text screen.
                    Quadrilateral lineBox = toBoundingBox(points, ratio);

                    // The untrimmed-by-matching copy of the line is what gets translated;
                    // remainingLine is used up while matching word boxes.
                    addTranslatedBlock(line, lineBox, i);
                }

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                showNoTextError();
            }
        } else {
            showNoTextError();
        }
    }

    /**
     * Builds block polygons from the fullTextAnnotation hierarchy for the result bitmap, following
     * the grouping of applyFullText but without translating. It also changes totalCount and
     * completedCount, and returns whatever was collected before a failure.
     */
    private List collectFullTextPoints(BatchAnnotateImagesResponse response) {
        List polygons = new ArrayList<>();
        TextAnnotation fullTextAnnotation = response.getResponses().get(0).getFullTextAnnotation();
        if (fullTextAnnotation != null) {
            try {
                List<Page> pages = fullTextAnnotation.getPages();
                String remainingText = fullTextAnnotation.getText().trim();
                float ratio = ((float) scaledBitmap.getWidth()) / croppedBitmap.getWidth();
                if (pages.size() > 0) {
                    totalCount = pages.size();
                    completedCount = 0;
                    for (Page page : pages) {
                        totalCount += page.getBlocks().size() - 1;
                        for (Block block : page.getBlocks()) {
                            totalCount += block.getParagraphs().size() - 1;
                            for (Paragraph paragraph : block.getParagraphs()) {
                                StringBuilder originalText = new StringBuilder();
                                StringBuilder lineText = new StringBuilder();
                                List<List<Vertex>> previousLines = new ArrayList<>();
                                List<Vertex> currentLinePoints = new ArrayList<>();
                                boolean isGroup = false;
                                boolean directionChecked = false;
                                boolean inReadingOrder = true;
                                // Walks the symbols against the page text to rebuild each printed
                                // line. With the text "Hi you\nok", symbols H and i are consumed,
                                // the space before "you" is copied into the line, and after "you"
                                // the next character is '\n'. That ends the line "Hi you": the
                                // break is dropped and the word "ok" starts the next line, which
                                // ends when the text runs out.
                                for (Word word : paragraph.getWords()) {
                                    for (Symbol symbol : word.getSymbols()) {
                                        // Copy skipped characters (except line breaks) up to the next symbol
                                        while (remainingText.length() > 0
                                                && remainingText.charAt(0) != symbol.getText().charAt(0)) {
                                            if (remainingText.charAt(0) != '\n') {
                                                lineText.append(remainingText.charAt(0));
                                            }
                                            remainingText = remainingText.substring(1);
                                        }
                                        lineText.append(symbol.getText());
                                        if (remainingText.length() > 0) {
                                            remainingText = remainingText.substring(1);
                                        }
                                    }
                                    if (currentLinePoints.isEmpty()) {
                                        currentLinePoints.addAll(word.getBoundingBox().getVertices());
                                    } else {
                                        if (!directionChecked) {
                                            inReadingOrder = isSameLine(toBoundingBox(currentLinePoints, ratio),
                                                    toBoundingBox(word.getBoundingBox().getVertices(), ratio));
                                            directionChecked = true;
                                        }
                                        if (inReadingOrder) {
                                            currentLinePoints.addAll(word.getBoundingBox().getVertices());
                                        } else {
                                            currentLinePoints.addAll(0, word.getBoundingBox().getVertices());
                                        }
                                    }

                                    if (remainingText.length() > 0 && remainingText.charAt(0) == '\n'
                                            || remainingText.isEmpty()) {
                                        if (previousLines.size() > 0) {
                                            Quadrilateral previousLineBox = toBoundingBox(
                                                    previousLines.get(previousLines.size() - 1), ratio);
                                            Quadrilateral currentLineBox = toBoundingBox(currentLinePoints, ratio);
                                            // For example, with the previous line's bottom at
                                            // y=100, the current line's top at y=160 and a side
                                            // length of 30, the gap of 60 splits the paragraph
                                            // before this line; a gap of 20 keeps it in the same
                                            // group. A split requires the previous line's box to
                                            // be flipped.
                                            if (Math.abs(currentLineBox.getY1() - previousLineBox.getY4())
                                                    > currentLineBox.getSideLength() && previousLineBox.isFlipped()) {
                                                // Large gap: the lines collected so far form one block
                                                Quadrilateral firstbox = toBoundingBox(previousLines.get(0), ratio);
                                                if (previousLines.size() > 1) {
                                                    firstbox.setX4(previousLineBox.getX4());
                                                    firstbox.setY4(previousLineBox.getY4());
                                                    firstbox.setX3(previousLineBox.getX3());
                                                    firstbox.setY3(previousLineBox.getY3());
                                                }
                                                totalCount++;
                                                polygons.add(firstbox.toPointList());
                                                previousLines.clear();
                                                previousLines.add(currentLinePoints);
                                                originalText = lineText;
                                                isGroup = true;
                                            } else {
                                                previousLines.add(currentLinePoints);
                                                originalText.append(" ");
                                                originalText.append(lineText);
                                            }
                                        } else {
                                            previousLines.add(currentLinePoints);
                                            originalText.append(" ");
                                            originalText.append(lineText);
                                        }
                                        currentLinePoints = new ArrayList<>();
                                        lineText = new StringBuilder();
                                        if (remainingText.length() > 0) {
                                            remainingText = remainingText.substring(1);
                                        }
                                    }
                                }
                                DebugLog.logText(TAG, originalText.toString().trim());
                                if (isGroup) {
                                    if (previousLines.size() > 0) {
                                        Quadrilateral firstbox = toBoundingBox(previousLines.get(0), ratio);
                                        // Stretch the first line's box down to the last line's bottom edge
                                        if (previousLines.size() > 1) {
                                            Quadrilateral lastbox = toBoundingBox(
                                                    previousLines.get(previousLines.size() - 1), ratio);
                                            firstbox.setX4(lastbox.getX4());
                                            firstbox.setY4(lastbox.getY4());
                                            firstbox.setX3(lastbox.getX3());
                                            firstbox.setY3(lastbox.getY3());
                                        }
                                        polygons.add(firstbox.toPointList());
                                    }
                                } else {
                                    polygons.add(
                                            toBoundingBox(paragraph.getBoundingBox().getVertices(), ratio).toPointList());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("text", "create_point_done");
        return polygons;
    }

    /**
     * Parses the stored cloud response by paragraph, splitting a paragraph into groups at large
     * vertical gaps, and translates each group. textBlocks gets a fixed number of slots because
     * the number of groups is only known after parsing.
     */
    private void applyFullText(BatchAnnotateImagesResponse response) {
        binding.progressIndicator.setIndicatorColor(Color.WHITE);
        responseTime = new Date();
        TextAnnotation fullTextAnnotation = response.getResponses().get(0).getFullTextAnnotation();
        if (fullTextAnnotation != null) {
            try {
                List<Page> pages = fullTextAnnotation.getPages();
                String remainingText = fullTextAnnotation.getText().trim();
                recognizedText = remainingText;
                float ratio = ((float) scaledBitmap.getWidth()) / croppedBitmap.getWidth();
                DebugLog.logText(TAG, remainingText);
                if (pages.size() > 0) {
                    // totalCount ends up as the number of paragraphs: one page with blocks of 3
                    // and 1 paragraphs gives 1 + (2−1) + (3−1) + (1−1) = 4. It grows level by
                    // level before the pieces of that level are dispatched, so synchronous
                    // completions cannot reach the total early.
                    totalCount = pages.size();
                    completedCount = 0;
                    // Fixed size of MAX_TEXT_BLOCKS (1000) slots; position goes up once per block or
                    // group, so a response with more than 1000 of them causes an out-of-bounds
                    // error and the no-text screen.
                    textBlocks = new Place[MAX_TEXT_BLOCKS];

                    int position = 0;
                    for (Page page : pages) {
                        totalCount += page.getBlocks().size() - 1;
                        for (Block block : page.getBlocks()) {
                            totalCount += block.getParagraphs().size() - 1;
                            for (Paragraph paragraph : block.getParagraphs()) {
                                StringBuilder originalText = new StringBuilder();
                                StringBuilder lineText = new StringBuilder();
                                List<List<Vertex>> previousLines = new ArrayList<>();
                                List<Vertex> currentLinePoints = new ArrayList<>();
                                boolean isGroup = false;
                                boolean directionChecked = false;
                                boolean inReadingOrder = true;
                                for (Word word : paragraph.getWords()) {
                                    for (Symbol symbol : word.getSymbols()) {
                                        // Copy skipped characters (except line breaks) up to the next symbol
                                        while (remainingText.length() > 0
                                                && remainingText.charAt(0) != symbol.getText().charAt(0)) {
                                            if (remainingText.charAt(0) != '\n') {
                                                lineText.append(remainingText.charAt(0));
                                            }
                                            remainingText = remainingText.substring(1);
                                        }
                                        lineText.append(symbol.getText());
                                        if (remainingText.length() > 0) {
                                            remainingText = remainingText.substring(1);
                                        }
                                    }
                                    if (currentLinePoints.isEmpty()) {
                                        currentLinePoints.addAll(word.getBoundingBox().getVertices());
                                    } else {
                                        if (!directionChecked) {
                                            Quadrilateral firstbox = toBoundingBox(currentLinePoints, ratio);
                                            Quadrilateral secondbox = toBoundingBox(word.getBoundingBox().getVertices(),
                                                    ratio);
                                            inReadingOrder = isSameLine(firstbox, secondbox);
                                            directionChecked = true;
                                        }

                                        if (inReadingOrder) {
                                            currentLinePoints.addAll(word.getBoundingBox().getVertices());
                                        } else {
                                            currentLinePoints.addAll(0, word.getBoundingBox().getVertices());
                                        }
                                    }

                                    if ((remainingText.length() > 0 && remainingText.charAt(0) == '\n')
                                            || remainingText.isEmpty()) {
                                        if (previousLines.size() > 0) {
                                            Quadrilateral previousLineBox = toBoundingBox(
                                                    previousLines.get(previousLines.size() - 1), ratio);
                                            Quadrilateral currentLineBox = toBoundingBox(currentLinePoints, ratio);
                                            float distance = Math.abs(currentLineBox.getY1()
                                                    - previousLineBox.getY4());
                                            if (distance > currentLineBox.getSideLength() && previousLineBox.isFlipped()) {
                                                // Large gap: the lines collected so far form one block
                                                Quadrilateral firstbox = toBoundingBox(previousLines.get(0), ratio);
                                                if (previousLines.size() > 1) {
                                                    firstbox.setX4(previousLineBox.getX4());
                                                    firstbox.setY4(previousLineBox.getY4());
                                                    firstbox.setX3(previousLineBox.getX3());
                                                    firstbox.setY3(previousLineBox.getY3());
                                                }

                                                // The extra group is counted before it is
                                                // dispatched, because identical languages complete
                                                // synchronously inside addTranslatedBlock.
                                                totalCount++;
                                                addTranslatedBlock(originalText.toString().trim(), firstbox, position);
                                                position++;

                                                previousLines.clear();
                                                previousLines.add(currentLinePoints);
                                                // The line that starts the new group becomes its
                                                // text without the leading space the appended lines
                                                // carry; blockText is trimmed anyway.
                                                originalText = lineText;
                                                isGroup = true;
                                            } else {
                                                previousLines.add(currentLinePoints);
                                                originalText.append(" ");
                                                originalText.append(lineText);
                                            }
                                        } else {
                                            previousLines.add(currentLinePoints);
                                            originalText.append(" ");
                                            originalText.append(lineText);
                                        }
                                        currentLinePoints = new ArrayList<>();
                                        lineText = new StringBuilder();
                                        if (remainingText.length() > 0) {
                                            remainingText = remainingText.substring(1);
                                        }
                                    }
                                }

                                String blockText = originalText.toString().trim();
                                DebugLog.logText(TAG, blockText);
                                if (isGroup) {
                                    if (previousLines.size() <= 0) {
                                        continue;
                                    }
                                    Quadrilateral firstbox = toBoundingBox(previousLines.get(0), ratio);
                                    // Stretch the first line's box down to the last line's bottom edge
                                    if (previousLines.size() > 1) {
                                        Quadrilateral lastbox = toBoundingBox(
                                                previousLines.get(previousLines.size() - 1), ratio);
                                        firstbox.setX4(lastbox.getX4());
                                        firstbox.setY4(lastbox.getY4());
                                        firstbox.setX3(lastbox.getX3());
                                        firstbox.setY3(lastbox.getY3());
                                    }
                                    addTranslatedBlock(blockText, firstbox, position);
                                } else {
                                    Quadrilateral firstbox = toBoundingBox(paragraph.getBoundingBox().getVertices(),
                                            ratio);
                                    addTranslatedBlock(blockText, firstbox, position);
                                }

                                // Each paragraph uses one slot for its last group, after any slots
                                // its earlier groups took.
                                position++;
                            }
                        }
                    }

                } else {
                    showNoTextError();
                }

            } catch (Exception e) {
                e.printStackTrace();
                showNoTextError();
            }
        } else {
            showNoTextError();
        }
    }

    /**
     * Translates each line of the offline result as its own piece, or the whole block when a block
     * has no lines. The result is stored as lastOfflineResult, and the cloud response is cleared
     * so re-parses use this input.
     */
    private void applyLineResult(VisionResult visionResult) {
        binding.progressIndicator.setIndicatorColor(Color.WHITE);
        responseTime = new Date();

        MainApplication.getInstance().lastCloudResponse = null;
        MainApplication.getInstance().lastOfflineResult = visionResult;

        // The block count grows by lines−1 for each block with lines: blocks with 3 and 0 lines
        // give 2 + 2 = 4 pieces, the 3 lines plus the line-less block.
        totalCount = visionResult.getTextBlocks().size();
        if (totalCount > 0) {
            completedCount = 0;
            recognizedText = "";
            textBlocks = new Place[MAX_TEXT_BLOCKS];

            runOnUiThread(this::clearResultViews);

            String collectedText = "";
            int position = 0;
            for (int i = 0; i < visionResult.getTextBlocks().size(); i++) {
                VisionResult.Block textBlock = visionResult.getTextBlocks().get(i);

                if (textBlock.getLines().size() > 0) {
                    totalCount += textBlock.getLines().size() - 1;
                    for (VisionResult.Line line : textBlock.getLines()) {
                        final String lineText = line.getText();

                        Quadrilateral box;
                        // Corner points are preferred: points 0 and 1 go to the first two slots,
                        // then point 3 before point 2. Without four corners, the axis-aligned
                        // bounding rectangle gives the corners.
                        if (line.getCornerPoints() != null && line.getCornerPoints().length >= 4) {
                            android.graphics.Point[] points = line.getCornerPoints();
                            box = new Quadrilateral(
                                    points[0].x, points[0].y,
                                    points[1].x, points[1].y,
                                    points[3].x, points[3].y,
                                    points[2].x, points[2].y,
                                    true);
                        } else {
                            Rect rect = line.getBoundingBox();
                            box = new Quadrilateral(
                                    rect.left, rect.top,
                                    rect.right, rect.top,
                                    rect.left, rect.bottom,
                                    rect.right, rect.bottom,
                                    true);
                        }
                        // The flag is recomputed from the box's two side lengths, overriding the
                        // true passed to the constructor.
                        box.setFlipped(box.getFirstSideLength() >= box.getSideLength());

                        collectedText += line.getText();
                        collectedText += "\n";

                        addTranslatedBlock(lineText, box, position);
                        position++;
                    }
                } else {
                    Quadrilateral box;
                    if (textBlock.getCornerPoints() != null && textBlock.getCornerPoints().length >= 4) {
                        android.graphics.Point[] points = textBlock.getCornerPoints();
                        box = new Quadrilateral(
                                points[0].x, points[0].y,
                                points[1].x, points[1].y,
                                points[3].x, points[3].y,
                                points[2].x, points[2].y,
                                true);
                    } else {
                        Rect rect = textBlock.getBoundingBox();
                        box = new Quadrilateral(
                                rect.left, rect.top,
                                rect.right, rect.top,
                                rect.left, rect.bottom,
                                rect.right, rect.bottom,
                                true);
                    }
                    box.setFlipped(box.getFirstSideLength() >= box.getSideLength());

                    collectedText += textBlock.getText();
                    collectedText += "\n";

                    addTranslatedBlock(textBlock.getText(), box, position);
                    position++;
                }
            }
            // The source text is rebuilt from the pieces, one per line, and trimmed once the loop
            // has finished.
            recognizedText = collectedText.trim();
        } else {
            showNoTextError();
        }
    }

    /**
     * Translates each offline block as one piece, with the same box construction and flag rule as
     * applyLineResult, and stores the result for later re-parses.
     */
    private void applyBlockResult(VisionResult visionResult) {
        binding.progressIndicator.setIndicatorColor(Color.WHITE);
        responseTime = new Date();

        MainApplication.getInstance().lastCloudResponse = null;
        MainApplication.getInstance().lastOfflineResult = visionResult;

        totalCount = visionResult.getTextBlocks().size();
        if (totalCount > 0) {
            completedCount = 0;
            textBlocks = new Place[MAX_TEXT_BLOCKS];

            String collectedText = "";
            int position = 0;
            for (int i = 0; i < visionResult.getTextBlocks().size(); i++) {
                VisionResult.Block textBlock = visionResult.getTextBlocks().get(i);
                final String blockText = textBlock.getText();

                Quadrilateral box;
                if (textBlock.getCornerPoints() != null && textBlock.getCornerPoints().length >= 4) {
                    android.graphics.Point[] points = textBlock.getCornerPoints();
                    box = new Quadrilateral(
                            points[0].x, points[0].y,
                            points[1].x, points[1].y,
                            points[3].x, points[3].y,
                            points[2].x, points[2].y,
                            true);
                } else {
                    Rect rect = textBlock.getBoundingBox();
                    box = new Quadrilateral(
                            rect.left, rect.top,
                            rect.right, rect.top,
                            rect.left, rect.bottom,
                            rect.right, rect.bottom,
                            true);
                }
                box.setFlipped(box.getFirstSideLength() >= box.getSideLength());

                collectedText += textBlock.getText();
                collectedText += "\n";

                addTranslatedBlock(blockText, box, position);
                position++;
            }
            recognizedText = collectedText.trim();
        } else {
            showNoTextError();
        }
    }

    /**
     * Runs on a worker thread; the offline block polygons serve as both polygon arguments, and the
     * result is handed to the main thread through the handler.
     */
    private void buildResultAsync(List textPoints, Handler handler, VisionResult offlineResult) {
        Bitmap result = null;
        if (textPoints.size() > 0) {
            result = BitmapInpainter.eraseTextWithBlocks(croppedBitmap, textPoints, textPoints);
        }
        final Bitmap finalResult = result;
        handler.post(() -> onOfflineResult(finalResult, offlineResult));
    }

    /**
     * Shows the result image when one was built, then parses with the parser for the mode current
     * at this point.
     */
    private void onOfflineResult(Bitmap result, VisionResult offlineResult) {
        if (blockMode) {
            if (result != null) {
                resultBitmap = result;
                showTranslatedImage(result);
            }
            applyBlockResult(offlineResult);
        } else {
            if (result != null) {
                resultBitmap = result;
                showTranslatedImage(result);
            }
            applyLineResult(offlineResult);
        }
    }

    private void onVisionError() {
        showNoTextError();
        MainApplication.logEvent("offline_vision_parse_failed", 1.0F);
    }

    /**
     * With block polygons present, the result image is built on a worker thread before parsing.
     * Otherwise the result is parsed at once without a result image. A failure shows the no-text
     * screen on the main thread.
     */
    private void onOfflineVisionSuccess(VisionResult offlineResult) {
        try {
            List textPoints = buildVisionPoints(offlineResult);
            if (!textPoints.isEmpty()) {
                Handler handler = new Handler(Looper.getMainLooper());
                new Thread(() -> buildResultAsync(textPoints, handler, offlineResult)).start();
            } else if (blockMode) {
                applyBlockResult(offlineResult);
            } else {
                applyLineResult(offlineResult);
            }
        } catch (Exception e) {
            runOnUiThread(this::onVisionError);
            e.printStackTrace();
        }
    }

    private void onOfflineVisionFailed() {
        showNoTextError();
        MainApplication.logEvent("offline_vision_parse_failed", 1.0F);
    }

    private void onOfflineVisionError(Exception e) {
        runOnUiThread(this::onOfflineVisionFailed);
        e.printStackTrace();
    }

    /**
     * The notice flag is set before recognition, so the toast appears with the results however the
     * offline path was reached.
     */
    private void startOfflineVision() {
        offlineNoticePending = true;
        MainApplication.logEvent("offline_vision_and_photo", 1.0F);
        ImageInput input = ImageInput.fromBitmap(croppedBitmap, 0);
        VisionClient.getClient(VisionConfig.DEFAULT)
                .process(input)
                .addOnSuccessListener(result -> onOfflineVisionSuccess(result))
                .addOnFailureListener(e -> onOfflineVisionError(e));
    }

    /**
     * Every offline path goes through a new thread, from which the recognizer is started; its
     * listeners report back here.
     */
    private void startOfflineFallback() {
        new Thread(this::startOfflineVision).start();
    }

    /**
     * Builds block polygons for the result image using the same corner and flag rules as the
     * offline parsers. It sets totalCount to the block count and resets completedCount when blocks
     * exist.
     */
    private List buildVisionPoints(VisionResult visionResult) {
        List polygons = new ArrayList<>();

        totalCount = visionResult.getTextBlocks().size();
        if (totalCount > 0) {
            completedCount = 0;
            for (int i = 0; i < visionResult.getTextBlocks().size(); i++) {
                VisionResult.Block textBlock = visionResult.getTextBlocks().get(i);

                Quadrilateral box;
                if (textBlock.getCornerPoints() != null && textBlock.getCornerPoints().length >= 4) {
                    android.graphics.Point[] points = textBlock.getCornerPoints();
                    box = new Quadrilateral(
                            points[0].x, points[0].y,
                            points[1].x, points[1].y,
                            points[3].x, points[3].y,
                            points[2].x, points[2].y,
                            true);
                } else {
                    Rect rect = textBlock.getBoundingBox();
                    box = new Quadrilateral(
                            rect.left, rect.top,
                            rect.right, rect.top,
                            rect.left, rect.bottom,
                            rect.right, rect.bottom,
                            true);
                }
                box.setFlipped(box.getFirstSideLength() >= box.getSideLength());

                polygons.add(box.toPointList());
            }
        }

        return polygons;
    }

    /**
     * Runs the cloud request off the main thread. It holds the activity through a WeakReference
     * and uses it again only if the activity still exists and is not finishing.
     */
    private static class CloudVisionTask extends AsyncTask<Void, Void, BatchAnnotateImagesResponse> {
        private final WeakReference<PhotoTranslateActivity> activityRef;
        private final Vision.Images.Annotate request;
        /**
         * The result image built on the worker thread; it is handed to the activity only in
         * applyResponse.
         */
        Bitmap resultBitmap;

        CloudVisionTask(PhotoTranslateActivity activity, Vision.Images.Annotate request) {
            this.activityRef = new WeakReference<>(activity);
            this.request = request;
        }

        /**
         * Every failure is logged and turned into null, which onPostExecute treats as a reason to
         * fall back to offline recognition.
         */
        @Override
        protected BatchAnnotateImagesResponse doInBackground(Void... voids) {
            try {
                DebugLog.log(TAG, "created Cloud Vision request object, sending request");
                return request.execute();
            } catch (GoogleJsonResponseException e) {
                DebugLog.log(TAG, "failed to make API request because " + e.getDetails());
            } catch (IOException e) {
                DebugLog.log(TAG, "failed to make API request because of other IOException " +
                        e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(BatchAnnotateImagesResponse response) {
            super.onPostExecute(response);
            PhotoTranslateActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The response is stored even when it is null, and the offline result is cleared, so a
            // re-parse uses only the latest cloud outcome.
            MainApplication.getInstance().lastCloudResponse = response;
            MainApplication.getInstance().lastOfflineResult = null;
            if (response != null) {
                MainApplication.logEvent("cloudvision_succeeded", 1.0F);
                List textPoints = activity.collectTextLines(response);
                // With line polygons present, the result image is built on a worker thread before
                // parsing. Otherwise the response is parsed at once by the parser for the current
                // mode, without a result image.
                if (!textPoints.isEmpty()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    new Thread(() -> buildResultBitmap(activity, response, textPoints, handler)).start();
                } else {
                    if (activity.blockMode) {
                        activity.applyFullText(response);
                    } else {
                        activity.applyTextAnnotations(response);
                    }
                }
            } else {
                activity.startOfflineFallback();
                MainApplication.logEvent("cloudvision_failed_try_offline", 1.0F);
            }
        }

        private void buildResultBitmap(PhotoTranslateActivity activity,
                BatchAnnotateImagesResponse response,
                List textPoints,
                Handler handler) {
            // Block polygons from the full text are combined with the line polygons when there are
            // any; otherwise only the line polygons are used.
            List fullTextPoints = activity.collectFullTextPoints(response);
            if (fullTextPoints.size() > 0) {
                resultBitmap = BitmapInpainter.eraseTextWithBlocks(activity.croppedBitmap, textPoints, fullTextPoints);
            } else {
                resultBitmap = BitmapInpainter.eraseText(activity.croppedBitmap, textPoints);
            }
            handler.post(() -> applyResponse(activity, response));
        }

        /**
         * Runs on the main thread after inpainting; the parser matches the current mode, so a mode
         * change during inpainting is respected. A task cancelled meanwhile (back, or a new run)
         * shows nothing.
         */
        private void applyResponse(PhotoTranslateActivity activity, BatchAnnotateImagesResponse response) {
            if (isCancelled()) {
                return;
            }
            if (activity.blockMode) {
                if (resultBitmap != null) {
                    activity.resultBitmap = resultBitmap;
                    activity.showTranslatedImage(resultBitmap);
                }
                activity.applyFullText(response);
            } else {
                if (resultBitmap != null) {
                    activity.resultBitmap = resultBitmap;
                    activity.showTranslatedImage(resultBitmap);
                }
                activity.applyTextAnnotations(response);
            }
        }
    }
}

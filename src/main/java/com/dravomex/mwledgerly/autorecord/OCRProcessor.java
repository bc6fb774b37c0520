/*
 * Runs ML Kit Chinese text recognition on a bitmap and turns the result into a capped list of
 * strings ordered top to bottom and left to right. recognize keeps each OCR line that has a
 * bounding box and non-blank text, groupByLines clusters those blocks into rows by their top edge,
 * and each block's formatted string is emitted in row order. One lazily built recognizer is shared
 * by recognize and warmUp; warmUp sets the ready flag from a throwaway run, and close drops the
 * recognizer so the next call builds a fresh one.
 */
package com.dravomex.mwledgerly.autorecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * OCR 文字识别引擎。
 *
 * 对 [android.graphics.Bitmap] 执行 Google ML Kit 中文 OCR 识别，
 * 按行聚合文本块，并格式化为文本行列表。
 */
public final class OCRProcessor {

    private static final String TAG = "AutoRecord.OCR";
    /**
     * Caps the number of strings returned; each block contributes its own string, so this limits
     * blocks rather than grouped rows.
     */
    private static final int MAX_CONTENT_LINES = 200;
    public static final OCRProcessor INSTANCE = new OCRProcessor();

    /**
     * Volatile so a client published or cleared by one thread is visible to the others.
     */
    private static volatile com.google.mlkit.vision.text.TextRecognizer _recognizer;
    /**
     * Written only by warmUp's callbacks and by close; recognize neither reads nor sets it.
     */
    private static volatile boolean isModelReady;

    private OCRProcessor() {}

    /**
     * 当前 OCR 模型是否就绪。
     *
     * [warmUp] 成功后为 true，预热失败或 [close] 后为 false。
     */
    public static boolean isModelReady() {
        return isModelReady;
    }

    /**
     * After close nulls the cache, the next call here builds a new client with the Chinese
     * options.
     */
    private static com.google.mlkit.vision.text.TextRecognizer getRecognizer() {
        com.google.mlkit.vision.text.TextRecognizer r = _recognizer;
        if (r == null) {
            r = com.google.mlkit.vision.text.TextRecognition.getClient(
                new com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions.Builder().build()
            );
            _recognizer = r;
        }
        return r;
    }

    /**
     * 对给定 bitmap 执行 OCR 识别，返回格式化后的文本行列表。
     *
     * 挂起函数：结果通过 continuation 返回，识别失败时返回空列表。
     */
    public static Object recognize(android.graphics.Bitmap bitmap, Continuation<? super List<String>> continuation) {
        // Wraps the caller's continuation so it can be resumed exactly once from whichever ML Kit
        // listener fires.
        SafeContinuation cont = new SafeContinuation(IntrinsicsKt.intercepted(continuation));

        // Rotation 0 means the bitmap is read as-is, with no orientation correction.
        com.google.mlkit.vision.common.InputImage image =
            com.google.mlkit.vision.common.InputImage.fromBitmap(bitmap, 0);

        getRecognizer().process(image)
            .addOnSuccessListener(
                text -> {
                    List<RecognizedBlock> blocks = new ArrayList<>();
                    for (com.google.mlkit.vision.text.Text.TextBlock block : text.getTextBlocks()) {
                        for (com.google.mlkit.vision.text.Text.Line line : block.getLines()) {
                            android.graphics.Rect boundingBox = line.getBoundingBox();
                            // Lines without a bounding box are dropped because row grouping and
                            // ordering depend on box coordinates.
                            if (boundingBox == null) continue;
                            String trimmed = kotlin.text.StringsKt.trim(line.getText()).toString();
                            // Whitespace-only lines are dropped after trimming, so blank text
                            // never reaches the output.
                            if (trimmed.length() == 0) continue;
                            blocks.add(new RecognizedBlock(
                                trimmed,
                                boundingBox,
                                bitmap.getWidth(),
                                bitmap.getHeight()
                            ));
                        }
                    }

                    // Rows come back sorted top to bottom, with blocks sorted left to right inside
                    // each row.
                    List<List<RecognizedBlock>> groupedLines = groupByLines(blocks, bitmap.getHeight());

                    List<String> formattedLines = new ArrayList<>();
                    for (List<RecognizedBlock> lineBlocks : groupedLines) {
                        List<String> lineStrs = new ArrayList<>();
                        for (RecognizedBlock b : lineBlocks) {
                            lineStrs.add(b.getFormattedForAPI());
                        }
                        // A row's blocks are flattened into separate strings rather than joined,
                        // so row boundaries do not appear in the result.
                        CollectionsKt.addAll(formattedLines, lineStrs);
                    }

                    // Keeps only the first 200 strings; for example, 250 blocks give 200 strings,
                    // and the lowest rows are cut.
                    List<String> limited = CollectionsKt.take(formattedLines, MAX_CONTENT_LINES);

                    int totalChars = 0;
                    for (String l : limited) {
                        totalChars += l.length();
                    }
                    android.util.Log.d(TAG, "OCR 识别完成 [lines=" + limited.size()
                        + " blocks=" + blocks.size() + " chars=" + totalChars + "]");

                    // Resumes the suspended caller with the list; if the task completed before
                    // getOrThrow ran, getOrThrow returns this value directly instead.
                    cont.resumeWith(limited);
                }
            )
            .addOnFailureListener(
                e -> {
                    android.util.Log.e(TAG, "OCR 识别失败: " + e.getMessage());
                    // Failure resumes with an empty list rather than an exception, so from the
                    // result alone a caller cannot tell no text from a failed OCR.
                    cont.resumeWith(Collections.<String>emptyList());
                }
            );

        // Returns the coroutine suspension marker while the task is pending, or the list if a
        // listener has already resumed.
        return cont.getOrThrow();
    }

    /**
     * 预热 OCR 模型：用一张空白 bitmap 执行一次识别。
     *
     * 预热成功后 [isModelReady] 变为 true，失败则为 false。
     */
    public static void warmUp() {
        android.util.Log.d(TAG, "预热 OCR 模型");
        // A 32x32 blank bitmap is enough to make the recognizer run once; whatever text it returns
        // is ignored.
        android.graphics.Bitmap dummy = android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888);
        com.google.mlkit.vision.common.InputImage image =
            com.google.mlkit.vision.common.InputImage.fromBitmap(dummy, 0);
        getRecognizer().process(image)
            .addOnSuccessListener(text -> {
                isModelReady = true;
                android.util.Log.d(TAG, "OCR 模型预热完成，模型可用");
            })
            .addOnFailureListener(e -> {
                isModelReady = false;
                android.util.Log.e(TAG, "OCR 模型预热失败: " + e.getMessage());
            })
            // 识别结束后释放占位 bitmap
            .addOnCompleteListener(task -> dummy.recycle());
    }

    /**
     * 按 top 坐标把文本块聚合成行：行内按 left 从左到右排列，
     * 各行再按平均 top 从上到下排序。
     */
    static List<List<RecognizedBlock>> groupByLines(List<RecognizedBlock> blocks, int imageHeight) {
        // Returns an immutable empty list for empty input, so callers must not add to it.
        if (blocks.isEmpty()) return Collections.<List<RecognizedBlock>>emptyList();

        // Sorting by top first means each block is compared against rows built from blocks at or
        // above it.
        List<RecognizedBlock> sorted = CollectionsKt.sortedWith(blocks, (a, b) -> {
            return ComparisonsKt.compareValues(a.getBoundingBox().top, b.getBoundingBox().top);
        });

        // Rows tolerate a vertical spread of 1.5% of the image height; for example, a
        // 2400-pixel-high image gives a 36-pixel threshold.
        double lineThreshold = imageHeight * 0.015;
        List<List<RecognizedBlock>> lines = new ArrayList<>();

        outer:
        for (RecognizedBlock block : sorted) {
            int currentTop = block.getBoundingBox().top;
            // Rows are tried in creation order, and the block joins the first whose mean top lies
            // within the threshold; the mean is recomputed each time, so a row's centre drifts as
            // blocks join.
            for (List<RecognizedBlock> line : lines) {
                List<Integer> lineTops = new ArrayList<>();
                for (RecognizedBlock b : line) {
                    lineTops.add(b.getBoundingBox().top);
                }
                double lineCenter = CollectionsKt.averageOfInt(lineTops);
                if (Math.abs(currentTop - lineCenter) <= lineThreshold) {
                    // Inserts before the first block with a larger left edge, which keeps the row
                    // ordered by left; with lefts [10, 300], a block at left 150 goes to index 1,
                    // and equal lefts keep arrival order.
                    int idx = line.size();
                    for (int i = 0; i < line.size(); i++) {
                        if (block.getBoundingBox().left < line.get(i).getBoundingBox().left) {
                            idx = i;
                            break;
                        }
                    }
                    line.add(idx, block);
                    continue outer;
                }
            }
            // No row was close enough, so the block starts a new row.
            lines.add(CollectionsKt.mutableListOf(block));
        }

        // Rows are sorted again by mean top because joins can shift a row's centre away from the
        // order in which rows were created.
        if (lines.size() > 1) {
            java.util.Comparator<List<RecognizedBlock>> lineCmp = (l1, l2) -> {
                List<Integer> tops1 = new ArrayList<>();
                for (RecognizedBlock b : l1) tops1.add(b.getBoundingBox().top);
                Double avg1 = CollectionsKt.averageOfInt(tops1);
                List<Integer> tops2 = new ArrayList<>();
                for (RecognizedBlock b : l2) tops2.add(b.getBoundingBox().top);
                Double avg2 = CollectionsKt.averageOfInt(tops2);
                return ComparisonsKt.compareValues(avg1, avg2);
            };
            if (lines.size() > 1) {
                Collections.sort(lines,
                    new Comparator<List<RecognizedBlock>>() {
                        @Override
                        public int compare(List<RecognizedBlock> a, List<RecognizedBlock> b) {
                            return lineCmp.compare(a, b);
                        }
                    }
                );
            }
        }

        return lines;
    }

    /**
     * 关闭 OCR 识别器并释放 ML Kit 资源。
     *
     * 忽略 close 失败异常。
     */
    public static void close() {
        try {
            com.google.mlkit.vision.text.TextRecognizer r = _recognizer;
            if (r != null) {
                r.close();
            }
            // Clearing the cache lets getRecognizer build a new client later, and the ready flag
            // stays false until another warmUp succeeds.
            _recognizer = null;
            isModelReady = false;
            android.util.Log.d(TAG, "OCR recognizer 已释放");
        } catch (Exception e) {
            // 忽略 close 失败
        }
    }
}

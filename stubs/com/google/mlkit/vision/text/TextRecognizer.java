// Stand-in for ML Kit's TextRecognizer: hands the image to Debian's tesseract (tesseract-ocr,
// tesseract-ocr-chi-sim) and returns its lines with their bounding boxes. The task is complete
// when it is returned.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike ML Kit, recognition waits on the calling thread until the external program exits, and a
 * launch failure or nonzero exit code becomes the task's exception.
 */
public class TextRecognizer {
    private final String languages;

    TextRecognizer(String languages) {
        this.languages = languages;
    }

    public Task<Text> process(InputImage image) {
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                image.getBitmapInternal().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process p = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", languages, "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            List<String> rows = new ArrayList<>();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String row; (row = r.readLine()) != null; ) rows.add(row);
            }
            if (p.waitFor() != 0) return Tasks.forException(new IllegalStateException("tesseract exit " + p.exitValue()));
            return Tasks.forResult(parseTsv(rows));
        } catch (Exception e) {
            return Tasks.forException(e);
        } finally {
            if (png != null) png.delete();
        }
    }

    /** TSV columns: level page block par line word left top width height conf text. */
    static Text parseTsv(List<String> rows) {
        Map<String, Map<String, Object[]>> blocks = new LinkedHashMap<>();
        for (String row : rows) {
            String[] c = row.split("\t", -1);
            if (c.length < 12 || !c[0].matches("[45]")) continue;
            String blockKey = c[1] + "/" + c[2];
            String lineKey = c[3] + "/" + c[4];
            Map<String, Object[]> lines = blocks.computeIfAbsent(blockKey, k -> new LinkedHashMap<>());
            if (c[0].equals("4")) {
                int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]);
                lines.put(lineKey, new Object[]{new StringBuilder(),
                    new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]))});
            } else if (lines.containsKey(lineKey) && !c[11].trim().isEmpty()) {
                StringBuilder sb = (StringBuilder) lines.get(lineKey)[0];
                String word = c[11].trim();
                if (sb.length() > 0 && !isCjk(sb.charAt(sb.length() - 1)) && !isCjk(word.charAt(0))) sb.append(' ');
                sb.append(word);
            }
        }
        List<Text.TextBlock> out = new ArrayList<>();
        for (Map<String, Object[]> lines : blocks.values()) {
            List<Text.Line> ls = new ArrayList<>();
            for (Object[] l : lines.values()) {
                if (((StringBuilder) l[0]).length() > 0) ls.add(new Text.Line(l[0].toString(), (Rect) l[1]));
            }
            if (!ls.isEmpty()) out.add(new Text.TextBlock(ls));
        }
        return new Text(out);
    }

    private static boolean isCjk(char ch) {
        return ch >= 0x2E80;
    }

    /**
     * Empty here, while ML Kit's close frees the recognizer's resources.
     */
    public void close() {
    }
}

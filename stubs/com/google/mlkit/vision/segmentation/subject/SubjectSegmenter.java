// Stand-in for ML Kit's subject segmenter. A subject is a connected region (4-neighbour) of pixels
// whose colour differs from the image's border colour (its most common border pixel) by more than 32
// in a channel; each subject gets its bounding box and a confidence mask (1 inside, 0 outside). Like
// the real one it needs the optional module (e4.e_2.installed) and fails once closed. The task is
// done when it is returned.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t4.p_2;

/**
 * Unlike ML Kit, which runs a learned model with graded confidences, subjects are found by colour
 * contrast alone; alpha is one of the four compared channels, and another subject's pixels inside
 * a bounding box read 0 in the mask. Example: a 3×3 white image with a black centre gives one
 * subject at (1, 1), 1×1, mask [1].
 */
public class SubjectSegmenter implements Closeable {
    private final SubjectSegmenterOptions options;
    private volatile boolean closed;

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    public p_2 process(InputImage image) {
        p_2 task = new p_2();
        if (closed) {
            task.setException(new IllegalStateException("segmenter is closed"));
        } else if (!e4.e_2.installed) {
            task.setException(new IllegalStateException("subject segmentation module is not installed"));
        } else {
            task.setResult(new SubjectSegmentationResult(options.subjectMasks ? find(image.getBitmapInternal()) : new ArrayList<>()));
        }
        return task;
    }

    @Override
    public void close() {
        closed = true;
    }

    private static List<Subject> find(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        Map<Integer, Integer> counts = new HashMap<>();
        int border = px[0];
        for (int i = 0; i < px.length; i++) {
            int x = i % w, y = i / w;
            if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && counts.merge(px[i], 1, Integer::sum) > counts.get(border)) {
                border = px[i];
            }
        }
        int[] label = new int[px.length];
        int[] stack = new int[px.length];
        List<Subject> subjects = new ArrayList<>();
        for (int start = 0; start < px.length; start++) {
            if (label[start] != 0 || !differs(px[start], border)) continue;
            int id = subjects.size() + 1, top = 0, minX = w, minY = h, maxX = 0, maxY = 0;
            label[start] = id;
            stack[top++] = start;
            while (top > 0) {
                int p = stack[--top], x = p % w, y = p / w;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                int[][] next = {{x - 1, y}, {x + 1, y}, {x, y - 1}, {x, y + 1}};
                for (int[] n : next) {
                    int q = n[1] * w + n[0];
                    if (n[0] >= 0 && n[1] >= 0 && n[0] < w && n[1] < h && label[q] == 0 && differs(px[q], border)) {
                        label[q] = id;
                        stack[top++] = q;
                    }
                }
            }
            int sw = maxX - minX + 1, sh = maxY - minY + 1;
            FloatBuffer mask = FloatBuffer.allocate(sw * sh);
            for (int y = 0; y < sh; y++) {
                for (int x = 0; x < sw; x++) {
                    mask.put(label[(minY + y) * w + minX + x] == id ? 1f : 0f);
                }
            }
            mask.rewind();
            subjects.add(new Subject(minX, minY, sw, sh, mask));
        }
        return subjects;
    }

    private static boolean differs(int color, int border) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((color >>> shift) & 0xff) - ((border >>> shift) & 0xff)) > 32) return true;
        }
        return false;
    }
}

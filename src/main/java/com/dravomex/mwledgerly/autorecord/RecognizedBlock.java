/*
 * Holds one OCR text line, its bounding box and the size of the image it came from, all fixed at
 * construction. getFormattedForAPI returns the text alone, so the box and sizes are never sent to
 * the AI interface.
 */
package com.dravomex.mwledgerly.autorecord;

import android.graphics.Rect;

/**
 * OCR 识别出的一行文本：文本、包围框与原图尺寸。
 */
public final class RecognizedBlock {

    private final String text;
    private final Rect boundingBox;
    private final int imageWidth;
    private final int imageHeight;

    /**
     * The Rect is stored as the same object that was passed in. If a caller changes that Rect
     * later, this block's box changes too.
     */
    public RecognizedBlock(String text, Rect boundingBox, int imageWidth, int imageHeight) {
        this.text = text;
        this.boundingBox = boundingBox;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public String getText() {
        return text;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /** 发送给 AI 接口的 contentList 条目：服务端只需文本本身。 */
    public String getFormattedForAPI() {
        return text;
    }
}

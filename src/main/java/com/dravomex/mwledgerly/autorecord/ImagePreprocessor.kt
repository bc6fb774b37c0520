package com.dravomex.mwledgerly.autorecord

import android.graphics.Bitmap

/**
 * 截图预处理：空白屏检测与 OCR 前处理。
 */
object ImagePreprocessor {

    // 状态栏 / 导航栏在整屏高度中的占比
    private const val STATUS_BAR_RATIO = 0.04
    private const val NAV_BAR_RATIO = 0.05

    /** 整帧只有一种颜色 */
    fun isBlankScreen(bitmap: Bitmap): Boolean = isUniform(bitmap, 0, bitmap.height)

    /**
     * 状态栏与导航栏之间的内容区只有一种颜色，而系统栏不是（截屏保护时的表现）。
     */
    fun isContentAreaBlank(bitmap: Bitmap): Boolean {
        val top = (bitmap.height * STATUS_BAR_RATIO).toInt()
        val bottom = bitmap.height - (bitmap.height * NAV_BAR_RATIO).toInt()
        return isUniform(bitmap, top, bottom) &&
            (!isUniform(bitmap, 0, top) || !isUniform(bitmap, bottom, bitmap.height))
    }

    /** OCR 直接使用原图，无需额外处理 */
    fun process(bitmap: Bitmap): Bitmap = bitmap

    private fun isUniform(bitmap: Bitmap, fromY: Int, toY: Int): Boolean {
        if (toY <= fromY) return true
        val row = IntArray(bitmap.width)
        val first = bitmap.getPixel(0, fromY)
        for (y in fromY until toY) {
            bitmap.getPixels(row, 0, bitmap.width, 0, y, bitmap.width, 1)
            if (row.any { it != first }) return false
        }
        return true
    }
}

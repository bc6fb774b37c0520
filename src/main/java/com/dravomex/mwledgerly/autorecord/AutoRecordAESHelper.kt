package com.dravomex.mwledgerly.autorecord

import android.util.Base64
import android.util.Log
import java.io.ByteArrayInputStream
import java.security.SecureRandom
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 自动记账请求/响应加解密
 *
 * AES/CBC/PKCS5Padding，密文 = Base64(随机 IV(16 字节) + 密文)；
 * 响应标记压缩时，解密后的明文为 gzip 数据。
 */
object AutoRecordAESHelper {

    private const val TAG = "AutoRecord.AES"
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private val key = SecretKeySpec("mwledgerly-local".toByteArray(Charsets.UTF_8), "AES")
    private val random = SecureRandom()

    /** 加密明文，失败返回 null */
    fun encrypt(plain: String): String? = try {
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    } catch (e: Exception) {
        Log.e(TAG, "加密失败: ${e.message}")
        null
    }

    /** 解密密文；isCompressed 时先解密再 gzip 解压。失败返回 null */
    fun decrypt(text: String, isCompressed: Boolean = false): String? = try {
        val raw = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(raw, 0, 16))
        val plain = cipher.doFinal(raw, 16, raw.size - 16)
        val bytes = if (isCompressed) GZIPInputStream(ByteArrayInputStream(plain)).use { it.readBytes() } else plain
        String(bytes, Charsets.UTF_8)
    } catch (e: Exception) {
        Log.e(TAG, "解密失败: ${e.message}")
        null
    }
}

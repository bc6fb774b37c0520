/*
 * Tests the many roles of MultiTypeHolder. Each test builds it through a different constructor or
 * factory and checks one area: key handling, a secure-storage cipher, transport options, subtitles
 * and captions, camera surfaces and profiles, image headers, view models, logging, encoding, media
 * helpers, pooling, start-up, observers, settings, providers, futures, content info and audio.
 * Tests run under Robolectric on the application context, with shadows standing in for the codec
 * list, the main looper and audio playback support. assertMessage accepts any Exception whose
 * message contains the given fragment.
 */
package app.obvilix

import android.app.Application
import android.content.*
import android.graphics.*
import android.media.*
import android.net.Uri
import android.os.*
import android.util.Size
import androidx.camera.video.internal.compat.quirk.StretchedVideoResolutionQuirk
import androidx.fragment.app.M_2
import androidx.lifecycle.*
import arraypools.ArrayPool
import audiosink.AudioTrackHolder
import bufferutil.ByteBufferStream
import cameracore.*
import cameraimpl.*
import cameraimpl.EncoderProfiles
import cameraimpl.Observer
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.google.android.gms.internal.play_billing.m_2
import com.google.crypto.tink.*
import com.google.crypto.tink.aead.*
import com.google.crypto.tink.proto.EncryptedKeyset
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.shaded.protobuf.ByteString
import common.FutureAdapter
import concurrent.FutureCompleter
import cues.Cue
import encoders.ObjectEncoder
import executors.*
import extractor.*
import headers.HeaderParser
import inject.Provider
import logs.LogBatch
import media.Format
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import outconfig.OutConfig
import processing.*
import providers.CameraProviderState
import recycling.SimplePool
import scheduling.JobInfoScheduler
import securestorage.RsaCipherHelper
import tinkcore.KeysetReader
import transport.TransportRuntime
import updates.UpdateOp
import viewmodelextras.*
import webvtt.CueInfo
import wrappers.SecretBytes
import java.io.*
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.*
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

@RunWith(RobolectricTestRunner::class)
class MultiTypeHolderTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    private fun assertMessage(part: String, call: () -> Any?) {
        val e = assertThrows(Exception::class.java) { call() }
        // If the message is null, the !! throws, so an exception without a message also fails the
        // test.
        assertTrue(e.message, e.message!!.contains(part))
    }

    @Test
    fun keysetHandle() {
        // AEAD key managers must be registered before a keyset can be generated or turned into a
        // primitive.
        AeadConfig.register()
        val keyset = CleartextKeysetHandle.getKeyset(KeysetHandle.generateNew(PredefinedAeadParameters.AES128_GCM))
        val handle = MultiTypeHolder.fromKeyset(keyset)
        // The ciphertext made by the holder's primitive decrypts with the library's own primitive
        // built from the same keyset, so both use the same format.
        val ct = (handle.getPrimitive(Aead::class.java) as Aead).encrypt("bill".toByteArray(), ByteArray(0))
        val tink = CleartextKeysetHandle.fromKeyset(keyset).getPrimitive(RegistryConfiguration.get(), Aead::class.java)
        assertEquals("bill", String(tink.decrypt(ct, ByteArray(0))))
        assertTrue(handle.toString().contains("AesGcmKey"))
        // The keyset is encrypted with its own AEAD and wrapped in an EncryptedKeyset.
        // readEncrypted must decrypt it back into a usable keyset.
        val sealed = EncryptedKeyset.newBuilder().setEncryptedKeyset(ByteString.copyFrom(tink.encrypt(keyset.toByteArray(), ByteArray(0)))).build()
        val read = MultiTypeHolder.readEncrypted(KeysetReader(ByteArrayInputStream(sealed.toByteArray())), tink).getPrimitive(Aead::class.java) as Aead
        assertEquals("bill", String(read.decrypt(ct, ByteArray(0))))
        val key = keyset.getKey(0)
        // Disabling the only key leaves no enabled key. Adding the same key a second time gives
        // two primaries, and both are rejected when the primitive is built.
        assertMessage("at least one ENABLED") {
            MultiTypeHolder.fromKeyset(keyset.toBuilder().setKey(0, key.toBuilder().setStatus(KeyStatusType.DISABLED)).build()).getPrimitive(Aead::class.java)
        }
        assertMessage("multiple primary") { MultiTypeHolder.fromKeyset(keyset.toBuilder().addKey(key).build()).getPrimitive(Aead::class.java) }
        // Only AEAD support was registered, so asking for a Mac finds no wrapper.
        assertMessage("No wrapper") { handle.getPrimitive(Mac::class.java) }
    }

    @Test
    fun keyParametersAndKeys() {
        val p = MultiTypeHolder(0, false)
        // 24 bytes is 192 bits and is rejected; 32 bytes is then accepted.
        assertMessage("Invalid key size 192") { p.setKeySize(24) }
        p.setKeySize(32)
        // Building still fails while the tag size is missing. Setting second to 16 and third to
        // TINK lets it build with the 32-byte key size.
        assertMessage("tag size not set") { p.buildParameters() }
        p.second = 16
        p.third = params.Variant.TINK
        assertEquals(32, p.buildParameters().keySizeBytes)
        val eax = AesEaxParameters.builder().setKeySizeBytes(16).setIvSizeBytes(16).setTagSizeBytes(16).setVariant(AesEaxParameters.Variant.TINK).build()
        // A TINK prefix is byte 0x01 followed by the key id as four big-endian bytes, so id 9
        // gives 1, 0, 0, 0, 9.
        assertArrayEquals(byteArrayOf(1, 0, 0, 0, 9), MultiTypeHolder(eax, SecretBytes(ByteArray(16)), 9, 0).buildAesEaxKey().outputPrefix.toByteArray())
        // A 32-byte key against parameters for 16 bytes is a size mismatch. A TINK variant with a
        // null id is refused.
        assertMessage("Key size mismatch") { MultiTypeHolder(eax, SecretBytes(ByteArray(32)), 1, 0).buildAesEaxKey() }
        assertMessage("without ID requirement") { MultiTypeHolder(eax, SecretBytes(ByteArray(16)), null, 0).buildAesEaxKey() }
        val siv = AesGcmSivParameters.builder().setKeySizeBytes(16).setVariant(AesGcmSivParameters.Variant.NO_PREFIX).build()
        // NO_PREFIX accepts a null id and produces an empty output prefix.
        assertEquals(0, MultiTypeHolder(siv, SecretBytes(ByteArray(16)), null, 0).buildAesGcmSivKey().outputPrefix.size())
    }

    @Test
    fun secureStorageCipher() {
        val rsa = RsaCipherHelper(ctx)
        val fresh = MultiTypeHolder(ctx, rsa)
        val prefs = ctx.getSharedPreferences("FlutterSecureKeyStorage", 0)
        // The preference entry is read before encrypt, so the next assertion shows that encrypting
        // and building a second holder leave it unchanged.
        val name = fresh.getPreferenceKey()
        val stored = prefs.getString(name, null)
        val out = fresh.encrypt("secret".toByteArray())
        val again = MultiTypeHolder(ctx, rsa)
        assertEquals(stored, prefs.getString(name, null))
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // encrypt returns a 16-byte IV followed by AES/CBC/PKCS7 ciphertext. The key in the second
        // holder's third field decrypts it, so both holders share one key.
        cipher.init(Cipher.DECRYPT_MODE, again.third as java.security.Key, IvParameterSpec(out, 0, 16))
        assertEquals("secret", String(cipher.doFinal(out, 16, out.size - 16)))
        // After the stored entry is replaced with a bogus value, creating a holder writes a
        // different value back.
        prefs.edit().putString(name, "AAAA").commit()
        MultiTypeHolder(ctx, rsa)
        assertNotEquals("AAAA", prefs.getString(name, null))
    }

    @Test
    fun transportContext() {
        val t = MultiTypeHolder.fromContextSource(transportinfo.ContextSource(null, null, null))
        // The error lists both missing properties together. A null backend name is refused at once
        // with NullPointerException.
        assertMessage("Missing required properties: backendName priority") { t.buildOptions() }
        assertThrows(NullPointerException::class.java) { t.setBackendName(null) }
        t.setBackendName("cct")
        t.third = priority.Priority.DEFAULT
        assertEquals("cct", t.buildOptions().backendName)
    }

    private fun cue(line: Float) = Cue("t", null, null, null, line, 0, 0, 0f, 0, 0, 0f, 0f, 0f, false, 0, 0, 0f, 0)

    @Test
    fun subtitleCues() {
        val placed = cue(0.5f)
        // The cue spans are 1 to 4, 2 to 3 and 0 to 5, giving six distinct event times, 0 through
        // 5.
        val s = MultiTypeHolder(arrayListOf(CueInfo(cue(-Float.MAX_VALUE), 1, 4), CueInfo(placed, 2, 3), CueInfo(cue(-Float.MAX_VALUE), 0, 5)))
        assertEquals(6, s.getEventTimeCount())
        // findIndex returns the index of the first event time after the given time: 3 for time 2,
        // and -1 for time 5, the last one.
        assertEquals(3, s.findIndex(2))
        assertEquals(-1, s.findIndex(5))
        assertEquals(5L, s.getTimestamp(5))
        // Index 6 is past the six event times, so getTimestamp throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { s.getTimestamp(6) }
        val cues = s.getCues(2)
        assertSame(placed, cues[0])
        // All three cues are active at time 2. The cue with an explicit line comes first, and the
        // two built with -Float.MAX_VALUE get lines -1 and -2.
        assertEquals(listOf(-1f, -2f), cues.drop(1).map { it.line })
    }

    @Test
    fun closedCaptionTracks() {
        // A CEA-608 format gets the id 1/100 from the generator and the MPEG-TS container type. A
        // text/vtt format is refused with its type named in the message.
        val f = Format().apply { sampleMimeType = "application/cea-608" }
        val got = ArrayList<Format>()
        val ids = ts.TrackIdGenerator(1, 100, 1)
        val output = ExtractorOutput { _, _ -> TrackOutput { got.add(it) } }
        MultiTypeHolder(listOf(f) as List<*>).fillCaptionTracks(output, ids)
        assertEquals("1/100", got[0].id)
        assertEquals("video/mp2t", got[0].containerMimeType)
        f.sampleMimeType = "text/vtt"
        assertMessage("Invalid closed caption MIME type provided: text/vtt") {
            MultiTypeHolder(listOf(f) as List<*>).fillCaptionTracks(output, ids)
        }
    }

    /**
     * The edge always covers 640x480 with a full crop; only the rotation differs between calls.
     */
    private fun edge(rotation: Int) =
        SurfaceEdge(1, 34, StreamSpec(Size(640, 480)), Matrix(), true, Rect(0, 0, 640, 480), rotation, -1, false)

    @Test
    fun surfaceProcessorNode() {
        val processor = SurfaceProcessor()
        val node = MultiTypeHolder(CameraInternal(), processor)
        val input = edge(90)
        val config = OutConfig(1, 34, Rect(0, 0, 640, 480), Size(480, 640), 90, false)
        // An input rotated 90 degrees with a portrait 480x640 output config comes out with
        // rotation 0, and the processor receives exactly one input.
        val outputs = node.transform(ProcessorInput(input, listOf(config)))
        val out = outputs[config]!!
        assertEquals(0, out.rotationDegrees)
        assertEquals(1, processor.inputs.size)
        out.settableSurface.provide("surface")
        assertEquals("surface", processor.outputs[0].surface)
        // Linking an output edge a second time throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { node.linkOutputEdge(input, outputs.entries.first()) }
        input.invalidate()
        // After the input is invalidated, providing a surface again reaches the processor as a
        // second output.
        out.settableSurface.provide("again")
        assertEquals("again", processor.outputs[1].surface)
        node.shutdown()
        // Shutting down the node closes its outputs, so checkNotClosed throws.
        assertThrows(IllegalStateException::class.java) { out.checkNotClosed() }
        val released = edge(0)
        MultiTypeHolder(CameraInternal(), processor).transform(ProcessorInput(released, emptyList()))
        // Transforming with no output configs cancels the input's surface future.
        assertTrue(released.settableSurface.getSurface().isCancelled)
    }

    @Test
    fun encoderProfiles() {
        val sdr = VideoProfile(1, "video/hevc", 1, 30, 1920, 1080, 1, 8, 0, 0)
        val hlg = VideoProfile(1, "video/hevc", 1, 30, 1920, 1080, 1, 10, 0, 3)
        val base = object : EncoderProfilesProvider {
            override fun hasProfile(q: Int) = q == 4 || q == 8
            // Quality 4 has only the SDR profile, and quality 8 has both the SDR and the HLG
            // profile.
            override fun getAll(q: Int) = EncoderProfiles(30, 2, emptyList<Any>(), if (q == 4) listOf(sdr) else listOf(sdr, hlg))
        }
        val hdr = MultiTypeHolder(base, DynamicRange(3, 10))
        // The 10-bit dynamic range filter keeps only the matching HLG profile. Quality 4 is left
        // with no match, so hasProfile reports false.
        assertEquals(listOf(hlg), hdr.getAll(8)!!.videoProfiles)
        assertFalse(hdr.hasProfile(4))
        val stretched = MultiTypeHolder(base, Quirks(listOf(StretchedVideoResolutionQuirk())))
        // The stretch quirk rewrites quality 4's width to 640 but leaves quality 8 at 1920. A
        // quality the base lacks is still missing.
        assertEquals(640, stretched.getAll(4)!!.videoProfiles[0].width)
        assertEquals(1920, stretched.getAll(8)!!.videoProfiles[0].width)
        assertFalse(stretched.hasProfile(5))
    }

    private val magic = object : HeaderParser {
        // This test parser decides the type from the first byte alone and reports orientation 6
        // for any JPEG, -1 otherwise.
        override fun getType(s: InputStream) = when (s.read()) { 0x89 -> ImageType.PNG; 0xff -> ImageType.JPEG; else -> ImageType.UNKNOWN }
        override fun getType(b: ByteBuffer) = getType(ByteBufferStream(b))
        override fun getOrientation(s: InputStream, pool: ArrayPool) = if (getType(s) == ImageType.JPEG) 6 else -1
        override fun getOrientation(b: ByteBuffer, pool: ArrayPool) = getOrientation(ByteBufferStream(b), pool)
    }

    private fun image(format: Bitmap.CompressFormat) =
        ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(format, 90, it) }.toByteArray()

    @Test
    fun imageHeaders() {
        val parsers = arrayListOf(magic, magic)
        val buffer = MultiTypeHolder(ByteBuffer.wrap(image(Bitmap.CompressFormat.PNG)), parsers, ArrayPool(), 25)
        assertEquals(ImageType.PNG, buffer.getImageType())
        // For a PNG the parser returns -1 for orientation, and the buffer still decodes into a
        // bitmap.
        assertEquals(-1, buffer.readOrientation())
        assertNotNull(buffer.decodeBitmap(BitmapFactory.Options()))
        val file = File(ctx.cacheDir, "h.jpg").apply { writeBytes(image(Bitmap.CompressFormat.JPEG)) }
        val fd = MultiTypeHolder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), parsers, ArrayPool())
        // Orientation is read before the type from the same descriptor. Both answers are correct
        // only if each read starts again from the first byte of the file.
        assertEquals(6, fd.readOrientation())
        assertEquals(ImageType.JPEG, fd.getImageType())
        assertNotNull(fd.decodeBitmap(BitmapFactory.Options()))
    }

    class Vm : W_2()

    @Test
    fun viewModels() {
        val store = b0_2()
        val seen = ArrayList<Extras>()
        val factory = object : U_2() {
            override fun b(modelClass: Class<*>, extras: Extras): W_2 = Vm().also { seen.add(extras) }
        }
        /**
         * The factory receives creation extras, and the new model is stored in the store under the
         * key those extras carry.
         */
        val first = MultiTypeHolder(store, factory).getViewModel(Vm::class.java)
        assertSame(first, store.a[seen[0].map[X_2.b]])
        factory.d = "lifecycle"
        factory.e = "registry"
        val owned = MultiTypeHolder(object : M_2 {
            override fun getViewModelStore() = store
            override fun getDefaultViewModelProviderFactory() = factory
            override fun getDefaultViewModelCreationExtras() = EmptyExtras.INSTANCE
        })
        /**
         * A holder built from an owner reuses the same store, so it returns the existing instance
         * instead of creating a new one.
         */
        assertSame(first, owned.getViewModel(Vm::class.java))
        assertEquals("registry", first.registry)
        /**
         * An anonymous subclass is rejected with IllegalArgumentException.
         */
        assertThrows(IllegalArgumentException::class.java) { owned.getViewModel(object : W_2() {}.javaClass) }
        store.a["k"] = first
        val plain = object : Z_2 {
            override fun a(modelClass: Class<*>) = W_2()
        }
        /**
         * The model already stored under k is cleared and replaced by the one the plain factory
         * creates.
         */
        val created = MultiTypeHolder(store, plain, EmptyExtras.INSTANCE).getViewModelByKey(String::class.java, "k")
        assertTrue(first.cleared)
        assertSame(created, store.a["k"])
    }

    @Test
    fun encodedDailyLog() {
        val dir = File(ctx.cacheDir, "logs").apply { mkdirs() }
        // The eight dated files are created before the log is opened, so opening may prune them.
        for (day in 1..8) File(dir, "2000-01-0$day.log.txt").createNewFile()
        val log = MultiTypeHolder(14)
        log.openLogFile(dir.path)
        log.writeLog("I", "12:00", "记账")
        log.closeLogFile()
        // This write comes after closeLogFile and is not expected in the file.
        log.writeLog("I", "12:01", "ignored")
        // Seven files remain that match the filter, and the file for day three is still there.
        assertEquals(7, dir.listFiles(LogFileFilter(1))!!.size)
        assertTrue(File(dir, "2000-01-03.log.txt").exists())
        val today = File(dir, java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date()) + ".log.txt")
        val base = String(logcipher.ShiftedBase64.BASE_ALPHABET)
        // The file holds Base64 written in a shifted alphabet. Moving each character 60 places
        // forward modulo 64 (4 places back) restores the standard alphabet, so index 10 becomes 6;
        // the = padding is kept as is.
        val standard = today.readText().trim().map { if (it == '=') it else base[(base.indexOf(it) + 60) % 64] }.joinToString("")
        // Level and time are joined with no separator, and a space comes before the message.
        assertEquals("I12:00 记账", String(java.util.Base64.getDecoder().decode(standard)))
    }

    @Test
    fun logBatchEncoding() {
        val encoders = hashMapOf<Any, Any>(LogBatch::class.java to ObjectEncoder { value, context ->
            (context as protoencoding.ProtobufEncoderContext).output.write((value as LogBatch).logRequests.size)
        })
        val out = ByteArrayOutputStream()
        val fallback = ObjectEncoder { _, _ -> fail() }
        // The encoder registered for LogBatch writes only the request count, so two requests give
        // the single byte 2. The fallback, which fails the test, is never used.
        MultiTypeHolder(encoders, HashMap<Any, Any>(), fallback).encodeTo(LogBatch(listOf("a", "b")), out)
        assertArrayEquals(byteArrayOf(2), out.toByteArray())
        // With no encoder registered, the message names the class that could not be encoded.
        assertMessage("No encoder for class logs.LogBatch") { MultiTypeHolder(HashMap<Any, Any>(), HashMap<Any, Any>(), fallback).encodeTo(LogBatch(null), out) }
    }

    @Test
    fun loudnessController() {
        // The codec must be registered in the shadow list before createByCodecName can find it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
            .newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)).build()).build())
        val loudness = MultiTypeHolder(27)
        val tracked = MediaCodec.createByCodecName("aac")
        (loudness.first as HashSet<Any?>).add(tracked)
        loudness.resetLoudnessController(1)
        val first = loudness.third
        // Removing a codec that was never tracked leaves the set alone, while the second reset
        // still replaces the controller in third.
        loudness.removeCodec(MediaCodec.createByCodecName("aac"))
        loudness.resetLoudnessController(2)
        assertNotSame(first, loudness.third)
        loudness.removeCodec(tracked)
        // Removing the tracked codec empties the set.
        assertTrue((loudness.first as HashSet<*>).isEmpty())
    }

    @Test
    fun updateOpPool() {
        val ops = MultiTypeHolder(object : widgets.AdapterCallback {})
        val op = UpdateOp()
        val list = arrayListOf(op, UpdateOp())
        // flushCues empties the list and puts both ops back into the pool, which then holds two.
        ops.flushCues(list)
        assertTrue(list.isEmpty())
        assertEquals(2, (ops.first as SimplePool).poolSize)
        // Returning an op that is already in the pool throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { ops.flushCues(arrayListOf(op)) }
        // In this state processRange gives back 5 for position 5.
        assertEquals(5, ops.processRange(5, 0))
    }

    @Test
    fun cameraProviderStartUp() {
        val state = CameraProviderState()
        val executor = Executors.newSingleThreadExecutor()
        val cameraX = CameraX(Handler(Looper.getMainLooper()), arrayListOf<Any>(executor), 4)
        val callback = MultiTypeHolder(state, cameraX, ctx)
        // onSuccess runs first, and the camera entry is added before the failure, so the
        // assertions show what onFailure tears down.
        callback.onSuccess(null)
        state.cameraMap["camera"] = "bound"
        callback.onFailure(RuntimeException("init"))
        // After the failure, the executor is shut down, the state takes the shutdown future of
        // this CameraX, and both the CameraX reference and the camera map are cleared.
        assertEquals(5, cameraX.initState)
        assertTrue(executor.isShutdown)
        assertSame(cameraX.shutdownFuture, state.shutdownFuture)
        assertNull(state.cameraX)
        assertTrue(state.cameraMap.isEmpty())
        val busy = MultiTypeHolder(state, CameraX(Handler(Looper.getMainLooper()), ArrayList(), 2), ctx)
        busy.onSuccess(null)
        // A CameraX built with 2 instead of 4 makes onFailure throw with a message containing
        // initializing.
        assertMessage("initializing") { busy.onFailure(RuntimeException()) }
    }

    @Test
    fun observersAndFetch() {
        val observable = MultiTypeHolder(0)
        val data = (observable.first as C_2).apply { value = "v" }
        val seen = ArrayList<Any?>()
        val a = Observer { seen.add(it) }
        val b = Observer { seen.add(it) }
        observable.addListener(SequentialExecutor { it.run() }, a)
        observable.addListener(SequentialExecutor { it.run() }, b)
        // Each listener gets the current value as soon as it is added, through its direct
        // executor, so "v" appears twice.
        assertEquals(listOf("v", "v"), seen)
        assertEquals("v", observable.fetchData().get())
        observable.removeListener(a)
        // The data stays active while one listener remains and becomes inactive only after the
        // last one is removed.
        assertTrue(data.active)
        observable.removeListener(b)
        assertFalse(data.active)
    }

    @Test
    fun pushSettingsAndBillingValues() {
        // The static instance is cleared first, so getInstance really creates the object, and its
        // second call returns that same object.
        MultiTypeHolder.instance = null
        val settings = MultiTypeHolder.getInstance(ctx)
        assertSame(settings, MultiTypeHolder.getInstance(ctx))
        assertEquals("", settings.getTdKey())
        settings.setTdKey("td-1")
        assertEquals("td-1", settings.getTdKey())
        val values = MultiTypeHolder("BillingResult")
        (values.second as m_2).b = m_2().apply { a = 7; b = m_2().apply { a = intArrayOf(1, 2) } }
        // The holder built with BillingResult prints that name followed by the nested values in
        // braces, with the int array shown as a bracketed list.
        assertEquals("BillingResult{7, [1, 2]}", values.toString())
    }

    @Test
    fun runtimeProviders() {
        val runtime = MultiTypeHolder(tinkcore.PrimitiveSetBuilder(Any::class.java), builders.SpecBuilder(), WorkInitializerProvider(), 8).get()
        // get builds a TransportRuntime, which comes with a scheduler set.
        assertNotNull((runtime as TransportRuntime).scheduler)
        val store = eventstore.EventStore()
        val scheduler = MultiTypeHolder(Provider { ctx }, Provider { store }, com.xiaomi.push.service.p0_2(1), 7).get()
        // The scheduler built here uses the very event store returned by the provider.
        assertSame(store, (scheduler as JobInfoScheduler).eventStore)
    }

    @Test
    fun scheduledFuture() {
        val handler = Handler(Looper.getMainLooper())
        val callable = Callable { "done" }
        val task = HandlerScheduledFuture(callable)
        val future = FutureAdapter.getFuture(MultiTypeHolder(task, handler, callable))
        // The future's tag starts with the HandlerScheduledFuture- prefix.
        assertTrue(((future as FutureCompleter).tag as String).startsWith("HandlerScheduledFuture-"))
        handler.postDelayed(task, 100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Running the looper 100 ms ahead runs the posted task, and the future then yields the
        // callable's result.
        assertEquals("done", future.get())
        val cancelled = HandlerScheduledFuture(callable)
        val other: Future<*> = FutureAdapter.getFuture(MultiTypeHolder(cancelled, handler, callable))
        handler.postDelayed(cancelled, 100)
        other.cancel(true)
        // Cancelling the future removes the still-pending runnable from the handler.
        assertFalse(handler.hasCallbacks(cancelled))
    }

    @Test
    fun contentInfo() {
        val uri = Uri.parse("content://bill/1")
        val fallback = Uri.parse("https://bill/1")
        val description = ClipDescription("bill", arrayOf("image/png"))
        val info = MultiTypeHolder(uri, description, fallback, 0)
        info.requestPermission()
        // requestPermission does not change anything: the getters still return the uri,
        // description and fallback passed to the constructor.
        assertEquals(listOf(uri, description, fallback), listOf(info.getUri(), info.getDescription(), info.getFallbackUri()))
    }

    @Test
    fun playerDeviceIdAndStreamCallback() {
        val player = playback.PlayerImpl(Looper.getMainLooper())
        MultiTypeHolder(player, ctx)
        player.virtualDeviceId = -1
        val base = (ctx as Application).baseContext
        // The device id is changed through reflection from 3 to 0, and the looper is drained so
        // the holder's listener can pass 0 on to the player.
        ReflectionHelpers.setField(base, "mDeviceId", 3)
        ReflectionHelpers.callInstanceMethod<Any>(base, "updateDeviceId", ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, player.virtualDeviceId)
        val format = AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_MP3).setSampleRate(44100).build()
        val attrs = AudioAttributes.Builder().build()
        // Offload support must be declared before an offloaded AudioTrack can be built.
        ShadowAudioSystem.setDirectPlaybackSupport(format, attrs, AudioManager.DIRECT_PLAYBACK_OFFLOAD_SUPPORTED)
        val holder = AudioTrackHolder(AudioTrack.Builder().setAudioFormat(format).setAudioAttributes(attrs).setOffloadedPlayback(true).setBufferSizeInBytes(4096).build())
        val track = holder.audioTrack
        val callback = MultiTypeHolder(holder).first as AudioTrack.StreamEventCallback
        callback.onTearDown(track)
        // A teardown event from the stream callback marks the holder as torn down.
        assertTrue(holder.tornDown)
        track.unregisterStreamEventCallback(callback)
    }
}

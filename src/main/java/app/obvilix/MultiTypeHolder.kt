/*
 * Keeps three untyped slots whose meaning depends on the integer kind set by each constructor, and
 * builds many unrelated roles on them: keyset loading and primitive wrapping, AES key storage and
 * encryption, subtitle cue lookup, camera surface processing, encoder-profile caching, image
 * header probing, view-model lookup and an encoded daily log. Each constructor sets kind and fills
 * first, second and third with the objects that role's methods later cast back. A method therefore
 * works only on an instance built by the matching constructor; any other instance fails with
 * ClassCastException. Several overrides branch on kind, so one interface method serves more than
 * one role. Some roles replace slots after construction: transform puts a fresh OutputMap in
 * third, the log methods open and close a writer there, and the loudness methods swap the
 * controller held in third.
 */
package app.obvilix

import com.google.crypto.tink.aead.AesEaxKey
import com.google.crypto.tink.aead.AesEaxParameters
import com.google.crypto.tink.aead.AesGcmSivKey
import com.google.crypto.tink.aead.AesGcmSivParameters
import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.media.CamcorderProfile
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Size
import androidx.camera.video.internal.compat.quirk.StretchedVideoResolutionQuirk
import arraypools.ArrayPool
import audioparams.ParameterListener
import audioparams.ParameterUpdater
import audiosink.AudioTrackHolder
import audiosink.StreamCallback
import bufferutil.ArgumentChecks
import bufferutil.ByteBufferStream
import bufferutil.ByteBufferUtil
import builders.SpecBuilder
import bytesutil.Bytes
import cameracore.CameraTask
import cameracore.CameraX
import cameracore.DynamicRange
import cameracore.RequestTask
import cameracore.TransformationInfo
import cameraimpl.CameraInternal
import cameraimpl.EdgeInvalidationTask
import cameraimpl.EncoderProfiles
import cameraimpl.EncoderProfilesProvider
import cameraimpl.ImmutableEncoderProfiles
import cameraimpl.IndexedComparator
import cameraimpl.Observable
import cameraimpl.Observer
import cameraimpl.ObserverStateTask
import cameraimpl.Quirks
import cameraimpl.VideoProfile
import checks.Assertions
import checks.Preconditions
import clocks.TimeSource
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import common.CameraExecutors
import common.ContextUtil
import common.FutureAdapter
import common.HeaderParsers
import common.Threads
import concurrent.FutureCompleter
import concurrent.FutureResolver
import cues.Cue
import dynamicrange.DynamicRangeMatcher
import encoders.Encoder
import encoders.EncodingException
import encoders.ObjectEncoder
import errors.UncheckedException
import eventstore.EventStore
import executors.HandlerScheduledFuture
import executors.SequentialExecutor
import extractor.ExtractorOutput
import extractor.TrackOutput
import factories.Factory
import formats.FormatHelper
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import futures.ImmediateFuture
import headers.HeaderParser
import inject.Provider
import inputcontent.CallbackResolver
import inputcontent.ContentInfoSource
import com.google.crypto.tink.Aead
import com.google.common.util.concurrent.ListenableFuture
import logcipher.ShiftedBase64
import logging.Logger
import logs.LogBatch
import loudness.LoudnessCodecs
import media.Format
import media.FormatBuilder
import media.MimeTypes
import mediautil.ReorderingQueue
import mediautil.Util
import com.google.crypto.tink.internal.MonitoringAnnotations
import ops.ProcessorTask
import outconfig.OutConfig
import params.KeyParameters
import params.Variant
import playback.DeviceIdListener
import playback.HandlerExecutor
import playback.PlayerImpl
import priority.Priority
import processing.InvalidationListener
import processing.OutputMap
import processing.ProcessorInput
import processing.SurfaceEdge
import processing.SurfaceProcessor
import processing.SurfaceProviderFunction
import protoencoding.ProtobufEncoderContext
import providers.CameraProviderState
import providers.SeiConsumer
import recycling.SimplePool
import schedulers.Scheduler
import scheduling.JobInfoScheduler
import scheduling.SchedulerConfig
import scheduling.Uploader
import scheduling.WorkInitializer
import securestorage.RsaCipherHelper
import serialization.KeyParserRegistry
import serialization.PrimitiveRegistry
import com.google.crypto.tink.internal.ProtoKeySerialization
import states.StateIndex
import strings.StringConcat
import subtitle.Subtitle
import tasks.Task
import textutil.Joiner
import tinkcore.KeyEntry
import tinkcore.KeysetReader
import tinkcore.KeysetUtil
import tinkcore.PrimitiveSetBuilder
import tinkcore.PrimitiveWrapper
import tinkcore.Registry
import com.google.crypto.tink.proto.EncryptedKeyset
import com.google.crypto.tink.proto.KeyData.KeyMaterialType
import com.google.crypto.tink.proto.KeyStatusType
import com.google.crypto.tink.proto.Keyset
import com.google.crypto.tink.proto.OutputPrefixType
import transforms.TransformUtils
import transport.TransportContext
import transport.TransportRuntime
import transportinfo.ContextSource
import ts.TrackIdGenerator
import updates.UpdateOp
import viewmodelextras.EmptyExtras
import viewmodelextras.Extras
import viewmodelextras.MutableExtras
import webvtt.CueInfo
import widgets.AdapterCallback
import widgets.ImageReader
import widgets.RecyclableInputStream
import wrappers.CancelRunnable
import wrappers.SecretBytes
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.Writer
import java.lang.ref.WeakReference
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.text.SimpleDateFormat
import java.util.AbstractMap
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Multi-purpose holder whose role is selected by [kind]; [first], [second] and [third]
 * hold the state of that role.
 */
class MultiTypeHolder : ContentInfoSource, Observable, Factory, FutureResolver, FutureCallback<Any?>,
    EncoderProfilesProvider, Subtitle, ImageReader {
    /**
     * Role selector that every kind-dependent method and constructor reads; it must agree with the
     * types stored in the three slots, because the methods cast them without checking.
     */
    var kind: Int = 0
    /**
     * Meaning depends on kind. Examples: the Keyset for kind 3, the Cipher for kind 2, the date
     * format for kind 14, the SurfaceProcessor for kind 12, the array pool for kind 26.
     */
    var first: Any? = null
    var third: Any? = null
    var second: Any? = null

    companion object {
        /**
         * Process-wide instance created lazily by getInstance; it is volatile so the unlocked
         * first check there sees a fully assigned reference.
         */
        @JvmField
        @Volatile
        var instance: MultiTypeHolder? = null

        /**
         * Builds a kind-3 holder from a plain keyset, parsing every key into a KeyEntry. The entry
         * list keeps one slot per key in keyset order, and getPrimitive relies on that, because it
         * reads entries[index] next to keyset.getKey(index). A key that fails parsing or has an
         * unrecognised status becomes a null slot instead of being dropped, so the indices still
         * line up. An empty keyset is rejected before any work is done.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun fromKeyset(keyset: Keyset): MultiTypeHolder {
            if (keyset.getKeyCount() <= 0) {
                throw GeneralSecurityException("empty keyset")
            }
            val keyCount = keyset.getKeyCount()
            val entries = ArrayList<KeyEntry?>(keyCount)
            for (key in keyset.getKeyList()) {
                val keyId = key.getKeyId()
                // RAW-prefixed keys carry no ID requirement, so they get null; every other prefix
                // type ties the serialization to the key's own id.
                val idRequirement: Int? =
                    if (key.getOutputPrefixType() == OutputPrefixType.RAW) null else Integer.valueOf(keyId)
                val serialization = try {
                    ProtoKeySerialization.create(
                        key.getKeyData().getTypeUrl(),
                        key.getKeyData().getValue(),
                        key.getKeyData().getKeyMaterialType(),
                        key.getOutputPrefixType(),
                        idRequirement
                    )
                } catch (e: GeneralSecurityException) {
                    // Failure to build the serialization is rethrown unchecked, so it stops the
                    // whole load, unlike a parse failure below, which only nulls one slot.
                    throw UncheckedException("Creating a protokey serialization failed", e)
                }
                try {
                    val parsedKey = KeyParserRegistry.globalInstance.parseKey(serialization)
                    val ordinal = key.getStatus().ordinal
                    // Only status ordinals 1, 2 and 3 are accepted. Any other ordinal throws
                    // inside the try, so the catch below records a null slot for that key.
                    if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
                        throw GeneralSecurityException("Unknown key status")
                    }
                    entries.add(KeyEntry(parsedKey))
                } catch (e: GeneralSecurityException) {
                    entries.add(null)
                }
            }
            // The list is wrapped as unmodifiable so later callers cannot break the index
            // alignment with the keyset.
            val unmodifiableEntries = Collections.unmodifiableList(entries)
            return MultiTypeHolder(keyset, unmodifiableEntries)
        }

        @JvmStatic
        fun fromContextSource(source: ContextSource): MultiTypeHolder {
            val holder = MultiTypeHolder(13, false)
            holder.first = source.backendName
            holder.second = source.extras
            holder.third = source.priority
            return holder
        }

        @JvmStatic
        @Throws(IOException::class, GeneralSecurityException::class)
        fun readEncrypted(reader: KeysetReader, keysetAead: Aead): MultiTypeHolder {
            val associatedData = ByteArray(0)
            // The reader's input must be a ByteArrayInputStream; any other stream type fails this
            // cast.
            val input = reader.input as ByteArrayInputStream
            val encryptedKeyset = try {
                EncryptedKeyset.parseFrom(input, ExtensionRegistryLite.getEmptyRegistry())
            } finally {
                input.close()
            }
            if (encryptedKeyset.getEncryptedKeyset().size() == 0) {
                throw GeneralSecurityException("empty keyset")
            }
            val keyset = try {
                val decrypted = Keyset.parseFrom(
                    keysetAead.decrypt(encryptedKeyset.getEncryptedKeyset().toByteArray(), associatedData),
                    ExtensionRegistryLite.getEmptyRegistry()
                )
                if (decrypted.getKeyCount() <= 0) {
                    throw GeneralSecurityException("empty keyset")
                }
                decrypted
            } catch (e: InvalidProtocolBufferException) {
                throw GeneralSecurityException("invalid keyset, corrupted key material")
            }
            return fromKeyset(keyset)
        }

        @JvmStatic
        fun getInstance(context: Context): MultiTypeHolder {
            if (instance == null) {
                synchronized(MultiTypeHolder::class.java) {
                    if (instance == null) {
                        val holder = MultiTypeHolder(0, false)
                        holder.first = context
                        holder.second = Handler(Looper.getMainLooper())
                        holder.third = HashMap<Any?, Any?>()
                        instance = holder
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Sets only kind and leaves all three slots null; callers such as fromContextSource and
     * getInstance fill them afterwards.
     */
    constructor(kind: Int, unused: Boolean) {
        this.kind = kind
    }

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    constructor(store: androidx.lifecycle.b0_2, factory: androidx.lifecycle.Z_2) : this(
        store,
        factory,
        EmptyExtras.INSTANCE
    )

    /**
     * Kind 20 view-model lookup state: store in first, factory in second, default creation extras
     * in third. getViewModelByKey copies those extras for each creation.
     */
    constructor(store: androidx.lifecycle.b0_2, factory: androidx.lifecycle.Z_2, defaultExtras: Extras) {
        this.kind = 20
        this.first = store
        this.second = factory
        this.third = defaultExtras
    }

    /**
     * Kind 21 profile filter: wraps provider, keeps only video profiles compatible with
     * dynamicRange, and memoises the results per quality in the map held in third.
     */
    constructor(provider: EncoderProfilesProvider, dynamicRange: DynamicRange) {
        this.kind = 21
        this.third = HashMap<Any?, Any?>()
        this.first = provider
        this.second = dynamicRange
    }

    /**
     * Kind 9 state for attachCompleter: the callable's toString becomes the completer tag, and the
     * completer is stored into scheduledFuture.
     */
    constructor(scheduledFuture: HandlerScheduledFuture, handler: Handler, callable: Callable<*>) {
        this.kind = 9
        this.third = scheduledFuture
        this.second = handler
        this.first = callable
    }

    /**
     * Kind 15. The context is held only through a WeakReference, so this holder does not keep it
     * alive. A DeviceIdListener wrapping this holder is registered on the context and runs on a
     * handler that the player's clock creates on the player's application looper.
     */
    constructor(player: PlayerImpl, context: Context) {
        this.kind = 15
        this.third = player
        this.first = WeakReference<Context>(context)
        val listener = DeviceIdListener(this)
        this.second = listener
        val handler = player.clock.createHandler(player.applicationLooper, null)
        context.registerDeviceIdChangeListener(HandlerExecutor(0, handler), listener)
    }

    constructor(owner: androidx.fragment.app.M_2) : this(
        owner.getViewModelStore(),
        owner.getDefaultViewModelProviderFactory(),
        owner.getDefaultViewModelCreationExtras()
    )

    /**
     * Kind 17 callback for camera-provider initialisation: onSuccess and onFailure update state
     * using cameraX and context.
     */
    constructor(state: CameraProviderState, cameraX: CameraX, context: Context) {
        this.kind = 17
        this.second = state
        this.third = cameraX
        this.first = context
    }

    /**
     * Kind 28. The SimplePool in first recycles UpdateOp objects that flushCues releases back to
     * it. The two lists in second and third start empty; processRange reads the one in third.
     */
    constructor(callback: AdapterCallback) {
        this.kind = 28
        this.first = SimplePool(30, 14)
        this.second = ArrayList<Any?>()
        this.third = ArrayList<Any?>()
    }

    /**
     * Kind 29 profile source that applies stretched-resolution quirks; getProfile memoises its
     * results in the map held in third.
     */
    constructor(provider: EncoderProfilesProvider, quirks: Quirks) {
        this.kind = 29
        this.third = HashMap<Any?, Any?>()
        this.first = provider
        this.second = quirks
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 14 prepares the daily log writer, kind 27 prepares a loudness codec set, and every
        // other kind gets a new C_2 in first with an empty map in third.
        when (kind) {
            14 -> {
                // Date pattern used by openLogFile to name one log file per calendar day.
                this.first = SimpleDateFormat("yyyy-MM-dd")
                val encoder = ShiftedBase64()
                var index = 0
                val alphabet = CharArray(64)
                // The offset is the first character's code modulo 13, so it always lies between 0
                // and 12.
                encoder.offset = "lo"[0].code % 13
                // Rotate the base alphabet by the offset
                while (true) {
                    val baseAlphabet = ShiftedBase64.BASE_ALPHABET
                    if (index >= 64) {
                        break
                    }
                    // Index wraps modulo 64. For example, with offset 3, alphabet[0] is
                    // BASE_ALPHABET[3] and alphabet[61] wraps to BASE_ALPHABET[0].
                    alphabet[index] = baseAlphabet[(encoder.offset + index) % 64]
                    index = index + 1
                }
                encoder.alphabet = alphabet
                this.second = encoder
            }

            27 -> {
                // Kind 27: first holds the MediaCodec set that removeCodec and
                // resetLoudnessController maintain; third stays null until a controller is
                // created.
                this.first = HashSet<Any?>()
                this.second = ParameterUpdater.DEFAULT
            }

            else -> {
                this.first = androidx.lifecycle.C_2()
                this.third = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Kind 12 surface-processor node: processor in first, camera in second. transform later stores
     * its OutputMap in third.
     */
    constructor(camera: CameraInternal, processor: SurfaceProcessor) {
        this.kind = 12
        this.second = camera
        this.first = processor
    }

    /**
     * Kind 18. A StreamCallback wrapping this holder is registered on the track's AudioTrack and
     * runs on a new handler kept in second. third keeps the track holder.
     */
    constructor(trackHolder: AudioTrackHolder) {
        this.kind = 18
        this.third = trackHolder
        val handler = Util.createHandler(null)
        this.second = handler
        val callback = StreamCallback(this)
        this.first = callback
        trackHolder.audioTrack.registerStreamEventCallback(HandlerExecutor(1, handler), callback)
    }

    constructor(backendName: String) {
        this.kind = 24
        // The same m_2 object sits in both second and third. toString for kind 24 walks the chain
        // starting from second.b.
        val holder = com.google.android.gms.internal.play_billing.m_2()
        this.second = holder
        this.third = holder
        this.first = backendName
    }

    /**
     * Kind 2 AES storage. It loads a stored AES key by unwrapping it with keyWrapper; when no key
     * is stored, or unwrapping fails, it generates a fresh 16-byte key. The new key is wrapped
     * with the public key of the wrapper's alias in AndroidKeyStore, stored Base64-encoded under
     * getPreferenceKey, and becomes the key that encrypt uses. A fresh key replaces whatever was
     * stored before under that name.
     */
    @Throws(Exception::class)
    constructor(context: Context, keyWrapper: RsaCipherHelper) {
        this.kind = 2
        this.second = SecureRandom()
        val preferenceKey: String = this.getPreferenceKey()
        val sharedPreferences:
                SharedPreferences = context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        val storedKey: String? = sharedPreferences.getString(preferenceKey, null)
        // The cipher is created before the stored key is examined, so both the unwrap path and the
        // generate path leave a usable Cipher in first.
        this.first = this.createCipher()
        if (storedKey != null) {
            try {
                this.third = keyWrapper.unwrap(Base64.decode(storedKey, Base64.DEFAULT))
                // A successful unwrap returns early, so no new key is generated and the
                // preferences are not written.
                return
            } catch (e: Exception) {
                Log.e("StorageCipher18Impl", "unwrap key failed", e)
            }
        }
        val keyBytes = ByteArray(16)
        (this.second as SecureRandom).nextBytes(keyBytes)
        val secretKeySpec: SecretKeySpec = SecretKeySpec(keyBytes, "AES")
        this.third = secretKeySpec
        val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias: String = keyWrapper.keyAlias as String
        val certificate: Certificate? = keyStore.getCertificate(alias)
        // Wrapping needs a certificate under the alias; without one the constructor fails after
        // having generated a key that was never persisted.
        if (certificate == null) {
            throw Exception(Joiner.join("No certificate found under alias: ", alias))
        }
        val publicKey: PublicKey? = certificate.publicKey
        if (publicKey == null) {
            throw Exception(Joiner.join("No key found under alias: ", alias))
        }
        val wrapCipher: Cipher = keyWrapper.getCipher()
        // The public key wraps the AES key so only the matching keystore private key can unwrap it
        // later.
        wrapCipher.init(Cipher.WRAP_MODE, publicKey, keyWrapper.getAlgorithmSpec())
        editor.putString(preferenceKey, Base64.encodeToString(wrapCipher.wrap(secretKeySpec), Base64.DEFAULT))
        // apply writes asynchronously, so the preference may not yet be on disk when the
        // constructor returns.
        editor.apply()
    }

    /**
     * Kind 23 closed-caption reader: one format per channel in first, and a TrackOutput slot per
     * format in second, filled by fillCaptionTracks. The ReorderingQueue wrapping a SeiConsumer
     * for this holder sits in third.
     */
    constructor(closedCaptionFormats: List<*>) {
        this.kind = 23
        this.first = closedCaptionFormats
        this.second = arrayOfNulls<TrackOutput>(closedCaptionFormats.size)
        this.third = ReorderingQueue(SeiConsumer(8, this))
    }

    /**
     * Kind 22 subtitle. second interleaves each cue's start and end times at indices 2i and 2i+1,
     * and third is a sorted copy used for event lookup. For example, cues [0,5] and [2,3] give
     * second = [0,5,2,3] and third = [0,2,3,5].
     */
    constructor(cueInfos: ArrayList<*>) {
        this.kind = 22
        this.first = Collections.unmodifiableList(ArrayList<Any?>(cueInfos))
        this.second = LongArray(cueInfos.size * 2)
        for (index in cueInfos.indices) {
            val cueInfo = cueInfos[index] as CueInfo
            val timeIndex = index * 2
            val times = this.second as LongArray
            times[timeIndex] = cueInfo.startTimeUs
            times[timeIndex + 1] = cueInfo.endTimeUs
        }
        val times = this.second as LongArray
        val sortedTimes = Arrays.copyOf(times, times.size)
        this.third = sortedTimes
        Arrays.sort(sortedTimes)
    }

    /**
     * Kind 3 keyset handle: the keyset in first, its index-aligned parsed entries in second, and
     * empty monitoring annotations in third for getPrimitive to attach.
     */
    constructor(keyset: Keyset, entries: List<*>) {
        this.kind = 3
        this.first = keyset
        this.second = entries
        this.third = MonitoringAnnotations.EMPTY
    }

    /**
     * Kind 19 protobuf encoder: the object-encoder map in third, the value-encoder map in first
     * and the fallback encoder in second, as encodeTo passes them to the context.
     */
    constructor(objectEncoders: HashMap<*, *>, valueEncoders: HashMap<*, *>, fallbackEncoder: ObjectEncoder) {
        this.kind = 19
        this.third = objectEncoders
        this.first = valueEncoders
        this.second = fallbackEncoder
    }

    /**
     * Kind 26 image source over a file descriptor. The array pool and parser list are checked for
     * null first, and the rewinder lets every parser re-read the descriptor from its start.
     */
    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<*>, arrayPool: ArrayPool) {
        this.kind = 26
        ArgumentChecks.checkNotNull(arrayPool, "Argument must not be null")
        this.first = arrayPool
        ArgumentChecks.checkNotNull(parsers, "Argument must not be null")
        this.second = parsers
        this.third = ParcelFileDescriptorRewinder(descriptor)
    }

    /**
     * Collects every missing required property before failing, so one exception names all of them.
     * For example, with no backend name and no priority, the message is "Missing required
     * properties: backendName priority". Extras in second are optional and may be null.
     */
    fun buildOptions(): TransportContext {
        var missing: String = if (first as String? == null) {
            " backendName"
        } else {
            ""
        }
        if (third as Priority? == null) {
            missing = missing.plus(" priority")
        }
        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:".plus(missing))
        }
        return TransportContext(first as String?, second as ByteArray?, third as Priority?)
    }

    @Throws(GeneralSecurityException::class)
    fun buildParameters(): KeyParameters {
        if (first as Int? == null) {
            throw GeneralSecurityException("key size not set")
        } else {
            if (second as Int? == null) {
                throw GeneralSecurityException("tag size not set")
            } else {
                if (third as Variant? == null) {
                    throw GeneralSecurityException("variant not set")
                }
            }
        }
        return KeyParameters(first as Int, second as Int, third as Variant)
    }

    /**
     * Links one output edge of the node to its consumer. It computes the edge's transformation
     * info from the input resolution and the config's crop, rotation and mirroring. Then it
     * resolves the edge's surface through SurfaceProviderFunction on the main thread and reports
     * the outcome to a SurfaceCallback. This must run on the main thread, and an edge may be
     * linked only once; a second link fails the state check.
     */
    fun linkOutputEdge(
        inputEdge: SurfaceEdge,
        entry: Map.Entry<*, *>
    ) {
        val outputEdge = entry.value as SurfaceEdge
        Logger.d("SurfaceProcessorNode", "     -> outputEdge = $outputEdge")
        val resolution = inputEdge.streamSpec.resolution
        val cropRect = (entry.key as OutConfig).cropRect
        // The camera is passed only when the input edge carries a camera transform; otherwise the
        // transformation info has no camera.
        val camera = if (inputEdge.hasCameraTransform) this.second as CameraInternal? else null
        val rotation = (entry.key as OutConfig).rotationDegrees
        val mirroring = (entry.key as OutConfig).mirroring
        val transformationInfo = TransformationInfo(resolution, cropRect, camera, rotation, mirroring)
        val format = (entry.key as OutConfig).format
        Threads.checkMainThread()
        outputEdge.checkNotClosed()
        Preconditions.checkState("Consumer can only be linked once.", !outputEdge.hasConsumer)
        // Set right after the check so that any later attempt to link the same edge fails.
        outputEdge.hasConsumer = true
        val surface = outputEdge.settableSurface
        Futures.addCallback(
            Futures.transformAsync(
                surface.getSurface(),
                SurfaceProviderFunction(outputEdge, surface, format, transformationInfo, null),
                CameraExecutors.mainThreadExecutor()
            ),
            SurfaceCallback(5, this, outputEdge),
            CameraExecutors.mainThreadExecutor()
        )
    }

    /**
     * Creates one track per closed-caption format, using a fresh id from idGenerator each time,
     * and stores each track in the matching slot of second. Every format must have a CEA-608 or
     * CEA-708 sample MIME type, or the argument check throws. Formats without their own id take
     * the generator's current format id. The output format copies selection flags, language,
     * accessibility channel and initialisation data, with the container type set to MPEG-TS.
     */
    fun fillCaptionTracks(
        output: ExtractorOutput,
        idGenerator: TrackIdGenerator
    ) {
        val outputs = this.second as Array<TrackOutput?>
        for (index in outputs.indices) {
            idGenerator.generateNewId()
            idGenerator.checkInitialized()
            val track = output.track(idGenerator.trackId, 3)
            val channelFormat = (first as List<*>)[index] as Format
            val mimeType = channelFormat.sampleMimeType
            Assertions.checkArgument(
                "application/cea-608" == mimeType || "application/cea-708" == mimeType,
                "Invalid closed caption MIME type provided: %s",
                mimeType
            )
            var formatId = channelFormat.id
            if (formatId == null) {
                idGenerator.checkInitialized()
                formatId = idGenerator.formatId as String?
            }
            val builder = FormatBuilder()
            builder.id = formatId
            builder.containerMimeType = MimeTypes.normalize("video/mp2t")
            builder.sampleMimeType = MimeTypes.normalize(mimeType)
            builder.selectionFlags = channelFormat.selectionFlags
            builder.language = channelFormat.language
            builder.accessibilityChannel = channelFormat.accessibilityChannel
            builder.initializationData = channelFormat.initializationData
            FormatHelper.buildAndSet(builder, track)
            outputs[index] = track
        }
    }

    @Throws(IOException::class)
    fun encodeTo(batch: LogBatch, outputStream: ByteArrayOutputStream) {
        val objectEncoders = this.third as HashMap<Any?, Any?>
        val context = ProtobufEncoderContext(
            outputStream,
            objectEncoders,
            this.first as HashMap<Any?, Any?>,
            this.second as ObjectEncoder
        )
        val encoder: Encoder = objectEncoders.get(LogBatch::class.java) as ObjectEncoder?
            ?: throw EncodingException("No encoder for " + LogBatch::class.java.toString())
        encoder.encode(batch, context)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Returns the IV followed by the ciphertext. A new random 16-byte IV is drawn for each call,
     * and encryption uses the AES key held in third. For example, 20 input
     * bytes pad to 32 bytes of CBC ciphertext, giving a 48-byte result whose first 16 bytes are
     * the IV. Any reader must split at getBlockSize to decrypt.
     */
    fun encrypt(input: ByteArray): ByteArray {
        val blockSize = this.getBlockSize()
        val iv = ByteArray(blockSize)
        (this.second as SecureRandom).nextBytes(iv)
        val ivSpec = this.createIvSpec(iv)
        val cipher = this.first as Cipher
        cipher.init(Cipher.ENCRYPT_MODE, this.third as Key, ivSpec)
        val encrypted = cipher.doFinal(input)
        val result = ByteArray(encrypted.size + blockSize)
        System.arraycopy(iv, 0, result, 0, blockSize)
        System.arraycopy(encrypted, 0, result, blockSize, encrypted.size)
        return result
    }

    fun processRange(offset: Int, start: Int): Int {
        val postponed = this.third as ArrayList<*>
        val size = postponed.size
        var index = start
        while (index < size) {
            postponed[index] as UpdateOp
            index = index + 1
        }
        return offset
    }

    /**
     * Builds the default store key from the class's canonical name and delegates to
     * getViewModelByKey. Local and anonymous classes have no canonical name, so they are rejected
     * with IllegalArgumentException.
     */
    fun getViewModel(
        modelClass: Class<*>
    ): androidx.lifecycle.W_2 {
        val key: String =
            if (modelClass.getCanonicalName() != null) {
                val canonicalName: String = modelClass.getCanonicalName() ?: throw IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels"
                )
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".plus(canonicalName)
            } else {
                throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            }
        return getViewModelByKey(modelClass, key)
    }

    /**
     * Returns the model already stored under key when it is an instance of modelClass; when the
     * factory is a U_2 with a non-null d, that model is first passed to P_2.a with the factory's e
     * and d. Otherwise it creates a model through factory.b, with the default extras plus the key
     * under X_2.b. Factories that lack that method throw AbstractMethodError and fall back to
     * factory.a. The new model replaces any previous one under the key, and b() is called on the
     * displaced model.
     */
    fun getViewModelByKey(
        modelClass: Class<*>,
        key: String
    ): androidx.lifecycle.W_2 {
        val factory = this.second as androidx.lifecycle.Z_2
        val store = this.first as androidx.lifecycle.b0_2
        val viewModels = store.a as LinkedHashMap<String, androidx.lifecycle.W_2?>
        val existing = viewModels[key]
        if (modelClass.isInstance(existing)) {
            val requeryFactory = if (factory is androidx.lifecycle.U_2) factory else null
            if (requeryFactory != null) {
                val lifecycle = requeryFactory.d
                if (lifecycle != null) {
                    val registry = requeryFactory.e
                    androidx.lifecycle.P_2.a(existing!!, registry!!, lifecycle)
                }
            }
            return existing as androidx.lifecycle.W_2
        }
        val extras = MutableExtras(this.third as Extras)
        val viewModelKey = androidx.lifecycle.X_2.b
        extras.map.put(viewModelKey, key)
        val created: androidx.lifecycle.W_2 = try {
            factory.b(modelClass, extras)
        } catch (e: AbstractMethodError) {
            factory.a(modelClass)
        }
        val previous = viewModels.put(key, created)
        if (previous != null) {
            previous.b()
        }
        return created
    }

    /**
     * Fixed preference name under which the wrapped AES key is stored. Changing it makes the
     * kind-2 constructor miss the existing entry and generate a new key.
     */
    fun getPreferenceKey(): String {
        return "VGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK"
    }

    @Throws(
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class
    )
    /**
     * CBC with PKCS7 padding; encrypt supplies a random IV for each message.
     */
    fun createCipher(): Cipher {
        return Cipher.getInstance("AES/CBC/PKCS7Padding")
    }

    fun getBlockSize(): Int {
        // AES block size in bytes. CBC needs an IV of exactly this length, and encrypt also uses
        // it as the IV prefix length in its output.
        return 16
    }

    fun createIvSpec(iv: ByteArray): AlgorithmParameterSpec {
        return IvParameterSpec(iv)
    }

    @Throws(GeneralSecurityException::class)
    fun getPrimitive(primitiveClass: Class<*>): Any? {
        val inputClass: Class<*>? = try {
            PrimitiveRegistry.globalInstance.getInputPrimitive(primitiveClass)
        } catch (e: GeneralSecurityException) {
            null
        }
        // A class with no registered input primitive is refused here, before the keyset is
        // examined.
        if (inputClass == null) {
            throw GeneralSecurityException("No wrapper found for ".plus(primitiveClass.name))
        }
        val entries = this.second as List<*>
        val keyset = this.first as Keyset
        val primaryKeyId = keyset.getPrimaryKeyId()
        val iterator = keyset.getKeyList().iterator()
        var enabledCount = 0
        var hasPrimary = false
        var allAsymmetricPublic = true
        val enabled = KeyStatusType.ENABLED
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Disabled and destroyed keys are skipped entirely; they neither count toward
            // enabledCount nor can satisfy the primary check.
            if (key.getStatus() != enabled) {
                continue
            }
            if (!key.hasKeyData()) {
                throw GeneralSecurityException(String.format("key %d has no key data", Integer.valueOf(key.getKeyId())))
            }
            if (key.getOutputPrefixType() == OutputPrefixType.UNKNOWN_PREFIX) {
                throw GeneralSecurityException(String.format("key %d has unknown prefix", Integer.valueOf(key.getKeyId())))
            }
            if (key.getStatus() == KeyStatusType.UNKNOWN_STATUS) {
                throw GeneralSecurityException(String.format("key %d has unknown status", Integer.valueOf(key.getKeyId())))
            }
            // Only enabled keys are compared against the primary id, so a disabled key with that
            // id does not count as the primary.
            if (key.getKeyId() == primaryKeyId) {
                if (hasPrimary) {
                    throw GeneralSecurityException("keyset contains multiple primary keys")
                }
                hasPrimary = true
            }
            if (key.getKeyData().getKeyMaterialType() != KeyMaterialType.ASYMMETRIC_PUBLIC) {
                allAsymmetricPublic = false
            }
            enabledCount++
        }
        if (enabledCount == 0) {
            throw GeneralSecurityException("keyset must contain at least one ENABLED key")
        }
        // A keyset made only of public asymmetric keys may lack a primary; any other keyset needs
        // its primary key enabled.
        if (!hasPrimary && !allAsymmetricPublic) {
            throw GeneralSecurityException("keyset doesn't contain a valid primary key")
        }
        val builder = PrimitiveSetBuilder(inputClass)
        val annotations = this.third as MonitoringAnnotations?
        if (builder.primitives == null) {
            throw IllegalStateException("setAnnotations cannot be called after build")
        }
        builder.annotations = annotations
        for (index in 0 until keyset.getKeyCount()) {
            val key = keyset.getKey(index)
            if (key.getStatus().equals(enabled)) {
                val legacyPrimitive: Any? = try {
                    val keyData = key.getKeyData()
                    Registry.getPrimitive(keyData.getTypeUrl(), keyData.getValue(), inputClass)
                } catch (e: GeneralSecurityException) {
                    // Only the "no key manager" and "not supported" errors are tolerated, leaving
                    // the legacy primitive null; any other registry failure aborts the whole call.
                    if (!e.message!!.contains("No key manager found for key type ")
                        && !e.message!!.contains(" not supported by key manager of type ")
                    ) {
                        throw e
                    }
                    null
                }
                // entries[index] lines up with keyset.getKey(index) because fromKeyset kept one
                // slot per key; a null slot means that key could not be parsed, so only the legacy
                // path can serve it.
                val fullPrimitive: Any? = if (entries[index] != null) {
                    val parsedKey = (entries[index] as KeyEntry).key
                    try {
                        Registry.getFullPrimitive(parsedKey, inputClass)
                    } catch (e: GeneralSecurityException) {
                        null
                    }
                } else {
                    null
                }
                if (fullPrimitive == null && legacyPrimitive == null) {
                    throw GeneralSecurityException(
                        "Unable to get primitive " + inputClass + " for key of type "
                                + key.getKeyData().getTypeUrl()
                    )
                }
                // Only the key whose id equals the primary id is added as primary; the others are
                // added as plain entries.
                if (key.getKeyId() == keyset.getPrimaryKeyId()) {
                    builder.addEntry(fullPrimitive, legacyPrimitive, key, true)
                } else {
                    builder.addEntry(fullPrimitive, legacyPrimitive, key, false)
                }
            }
        }
        val primitives = builder.primitives
        if (primitives == null) {
            throw IllegalStateException("build cannot be called twice")
        }
        val setPrimitiveClass = builder.primitiveClass
        val primitiveSet = com.xiaomi.push.service.G_2(
            primitives,
            builder.primary,
            builder.annotations,
            setPrimitiveClass
        )
        // Clearing primitives marks the builder as built, so a second build attempt hits the
        // "cannot be called twice" check.
        builder.primitives = null
        val wrappers = PrimitiveRegistry.globalInstance.registry.get().wrappers
        if (!wrappers.containsKey(primitiveClass)) {
            throw GeneralSecurityException("No wrapper found for " + primitiveClass)
        }
        val wrapper = wrappers.get(primitiveClass) as PrimitiveWrapper
        // The wrapper must take exactly the primitive class the set was built for; the comparison
        // is checked in both directions before wrapping.
        if (!setPrimitiveClass.equals(wrapper.getInputPrimitiveClass()) || !wrapper.getInputPrimitiveClass().equals(setPrimitiveClass)) {
            throw GeneralSecurityException("Input primitive type of the wrapper doesn't match the type of primitives in the provided PrimitiveSet")
        }
        return wrapper.wrap(primitiveSet)
    }

    /**
     * Kind 21 lookup. It returns the provider's profiles for quality with only the video profiles
     * that match the configured dynamic range. Results, including null when nothing matches, are
     * memoised by quality. For example, if quality 8 has only SDR profiles and an HDR range is
     * configured, null is cached and later calls return it without querying the provider. A
     * quality the provider lacks returns null without being cached.
     */
    fun getProfiles(quality: Int): EncoderProfiles? {
        val provider = this.first as EncoderProfilesProvider
        val cache = this.third as HashMap<Int, EncoderProfiles?>
        if (cache.containsKey(quality)) {
            return cache[quality]
        }
        var filtered: EncoderProfiles? = null
        if (provider.hasProfile(quality)) {
            val profiles: EncoderProfiles? = provider.getAll(quality)
            val dynamicRange = this.second as DynamicRange
            if (profiles != null) {
                val matching = ArrayList<VideoProfile>()
                for (videoProfile in profiles.getVideoProfiles()) {
                    if (!DynamicRangeMatcher.isCompatible(videoProfile, dynamicRange)) {
                        continue
                    }
                    matching.add(videoProfile)
                }
                if (!matching.isEmpty()) {
                    filtered = ImmutableEncoderProfiles.create(
                        profiles.getDefaultDurationSeconds(),
                        profiles.getRecommendedFileFormat(),
                        profiles.getAudioProfiles(),
                        matching
                    )
                }
            }
            cache[quality] = filtered
            return filtered
        }
        return null
    }

    /**
     * Kind 29 lookup. When a stretched-resolution quirk is present, quality 4, 5 or 6 has every
     * video profile rebuilt at 640x480, 960x720 or 1440x1080, keeping codec, bitrate and the other
     * fields. Other qualities, or no quirk, return the provider's profiles unchanged. Every
     * outcome is memoised by quality, and a missing quality or an empty video list is cached as
     * null.
     */
    fun getProfile(quality: Int): EncoderProfiles? {
        val provider = this.first as EncoderProfilesProvider
        val cache = this.third as HashMap<Int, EncoderProfiles?>
        if (cache.containsKey(quality)) {
            return cache[quality]
        }
        if (provider.hasProfile(quality)) {
            val profiles = Objects.requireNonNull(provider.getAll(quality))
            val quirks = (this.second as Quirks).getAll(StretchedVideoResolutionQuirk::class.java) as ArrayList<*>
            var targetSize: Size? = null
            for (quirk in quirks) {
                // Null entries in the quirk list are skipped; the first non-null quirk decides the
                // target size, and the loop stops there.
                if (quirk as StretchedVideoResolutionQuirk? == null) {
                    continue
                }
                targetSize = when (quality) {
                    CamcorderProfile.QUALITY_480P -> Size(640, 480)
                    CamcorderProfile.QUALITY_720P -> Size(960, 720)
                    CamcorderProfile.QUALITY_1080P -> Size(1440, 1080)
                    else -> null
                }
                break
            }
            if (targetSize == null) {
                cache[quality] = profiles
                return profiles
            }
            val stretchedProfiles = ArrayList<VideoProfile>()
            for (videoProfile in profiles.getVideoProfiles()) {
                stretchedProfiles.add(
                    VideoProfile(
                        videoProfile.codec, videoProfile.mediaType, videoProfile.bitrate, videoProfile.frameRate,
                        targetSize.width, targetSize.height,
                        videoProfile.profile, videoProfile.bitDepth, videoProfile.chromaSubsampling, videoProfile.hdrFormat
                    )
                )
            }
            if (!stretchedProfiles.isEmpty()) {
                val stretched = ImmutableEncoderProfiles.create(
                    profiles.getDefaultDurationSeconds(), profiles.getRecommendedFileFormat(),
                    profiles.getAudioProfiles(), stretchedProfiles
                )
                cache[quality] = stretched
                return stretched
            }
        }
        cache[quality] = null
        return null
    }

    /**
     * Returns every UpdateOp in ops to the pool held in first and empties the list. Each op must
     * come from that pool and must not be used again after this call.
     */
    fun flushCues(
        ops: ArrayList<*>
    ) {
        val size = ops.size
        var index = 0
        while (index < size) {
            val op = ops[index] as UpdateOp
            (this.first as SimplePool).release(op)
            index++
        }
        ops.clear()
    }

    /**
     * Releases the processor first, then posts Task(15, this) to the main thread.
     */
    fun shutdown() {
        (this.first as SurfaceProcessor).release()
        Threads.runOnMain(Task(15, this))
    }

    /**
     * Detaches a codec from the current loudness controller only when it was in the tracked set,
     * so unknown codecs leave the controller untouched.
     */
    fun removeCodec(codec: MediaCodec) {
        if ((this.first as HashSet<Any?>).remove(codec)) {
            val loudnessCodecController = this.third as LoudnessCodecController?
            loudnessCodecController?.removeMediaCodec(codec)
        }
    }

    /**
     * Closes any existing controller and creates one for sessionId, then registers every tracked
     * codec with it. Codecs the new controller refuses are removed from the set, so the set only
     * ever holds codecs the current controller accepted.
     */
    fun resetLoudnessController(sessionId: Int) {
        val previous = this.third as LoudnessCodecController?
        if (previous != null) {
            previous.close()
            this.third = null
        }
        val controller = LoudnessCodecs.createController(sessionId, ParameterListener(this))
        this.third = controller
        val iterator = (this.first as HashSet<*>).iterator()
        while (iterator.hasNext()) {
            if (!controller.addMediaCodec(iterator.next() as MediaCodec)) {
                iterator.remove()
            }
        }
    }

    /**
     * Null is rejected with NullPointerException instead of being stored, so buildOptions cannot
     * see a null name set through this method.
     */
    fun setBackendName(backendName: String?) {
        if (backendName != null) {
            this.first = backendName
            return
        }
        throw NullPointerException("Null backendName")
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        if (keySize == 16 || keySize == 32) {
            this.first = keySize
            return
        }
        throw InvalidAlgorithmParameterException(
            String.format(
                "Invalid key size %d; only 128-bit and 256-bit AES keys are supported",
                Integer.valueOf(keySize * 8)
            )
        )
    }

    override fun getUri(): Uri? {
        return this.first as Uri?
    }

    override fun requestPermission() {
    }

    /**
     * Splits the input edge into one output edge per OutConfig, hands the input's surface request
     * to the processor, and links each output. For each config, the output matrix is the input's
     * sensor-to-buffer transform followed by the mapping from crop rect to output rect. That
     * mapping includes the config's rotation and mirroring. The rotated crop must have the same
     * aspect ratio as the output size. Output rotation is input rotation minus config rotation,
     * e.g. 90 minus 90 gives 0; mirroring is set when the two mirroring flags differ. This runs on
     * the main thread only.
     */
    fun transform(input: ProcessorInput): OutputMap {
        Threads.checkMainThread()
        val processor = this.first as SurfaceProcessor?
        val processorName = processor.toString()
        val inputEdge = input.inputEdge
        Logger.d(
            "SurfaceProcessorNode",
            "SurfaceProcessorNode Transform (Processor=" + processorName + "\n   inputEdge = " + inputEdge
        )
        val outConfigs = input.outputConfigs
        val iterator = outConfigs.iterator()
        while (iterator.hasNext()) {
            Logger.d("SurfaceProcessorNode", "   outputConfig = " + iterator.next())
        }
        // A fresh map replaces any previous output map, so third always reflects the latest
        // transform call.
        this.third = OutputMap()
        for (outConfig in outConfigs) {
            val outputs = this.third as AbstractMap<OutConfig, SurfaceEdge>
            val cropRect: Rect = outConfig.cropRect
            val rotation = outConfig.rotationDegrees
            val mirroring = outConfig.mirroring
            val matrix = Matrix(inputEdge.sensorToBufferTransform)
            val cropRectF = RectF(cropRect)
            val size: Size = outConfig.size
            matrix.postConcat(TransformUtils.getRectToRect(cropRectF, TransformUtils.sizeToRectF(size), rotation, mirroring))
            Preconditions.checkArgument(
                TransformUtils.isAspectRatioMatching(
                    TransformUtils.getRotatedSize(TransformUtils.rectToSize(cropRect), rotation),
                    size
                )
            )
            val outputRect = Rect(0, 0, size.width, size.height)
            val specBuilder = inputEdge.streamSpec.toBuilder()
            specBuilder.resolution = size
            val streamSpec = specBuilder.build()
            outputs.put(
                outConfig,
                SurfaceEdge(
                    outConfig.targets, outConfig.format, streamSpec, matrix, false, outputRect,
                    inputEdge.rotationDegrees - rotation, -1, inputEdge.mirroring != mirroring
                )
            )
        }
        val surfaceRequest = inputEdge.createSurfaceRequest(this.second as CameraInternal?, true)
        // A processor that has already been released cannot serve the request, so the request is
        // told no surface will come instead of being left pending.
        if (processor!!.released.get()) {
            surfaceRequest.willNotProvideSurface()
        } else {
            processor.runSafely(ProcessorTask(5, processor, surfaceRequest), RequestTask(surfaceRequest, 1))
        }
        for (entry in (this.third as OutputMap).entries) {
            linkOutputEdge(inputEdge, entry)
            entry.value.addOnInvalidatedListener(
                EdgeInvalidationTask(this, inputEdge, entry, 6)
            )
        }
        val outputs = this.third as OutputMap
        val listener = InvalidationListener(0, outputs)
        // The input edge also notifies the whole output map when it is invalidated.
        inputEdge.onInvalidatedListeners.add(listener)
        return this.third as OutputMap
    }

    override fun getFallbackUri(): Uri? {
        return this.third as Uri?
    }

    override fun getDefault(): Any? {
        return null
    }

    override fun findIndex(timeUs: Long): Int {
        // Searches the sorted copy in third, not the interleaved array. For example, with sorted
        // times [0,2,3,5], a timeUs of 4 gives index 3, and a timeUs past 5 gives -1, meaning no
        // later event.
        val eventTimes: LongArray = this.third as LongArray
        val index = Util.binarySearchCeil(eventTimes, timeUs, false)
        return if (index < eventTimes.size) index else -1
    }

    override fun getTimestamp(index: Int): Long {
        val eventTimes = this.third as LongArray
        // The index must lie within the sorted event times; anything outside fails the assertion.
        Assertions.checkCondition(index >= 0)
        Assertions.checkCondition(index < eventTimes.size)
        return eventTimes[index]
    }

    @Throws(IOException::class)
    override fun readOrientation(): Int {
        // Asks each header parser in turn and returns the first orientation that is not -1; if
        // every parser answers -1, or the buffer is null, the result is -1.
        when (kind) {
            25 -> {
                val parsers = this.second as List<*>
                val buffer = ByteBufferUtil.rewind(this.first as ByteBuffer)
                val arrayPool = this.third as ArrayPool
                val unknown = -1
                if (buffer != null) {
                    val size = parsers.size
                    for (index in 0 until size) {
                        val parser = parsers[index] as HeaderParser
                        val orientation = try {
                            parser.getOrientation(buffer, arrayPool)
                        } finally {
                            (buffer as Buffer).position(0)
                        }
                        if (orientation != -1) {
                            return orientation
                        }
                    }
                    return unknown
                }
                return unknown
            }

            else -> {
                val parsers = this.second as List<*>
                val rewinder = this.third as ParcelFileDescriptorRewinder
                val arrayPool = this.first as ArrayPool
                val size = parsers.size
                var index = 0
                while (true) {
                    var orientation = -1
                    if (index >= size) {
                        return orientation
                    }
                    val parser = parsers[index] as HeaderParser
                    var stream: RecyclableInputStream? = null
                    try {
                        // Each parser gets a new stream over the descriptor, rewound to its start
                        // and backed by the pooled array buffers.
                        stream = RecyclableInputStream(FileInputStream(rewinder.rewindAndGet().fileDescriptor), arrayPool)
                        orientation = parser.getOrientation(stream, arrayPool)
                    } finally {
                        // The stream goes back to the pool and the descriptor is rewound in the
                        // finally block, so the next parser or caller starts at offset 0 even
                        // after a failure.
                        stream?.release()
                        rewinder.rewindAndGet()
                    }
                    if (orientation != -1) {
                        return orientation
                    }
                    index++
                }
            }
        }
    }

    override fun getEventTimeCount(): Int {
        // Counts start and end times together, so n cues give 2n events.
        return (this.third as LongArray).size
    }

    override fun onSuccess(result: Any?) {
        // On successful initialisation, records the CameraX instance and the application context
        // of the stored context in the provider state.
        val state = this.second as CameraProviderState
        state.cameraX = this.third as CameraX?
        state.context = ContextUtil.getApplicationContext(this.first as Context?)
    }

    /**
     * On failed initialisation, runs Task(22, state) on the main thread and tears everything down.
     * Off the main thread, the task is posted and the caller waits up to 30 seconds on a latch. A
     * timeout raises IllegalStateException, and an interrupt is rethrown unchecked. Then CameraX
     * is shut down according to its state index, and the provider state is reset under its lock.
     */
    override fun onFailure(t: Throwable) {
        val state = this.second as CameraProviderState
        val shutdownTask = Task(22, state)
        if (Threads.isMainThread()) {
            shutdownTask.run()
        } else {
            val countDownLatch = CountDownLatch(1)
            Preconditions.checkState(
                "Unable to post to main thread",
                Handler(Looper.getMainLooper()).post(CameraTask(27, shutdownTask, countDownLatch))
            )
            try {
                if (!countDownLatch.await(30000L, TimeUnit.MILLISECONDS)) {
                    throw IllegalStateException("Timeout to wait main thread execution")
                }
            } catch (e: InterruptedException) {
                throw UncheckedException(e)
            }
        }
        val cameraX = state.cameraX
        val shutdownFuture: ListenableFuture<*>
        if (cameraX != null) {
            val lock = cameraX.initializeLock
            shutdownFuture = synchronized(lock) {
                // Pending retries are cancelled first, so none can restart initialisation during
                // shutdown.
                cameraX.schedulerHandler.removeCallbacksAndMessages("retry_token")
                val stateIndex = StateIndex.of(cameraX.initState)
                // State index 0 just marks the instance shut down (state 5) with an already-done
                // future. Index 1 refuses shutdown while initialisation is running. Indexes 2 and
                // 3 release resources and create a new shutdown future. Any other index reuses the
                // existing shutdown future.
                if (stateIndex != 0) {
                    if (stateIndex == 1) {
                        throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                    }
                    if (stateIndex == 2 || stateIndex == 3) {
                        cameraX.initState = 5
                        CameraX.releaseResources(cameraX.resources)
                        cameraX.shutdownFuture = FutureAdapter.getFuture(CallbackResolver(2, cameraX))
                    }
                    cameraX.shutdownFuture
                } else {
                    cameraX.initState = 5
                    ImmediateFuture.NULL_FUTURE
                }
            }
        } else {
            shutdownFuture = ImmediateFuture.NULL_FUTURE
        }
        // Clearing the init future and the camera maps under the state lock keeps other threads
        // that read them under that lock from seeing a half-reset state.
        synchronized(state.lock) {
            state.initFuture = null
            state.shutdownFuture = shutdownFuture
            state.cameraMap.clear()
            state.cameraInfoMap.clear()
        }
        state.cameraX = null
        state.context = null
    }

    override fun fetchData(): ListenableFuture<*> {
        return FutureAdapter.getFuture(CallbackResolver(6, this))
    }

    @Throws(IOException::class)
    override fun getImageType(): ImageHeaderParser.ImageType {
        // Returns the first type any parser recognises, or UNKNOWN when none does; the descriptor
        // path rewinds before and after each parser, as readOrientation does.
        when (kind) {
            25 -> return HeaderParsers.getType(
                this.second as List<*>,
                ByteBufferUtil.rewind(this.first as ByteBuffer)
            )

            else -> {
                val parsers = this.second as List<*>
                val rewinder = this.third as ParcelFileDescriptorRewinder
                val arrayPool = this.first as ArrayPool
                val size = parsers.size
                var index = 0
                while (true) {
                    if (index >= size) {
                        return ImageHeaderParser.ImageType.UNKNOWN
                    }
                    val parser = parsers[index] as HeaderParser
                    var stream: RecyclableInputStream? = null
                    val imageType: ImageHeaderParser.ImageType
                    try {
                        stream = RecyclableInputStream(FileInputStream(rewinder.rewindAndGet().fileDescriptor), arrayPool)
                        imageType = parser.getType(stream)
                    } finally {
                        stream?.release()
                        rewinder.rewindAndGet()
                    }
                    if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                        return imageType
                    }
                    index++
                }
            }
        }
    }

    /**
     * Registers observer with its executor; the observer map is guarded by its own monitor. The
     * first observer triggers ObserverStateTask(this, 1) on the main thread. Each later observer
     * instead gets CameraTask(22, this, observer) on its own executor. That executor must be a
     * SequentialExecutor, or the cast fails.
     */
    override fun addListener(
        executor: Executor,
        observer: Observer
    ) {
        val observers = this.third as HashMap<Any?, Any?>
        synchronized(observers) {
            val isEmpty = observers.isEmpty()
            // Putting an observer that is already present replaces its executor without changing
            // whether the map was empty.
            observers.put(observer, executor)
            if (isEmpty) {
                CameraExecutors.mainThreadExecutor().execute(ObserverStateTask(this, 1))
            } else {
                val task = CameraTask(22, this, observer)
                (executor as SequentialExecutor).execute(task)
            }
        }
    }

    override fun removeListener(observer: Observer) {
        val observers = this.third as HashMap<Any?, Any?>
        synchronized(observers) {
            observers.remove(observer)
            // Removing the last observer triggers ObserverStateTask(this, 0) on the main thread,
            // matching the 1 posted when the first observer was added.
            if (observers.isEmpty()) {
                CameraExecutors.mainThreadExecutor().execute(ObserverStateTask(this, 0))
            }
        }
    }

    override fun stopGrowingBuffers() {
    }

    override fun get(): Any {
        // Kind 8 assembles a TransportRuntime from a new p0_2 and TimeSource with the three slot
        // providers; every other kind builds a JobInfoScheduler from the context, event-store and
        // config providers held in the slots.
        if (this.kind != 8) {
            val context = (this.first as Provider).get() as Context
            val eventStore = (this.second as Provider).get() as EventStore
            val config = (this.third as com.xiaomi.push.service.p0_2).get() as SchedulerConfig
            return JobInfoScheduler(context, eventStore, config)
        } else {
            val wallClock = com.xiaomi.push.service.p0_2(18)
            val uptimeClock = TimeSource(18)
            val scheduler = (this.first as PrimitiveSetBuilder).get() as Scheduler
            val uploader = (this.second as SpecBuilder).get() as Uploader
            val workInitializer = (this.third as WorkInitializerProvider).get() as WorkInitializer
            return TransportRuntime(wallClock, uptimeClock, scheduler, uploader, workInitializer)
        }
    }

    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        // Kind 25 decodes from the buffer after rewinding it; the descriptor path rewinds the
        // descriptor first, so earlier header parsing does not shift where decoding starts.
        return when (kind) {
            25 -> {
                val buffer = ByteBufferUtil.rewind(first as ByteBuffer)
                BitmapFactory.decodeStream(ByteBufferStream(buffer), null, options)
            }
            else -> {
                val rewinder = third as ParcelFileDescriptorRewinder
                BitmapFactory.decodeFileDescriptor(
                    rewinder.rewindAndGet().fileDescriptor, null, options
                )
            }
        }
    }

    override fun hasProfile(quality: Int): Boolean {
        // A quality counts as available only when the underlying provider has it and the filtered
        // or quirk-adjusted lookup is non-null, so this agrees with getAll.
        return if (this.kind != 21) {
            val provider = this.first as EncoderProfilesProvider
            provider.hasProfile(quality) && getProfile(quality) != null
        } else {
            val provider = this.first as EncoderProfilesProvider
            provider.hasProfile(quality) && getProfiles(quality) != null
        }
    }

    override fun getAll(quality: Int): EncoderProfiles? {
        // Kind 21 goes through the dynamic-range filter; every other kind goes through the
        // quirk-adjusted lookup.
        return if (this.kind == 21) {
            getProfiles(quality)
        } else {
            getProfile(quality)
        }
    }

    override fun getDescription(): ClipDescription? {
        return this.second as ClipDescription?
    }

    /**
     * Collects the cues active at timeUs, meaning start <= timeUs < end. Cues with a line position
     * are returned as they are. Cues whose line equals -Float.MAX_VALUE are sorted with
     * IndexedComparator(4) and appended as copies with lines -1, -2, and so on, with line type 1.
     * For example, two such active cues get lines -1 and -2 in sorted order.
     */
    override fun getCues(timeUs: Long): List<Cue> {
        val cueInfos = this.first as List<*>
        val cues = ArrayList<Cue>()
        val unsetLineCues = ArrayList<CueInfo>()
        var cueIndex = 0
        while (cueIndex < cueInfos.size) {
            val times = this.second as LongArray
            var timeIndex = cueIndex * 2
            if (times[timeIndex] <= timeUs) {
                timeIndex++
                if (timeUs < times[timeIndex]) {
                    val cueInfo = cueInfos.get(cueIndex) as CueInfo
                    val cue = cueInfo.cue
                    // Cues without a line position are placed after sorting
                    if (cue.line == -Float.MAX_VALUE) {
                        unsetLineCues.add(cueInfo)
                    } else {
                        cues.add(cue)
                    }
                }
            }
            cueIndex++
        }
        Collections.sort(unsetLineCues, IndexedComparator(4))
        var index = 0
        while (index < unsetLineCues.size) {
            val cue = unsetLineCues.get(index).cue
            cues.add(
                Cue(
                    cue.text,
                    cue.textAlignment,
                    cue.multiRowAlignment,
                    cue.bitmap,
                    ((-1) - index).toFloat(),
                    1,
                    cue.lineAnchor,
                    cue.position,
                    cue.positionAnchor,
                    cue.textSizeType,
                    cue.textSize,
                    cue.size,
                    cue.bitmapHeight,
                    cue.windowColorSet,
                    cue.windowColor,
                    cue.verticalType,
                    cue.shearDegrees,
                    cue.zIndex
                )
            )
            index++
        }
        return cues
    }

    /**
     * Cancelling the completer runs CancelRunnable(1, this) directly on the cancelling thread. The
     * completer is also stored in the future's reference, and the returned tag names the wrapped
     * callable.
     */
    override fun attachCompleter(completer: FutureCompleter): Any {
        completer.addCancellationListener(CancelRunnable(1, this), CameraExecutors.directExecutor())
        (this.third as HandlerScheduledFuture).completerRef.set(completer)
        return "HandlerScheduledFuture-" + (this.first as Callable<*>).toString()
    }

    @Throws(IOException::class)
    fun openLogFile(fileRoot: String) {
        val logDir = File(fileRoot)
        if (!logDir.exists() && !logDir.mkdirs()) {
            throw IOException(
                StringConcat.concat3(
                    "create ", fileRoot, " dir failed!!!"
                )
            )
        }
        val date = (this.first as SimpleDateFormat).format(Date())
        val logFile = File(fileRoot, StringConcat.concat2(
            date, ".log.txt"
        ))
        if (!logFile.exists()) {
            if (!logFile.createNewFile()) {
                Log.e("EncryptionWriter", "create new file $date failed !!!")
            } else {
                // Keep at most seven log files
                val logFiles = logDir.listFiles(LogFileFilter(1))
                // Pruning runs only when a file was just created. After sorting with
                // LogFileComparator, entries from index 7 onward are deleted; for example, 9
                // matching files lose the last 2 in sorted order.
                if (logFiles != null && logFiles.size > 7) {
                    Arrays.sort(logFiles, LogFileComparator(1))
                    for (index in 7 until logFiles.size) {
                        logFiles[index].delete()
                    }
                }
            }
        }
        // A writer already in third (e.g. the previous day's) is closed, which flushes it, before
        // it is replaced.
        (this.third as BufferedWriter?)?.close()
        this.third = BufferedWriter(FileWriter(logFile, true))
    }

    /** Writes one line, base64-encoded with the shifted alphabet. */
    @Throws(IOException::class)
    fun writeLog(mode: String, time: String, rawText: String) {
        // Does nothing until openLogFile has run, or after closeLogFile has cleared the writer.
        if (this.third as BufferedWriter? != null) {
            val text = mode + time + " " + rawText
            val writer: Writer = this.third as BufferedWriter
            val encoder = this.second as ShiftedBase64
            val bytes = text.toByteArray()
            val lowFourBits = ShiftedBase64.LOW_FOUR_BITS
            val lowTwoBits = ShiftedBase64.LOW_TWO_BITS
            val encoded: String? = if (bytes.isNotEmpty()) {
                // Standard Base64 grouping with the rotated alphabet: every 3 bytes become 4
                // characters, so the capacity is (n+2)/3*4. For example, 5 bytes give 8
                // characters.
                val builder = StringBuilder((bytes.size + 2) / 3 * 4)
                val length = bytes.size
                var index = 0
                while (index < length) {
                    val nextIndex = index + 1
                    val firstByte = bytes[index].toInt() and 0xff
                    val padding: String
                    // One leftover byte yields two characters plus "==".
                    if (nextIndex == length) {
                        builder.append(encoder.alphabet[firstByte ushr 2])
                        builder.append(encoder.alphabet[(firstByte and lowTwoBits.code) shl 4])
                        padding = "=="
                    } else {
                        val lastIndex = index + 2
                        val secondByte = bytes[nextIndex].toInt() and 0xff
                        if (lastIndex != length) {
                            index += 3
                            val thirdByte = bytes[lastIndex].toInt() and 0xff
                            builder.append(encoder.alphabet[firstByte ushr 2])
                            builder.append(encoder.alphabet[((firstByte and lowTwoBits.code) shl 4) or (secondByte ushr 4)])
                            builder.append(encoder.alphabet[((secondByte and lowFourBits.code) shl 2) or (thirdByte ushr 6)])
                            builder.append(encoder.alphabet[ShiftedBase64.LOW_SIX_BITS.code and thirdByte])
                            continue
                        }
                        // Two leftover bytes yield three characters plus "=".
                        builder.append(encoder.alphabet[firstByte ushr 2])
                        builder.append(encoder.alphabet[((lowTwoBits.code and firstByte) shl 4) or (secondByte ushr 4)])
                        builder.append(encoder.alphabet[(secondByte and lowFourBits.code) shl 2])
                        padding = "="
                    }
                    builder.append(padding)
                    break
                }
                builder.toString()
            } else null
            writer.write(encoded)
            writer.write("\r\n")
        }
    }

    override fun toString(): String {
        when (kind) {
            // Kind 3 prints the keyset's info summary; kind 24 prints the name followed by the
            // chained values in braces; other kinds use the default.
            3 -> return KeysetUtil.getKeysetInfo(this.first as Keyset).toString()
            24 -> {
                val builder = StringBuilder(32)
                builder.append(this.first as String?)
                builder.append('{')
                var holder = (this.second as com.google.android.gms.internal.play_billing.m_2).b
                var separator = ""
                while (holder != null) {
                    val value = holder.a
                    builder.append(separator)
                    // Arrays are printed through deepToString with the outer brackets cut off. For
                    // example, an int array {1, 2} renders as "[[1, 2]]" and is trimmed to "[1,
                    // 2]".
                    if (value != null && value.javaClass.isArray) {
                        val arrayText = Arrays.deepToString(arrayOf(value))
                        builder.append(arrayText, 1, arrayText.length - 1)
                    } else {
                        builder.append(value)
                    }
                    holder = holder.b
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    @Throws(IOException::class)
    fun closeLogFile() {
        // Flushes and closes the writer, then clears third, so later writeLog calls do nothing
        // until openLogFile runs again.
        val writer = this.third as BufferedWriter?
        if (writer != null) {
            writer.flush()
            writer.close()
            this.third = null
        }
    }

    @Synchronized
    fun setTdKey(tdKey: String?) {
        if (this.third as HashMap<*, *>? == null) {
            this.third = HashMap<Any?, Any?>()
        }
        var pushMap = (this.third as HashMap<Any?, Any?>).get("mipush") as MutableMap<Any?, Any?>?
        if (pushMap == null) {
            pushMap = HashMap()
        }
        pushMap.put("td_key", tdKey)
        (this.third as HashMap<Any?, Any?>).put("mipush", pushMap)
    }

    @Synchronized
    fun getTdKey(): String? {
        if (this.third as HashMap<*, *>? != null && !TextUtils.isEmpty("mipush") && !TextUtils.isEmpty("td_key")) {
            try {
                val pushMap = (this.third as HashMap<Any?, Any?>).get("mipush") as Map<Any?, Any?>?
                if (pushMap != null) {
                    return pushMap.get("td_key") as String?
                }
                return ""
            } catch (e: Throwable) {
                return ""
            }
        }
        return ""
    }

    @Throws(GeneralSecurityException::class)
    fun buildAesEaxKey(): AesEaxKey {
        val parameters = this.first as AesEaxParameters?
        if (parameters != null) {
            val keyMaterial = this.second as SecretBytes?
            if (keyMaterial != null) {
                if (parameters.keySizeBytes != keyMaterial.bytes.array.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                val variant = parameters.variant
                val noPrefix = AesEaxParameters.Variant.NO_PREFIX
                if (variant != noPrefix && this.third as Int? == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (variant == noPrefix && this.third as Int? != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                if (variant == noPrefix) {
                    Bytes.copyFrom(ByteArray(0))
                } else if (variant == AesEaxParameters.Variant.CRUNCHY) {
                    Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt((this.third as Int)).array())
                } else {
                    if (variant != AesEaxParameters.Variant.TINK) {
                        throw IllegalStateException("Unknown AesEaxParameters.Variant: " + parameters.variant)
                    }
                    Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt((this.third as Int)).array())
                }
                return AesEaxKey.builder().setParameters(parameters).setIdRequirement(this.third as Int?).setKeyBytes(
                    com.google.crypto.tink.util.SecretBytes.copyFrom(keyMaterial.bytes.array, com.google.crypto.tink.InsecureSecretKeyAccess.get())).build()
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

    @Throws(GeneralSecurityException::class)
    fun buildAesGcmSivKey(): AesGcmSivKey {
        val parameters = this.first as AesGcmSivParameters?
        if (parameters != null) {
            val keyMaterial = this.second as SecretBytes?
            if (keyMaterial != null) {
                if (parameters.keySizeBytes != keyMaterial.bytes.array.size) {
                    throw GeneralSecurityException("Key size mismatch")
                }
                val variant = parameters.variant
                val noPrefix = AesGcmSivParameters.Variant.NO_PREFIX
                if (variant != noPrefix && this.third as Int? == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (variant == noPrefix && this.third as Int? != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                if (variant == noPrefix) {
                    Bytes.copyFrom(ByteArray(0))
                } else if (variant == AesGcmSivParameters.Variant.CRUNCHY) {
                    Bytes.copyFrom(ByteBuffer.allocate(5).put(0.toByte()).putInt((this.third as Int)).array())
                } else {
                    if (variant != AesGcmSivParameters.Variant.TINK) {
                        throw IllegalStateException("Unknown AesGcmSivParameters.Variant: " + parameters.variant)
                    }
                    Bytes.copyFrom(ByteBuffer.allocate(5).put(1.toByte()).putInt((this.third as Int)).array())
                }
                return AesGcmSivKey.builder().setParameters(parameters).setIdRequirement(this.third as Int?).setKeyBytes(
                    com.google.crypto.tink.util.SecretBytes.copyFrom(keyMaterial.bytes.array, com.google.crypto.tink.InsecureSecretKeyAccess.get())).build()
            }
        }
        throw GeneralSecurityException("Cannot build without parameters and/or key material")
    }

}

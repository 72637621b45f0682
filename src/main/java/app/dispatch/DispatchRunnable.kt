/*
 * Runs one of many small, unrelated jobs chosen by `kind`, reading `owner`, `payload` and
 * `argument` with different types for each case. The jobs include auth-token, analytics and
 * app-initialization replies, Firestore writes, named-query lookups and bundle loading, target
 * allocation, WebView client callbacks, video-recorder surface requests, and audio and encoder
 * state changes. The class keeps no state of its own: each branch casts its three fields and then
 * works on the owner object, a completion source or a reply. The caller must pair every kind with
 * fields of the matching types, because a mismatch fails only when `run` casts them. Kinds 0
 * through 28 have their own branches, and any other value falls into the encoder-callback branch.
 */
package app.dispatch

import base.BatchWriter
import base.Checks
import base.SurfaceRequestInfo

import webreply.IndexedReply

import surfaces.StateCallback
import surfaces.StateObserver
import surfaces.SurfaceEdgeImpl
import surfaces.SurfaceEntry
import surfaces.SurfaceSpec

import store.BundleLoadTask
import store.BundleProgress
import store.DocumentRef
import store.StoreErrorCode
import store.StoreException
import store.WriteOptions

import pigeon.AuthAppArgs
import pigeon.AuthError
import pigeon.TokenResultReply
import pigeon.VoidReply

import helpers.Helpers

import sync.AsyncEventListener
import sync.QueryDefinition
import sync.StoreClient
import sync.TaskForwarder
import sync.WriteMutationsTask

import storeplugin.ErrorReplies
import storeplugin.IndexedAction
import storeplugin.PigeonWrite
import storeplugin.StoreAppArgs
import storeplugin.StoreInstances

import local.LocalStore
import local.MultiCallback
import local.QueryPurpose
import local.TargetAllocation
import local.TargetData
import local.WriteResult

import webclient.ClientProxy
import webclient.CompatClientProxy

import recorder.ConfigureResolver
import recorder.MediaSettings
import recorder.SessionResolver
import recorder.SurfaceRequestHandler
import recorder.VideoRecorder

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk

import encoder.CallbackRunnable
import encoder.EncodeError
import encoder.EncoderEvents
import encoder.EncoderHandle
import encoder.MediaEncoder
import encoder.ObserverRegistry
import encoder.SurfaceInput

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth

import common.CommonUtils

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.io.IOException
import java.util.Date
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

import enums.EnumUtils

import authplugin.AuthPluginUtils
import appcore.AppInstance
import appcore.WriteTime
import analyticsplugin.AnalyticsPlugin
import coreplugin.CorePlugin
import coreplugin.InitializeResponse
import bundle.BundleLoader
import bundle.BundleMetadata
import bundle.BundleReader
import bundle.NamedQuery
import model.DocumentKey
import mutation.DeleteMutation
import mutation.Mutation
import mutation.PatchMutation
import mutation.Precondition
import tasks.IndexedCall
import mapping.EntryProcessor
import session.EntryTarget
import session.ToggleState
import session.VideoEncoderSession
import transition.TransitionController
import preview.PreviewState
import states.StateNames
import executors.SequentialExecutor
import futureadapter.FutureAdapter
import futures.FailedFuture
import futures.FutureUtils
import runnables.IndexedJob
import quirks.QuirkRegistry
import audio.AudioSource
import audio.AudioStream
import audio.IndexedRunnable
import threads.ThreadUtils
import concurrent.FutureResult

/**
 * The three value fields are untyped, and their meaning depends on `kind`. Nothing is checked at
 * construction, so a wrong combination shows up only as a ClassCastException or
 * NullPointerException inside `run`.
 */
class DispatchRunnable(
    val owner: Any?,
    val payload: Any?,
    val argument: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Stores the container as owner and the controller as argument, and leaves payload null. Kind
     * 14 therefore passes a null view to `endViewTransition` when this constructor is used.
     */
    constructor(container: ViewGroup?, controller: TransitionController?) :
        this(container, null, controller, 14)

    // The Int argument is not used.
    constructor(callback: EncoderEvents?, marker: Int, message: String?, error: Throwable?) :
        this(callback, message, error, 26)

    /**
     * Executes exactly one branch. Results reach callers only through side effects: completion
     * sources, replies, listeners or fields of the owner. Exceptions that a branch does not catch
     * escape to whatever thread runs this.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0 removes a finished request from the monitor's listener collection. The
                // payload is used only in the log message.
                val monitor = owner as RequestMonitor
                Log.d("RequestMonitor", "RequestListener ${payload as RequestListener?} done $monitor")
                // Removal uses the argument, not the logged payload, so the collection entry is
                // keyed by the FutureResult.
                monitor.listeners.remove(argument as FutureResult?)
            }

            1 -> {
                // Kind 1 swaps one forever-observer for another on the holder's observable.
                val liveData = (owner as ObservableHolder).observable
                // The old observer is removed before the new one is added. With a null previous
                // observer, the branch only adds.
                val previous = payload as StateObserver?
                if (previous != null) liveData.removeObserver(previous)
                liveData.observeForever(argument as StateObserver?)
            }

            2 -> {
                // Kind 2 sends the payload string through the plugin's analytics object and
                // reports the outcome on a completion source.
                val logger = owner as AnalyticsPlugin
                val eventName = payload as String?
                @Suppress("UNCHECKED_CAST")
                val completionSource = argument as TaskCompletionSource<Void?>
                try {
                    // A missing analytics object is turned into an exception so that the catch
                    // below fails the task, rather than leaving it incomplete.
                    val analytics =
                        logger.analytics
                            ?: throw UninitializedPropertyAccessException(
                                "lateinit property analytics has not been initialized",
                            )
                    analytics.a.zzo(eventName)
                    // A null result marks success, because the task carries no value.
                    completionSource.setResult(null)
                } catch (exception: Exception) {
                    // Every failure, including the uninitialized case above, is delivered to the
                    // waiting task instead of being thrown.
                    completionSource.setException(exception)
                }
            }

            3 -> {
                // Kind 3 fetches an ID-token result for the current user and answers the reply
                // with success or an error.
                val forceRefresh = argument as Boolean?
                val firebaseUser = AuthPluginUtils.getCurrentUser(owner as AuthAppArgs?)
                val reply = payload as TokenResultReply
                // This is assigned on exactly one of two paths: no signed-in user, or a thrown
                // exception. The success path returns before reaching it.
                val error: AuthError
                if (firebaseUser == null) {
                    error = CommonUtils.noCurrentUserError()
                } else {
                    try {
                        // A null flag throws here, and the catch below converts that into an error
                        // reply.
                        val refresh: Boolean = forceRefresh!!
                        val firebaseAuth =
                            FirebaseAuth.getInstance(AppInstance.getInstance(firebaseUser.appName))
                        // Tasks.await blocks this thread until the token task finishes. It throws
                        // when called on the main thread, and that exception is also turned into
                        // an error reply.
                        val tokenResult = Tasks.await(firebaseAuth.j(firebaseUser, refresh))
                        reply.success(Helpers.parseTokenResult(tokenResult))
                        // The early return stops the success path from also calling `reply.error`
                        // below.
                        return
                    } catch (exception: Exception) {
                        error = CommonUtils.parseException(exception)
                    }
                }
                // Runs only when no user exists or an exception was caught, so the reply is
                // answered exactly once.
                reply.error(error)
            }

            4 -> {
                // Kind 4 builds the initialize response for one app. `owner` is not read in this
                // branch.
                val app = payload as AppInstance
                @Suppress("UNCHECKED_CAST")
                val task = argument as TaskCompletionSource<InitializeResponse?>
                try {
                    // Deletion is checked again before options are read, so an app deleted in
                    // between fails the task rather than producing a partial response.
                    app.checkNotDeleted()
                    val name = app.name
                    app.checkNotDeleted()
                    val appOptions = CorePlugin.toPigeonOptions(app.options)
                    val isEnabled = app.dataCollectionEnabled()
                    val pluginConstantsForFirebaseApp =
                        Tasks.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app))
                    val builder = InitializeResponse()
                    // The checkNotNull calls throw IllegalStateException for missing required
                    // fields. The catch then sends that exception to the task.
                    builder.name = checkNotNull(name) { "Nonnull field \"name\" is null." }
                    builder.options = appOptions
                    builder.isAutomaticDataCollectionEnabled = isEnabled
                    builder.pluginConstants = checkNotNull(pluginConstantsForFirebaseApp) {
                        "Nonnull field \"pluginConstants\" is null."
                    }
                    task.setResult(builder)
                } catch (exception: Exception) {
                    task.setException(exception)
                }
            }

            5 -> {
                // Kind 5 forwards a value or error to the listener unless the wrapper has been
                // muted. A muted consumer drops the event silently.
                val consumer = owner as AsyncEventListener
                val value = payload
                // Both value and error are passed on together. The listener decides which one
                // applies.
                val error = argument as StoreException?
                if (!consumer.muted) consumer.listener.onEvent(value, error)
            }

            6 -> {
                // Kind 6 writes user mutations locally and queues them for the server.
                // `assertCallback` guards the engine against a missing callback before any state
                // is touched.
                val engine = (owner as StoreClient).syncEngine
                engine.assertCallback("writeMutations")
                val localStore = engine.localStore
                // One write time is shared by every mutation in the batch.
                val writeTime = WriteTime(Date())
                // The set removes duplicates. For example, mutations on documents a, b and a give
                // the keys {a, b}.
                val keys = HashSet<DocumentKey>()

                @Suppress("UNCHECKED_CAST")
                val mutations = payload as List<Mutation>
                for (mutation in mutations) {
                    keys.add(mutation.key)
                }
                val localWriteOperation = WriteMutationsTask(localStore, keys, mutations, writeTime)

                // The local write runs in a single persistence transaction, and the batch id it
                // returns keys the caller's completion source.
                val localWriteBatchResult =
                    localStore.persistence.runTransactionForResult(
                        "Locally write mutations",
                        localWriteOperation,
                    ) as WriteResult
                val batchId = localWriteBatchResult.batchId

                val tasks = engine.mutationUserCallbacks
                // Callbacks are grouped first by user, then by batch id. The user's map is created
                // on first use.
                var currentUserTasks = tasks[engine.currentUser]
                if (currentUserTasks == null) {
                    currentUserTasks = HashMap()
                    tasks[engine.currentUser] = currentUserTasks
                }
                @Suppress("UNCHECKED_CAST")
                val taskCompletionSource = argument as TaskCompletionSource<Void?>?
                currentUserTasks[batchId] = taskCompletionSource
                // Listeners see the local change immediately, before any server acknowledgement.
                engine.emitChanges(localWriteBatchResult.changes, null)
                engine.remoteStore.fillWritePipeline()
            }

            7 -> {
                // Kind 7 looks up a named query saved from a bundle and converts it to a query
                // definition.
                val localStore = (owner as StoreClient).localStore
                val name = payload as String?
                val query = IndexedCall(
                    12,
                    localStore,
                    name,
                )

                // The lookup runs inside a transaction and yields null when no query has that
                // name.
                val namedQuery = localStore.persistence.runTransactionForResult("Get named query", query) as NamedQuery?
                @Suppress("UNCHECKED_CAST")
                val task = argument as TaskCompletionSource<QueryDefinition?>
                if (namedQuery != null) {
                    // Most fields come from the target spec, but limitType comes from the bundled
                    // query itself.
                    val bundledQuery = namedQuery.bundledQuery
                    val targetSpec = bundledQuery.target
                    task.setResult(
                        QueryDefinition(
                            targetSpec.path,
                            targetSpec.collectionGroup,
                            targetSpec.filters,
                            targetSpec.orderBy,
                            targetSpec.limit,
                            bundledQuery.limitType,
                            targetSpec.startAt,
                            targetSpec.endAt,
                        ),
                    )
                } else {
                    // An unknown name completes the task with null rather than an exception.
                    task.setResult(null)
                }
            }

            8 -> {
                // Kind 8 loads a bundle stream into the local store and reports progress on the
                // load task.
                val rawEvent = payload as BundleReader
                val firestoreBundle = argument as BundleLoadTask
                val engine = (owner as StoreClient).syncEngine
                val localStore = engine.localStore
                // The reader's stream is closed whatever the outcome.
                try {
                    // Metadata is read at most once. If the reader has none yet, the first element
                    // must be metadata. It is cached on the reader, and the byte count restarts at
                    // 0 so later offsets are measured from after it.
                    var bundleMetadata: BundleMetadata? = rawEvent.metadata
                    if (bundleMetadata == null) {
                        val bundleEvent = rawEvent.readNextElement()
                        if (bundleEvent !is BundleMetadata) {
                            rawEvent.abort("Expected first element in bundle to be a metadata object")
                            throw NullPointerException()
                        }
                        bundleMetadata = bundleEvent
                        rawEvent.metadata = bundleMetadata
                        rawEvent.bytesRead = 0L
                    }
                    // When this is true, no documents are read. The task completes at once with
                    // counts and bytes equal to the metadata totals.
                    val containsBundle = localStore.hasNewerBundle(bundleMetadata)
                    if (containsBundle) {
                        val finalProgress = BundleProgress(
                            bundleMetadata.totalDocuments,
                            bundleMetadata.totalDocuments,
                            bundleMetadata.totalBytes,
                            bundleMetadata.totalBytes,
                            null,
                            3,
                        )
                        firestoreBundle.setResult(finalProgress)
                    } else {
                        // The first update reports zero documents and bytes against the metadata
                        // totals.
                        val initialProgress = BundleProgress(
                            0,
                            bundleMetadata.totalDocuments,
                            0L,
                            bundleMetadata.totalBytes,
                            null,
                            2,
                        )
                        firestoreBundle.updateProgress(initialProgress)
                        val bundleLoader = BundleLoader(localStore, bundleMetadata)
                        var previousOffset = 0L
                        // Each pass reads one element, and a null element ends the stream.
                        while (true) {
                            // The reader's cached metadata is checked on every pass. When it is
                            // absent, it is read and cached the same way as above.
                            if (rawEvent.metadata == null) {
                                val bundleEvent = rawEvent.readNextElement()
                                if (bundleEvent !is BundleMetadata) {
                                    rawEvent.abort("Expected first element in bundle to be a metadata object")
                                    throw NullPointerException()
                                }
                                rawEvent.metadata = bundleEvent
                                rawEvent.bytesRead = 0L
                            }
                            val bundleElement = rawEvent.readNextElement()
                            if (bundleElement == null) {
                                break
                            }
                            // Offsets are cumulative, so the loader receives only the bytes used
                            // by this element. For example, readings of 120 and then 300 pass 120
                            // and then 180.
                            val currentOffset = rawEvent.bytesRead
                            val progress: BundleProgress? =
                                bundleLoader.addElement(bundleElement, currentOffset - previousOffset)
                            // The loader returns null when an element produces no progress update,
                            // and those elements send nothing.
                            if (progress != null) {
                                firestoreBundle.updateProgress(progress)
                            }
                            previousOffset = currentOffset
                        }
                        // Loaded changes reach listeners before the bundle metadata is saved, and
                        // only then does the task complete.
                        engine.emitChanges(bundleLoader.applyChanges(), null)
                        val saveBundle = IndexedAction(
                            4,
                            localStore,
                            bundleMetadata,
                        )
                        // The metadata is saved in its own transaction after the documents.
                        localStore.persistence.runTransaction("Save bundle", saveBundle)
                        val finalProgress = BundleProgress(
                            bundleMetadata.totalDocuments,
                            bundleMetadata.totalDocuments,
                            bundleMetadata.totalBytes,
                            bundleMetadata.totalBytes,
                            null,
                            3,
                        )
                        firestoreBundle.setResult(finalProgress)
                    }
                } catch (exception: Exception) {
                    Helpers.log(
                        2,
                        "Firestore",
                        "Loading bundle failed : %s",
                        exception,
                    )
                    // Every failure, whatever its cause, reaches the task as an INVALID_ARGUMENT
                    // StoreException that keeps the original as its cause.
                    firestoreBundle.setException(
                        StoreException(
                            "Bundle failed to load",
                            StoreErrorCode.INVALID_ARGUMENT,
                            exception,
                        ),
                    )
                } finally {
                    // A failure to close is only logged, so it never replaces the task's result or
                    // exception.
                    try {
                        rawEvent.inputStream.close()
                    } catch (exception: IOException) {
                        Helpers.log(2, "SyncEngine", "Exception while closing bundle", exception)
                    }
                }
            }

            9 -> {
                // Kind 9 applies an index configuration to the Firestore instance for these app
                // arguments, blocking until it finishes.
                val repository = owner as StoreAppArgs?
                val indexConfiguration = payload as String?
                val reply = argument as VoidReply
                try {
                    Tasks.await(StoreInstances.getFirestore(repository).i(indexConfiguration))
                    reply.success(null)
                } catch (exception: Exception) {
                    // Any failure, including an exception from the await, becomes an error reply
                    // instead of propagating.
                    ErrorReplies.send(reply, exception)
                }
            }

            10 -> {
                // Kind 10 turns a list of pigeon writes into one write batch, commits it and waits
                // for the commit.
                val repository = owner as StoreAppArgs?
                val documentData = payload as List<*>
                val reply = argument as VoidReply
                try {
                    val firestore = StoreInstances.getFirestore(repository)
                    firestore.k.v0()
                    val batch = BatchWriter(firestore)
                    val mutations = batch.mutations
                    for (data in documentData) {
                        val write = data as PigeonWrite
                        val writeType = write.type
                        // A zero type throws, and the catch turns that into an error reply.
                        // Because the batch is committed only after the loop, none of the writes
                        // are applied.
                        if (writeType == 0) {
                            throw NullPointerException()
                        }
                        val path = write.path
                        Objects.requireNonNull(path)
                        val writeData = write.data
                        val documentReference: DocumentRef = firestore.d(path)
                        // The ordinal selects the operation: 1 is an update, 2 a set and 3 a
                        // delete. Any other ordinal adds nothing for that write.
                        val ordinal = EnumUtils.ordinalOf(writeType)
                        val key = documentReference.key
                        when (ordinal) {
                            1 -> {
                                Objects.requireNonNull(writeData)
                                val parsed = batch.firestore.h.u(writeData)
                                batch.firestore.k(documentReference)
                                batch.verifyNotCommitted()
                                // The exists(true) precondition means the patch applies only to a
                                // document that already exists.
                                val precondition = Precondition.exists(true)
                                mutations.add(
                                    PatchMutation(
                                        key,
                                        parsed.data,
                                        parsed.fieldMask,
                                        precondition,
                                        parsed.fieldTransforms,
                                    ),
                                )
                            }

                            2 -> {
                                val options = write.options
                                Objects.requireNonNull(options)
                                val merge = options.merge
                                val writeOptions: WriteOptions
                                // A merge flag of true takes precedence over any mergeFields list.
                                if (merge != null && merge) {
                                    Objects.requireNonNull(writeData)
                                    writeOptions = WriteOptions.MERGE
                                } else {
                                    val mergeFields = options.mergeFields
                                    // With no merge flag and no field list, the document is
                                    // overwritten. The `continue` skips the shared `set` call
                                    // below, because `set` has already been called.
                                    if (mergeFields == null) {
                                        Objects.requireNonNull(writeData)
                                        batch.set(documentReference, writeData, WriteOptions.OVERWRITE)
                                        continue
                                    }
                                    // Only the listed field paths are merged, and other fields of
                                    // the document are left as they are.
                                    val fieldPaths = CommonUtils.toFieldPaths(mergeFields)
                                    Objects.requireNonNull(writeData)
                                    writeOptions = WriteOptions.mergeFieldPaths(fieldPaths)
                                }
                                batch.set(documentReference, writeData, writeOptions)
                            }

                            3 -> {
                                batch.firestore.k(documentReference)
                                batch.verifyNotCommitted()
                                // A delete carries no precondition, so it also succeeds when the
                                // document does not exist.
                                mutations.add(DeleteMutation(key, Precondition.NONE))
                            }
                        }
                    }
                    // All collected mutations commit together. The thread blocks until the commit
                    // finishes or fails.
                    Tasks.await(batch.commit())
                    reply.success(null)
                } catch (exception: Exception) {
                    // One failing write fails the whole reply, and the error is sent through the
                    // shared error helper.
                    ErrorReplies.send(reply, exception)
                }
            }

            11 -> {
                // Kind 11 allocates a new listen target and records it in the target cache.
                val localStore = owner as LocalStore
                val idGenerator = localStore.targetIdGenerator
                val targetId = idGenerator.nextId
                // Ids advance by 2, so every id from this generator keeps the parity of its start.
                // For example, a next id of 4 yields target 4 and leaves 6 for the next call.
                idGenerator.nextId = 2 + targetId
                val allocation = payload as TargetAllocation
                allocation.targetId = targetId
                // The target is tagged with the persistence layer's current sequence number.
                val sequenceNumber = localStore.persistence.referenceDelegate().currentSequenceNumber()
                val targetData = TargetData(
                    argument as sync.TargetSpec?,
                    targetId,
                    sequenceNumber,
                    QueryPurpose.LISTEN,
                )
                allocation.targetData = targetData
                // The target data is stored on the allocation before it is cached, so the caller
                // can read the id and data without querying the cache.
                localStore.targetCache.addTargetData(targetData)
            }

            12 -> {
                // Kind 12 runs the payload runnable when the state is enabled, and otherwise runs
                // the argument runnable, on the current thread.
                val view = owner as ToggleState
                val runnable =
                    (if (view.enabled) payload else argument) as Runnable
                runnable.run()
            }

            13 -> {
                (owner as EntryProcessor).process(
                    payload as EntryTarget?,
                    argument as Map.Entry<*, *>?,
                )
            }

            14 -> {
                // Kind 14 ends the view's transition on the parent before completing the
                // controller.
                val parent = owner as ViewGroup
                val controller = argument as TransitionController
                parent.endViewTransition(payload as View?)
                controller.complete()
            }

            15 -> {
                // Kind 15 works like kind 12, but reads the enabled flag from a preview state.
                val view = owner as PreviewState
                val runnable =
                    (if (view.enabled) payload else argument) as Runnable
                runnable.run()
            }

            16 -> {
                // Kind 16 calls the Callable to get a task and forwards that task's outcome to the
                // completion source on the given executor.
                val action = owner as Callable<*>
                val executor = payload as Executor?
                @Suppress("UNCHECKED_CAST")
                val completionSource = argument as TaskCompletionSource<Any?>
                try {
                    @Suppress("UNCHECKED_CAST")
                    val task = action.call() as Task<Any?>
                    task.continueWith(executor, TaskForwarder(completionSource))
                } catch (exception: Exception) {
                    completionSource.setException(exception)
                } catch (throwable: Throwable) {
                    completionSource.setException(
                        IllegalStateException(
                            "Unhandled throwable in callTask.",
                            throwable,
                        ),
                    )
                }
            }

            17 -> {
                // Kinds 17 and 18 forward a client-certificate request or a resource request to
                // the client's API, together with the client itself and a reply object built with
                // index 4.
                val publisher = IndexedReply(4)
                val client = owner as ClientProxy
                client.api.onReceivedClientCertRequest(
                    client,
                    payload as WebView?,
                    argument as ClientCertRequest?,
                    publisher,
                )
            }

            18 -> {
                val publisher = IndexedReply(4)
                val client = owner as ClientProxy
                client.api.onResourceRequest(
                    client,
                    payload as WebView?,
                    argument as WebResourceRequest?,
                    publisher,
                )
            }

            19 -> {
                // Kinds 19 and 20 make the same two calls for the compat client proxy, using a
                // reply object built with index 5.
                val relay = IndexedReply(5)
                val client = owner as CompatClientProxy
                client.api.onReceivedClientCertRequest(
                    client,
                    payload as WebView?,
                    argument as ClientCertRequest?,
                    relay,
                )
            }

            20 -> {
                val relay = IndexedReply(5)
                val client = owner as CompatClientProxy
                client.api.onResourceRequest(
                    client,
                    payload as WebView?,
                    argument as WebResourceRequest?,
                    relay,
                )
            }

            21 -> {
                // Kind 21 replaces the recorder's surface request.
                val videoRecorder = owner as VideoRecorder
                val previousRequest = videoRecorder.latestSurfaceRequest
                // An earlier request that was never serviced is declined first, so it is not left
                // waiting after being replaced.
                if (previousRequest != null && !previousRequest.isServiced()) {
                    previousRequest.declineSurface()
                }
                val request = payload as SurfaceRequestInfo?
                videoRecorder.latestSurfaceRequest = request
                val surface = argument as SurfaceSpec?
                videoRecorder.latestSurfaceSpec = surface
                // The new request and spec are stored before configuring, and configuration is
                // called with true.
                videoRecorder.configureSurface(request, surface, true)
            }

            22 -> {
                // Kind 22 decides whether a surface request should start a new encoder session.
                val handler = owner as SurfaceRequestHandler
                val request = payload as SurfaceRequestInfo
                val outerRecorder = handler.recorder
                // A request is ignored when it is already serviced, or when the current session
                // already holds it and no persistent recording is in progress.
                if (request.isServiced() || run {
                        val currentSession = outerRecorder.videoEncoderSession
                        // Ordinals 0, 2 and 4 never ignore the request. Ordinals 1 and 3 ignore it
                        // only when this session already owns the same request and no persistent
                        // recording is running. Any other ordinal throws.
                        when (EnumUtils.ordinalOf(currentSession.state)) {
                            0 -> false
                            1, 3 -> currentSession.surfaceRequest === request &&
                                !outerRecorder.isPersistentRecordingInProgress()
                            2, 4 -> false
                            else -> {
                                throw IllegalStateException(
                                    "State " + StateNames.describe(currentSession.state) + " is not handled",
                                )
                            }
                        }
                    }
                ) {
                    CommonUtils.warn(
                        "Recorder",
                        "Ignore the SurfaceRequest " + request + " isServiced: " +
                            request.isServiced() + " VideoEncoderSession: " +
                            outerRecorder.videoEncoderSession + " has been configured with a persistent " +
                            "in-progress recording.",
                    )
                } else {
                    // A new session is always built from the recorder's encoder factory and both
                    // executors.
                    val encoderFactory = outerRecorder.encoderFactory
                    val executor = outerRecorder.executor
                    val sequentialExecutor = outerRecorder.sequentialExecutor
                    val newSession = VideoEncoderSession(encoderFactory, sequentialExecutor, executor)
                    val metadata = VideoRecorder.currentValue(outerRecorder.mediaSpecSource) as MediaSettings
                    val videoSpec = outerRecorder.encoderInfo
                    val configResult: FutureResult?
                    if (EnumUtils.ordinalOf(newSession.state) != 0) {
                        configResult = FailedFuture(
                            IllegalStateException(
                                "configure() shouldn't be called in " +
                                    StateNames.describe(newSession.state),
                            ),
                            1,
                        )
                    } else {
                        // The session is marked with state 2 and given the request before its
                        // ready, release and configure futures are created.
                        newSession.state = 2
                        newSession.surfaceRequest = request
                        CommonUtils.debug(
                            "VideoEncoderSession",
                            "Create VideoEncoderSession: $newSession",
                        )
                        newSession.readyFuture = FutureAdapter.getFuture(SessionResolver(newSession, 0))
                        newSession.releaseFuture =
                            FutureAdapter.getFuture(SessionResolver(newSession, 1))
                        val configureFuture = FutureAdapter.getFuture(
                            ConfigureResolver(
                                newSession,
                                request,
                                argument as SurfaceSpec?,
                                videoSpec,
                                metadata,
                            ),
                        )
                        // The session's own callback runs on its callback executor when
                        // configuration finishes.
                        FutureUtils.addCallback(
                            configureFuture,
                            IndexedJob(newSession, 16),
                            newSession.callbackExecutor,
                        )
                        configResult = FutureUtils.nonCancellationPropagating(configureFuture)
                    }

                    // The new session replaces the recorder's current session whether
                    // configuration started or failed at once.
                    outerRecorder.videoEncoderSession = newSession
                    // The handler's callback is attached to the configuration result, or to the
                    // failed future, on the sequential executor.
                    val callback = MultiCallback(18, handler, newSession, false)
                    FutureUtils.addCallback(
                        configResult,
                        callback,
                        sequentialExecutor,
                    )
                }
            }

            23 -> {
                // Kind 23 cancels a pending surface update. It must run on the main thread, and
                // otherwise the state check fails.
                Checks.checkState(
                    "Surface update cancellation should only occur on main thread.",
                    ThreadUtils.isMainThread(),
                )
                (owner as AtomicBoolean).set(true)
                val runnerInfo = payload as SurfaceEdgeImpl
                val surfaceList = runnerInfo.config.surfaces
                val surface = argument as SurfaceEntry?
                surfaceList.remove(surface)
                // The surface is removed from both the config's list and the pending collection,
                // so neither still refers to it.
                runnerInfo.pendingSurfaces.remove(surface)
            }

            24 -> {
                // Kind 24 registers the audio callback and its executor.
                val audioSource = owner as AudioSource
                val state = audioSource.state
                when (EnumUtils.ordinalOf(state)) {
                    // Ordinal 0 stores both values. Ordinals 1 and 2 throw, and any other ordinal
                    // leaves the callback unchanged.
                    0 -> {
                        audioSource.callbackExecutor = payload as Executor?
                        audioSource.callback = argument as MultiCallback?
                    }

                    1, 2 -> {
                        throw AssertionError(
                            "The audio recording callback must be registered before the audio source is started.",
                        )
                    }
                }
            }

            25 -> {
                // Kind 25 registers the payload job with the stream's registry on the given
                // sequential executor.
                val registry = (owner as AudioStream).registry
                registry.register(
                    payload as IndexedJob?,
                    argument as SequentialExecutor?,
                )
            }

            26 -> {
                // Kind 26 wraps a message and cause into an encode error and delivers it to the
                // encoder events. The secondary constructor puts the message in payload and the
                // cause in argument.
                val message = payload as String?
                val exception = argument as Throwable?
                val error = EncodeError(message, exception)
                (owner as EncoderEvents).onEncodeError(error)
            }

            27 -> {
                // Kind 27 finishes stopping the encoder after its buffers are returned.
                val encoder = owner as MediaEncoder
                val inputBuffers = payload as List<*>
                val releaseTask = argument as Runnable?
                if (encoder.state != 8) {
                    if (inputBuffers.isNotEmpty()) {
                        CommonUtils.debug(encoder.tag, "encoded data and input buffers are returned")
                    }
                    // Flushing is chosen only for surface input, when flushing is not disabled and
                    // the quirk is absent. Otherwise the codec is stopped.
                    if (encoder.input is SurfaceInput && !encoder.flushDisabled &&
                        QuirkRegistry.instance.find(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                    ) {
                        encoder.mediaCodec.flush()
                        // The flushed flag lets the code below skip resetting a codec that was
                        // only flushed.
                        encoder.codecFlushed = true
                    } else {
                        encoder.mediaCodec.stop()
                    }
                }

                // The release task runs before the state is read again, so any state change it
                // makes decides what happens next.
                releaseTask?.run()

                val finalState = encoder.state
                // State 7 releases the encoder. Every other state resets the codec unless it was
                // flushed, and then sets state 1.
                if (finalState == 7) {
                    encoder.releaseInternal()
                } else {
                    if (!encoder.codecFlushed) {
                        encoder.resetCodec()
                    }
                    encoder.setState(1)

                    // States 5 and 6 restart the encoder, and state 6 also pauses it again. For
                    // example, final state 6 leads to reset, state 1, start and then pause.
                    if (finalState == 5 || finalState == 6) {
                        encoder.startInternal()
                        if (finalState == 6) {
                            encoder.pauseInternal()
                        }
                    }
                }
            }

            28 -> {
                // Kind 28 adds an observer with its executor and immediately posts the current
                // state to it, so the observer does not wait for the next change.
                val source = owner as ObserverRegistry
                val observers = source.observers
                val callback = payload as StateCallback
                val executor = argument as Executor
                observers.put(callback, executor)
                executor.execute(IndexedRunnable(8, callback, source.currentState))
            }

            else -> {
                // Any other kind posts the encoder callback to the executor unless the encoder's
                // state is 8. The callback must be non-null, because a null one throws before
                // posting.
                val executor = payload as Executor
                val callback = argument as EncoderEvents?
                val consumer = (owner as EncoderHandle).encoder
                when (consumer.state) {
                    8 -> {}
                    else -> try {
                        executor.execute(
                            CallbackRunnable(
                                callback!!,
                                1,
                            ),
                        )
                    } catch (exception: RejectedExecutionException) {
                        // A rejected post is logged with the encoder's tag and not rethrown, so
                        // the callback is then never delivered.
                        CommonUtils.error(
                            consumer.tag,
                            "Unable to post to the supplied executor.",
                            exception,
                        )
                    }
                }
            }
        }
    }
}

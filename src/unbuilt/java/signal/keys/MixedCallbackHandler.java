/*
 * Serves many unrelated callback interfaces from one class, with each method branching on kind,
 * which is fixed at construction. A given kind therefore picks one branch in every method at once,
 * and unlisted kinds fall to each default. For example, kind 9 yields a ContainerExtractor from
 * createStreamExtractors but a signature from apply(long).
 */
package signal.keys;

import camera.core.SurfaceRequestHandle;
import camera.core.SurfaceRequestListener;

import signal.store.ExecutorProvider;
import signal.store.KeyMaterial;

import media.StreamExtractor;
import media.StreamExtractorFactory;
import media.container.ContainerExtractor;
import media.elementary.ElementaryStreamExtractor;
import media.track.TrackExtractor;

import tasks.TaskContinuation;
import tasks.TaskExecutionException;
import tasks.TaskHandle;
import tasks.TaskState;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import encoding.DataEncoder;

import events.EventEncoding;
import events.model.EventPayload;

import crypto.KeyParameters;
import crypto.KeyWrapper;
import crypto.OutputPrefix;
import crypto.PrimitiveBuilder;
import crypto.PrimitiveRegistry;

import checks.Checks;

import cleanup.ReleaseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;

import text.StringTrimmer;

import proto.PrefixKind;

import org.signal.libsignal.internal.FilterExceptions;
import org.signal.libsignal.internal.Native;

import components.ComponentLookup;
import components.EncodingConfig;
import components.InstanceFactory;

import registry.ComponentRegistry;

import library.LibraryVersion;
import library.LibraryVersionRegistry;
import library.VersionPublisher;

import channel.MessageReceiver;
import channel.MethodCallHandler;
import channel.reply.MethodResult;

import messages.ChannelMessage;

import view.ViewCondition;

import transform.ValueTransformer;

import persistence.QueryFunction;

import primitive.BasePrimitive;
import primitive.KeysetEntry;
import primitive.prefixed.PrefixedPrimitive;

import signal.ecc.EcKeyPair;
import signal.ecc.EcPrivateKey;
import signal.ecc.EcPublicKey;

import transport.TransportContext;
import transport.builder.TransportContextBuilder;
import transport.priority.PriorityMapping;

// Shared callback implementation; the kind chosen at construction selects the behaviour.
public final class MixedCallbackHandler implements FilterExceptions.ThrowingLongFunction, StreamExtractorFactory,
    MessageReceiver, TaskContinuation, ViewCondition, MethodCallHandler, ValueTransformer, InstanceFactory,
    SurfaceRequestListener, QueryFunction, PrimitiveBuilder {
  /**
   * Kinds that are read: 0 to 5, 7, 9, 11, 12, 15, 16 and 24. Any other value picks the default
   * branch of every method.
   */
  public final int kind;

  public MixedCallbackHandler(int kind) {
    this.kind = kind;
  }

  private void discard(KeysetEntry complete) {}

  @Override public void onSurfaceRequested(SurfaceRequestHandle newSurfaceRequest) {
    final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    surfaceTexture.setDefaultBufferSize(newSurfaceRequest.resolution.getWidth(), newSurfaceRequest.resolution.getHeight());
    // Detaching frees the texture from the current GL context, so a consumer can attach it to its
    // own context later.
    surfaceTexture.detachFromGLContext();
    final Surface surface = new Surface(surfaceTexture);

    // After this call, only the request and the ReleaseCallback still hold the surface and the
    // texture, since both are otherwise local to this method.
    newSurfaceRequest.provideSurface(
      surface,
      ExecutorProvider.get(),
      new ReleaseCallback(surface, 1, surfaceTexture)
    );
  }

  /**
   * recordPtr is a native record pointer. Kinds 0 and 1 read a pre-key record, 2 a session record,
   * and 3 to 5 and the default a signed pre-key record.
   */
  @Override public Object apply(long recordPtr) {
    switch (kind) {
      case 0:
        return Native.PreKeyRecord_GetSerialized(recordPtr);
      case 1:
        return Native.PreKeyRecord_GetId(recordPtr);
      case 2:
        return Native.SessionRecord_Serialize(recordPtr);
      case 3:
        return Native.SignedPreKeyRecord_GetSerialized(recordPtr);
      case 4:
        return Native.SignedPreKeyRecord_GetId(recordPtr);
      case 5: {
        //KeyPair
        EcPublicKey publicKey = new EcPublicKey(Native.SignedPreKeyRecord_GetPublicKey(recordPtr));
        EcPrivateKey privateKey = new EcPrivateKey(Native.SignedPreKeyRecord_GetPrivateKey(recordPtr));
        return new EcKeyPair(publicKey, privateKey);
      }
      default:
        //Signature
        return Native.SignedPreKeyRecord_GetSignature(recordPtr);
    }
  }

  @Override public void onMessage(Object call, ChannelMessage commandLineArgs) {
    final ArrayList<Boolean> wrapped = new ArrayList<>();
    // True from API level 28 on. The reply is a one-element list, e.g. [false] on API 26.
    wrapped.add(0, Build.VERSION.SDK_INT >= 28);
    commandLineArgs.reply(wrapped);
  }

  @Override public boolean test(View other) {
    return other.hasFocus();
  }

  /**
   * Collects every registered LibraryVersion component into a set and pairs it with the shared
   * LibraryVersionRegistry in a VersionPublisher.
   */
  @Override public Object create(ComponentLookup callback) {
    EncodingConfig cacheParams = EncodingConfig.of(LibraryVersion.class);
    Set cacheEntries = ((ComponentRegistry) callback).setOf(cacheParams);
    LibraryVersionRegistry registry = LibraryVersionRegistry.instance;
    // The registry is created lazily. The second read inside the lock keeps two threads that both
    // saw null from each creating an instance.
    if (registry == null) {
      synchronized (LibraryVersionRegistry.class) {
        registry = LibraryVersionRegistry.instance;
        if (registry == null) {
          registry = new LibraryVersionRegistry(0);
          LibraryVersionRegistry.instance = registry;
        }
      }
    }
    return new VersionPublisher(cacheEntries, registry);
  }

  /**
   * Classes are loaded by name, so a missing class reaches the caller as ClassNotFoundException.
   */
  public Constructor findExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
    InvocationTargetException {
    switch (this.kind) {
      case 7:
        // Kind 7 first calls the static isAvailable. Only when it returns Boolean.TRUE is the
        // int-taking constructor returned; otherwise the result is null, which callers must
        // handle.
        return Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null))
          ? Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(StreamExtractor.class).getConstructor(int.class)
          : null;
      default:
        return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(StreamExtractor.class).getConstructor();
    }
  }

  @Override public StreamExtractor[] createStreamExtractors() {
    switch (this.kind) {
      case 9:
        return new StreamExtractor[] { new ContainerExtractor() };
      case 16:
        return new StreamExtractor[] { new ElementaryStreamExtractor() };
      default:
        return new StreamExtractor[] { new TrackExtractor() };
    }
  }

  /**
   * Looks up the factory registered for the key's type URL, builds the primitive from the key
   * value, and attaches an output prefix chosen by prefix type.
   */
  @Override public Object build(KeyMaterial inputPrimitive) throws GeneralSecurityException {
    KeyParameters keyData = ((KeyWrapper) inputPrimitive).parameters;
    KeyWrapper.validate(keyData);
    Integer idRequirement = keyData.idRequirement;
    BasePrimitive primitiveSet = (BasePrimitive) PrimitiveRegistry.instance.lookup(BasePrimitive.class, keyData.typeUrl).create(keyData.value);
    PrefixKind prefix = keyData.outputPrefixType;
    byte[] identifier;
    // RAW keys get the empty prefix and ignore idRequirement. CRUNCHY and LEGACY share the legacy
    // prefix and TINK gets the tink prefix, both built from idRequirement. Any other type throws.
    switch (prefix) {
      case RAW:
        identifier = OutputPrefix.empty.toBytes();
        break;
      case CRUNCHY, LEGACY:
        identifier = OutputPrefix.legacy(idRequirement).toBytes();
        break;
      case TINK:
        identifier = OutputPrefix.tink(idRequirement).toBytes();
        break;
      default:
        throw new GeneralSecurityException("unknown output prefix type " + prefix);
    }
    return new PrefixedPrimitive(primitiveSet, identifier);
  }

  /**
   * Only useSinglePass is answered, with true when the trimmed, separator-adjusted model equals a
   * fixed model ignoring case, or when the device matches a fixed string. Every other method gets
   * notImplemented.
   */
  @Override public void onMethodCall(ChannelMessage call, MethodResult result) {
    if (Objects.equals(call.method, "useSinglePass")) {
      final String deviceName = Build.MODEL;
      result.success(StringTrimmer.applySeparator(StringTrimmer.trim(deviceName).toString(), '_').equalsIgnoreCase("TECNO KL4") || StringTrimmer.matches(Build.DEVICE, "TECNO-KL4"));
      return;
    }
    result.notImplemented();
  }

  /**
   * Kinds 11 and 12 return 403 and -1 without reading the task. Every other kind reads a completed
   * task's Bundle and returns a registration id or throws an IOException.
   */
  @Override
  public Object then(TaskHandle task) {
    try {
      int code;
      switch (this.kind) {
        case 11:
          code = 403;
          break;
        case 12:
          code = -1;
          break;
        default: {
          TaskState state = (TaskState) task;
          Object taskResult;
          synchronized (state.lock) {
            Checks.checkState("Task is not yet complete", state.complete);
            if (state.canceled) {
              throw new CancellationException("Task is already canceled.");
            }
            // Cancellation is checked first. An IOException from the task is rethrown as it is,
            // and any other exception is wrapped in TaskExecutionException.
            if (IOException.class.isInstance(state.exception)) {
              throw (Throwable) IOException.class.cast(state.exception);
            }
            Exception exception = state.exception;
            if (exception != null) {
              throw new TaskExecutionException(exception);
            }
            taskResult = state.result;
          }
          Bundle response = (Bundle) taskResult;
          if (response == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
          }
          // Keys are read in order: registration_id, then unregistered, then error. For example,
          // {"unregistered": "abc"} returns "abc", {"error": "RST"} throws INSTANCE_ID_RESET, and
          // a Bundle with none of these keys is logged and throws SERVICE_NOT_AVAILABLE.
          String registrationId = response.getString("registration_id");
          if (registrationId == null) {
            registrationId = response.getString("unregistered");
            if (registrationId == null) {
              String error = response.getString("error");
              if ("RST".equals(error)) {
                throw new IOException("INSTANCE_ID_RESET");
              }
              if (error != null) {
                throw new IOException(error);
              }
              Log.w("FirebaseMessaging", "Unexpected response: " + response, new Throwable());
              throw new IOException("SERVICE_NOT_AVAILABLE");
            }
          }
          return registrationId;
        }
      }
      return code;
    } catch (Throwable error) {
      // Everything caught, checked or not, leaves unchanged through rethrow. The leading throw
      // only meets Java's rule that the method must end in a return or a throw.
      throw rethrow(error);
    }
  }

  public MixedCallbackHandler(int kind, Object unused) {
    this.kind = kind;
  }

  @Override public Object apply(Object record) {
    switch (kind) {
      case 15: {
        EventPayload payload = (EventPayload) record;
        // Encodes the payload into memory with the shared EventEncoding encoder. An IOException
        // from encode is ignored, and the bytes written up to that point are returned.
        DataEncoder codec = EventEncoding.encoder;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
          codec.encode(payload, buffer);
        } catch (IOException ignored) {
        }
        return buffer.toByteArray();
      }

      case 24: {
        SQLiteDatabase db = (SQLiteDatabase) record;
        // Selects each transport context that at least one event points to. distinct keeps one row
        // per context even when many events share it.
        Cursor cursor = db.rawQuery(
          "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
          new String[0]);
        try {
          ArrayList result = new ArrayList();
          while (cursor.moveToNext()) {
            TransportContextBuilder builder = TransportContext.builder();
            builder.setBackendName(cursor.getString(1));
            builder.priority = PriorityMapping.valueOf(cursor.getInt(2));
            String extras = cursor.getString(3);
            // Extras are stored as Base64 text and decoded with default flags. A null column stays
            // null instead of becoming an empty array.
            builder.extras = extras == null ? null : Base64.decode(extras, 0);
            result.add(builder.build());
          }
          return result;
        } finally {
          cursor.close();
        }
      }

      default: {
        // Treats the record as a Cursor and reports whether it has any rows, e.g. false for an
        // empty result.
        Cursor cursor = (Cursor) record;
        return cursor.getCount() > 0;
      }
    }
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
    // T is inferred as RuntimeException at the call site, and the cast is erased. A checked
    // exception therefore passes through with no throws clause and no ClassCastException.
    throw (T) error;
  }
}

/*
 * Single callback type whose behaviour is chosen by kind. Each case casts first and second to the
 * types it needs and treats the invoke argument as its input, so the constructor arguments must
 * match the kind or the casts fail with ClassCastException. The cases reply a registration map on
 * the UI thread, serialize pre-key records as "id:encoded" strings, and merge configuration pairs.
 * Others forward scanner state, cancel a delayed task, bridge an asynchronous outcome into another
 * task or completer, unregister an entry, or settle and remove queued tasks. Cases 1 to 3 return a
 * computed value; the rest return Unit.INSTANCE.
 */
package app.support;

import android.app.Activity;

import camera.capture.SignalDeviceStore;

import functions.ExitCondition;

import checks.Preconditions;

import usecase.ConfigSource;

import signal.store.StateCipher;

import camera.ConfigOptions;
import camera.MergedConfig;

import keys.KeyBundle;

import scanner.ScanOptions;

import replies.ValueRunnable;

import async.AsyncValue;
import async.CancellableTask;
import async.SettableTask;
import async.ValueSink;

import dispatch.HandlerHolder;

import delay.DelayedTask;

import futures.ResultCallback;

import registry.Holder;
import registry.Entry;

import pairs.ConfigPair;

import tasks.TaskGroup;
import tasks.TaskPool;

import core.Unit;

import bridge.MethodResult;

import com.garrirex.garrirex_app.MainActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.signal.libsignal.protocol.state.PreKeyRecord;

public final class ResultHandler implements ExitCondition {
    public final int kind;
    public final Object first;
    public final Object second;

    public ResultHandler(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // functions.ExitCondition
    public final Object invoke(Object obj) {
        // Any kind above 9 falls to the default branch, which removes a job from its group.
        switch (this.kind) {
            case 0:
                {
                    Activity activity = (MainActivity) this.first;
                    MethodResult result = (MethodResult) this.second;
                    Map map = (Map) obj;
                    Preconditions.checkNotNullParameter("registration", map);
                    // The reply is delivered through runOnUiThread rather than on the thread that
                    // called invoke.
                    activity.runOnUiThread(new ValueRunnable(result, 2, map));
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    SignalDeviceStore store = (SignalDeviceStore) this.first;
                    String name = (String) this.second;
                    PreKeyRecord record = (PreKeyRecord) obj;
                    Preconditions.checkNotNullParameter("record", record);
                    int recordId = record.getId();
                    byte[] serialized = record.serialize();
                    Preconditions.checkNotNullExpressionValue("serialize(...)", serialized);
                    // Produces "<id>:<encoded>". For example, a record with id 7 becomes "7:"
                    // followed by its serialized bytes encoded with the key that
                    // store.keyFor(name) returns, so the id stays readable in front of the colon.
                    return recordId + ":" + StateCipher.encode(store.keyFor(name), serialized);
                }
            case 2:
                {
                    KeyBundle bundle = (KeyBundle) this.second;
                    PreKeyRecord record = (PreKeyRecord) obj;
                    Preconditions.checkNotNullParameter("record", record);
                    int recordId = record.getId();
                    byte[] serialized = record.serialize();
                    Preconditions.checkNotNullExpressionValue("serialize(...)", serialized);
                    // Same format as case 1, but the key comes straight from the bundle instead of
                    // a lookup by name, and first is not used.
                    String key = bundle.key;
                    return recordId + ":" + StateCipher.encode(key, serialized);
                }
            case 3:
                {
                    HashMap configs = (HashMap) this.first;
                    ConfigOptions options = (ConfigOptions) this.second;
                    ConfigSource source = (ConfigSource) obj;
                    Preconditions.checkNotNullParameter("it", source);
                    Object value = configs.get(source);
                    // Every source passed in must have a pair in configs; a missing one fails with
                    // IllegalArgumentException instead of merging nulls.
                    if (value == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    ConfigPair pair = (ConfigPair) value;
                    MergedConfig merged = source.mergeConfigs(options, pair.first, pair.second);
                    Preconditions.checkNotNullExpressionValue("mergeConfigs(...)", merged);
                    return merged;
                }
            case 4:
                {
                    ExitCondition callback = (ExitCondition) this.first;
                    ScanOptions options = (ScanOptions) this.second;
                    Integer state = (Integer) obj;
                    // An active session overrides the incoming state: the callback receives 2
                    // whenever options.session is set. Otherwise it gets the incoming state, which
                    // must be non-null.
                    if (options.session != null) {
                        state = 2;
                    }
                    Preconditions.checkNotNull(state);
                    callback.invoke(state);
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    HandlerHolder holder = (HandlerHolder) this.first;
                    DelayedTask task = (DelayedTask) this.second;
                    // Removes the task from the handler's queue so an earlier scheduled run no
                    // longer fires; this does nothing if the task already ran or was never posted.
                    holder.handler.removeCallbacks(task);
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    AsyncValue deferred = (AsyncValue) this.first;
                    ValueSink destination = (ValueSink) this.second;
                    Throwable error = (Throwable) obj;
                    Preconditions.checkNotNullParameter("<this>", deferred);
                    Preconditions.checkNotNullParameter("destination", destination);
                    // Three outcomes: a CancellationException cancels the destination, any other
                    // error fails it, and a null error means success. The deferred's result is
                    // read only in the success case.
                    if (error != null) {
                        if (error instanceof CancellationException) {
                            CancellationException cancellation = (CancellationException) error;
                            ((CancellableTask) destination).cancel(cancellation);
                        } else {
                            ((SettableTask) destination).fail(error);
                        }
                    } else {
                        Object value = deferred.getResult();
                        ((SettableTask) destination).complete(value);
                    }
                    return Unit.INSTANCE;
                }
            case 7:
                {
                    ResultCallback completer = (ResultCallback) this.first;
                    AsyncValue deferred = (AsyncValue) this.second;
                    Throwable error = (Throwable) obj;
                    // Same three-way split as case 6, routed to the completer's cancelled,
                    // exception and value setters.
                    if (error != null) {
                        if (error instanceof CancellationException) {
                            completer.setCancelled();
                        } else {
                            completer.setException(error);
                        }
                    } else {
                        completer.set(deferred.getResult());
                    }
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    Holder holder = (Holder) this.first;
                    Entry entry = (Entry) this.second;
                    holder.registry.unregister(entry);
                    return Unit.INSTANCE;
                }
            case 9:
                {
                    List tasks = (List) this.first;
                    TaskPool pool = (TaskPool) this.second;
                    Throwable error = (Throwable) obj;
                    // Every task in the batch gets the same outcome: all fail with the one error,
                    // or all complete with Unit.
                    if (error != null) {
                        for (ValueSink sink : (List<ValueSink>) tasks) {
                            ((SettableTask) sink).fail(error);
                        }
                    } else {
                        for (ValueSink sink : (List<ValueSink>) tasks) {
                            Unit unit = Unit.INSTANCE;
                            ((SettableTask) sink).complete(unit);
                        }
                    }
                    // The batch leaves pool.pending only after its tasks are settled. The removal
                    // holds pool.lock, so it cannot interleave with other code locking the same
                    // object.
                    synchronized (pool.lock) {
                        pool.pending.removeAll((Collection) tasks);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    TaskGroup group = (TaskGroup) this.first;
                    CancellableTask job = (CancellableTask) this.second;
                    // Removal holds group.lock; a job that is no longer present leaves the
                    // collection unchanged.
                    synchronized (group.lock) {
                        group.jobs.remove(job);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}

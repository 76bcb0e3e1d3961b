/*
 * Gathers many unrelated factory, callback, clock and iterator roles in one class whose only
 * per-instance state is the mode number. The substantive paths are building a MediaCodec through
 * createCodec and then configuring and starting it in createAdapter, and converting three YUV 420
 * image planes into an NV21 byte array. It also opens a pair of UDP channels on neighbouring ports
 * and sends a one-way binder transaction carrying a result binder. It logs install results and
 * diagnostics unless the mode is 15. The remaining overrides return fixed values or do nothing,
 * and the clock methods report microsecond times.
 */
package profileinstaller;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import adapter.DirectCodecAdapter;
import binder.ResultBinder;
import callback.CodecListener;
import chunk.ChunkIterator;
import clock.Clock;
import codec.AdapterFactory;
import codec.CodecAdapter;
import codec.CodecInfo;
import config.CodecConfiguration;
import data.DataSourceException;
import data.DataSpec;
import events.Change;
import events.DiagnosticsCallback;
import events.Event;
import events.EventListener;
import events.Update;
import image.ImagePlane;
import loader.LoadCallback;
import loader.Loadable;
import loader.Loader;
import loader.Source;
import remote.RemoteCall;
import retry.RetryAction;
import rtp.ChannelFactory;
import rtp.DataChannel;
import rtp.FallbackChannelFactory;
import rtp.RtpLoadable;
import rtp.UdpDataChannel;
import service.ParcelUtil;
import service.ServiceClient;
import service.ServiceProxy;
import source.KeyedSource;
import source.SourceFactory;
import source.SourceKey;
import source.SourceOptions;
import spec.DataSpecs;
import tasks.TaskSource;
import util.Closeables;

public final class CodecAdapterFactory implements SourceFactory, Clock, AdapterFactory, RemoteCall, LoadCallback, ChannelFactory, DiagnosticsCallback, EventListener, ChunkIterator {
    public static CodecAdapterFactory instance;
    /**
     * Only onResultReceived and onDiagnostic read this: 15 silences them, and any other value lets
     * them log.
     */
    public final int mode;

    public CodecAdapterFactory(int mode) {
        this.mode = mode;
    }

    /**
     * Looks the codec up by the exact name stored in the configuration's CodecInfo, and wraps the
     * lookup in a trace section labelled with that name. createAdapter calls this before
     * configuring the codec.
     */
    public static MediaCodec createCodec(CodecConfiguration codecInfo) throws IOException {
        String name = ((CodecInfo) codecInfo.codecInfo).name;
        Trace.beginSection("createCodec:" + name);
        MediaCodec mediaCodec = MediaCodec.createByCodecName(name);
        Trace.endSection();
        return mediaCodec;
    }

    // Copies the Y plane, then interleaves V and U samples (NV21 layout).
    public static byte[] yuv420ToNv21(long width, long height, List list) {
        // The dimensions arrive as long and are narrowed to int. The result holds the Y bytes
        // followed by width*height/2 bytes of interleaved chroma.
        int imageWidth = (int) width;
        int imageHeight = (int) height;
        if (list.size() < 3) {
            throw new IllegalArgumentException("The plane list must contain at least 3 planes (Y, U, V).");
        }
        ImagePlane yPlane = (ImagePlane) list.get(0);
        ImagePlane uPlane = (ImagePlane) list.get(1);
        ImagePlane vPlane = (ImagePlane) list.get(2);
        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();
        ((Buffer) yBuffer).rewind();
        ((Buffer) uBuffer).rewind();
        ((Buffer) vBuffer).rewind();
        // After the rewind, remaining() counts the whole Y buffer, including any row padding, and
        // the output array is sized from that count plus the chroma bytes.
        int offset = yBuffer.remaining();
        byte[] nv21 = new byte[imageWidth * imageHeight / 2 + offset];
        int yRowStride = yPlane.getRowStride();
        // When rows carry no padding, the whole Y plane is copied in one bulk read and offset
        // stays at its byte count.
        if (yRowStride == imageWidth) {
            yBuffer.get(nv21, 0, offset);
        } else {
            byte[] yRow = new byte[imageWidth];
            offset = 0;
            for (int row = 0; row < imageHeight; row++) {
                yBuffer.get(yRow, 0, imageWidth);
                System.arraycopy(yRow, 0, nv21, offset, imageWidth);
                offset += imageWidth;
                // Example: with width 4 and stride 6, row 0 reads bytes 0 to 3, the position moves
                // from 4 to 6, and row 1 reads bytes 6 to 9. No skip follows the last row, since
                // its padding may be absent and the move could pass the limit.
                if (row < imageHeight - 1) {
                    // skip the row padding
                    ((Buffer) yBuffer).position(yBuffer.position() - imageWidth + yRowStride);
                }
            }
        }
        int uRowStride = uPlane.getRowStride();
        int vRowStride = vPlane.getRowStride();
        int uPixelStride = uPlane.getPixelStride();
        int vPixelStride = vPlane.getPixelStride();
        byte[] uRow = new byte[uRowStride];
        byte[] vRow = new byte[vRowStride];
        for (int row = 0; row < imageHeight / 2; row++) {
            // The chroma buffers are read in order, one row stride per row. The min covers the
            // final row, which can end before a full stride.
            int uLength = Math.min(uBuffer.remaining(), uRowStride);
            int vLength = Math.min(vBuffer.remaining(), vRowStride);
            uBuffer.get(uRow, 0, uLength);
            vBuffer.get(vRow, 0, vLength);
            // Each output pair is V then U, taking every pixelStride-th byte of the row. For
            // example, pixel stride 2 and col 3 read index 6, so col*pixelStride must stay below
            // the row stride.
            for (int col = 0; col < imageWidth / 2; col++) {
                int next = offset + 1;
                nv21[offset] = vRow[col * vPixelStride];
                offset += 2;
                nv21[next] = uRow[col * uPixelStride];
            }
        }
        // Wrapping and copying the array gives a new array with the same length and contents as
        // nv21.
        ByteBuffer wrapped = ByteBuffer.wrap(nv21);
        int length = wrapped.remaining();
        byte[] result = new byte[length];
        wrapped.get(result, 0, length);
        return result;
    }

    private final void noOp() {
    }

    private final void handleMessage(int what, Object msg) {
    }

    @Override
    public Source createDefault() {
        // The default source uses SourceKey.DEFAULT with null options, while create passes its key
        // and options through.
        return new KeyedSource(SourceKey.DEFAULT, null);
    }

    @Override
    public long currentStart() {
        // The iterator is always empty: next returns false, and both bound accessors throw because
        // there is no current element.
        throw new NoSuchElementException();
    }

    @Override
    public void accept(Object obj, Object obj2) {
        com.google.android.gms.common.internal.a_2 client = (ServiceClient) obj;
        // Sends a one-way transaction with code 3 to the client's service proxy. The parcel
        // carries the proxy's interface token and a ResultBinder that reports into this
        // TaskSource.
        TaskSource taskSource = (TaskSource) obj2;
        ResultBinder resultBinder = new ResultBinder(taskSource, 1);
        ServiceProxy proxy = (ServiceProxy) client.q();
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(proxy.descriptor);
        int flags = ParcelUtil.FLAGS;
        parcel.writeStrongBinder(resultBinder);
        proxy.transactOneway(parcel, 3);
    }

    // Opens two channels on adjacent ports; the even-port one is returned with the other paired to it.
    @Override
    public DataChannel createChannel(int trackId) throws DataSourceException {
        UdpDataChannel firstChannel = new UdpDataChannel();
        UdpDataChannel secondChannel = new UdpDataChannel();
        boolean firstPortEven = false;
        try {
            // The first channel's port is read back after opening, and the second channel targets
            // its neighbour. Example: if the first gets 5000, the second opens 5001 and the first
            // is returned; if the first gets 5001, the second opens 5000 and is returned. Either
            // way, the returned channel holds the even port.
            DataSpec firstSpec = DataSpecs.forPort(0);
            firstChannel.dataSource.open(firstSpec);
            int firstPort = firstChannel.getLocalPort();
            if (firstPort % 2 == 0) {
                firstPortEven = true;
            }
            DataSpec secondSpec = DataSpecs.forPort(firstPortEven ? firstPort + 1 : firstPort - 1);
            secondChannel.dataSource.open(secondSpec);
            if (firstPortEven) {
                firstChannel.pairedChannel = secondChannel;
                return firstChannel;
            }
            secondChannel.pairedChannel = firstChannel;
            return secondChannel;
        } catch (IOException e) {
            // On any IOException both channels are closed quietly, including one that was never
            // opened, before the exception is rethrown.
            Closeables.closeQuietly(firstChannel);
            Closeables.closeQuietly(secondChannel);
            throw e;
        }
    }

    @Override
    public CodecAdapter createAdapter(CodecConfiguration codecInfo) throws IOException {
        // Declared outside the try so the catch can release a codec that was created but then
        // failed in configure or start.
        MediaCodec mediaCodec = null;
        try {
            mediaCodec = createCodec(codecInfo);
            Trace.beginSection("configureCodec");
            // The flag is 8 only when no output surface is given, the codec reports
            // detached-surface support, and the SDK is 35 or newer. For example, a null surface on
            // SDK 34 gives 0.
            Surface surface = (Surface) codecInfo.surface;
            // 8 = MediaCodec.CONFIGURE_FLAG_DETACHED_SURFACE
            int flags = surface == null && ((CodecInfo) codecInfo.codecInfo).detachedSurfaceSupported && Build.VERSION.SDK_INT >= 35 ? 8 : 0;
            mediaCodec.configure((MediaFormat) codecInfo.mediaFormat, surface, (MediaCrypto) codecInfo.crypto, flags);
            Trace.endSection();
            Trace.beginSection("startCodec");
            mediaCodec.start();
            Trace.endSection();
            // Wraps the started codec together with the listener from the configuration.
            return new DirectCodecAdapter(mediaCodec, (CodecListener) codecInfo.listener);
        } catch (IOException | RuntimeException e) {
            // Releasing here frees the codec, and then the original exception propagates
            // unchanged.
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            throw e;
        }
    }

    @Override
    public ChannelFactory createFallbackFactory() {
        // Each call returns a new FallbackChannelFactory.
        return new FallbackChannelFactory();
    }

    @Override
    public void onLoadCompleted(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs) {
        // The cast throws ClassCastException for any loadable that is not an RtpLoadable; apart
        // from that, nothing happens.
        RtpLoadable rtpLoadable = (RtpLoadable) loadable;
    }

    @Override
    public long currentEnd() {
        throw new NoSuchElementException();
    }

    @Override
    public void onEvent(Event event) {
    }

    @Override
    public void onDiagnostic() {
        // Unless the mode is 15, every call logs the same compressed-profile message.
        switch (this.mode) {
            case 15:
                break;
            default:
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
                break;
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onUpdate(Update update) {
    }

    @Override
    public void onChange(Change change) {
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public RetryAction onLoadError(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        RtpLoadable rtpLoadable = (RtpLoadable) loadable;
        // The exception and error count are ignored, so every failure gets the loader's default
        // action.
        return Loader.DEFAULT_ERROR_ACTION;
    }

    @Override
    public Source create(SourceKey sourceKey, SourceOptions sourceOptions) {
        return new KeyedSource(sourceKey, sourceOptions);
    }

    @Override
    public void onResultReceived(int i, Object obj) {
        // Mode 15 discards all results. Otherwise the code is mapped to its label, and codes with
        // no case, such as 9, log an empty message.
        switch (this.mode) {
            case 15:
                return;
            default:
                String str = "";
                switch (i) {
                    case 1:
                        str = "RESULT_INSTALL_SUCCESS";
                        break;
                    case 2:
                        str = "RESULT_ALREADY_INSTALLED";
                        break;
                    case 3:
                        str = "RESULT_UNSUPPORTED_ART_VERSION";
                        break;
                    case 4:
                        str = "RESULT_NOT_WRITABLE";
                        break;
                    case 5:
                        str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                        break;
                    case 6:
                        str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                        break;
                    case 7:
                        str = "RESULT_IO_EXCEPTION";
                        break;
                    case 8:
                        str = "RESULT_PARSE_EXCEPTION";
                        break;
                    case 10:
                        str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                        break;
                    case 11:
                        str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                        break;
                }
                // Codes 6, 7 and 8 log at error level with obj cast to Throwable, so callers must
                // pass a Throwable or null with them. All other codes log at debug level.
                if (i == 6 || i == 7 || i == 8) {
                    Log.e("ProfileInstaller", str, (Throwable) obj);
                    return;
                } else {
                    Log.d("ProfileInstaller", str);
                    return;
                }
        }
    }

    @Override
    public void onLoadCanceled(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        // As in onLoadCompleted, the cast is the only effect.
        RtpLoadable rtpLoadable = (RtpLoadable) loadable;
    }

    @Override
    public long nanoTimeUs() {
        // The conversion truncates: 1,999 ns becomes 1 µs.
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
    }

    @Override
    public long elapsedRealtimeUs() {
        // Unlike nanoTimeUs, this counts time since boot, including deep sleep.
        return TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos());
    }

    public CodecAdapterFactory(int mode, Object unused) {
        // The second argument is ignored, and only the mode is stored.
        this.mode = mode;
    }
}

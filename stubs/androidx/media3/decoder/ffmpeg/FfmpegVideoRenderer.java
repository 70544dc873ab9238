/*
 * Stand-in for media3's FFmpeg video renderer (androidx.media3.decoder.ffmpeg, module
 * decoder-ffmpeg), which no registry serves. The real renderer needs the FFmpeg native library;
 * this build has none, so the renderer behaves as the real one does when that library is missing:
 * it supports no format, so the player never picks it.
 */
package androidx.media3.decoder.ffmpeg;

import android.os.Handler;
import android.view.Surface;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.decoder.CryptoConfig;
import androidx.media3.decoder.Decoder;
import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.decoder.VideoDecoderOutputBuffer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.video.DecoderVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class FfmpegVideoRenderer extends DecoderVideoRenderer {

    private static final String TAG = "FfmpegVideoRenderer";

    public FfmpegVideoRenderer(long allowedJoiningTimeMs, Handler eventHandler,
            VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(allowedJoiningTimeMs, eventHandler, eventListener, maxDroppedFramesToNotify);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int supportsFormat(Format format) {
        return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
    }

    @Override
    protected Decoder<DecoderInputBuffer, ? extends VideoDecoderOutputBuffer, ? extends DecoderException> createDecoder(
            Format format, CryptoConfig cryptoConfig) throws DecoderException {
        throw new DecoderException("the FFmpeg library is not part of this build");
    }

    @Override
    protected void renderOutputBufferToSurface(VideoDecoderOutputBuffer outputBuffer, Surface surface)
            throws DecoderException {
        throw new DecoderException("the FFmpeg library is not part of this build");
    }

    @Override
    protected void setDecoderOutputMode(int outputMode) {
    }
}

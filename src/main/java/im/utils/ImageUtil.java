/*
 * Static helpers for bitmaps, image files and video files. For images it turns drawables or bytes
 * into bitmaps, scales and rotates them with a Matrix or Canvas, and reads EXIF orientation. It
 * detects formats from header bytes or from BitmapFactory bounds decoding, and re-encodes
 * HEIF-family files or compresses through AKCJPGWrapper. For video, compressVideo reads metadata,
 * gets bitrates from getMediaBitrateInfo, picks targets from AppConfig presets through
 * getCompressParam, logs the plan, then starts a media3 Transformer that reports to the caller's
 * listener. Paths that FileUtil marks as vault paths are read and written through
 * FileUtil.vaultManager's decrypting and encrypting channels. The class keeps no state besides
 * TAG.
 */
package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import app.im.DrawableResources2;
import ak.im.module.Attachment;
import ak.im.module.LogStepEvent;
import ak.im.module.MediaBasicInfo;
import app.callback.FileTransferListener;
import codec.Md5Util;
import app.config.AppConfig;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.core.content.ContextCompat;
import androidx.media3.common.Effect;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.audio.SonicAudioProcessor;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.effect.Presentation;
import androidx.media3.transformer.AudioEncoderSettings;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.DefaultEncoderFactory;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.Transformer;
import androidx.media3.transformer.VideoEncoderSettings;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.common.collect.ImmutableList;
import com.view.akcjpg.AKCJPGWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.cryptomator.cryptolib.common.DecryptingReadableByteChannel;
import org.cryptomator.cryptolib.common.EncryptingWritableByteChannel;

/**
 * 图片处理工具类
 */
public class ImageUtil {

    /**
     * Log tag for this class's messages; write logs under its own tag and saveFile prints to
     * standard output instead.
     */
    private static final String TAG = "ImageUtil";

    /**
     * Drawable转Bitmap
     *
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Width and height 0 make the overload use the drawable's own size.
        return drawableToBitmap(drawable, 0, 0);

    }

    /**
     * Renders the drawable into a new ARGB_8888 bitmap. A width or height of 0 falls back to the
     * intrinsic size, and a non-positive intrinsic size falls back to the minimum size.
     * Bitmap.createBitmap throws IllegalArgumentException when the chosen size is still 0 or
     * negative, so a drawable with neither an intrinsic nor a minimum size cannot be converted
     * without an explicit size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int newWidth, int newHeight) {
        int width = newWidth;
        int height = newHeight;
        // A zero on either side discards both requested values, so a caller cannot fix just one
        // dimension.
        if (width == 0 || height == 0) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
            if (width <= 0 || height <= 0) {
                width = drawable.getMinimumWidth();
                height = drawable.getMinimumHeight();
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A Drawable paints only inside its bounds, which start out empty; without setBounds
        // nothing would reach the canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * 读取本地资源图片
     *
     * @param context  context
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap localDrawableToBitmap(Context context, int drawable) {
        // The int argument is a resource id; a null result is logged and passed on as null.
        Drawable d = ContextCompat.getDrawable(context, drawable);
        if (d == null) {
            Log.i(TAG, "localDrawableToBitmap drawable is null");
            return null;
        }
        // The drawable's own backing bitmap is returned, not a new one, so recycling it also
        // breaks the drawable.
        if (d instanceof BitmapDrawable bitmapDrawable) {
            return bitmapDrawable.getBitmap();
        } else {
            return drawableToBitmap(d);
        }
    }

    // 截断小数，先乘以 10^numberOfDecimals（转为int）取整，再除回去
    private static double truncateDecimal(double x, int numberOfDecimals) {
        if (x == 0.0) {
            return x;
        }
        // The power is cast to int before use. With 2 decimals the factor is 100, so 1.239 becomes
        // (int) 123.9 = 123, divided by 100 gives 1.23.
        double factor = (int) Math.pow(10.0, numberOfDecimals);
        // The int cast truncates toward zero, so negative input keeps its sign: -1.239 gives -123
        // / 100 = -1.23.
        return (int) (x * factor) / factor;
    }

    /**
     * Bytes to bitmap.
     * 在app中有字节数组的形式存储的圆形拼接头像，需要将该字节数组转化为bitmap对象进行显示。
     *
     * @param data the data
     * @return the bitmap
     */
    public static Bitmap bytesToBitmap(byte[] data) {
        // A null array gives null here, and decodeByteArray also returns null for bytes it cannot
        // decode, so callers must handle null in both cases.
        if (data == null) {
            Log.w(TAG, "data is null return null");
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        // Null in, null out; otherwise the drawable wraps the given bitmap.
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    /**
     * Change image to jpg.
     * 将图片文件转换为jpg格式
     *
     * @param imagePath the image path
     * @param needForce 强行改变图片格式
     */
    public static void changeImageToJpg(String imagePath, boolean needForce) {
        //对于heic/heif/avif格式转换为jpg
        File imageFile = new File(imagePath);
        // A missing path or a directory only logs a warning; nothing is thrown and nothing is
        // written.
        if (imageFile.exists() && imageFile.isFile()) {
            // needForce skips format detection, so any image BitmapFactory can decode is rewritten
            // as JPEG.
            boolean shouldConvert = needForce || isHeifFile(imageFile);
            if (!shouldConvert) {
                Log.i(TAG, "changeImageToJpg skip, not heic/heif/avif: " + imagePath);
                return;
            }
            Log.i(TAG, "changeImageToJpg size " + imageFile.length());
            BitmapFactory.Options inputDecodeOptions = new BitmapFactory.Options();
            inputDecodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // When the platform cannot decode the file, it is left untouched and the method
            // returns quietly.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, inputDecodeOptions);
            if (bitmap == null) {
                Log.w(TAG, "changeImageToJpg decode failed: " + imagePath);
                return;
            }
            try {
                // The input path is passed as the destination, so the name and extension stay the
                // same while the content becomes JPEG.
                ImageCompressor.saveBitmapFile(bitmap, imagePath, Bitmap.CompressFormat.JPEG);
            } finally {
                // Recycled in finally so the decoded pixels are freed whether or not saving
                // throws.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            Log.i(TAG, "changeImageToJpg after size " + new File(imagePath).length());
        } else {
            Log.w(TAG, "changeImageToJpg file not found: " + imagePath);
        }
    }

    // 根据真实的mime类型或文件后缀判断是否为heic/heif/avif图片
    private static boolean isHeifFile(File file) {
        // getRealExtension returns a MIME type from BitmapFactory, or an empty string, not a file
        // extension. The suffix check below is the fallback, so a file the decoder cannot identify
        // still counts when named like "IMG.HEIC", because the name is lowercased first.
        String realExtension = getRealExtension(file);
        // TextUtils.isEmpty covers both the empty fallback and a null outMimeType.
        if (!TextUtils.isEmpty(realExtension)) {
            String mimeType = realExtension.toLowerCase(Locale.ROOT);
            if ("image/heic".equals(mimeType) || "image/heif".equals(mimeType) || "image/avif".equals(mimeType)) {
                return true;
            }
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        return name.endsWith(".heic") || name.endsWith(".heif") || name.endsWith(".avif");
    }

    /**
     * Scales the bitmap down when its width or height is over 4096.
     *
     * @param bitmap the bitmap
     * @return the bitmap
     */
    public static Bitmap checkBitmapSize(Bitmap bitmap) {
        float suitablePer;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The longer side sets the scale, so both sides end within 4096. Example: 5000x8000
        // scales by 0.5 to 2500x4000.
        if (width > 4096 || height > 4096) {
            // A square image goes through this branch, and both branches give the same ratio for
            // it.
            if (height >= width) {
                //如果高大于4096，则将高等比压缩至4000附近
                suitablePer = (float) truncateDecimal(4000.0 / height, 100000000);
                // recycle is false, so the input stays valid and the caller owns both bitmaps; if
                // rounding keeps the size, the input itself comes back.
                return resizeBitmapByScale(bitmap, suitablePer, false);
            } else {
                //如果是宽度大于4096，则将宽度等比缩小至4000
                suitablePer = (float) truncateDecimal(4000.0 / width, 100000000);
                return resizeBitmapByScale(bitmap, suitablePer, false);
            }
        }
        // A bitmap with both sides at most 4096, such as 4096x4096, is returned as the same
        // instance.
        return bitmap;
    }

    /**
     * 新版本压缩图片,新接口
     * 新的压缩方式，一次性生成thumb和true图
     *
     * @param outputPath 压缩后图片的路径
     * @param inputPath  压缩前的路径
     */
    public static void compressImageNew(String outputPath, String inputPath) {
        //处理成压缩的图片
        String thumbPath = AkeyChatUtils.generateThumbnailPath(outputPath);
        // The full image and its thumbnail are requested in one native call. Size and quality
        // limits are read from AppConfig on every call, so a configuration change applies to the
        // next compression.
        AKCJPGWrapper.CompressOptions options = new AKCJPGWrapper.CompressOptions();
        options.outputPath = outputPath;
        options.outputThumbPath = thumbPath;
        options.longImageMaxWidth = AppConfig.INSTANCE.long_image_max_width();
        options.wideImageMaxHeight = AppConfig.INSTANCE.wide_image_max_height();
        options.maxDimension = AppConfig.INSTANCE.max_dimension();
        options.imageQuality = AppConfig.INSTANCE.image_quality();
        options.thumbImageQuality = AppConfig.INSTANCE.thumb_image_quality();
        options.thumbMinDimension = AppConfig.INSTANCE.thumb_min_dimension();
        AKCJPGWrapper.compressFromFile(inputPath, options);
        String thumbNewPath = AkeyChatUtils.generateThumbnailPath(outputPath);
        File f = new File(thumbPath);
        // The rename runs only when the thumbnail file exists.
        if(f.exists()) {
            f.renameTo(new File(thumbNewPath));
        }
    }

    /**
     * 使用compressImageNew的方式生成thumb图片
     * @param filePath 压缩前的路径
     * @param outPath 生成的thumb图片路径
     */
    public static void compressImageNewForThumb(String filePath,String outPath){
        Log.debug(TAG,"compressImageNewForThumb"+outPath);
        // Fixed limits of 540 pixels and quality 60 are used here instead of AppConfig values.
        // Only outputPath is set, so no separate thumbnail output is requested.
        AKCJPGWrapper.CompressOptions options = new AKCJPGWrapper.CompressOptions();
        options.outputPath = outPath;
        options.maxDimension = 540;
        options.imageQuality = 60;
        AKCJPGWrapper.compressFromFile(filePath, options);
    }

    /**
     * Clamps a pair against two maxima. getCompressParam passes (long side, video bitrate, size
     * limit, bitrate limit). Both over gives both maxima; only the first over clamps the first;
     * otherwise the second is set to its maximum. getCompressParam calls it only when at least one
     * value is over, so there the last branch means the bitrate was over. Example: (1000, 1500000,
     * 960, 2000000) gives {960, 1500000}.
     */
    public static int[] compressPolicy(int vWidth, int vHeight, int maxWidth, int maxHeight) {
        if (vWidth > maxWidth && vHeight > maxHeight) {
            vWidth = maxWidth;
            vHeight = maxHeight;
        } else if (vWidth > maxWidth) {
            vWidth = maxWidth;
        } else {
            vHeight = maxHeight;
        }
        return new int[]{vWidth, vHeight};
    }

    /**
     * 视频压缩并保存为MP4；
     *
     * @param videoPath   源视频路径
     * @param destPath    目标路径
     * @param mTransformerListener 监听器，完成时调用
     */
    @OptIn(markerClass = UnstableApi.class)
    public static Transformer compressVideo(Context context,  String videoPath, String destPath, boolean sourceDuration,
                                            Transformer.Listener mTransformerListener,String stepName) {
        // Collects the planned parameters that are sent as one log step before transcoding starts.
        HashMap<String,String> logData = new HashMap<>();
        // The try-with-resources releases the retriever on every exit, including the early null
        // return and after start. Because start does not wait for the export, the retriever is
        // released while the export is still running.
        try(RetrieverCloser retrieverCloser = new RetrieverCloser()) {
            // A bad path makes setDataSource throw IllegalArgumentException, which the catch below
            // reports to the listener.
            retrieverCloser.retriever.setDataSource(videoPath);
            //读取视频的宽、高
            String vWidth = retrieverCloser.retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String vHeight = retrieverCloser.retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String bitrateStr = retrieverCloser.retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String mimeType = retrieverCloser.retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // The container total stays 0 when it is missing or not numeric; getMediaBitrateInfo
            // treats 0 as no total.
            int totalBitrate = 0;
            if (bitrateStr != null) {
                try {
                    totalBitrate = Integer.parseInt(bitrateStr);
                } catch (NumberFormatException e) {
                    totalBitrate = 0;
                }
            }

            // Returns {video bitrate, audio bitrate}, where the video value may be taken from the
            // container total.
            int[] bitrateInfo = getMediaBitrateInfo(videoPath, totalBitrate); //pureVideoBitrate, pureAudioBitrate
            int pureVideoBitrate = bitrateInfo[0];
            int pureAudioBitrate = bitrateInfo[1];

            Log.debug(TAG, "totalBitrate:"+totalBitrate+",pureVideoBitrate:"+pureVideoBitrate+",pureAudioBitrate:"+pureAudioBitrate);

            String vRotation = retrieverCloser.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Width and height are swapped for 90 or 270 degrees so they match the displayed
            // frame: 1920x1080 at rotation 90 becomes 1080x1920. A non-numeric width or height
            // throws NumberFormatException, a subclass of IllegalArgumentException, so it also
            // ends up in the catch below.
            int[] size = dealWhByRotation(vWidth,vHeight,vRotation);
            int width = size[0];
            int height = size[1];

            // This early return does not call the listener, so callers must check for null as well
            // as wait for callbacks.
            if (pureVideoBitrate <= 0 || width <=0 || height <= 0) {
                Log.i(TAG, "read video bitrate failed,drop it，"+totalBitrate+","+pureVideoBitrate
                        +","+pureAudioBitrate+","+width+","+height);
                return null;
            }

            int targetHeight = 0;
            int targetAudioBitrate = 0;
            int targetBitrate = 0;
            int presetType = 0;

            // The long side is passed as maxWidth and the video bitrate twice. The result is
            // {target size, video bitrate, audio bitrate, preset type}, and element 0 is used as
            // the output height below.
            int[] compressParams = getCompressParam(sourceDuration,width,height,pureVideoBitrate,Math.max(width,height),pureVideoBitrate,pureAudioBitrate);
            targetHeight = compressParams[0];
            targetBitrate = compressParams[1];
            targetAudioBitrate = compressParams[2];
            presetType = compressParams[3];

            long originSize = new File(videoPath).length();
            //log
            logData.put("file_type", "1");
            logData.put("is_original","0");
            logData.put("origin_size","" + originSize);
            logData.put("video_preset","" + presetType);
            logData.put("origin_format",mimeType);
            logData.put("origin_width","" + width);
            logData.put("origin_height","" + height);
            logData.put("origin_bitrate","" + pureVideoBitrate);
            logData.put("origin_audio_bitrate","" + pureAudioBitrate);
            logData.put("output_height","" + targetHeight);
            // An estimate only: a 1920x1080 source with target 720 logs round(1920 * 720 / 1080) =
            // 1280.
            logData.put("output_width","" + Math.round( width * (targetHeight/(float)height) ) );//目标宽度图片放大缩小产生的抖动，不是精确数字
            logData.put("target_bitrate","" + targetBitrate);
            logData.put("output_format", MimeTypes.VIDEO_H264);
            logData.put("target_audio_bitrate","" + targetAudioBitrate);
            //log
            Log.i(TAG, "compressVideo target :" + targetHeight + "," + targetBitrate);
            // Sent before the export runs, so the event records the plan, not the actual output.
            NormalLogDispatcher.getInstance().onStepFinished(new LogStepEvent(stepName).putAll(logData));
            // Scales the output to targetHeight and derives the width from the input aspect ratio.
            Presentation videoEffect  = Presentation.createForHeight(targetHeight);
            SonicAudioProcessor audioEffect = new SonicAudioProcessor();
            ImmutableList<Effect> videoEffects = ImmutableList.of(
                    videoEffect
            );

            Effects effects = new Effects(ImmutableList.of(audioEffect), videoEffects);
            // 创建一个MediaItem
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoPath));

            // 使用'effects'对象创建一个EditedMediaItem。
            EditedMediaItem editedMediaItem = new EditedMediaItem.Builder(mediaItem).setEffects(effects).build();

            int finalTargetBitrate = targetBitrate;
            DefaultEncoderFactory.Builder defaultEncoderFactoryBuilder = new DefaultEncoderFactory.Builder(
                    context);
            // getCompressParam returns -1 when no preset applies and 0 when no audio track was
            // probed, so only a positive value overrides the encoder's default audio bitrate.
            if (targetAudioBitrate > 0) {
                defaultEncoderFactoryBuilder.setRequestedAudioEncoderSettings(new AudioEncoderSettings.Builder()
                        .setBitrate(targetAudioBitrate)
                        .build());
            }

            // The video bitrate is always requested, even when getCompressParam left it equal to
            // the source bitrate.
            DefaultEncoderFactory defaultEncoderFactory = defaultEncoderFactoryBuilder
                    .setRequestedVideoEncoderSettings(new VideoEncoderSettings.Builder().setBitrate(finalTargetBitrate).build())
                    .build();

            Transformer mTransformer = new Transformer.Builder(context)
                    .setVideoMimeType(MimeTypes.VIDEO_H264)
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .setEncoderFactory(defaultEncoderFactory)
                    .addListener(mTransformerListener)
                    .build();
            // start returns right away; completion and errors arrive later through
            // mTransformerListener. The returned Transformer lets the caller cancel the export.
            mTransformer.start(editedMediaItem, destPath);

            return mTransformer;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // onError needs a Composition and an ExportResult, so a composition of the source
            // video and an empty result are built. This gives the caller a failure callback
            // through the same path as a failed export.
            if (mTransformerListener != null) {
                MediaItem mediaItem = MediaItem.fromUri(videoPath);
                EditedMediaItemSequence mediaItemSequence = EditedMediaItemSequence.withVideoFrom(
                        ImmutableList.of(new EditedMediaItem.Builder(mediaItem).build()));
                Composition composition = new Composition.Builder(
                        ImmutableList.of(mediaItemSequence)).build();
                ExportResult exportResult = new ExportResult.Builder().build();
                ExportException exportException = ExportException.createForUnexpected(e);
                mTransformerListener.onError(composition, exportResult, exportException);
            }
        }
        // Reached only after the catch; a null return without a prior onError means the earlier
        // bitrate or size check failed.
        return null;
    }

    /**
     * 旋转图片
     *
     * @param bm the bm
     * @return the bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bm) {
        // 旋转图片动作
        Matrix matrix = new Matrix();
        // A positive angle rotates clockwise, and createBitmap shifts the result into view, so 90
        // degrees turns 400x300 into 300x400. Unlike rotateBitmap, the input is not recycled.
        matrix.postRotate(angle);
        return Bitmap
                .createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }


    public static void configScaledImageView(@NonNull SubsamplingScaleImageView imageView) {
        // Allows up to 10x zoom; SCALE_TYPE_CUSTOM makes the minimum zoom come from the view's
        // configured minimum scale.
        imageView.setMaxScale(10f);
        imageView.setMinimumScaleType(
                SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
    }

    /**
     * Resize bitmap by scale.
     * 用scale的比例来缩放bitmap
     *
     * @param origin the origin
     * @return the bitmap
     */
    public static Bitmap resizeBitmapByScale(Bitmap origin, float scale, boolean recycle) {
        // Sides are rounded, not truncated: 1000x750 at 0.333 gives 333x250, since 249.75 rounds
        // up. A scale that rounds a side to 0 makes createBitmap throw.
        int width = Math.round(origin.getWidth() * scale);
        int height = Math.round(origin.getHeight() * scale);
        // When rounding keeps the size, the original is returned and is not recycled, even if
        // recycle is true.
        if (width == origin.getWidth()
                && height == origin.getHeight()) {
            return origin;
        }
        Bitmap resizedBitmap =
                Bitmap.createBitmap(width, height, getBitmapConfig(origin));
        Canvas canvas = new Canvas(resizedBitmap);
        // Scaling the canvas lets the source be drawn at 0,0 at full size and still fill the
        // smaller or larger target.
        canvas.scale(scale, scale);
        // 6 = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG
        canvas.drawBitmap(origin, 0, 0, new Paint(6));
        // The source is recycled only after drawing, because drawBitmap reads its pixels.
        if (recycle) {
            origin.recycle();
        }
        return resizedBitmap;
    }

    private static Bitmap.Config getBitmapConfig(Bitmap bm) {
        // getConfig can return null for formats outside the public configs; ARGB_8888 is then used
        // so createBitmap always gets a config.
        Bitmap.Config config = bm.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    //根据视频的旋转角度得到真实的宽高
    public static int[] dealWhByRotation(String w,String h,String rotation){
        // A null width or height stays 0, but a non-numeric one throws NumberFormatException to
        // the caller, while a bad rotation is treated as 0. Only exactly 90 and 270 swap:
        // "1920","1080","90" gives {1080, 1920}, while 180 or -90 leave the order unchanged.
        int width = 0;
        int height = 0;
        if(w != null) {
            width = Integer.parseInt(w);
        }
        if(h != null) {
            height = Integer.parseInt(h);
        }
        int r = 0;
        try {
            if(rotation != null){
                r = Integer.parseInt(rotation);
            }
        }catch (NumberFormatException e){
            //nothing to do
        }

        if(r == 90 || r == 270){
            int temp = height;
            height = width;
            width = temp;
        }
        return new int[]{width,height};
    }

    /**
     * 修改图片名的长度，名字过长时使用MD5值
     *
     * @param imageName 图片名
     * @return 处理后的图片名
     */
    public static String decreaseFileNameLength(String imageName) {
        if (TextUtils.isEmpty(imageName)) {
            return imageName;
        }
        // Names shorter than 50 characters are kept. Longer ones are replaced by the MD5Encode
        // result, and this method does not carry any extension over.
        if (imageName.length() < 50) {
            return imageName;
        }
        String newImageName = Md5Util.MD5Encode(imageName);
        return newImageName;
    }

    /**
     * 通过消息的key得到本地文件的存储名字
     *
     * @param key 消息的key
     * @return 本地文件的存储名字
     */
    public static String getLocalSrcImageNameByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG,"with or key is null,key:" + key);
            return null;
        }
        String localName = key;
        if(TextUtils.isEmpty(localName)) {
            return localName;
        }
        // Removes the 5-character ".encr" suffix, so "photo.jpg.encr" becomes "photo.jpg". The
        // length check runs after this, so a 53-character key ending in ".encr" shrinks to 48
        // characters and is not hashed.
        if(localName.endsWith(".encr")) {
            localName = localName.substring(0,localName.length() - 5);
        }
        localName = decreaseFileNameLength(localName);
        return localName;
    }


    /**
     * Example: the probe finds video 0 and audio 128000 with a total of 2128000, so the video
     * value becomes 2128000 - 128000 = 2000000. With video 3000000, audio 128000 and total
     * 2500000, the sum is over the total, so video becomes 2372000. With total 0 the probed values
     * are kept.
     */
    public static int[] getMediaBitrateInfo(String srcPath, int totalBitrate) {
        int[] bitrateInfo = probeBitrateInfo(srcPath);
        int videoBitrate = bitrateInfo[0];
        int audioBitrate = bitrateInfo[1];
        int[] result = new int[2];
        result[0] = applyLimit(videoBitrate, audioBitrate, totalBitrate);
        // The audio value is never adjusted; only the video value is limited by the total.
        result[1] = audioBitrate;

        return result;
    }

    private static int[] probeBitrateInfo(String srcPath) {
        int videoBitrate = 0;
        int audioBitrate = 0;
        // Released in finally, so a failed setDataSource still frees the extractor.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(srcPath);
            int trackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                Log.i(TAG, "getMediaBitrateInfo track " + i + ": " + format.toString());
                String mime = format.getString("mime");
                if (mime == null) {
                    continue;
                }
                // Only the first video track and the first audio track with a nonzero bitrate
                // count, because each slot is filled only while it is still 0.
                if (videoBitrate == 0 && isVideoMime(mime)) {
                    videoBitrate = logBitrate(format, "Video");
                }
                if (audioBitrate == 0 && isAudioMime(mime)) {
                    audioBitrate = logBitrate(format, "Audio");
                }
                // Stops scanning once both bitrates are known; later tracks are never read.
                if (bothPositive(videoBitrate, audioBitrate)) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getMediaBitrateInfo error: " + e.getMessage());
        } finally {
            mediaExtractor.release();
        }
        return new int[]{videoBitrate, audioBitrate};
    }

    private static int logBitrate(MediaFormat format, String prefix) {
        int bitrate = readBitrate(format);
        if (bitrate > 0) {
            Log.i(TAG, prefix + " bitrate: " + bitrate);
        }
        return bitrate;
    }

    private static boolean isVideoMime(String mime) {
        return mime.startsWith("video/");
    }

    private static boolean isAudioMime(String mime) {
        return mime.startsWith("audio/");
    }

    private static boolean bothPositive(int videoBitrate, int audioBitrate) {
        return videoBitrate > 0 && audioBitrate > 0;
    }

    private static int applyLimit(int videoBitrate, int audioBitrate, int totalBitrate) {
        if (needsLimit(videoBitrate, audioBitrate, totalBitrate)) {
            // When audio is unknown or not below the total, the whole total is used as the video
            // bitrate.
            return audioBitrate > 0 && totalBitrate > audioBitrate ? totalBitrate - audioBitrate : totalBitrate;
        }
        return videoBitrate;
    }

    private static boolean needsLimit(int videoBitrate, int audioBitrate, int totalBitrate) {
        // && binds tighter than ||, so this reads (no video bitrate and a total exists) or (video
        // plus audio exceeds a positive total). Without a positive total, the probed video value
        // is always kept.
        return videoBitrate <= 0 && totalBitrate > 0 || videoBitrate + audioBitrate > totalBitrate && totalBitrate > 0;
    }

    private static int readBitrate(MediaFormat format) {
        // The peak bitrate wins over the average when a track reports both.
        if (format.containsKey(MediaFormat.KEY_MAX_BIT_RATE)) {
            return format.getInteger(MediaFormat.KEY_MAX_BIT_RATE);
        }
        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            return format.getInteger(MediaFormat.KEY_BIT_RATE);
        }
        return 0;
    }

    /**
     * With sourceDuration, the size stays the source height, the bitrate is unchanged, the audio
     * value is -1 and the preset is 0. Otherwise the long side and bitrate are checked against the
     * SD and HD presets from AppConfig. For example, with HD presets {1280, 2000000}, 1920x1080 at
     * 4000000 goes to the HD branch: compressPolicy gives {1280, 2000000}, the landscape step
     * gives round(1280 * 1080 / 1920) = 720, and the bitrate becomes 2000000 with preset 1.
     */
    public static int[] getCompressParam(boolean sourceDuration, int width, int height, int bitrate, int maxWidth, int bitrate1, int pureAudioBitrate) {
        int targetWidth = maxWidth;
        int targetBitrate = bitrate;
        int presetType = 0;
        int targetAudioBitrate = -1;

        // Element 0 of each preset array limits the long side and element 1 the video bitrate.
        Integer[] hdPresets = AppConfig.INSTANCE.video_presets_hd();
        int hdr = hdPresets[0];
        int hdr1 = hdPresets[1];
        Integer[] sdPresets = AppConfig.INSTANCE.video_presets_sd();
        int sdr = sdPresets[0];
        int sdr1 = sdPresets[1];
        Log.i(TAG, "compressVideo data :"+width+","+height+","+bitrate+","+targetWidth+",hdr:"+hdr+","+hdr1+",pureVideoBitrate:"+bitrate1);
        if(sourceDuration){
            targetWidth = height;
        } else {
            int policyBitrate;
            // Inside both SD limits no preset applies: presetType stays 0, the audio value stays
            // -1 and the bitrate is only rescaled below.
            if(targetWidth <= hdr && targetBitrate <= hdr1){
                if(targetWidth <= sdr && targetBitrate <= sdr1){
                    policyBitrate = targetBitrate;
                } else {
                    //使用540p压缩
                    int[] policy = compressPolicy(targetWidth,targetBitrate,sdr,sdr1);
                    targetWidth = policy[0];
                    policyBitrate = policy[1];
                    targetAudioBitrate = AppConfig.INSTANCE.audio_presets_sd();
                    presetType = 2;
                }
            } else {
                //使用720p压缩
                int[] policy = compressPolicy(targetWidth,targetBitrate,hdr,hdr1);
                targetWidth = policy[0];
                policyBitrate = policy[1];
                targetAudioBitrate = AppConfig.INSTANCE.audio_presets_hd();
                presetType = 1;
            }
            // For landscape sources the long-side limit becomes the matching short side, because
            // compressVideo uses this value as the output height. Portrait and square sources keep
            // the long-side value.
            if (height < width) {
                targetWidth = Math.round(targetWidth * (height / (float) width));
            }

            double ratio = targetWidth / (double) Math.max(height, width);

            // If compressPolicy left the bitrate unchanged, it is scaled by the size ratio: an
            // 800x600 source at 1000000 inside the SD limits gets targetWidth 600, ratio 0.75 and
            // bitrate 750000. A bitrate that was clamped is used as clamped.
            targetBitrate = targetBitrate == policyBitrate ? (int) (ratio * policyBitrate) : policyBitrate;
        }
        // The audio value is -1 when no preset applied and is never above the probed audio
        // bitrate; it is 0 when no audio track was found.
        return new int[]{targetWidth,targetBitrate,Math.min(targetAudioBitrate, pureAudioBitrate),presetType};
    }

    /**
     * Lets compressVideo release the retriever with try-with-resources. Release failures are
     * logged rather than thrown, so they cannot turn a successful call into an exception.
     */
    private static final class RetrieverCloser implements AutoCloseable {

        private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        @Override
        public void close() {
            try{
                retriever.release();
            }catch (IOException | RuntimeException exception) {
                Log.w(TAG, "release retriever failed: " + exception.getMessage());
            }

        }
    }

    public static boolean isImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean isImage = false;
        File f = new File(filePath);
        if (f.exists()) {
            try {
                byte[] header = new byte[8];
                try (FileInputStream inputStream = new FileInputStream(f)) {
                    // Only the first 8 bytes are read; a shorter file leaves the rest of the
                    // header as zero bytes.
                    inputStream.read(header, 0, 8);
                }
                String hexString = StringUtils.bytesToHexString(header);
                hexString = hexString.toUpperCase();
                // The prefixes are standard file signatures, including JPEG, PNG, GIF and BMP. A
                // RIFF header counts unless the name ends in ".wav", checked case-insensitively.
                if (hexString.startsWith("FFD8")) {
                    isImage = true;
                } else if (hexString.startsWith("89504E470D0A1A0A")) {
                    isImage = true;
                } else if (hexString.startsWith("474946")) {
                    isImage = true;
                } else if (hexString.startsWith("424D")) {
                    isImage = true;
                } else if (hexString.startsWith("384250")) {
                    isImage = true;
                } else if (hexString.startsWith("52494646") && !filePath.toLowerCase().endsWith(".wav")) {
                    isImage = true;
                }
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        }
        return isImage;
    }

    public static boolean isGifImage(String imagePath){
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        // An empty path is not a GIF; other paths go to the File overload.
        return isGifImage(new File(imagePath));
    }

    public static boolean isGifImage(File file) {
        boolean isGif = false;
        if (FileUtil.fileExist(file)) {
            try {
                byte[] b;
                // Vault files are decrypted first so the header check sees plaintext bytes rather
                // than ciphertext.
                if (FileUtil.isVaultPath(file.getPath())) {
                    String vaultFilePath = FileUtil.vaultManager.getPath(file.getPath());
                    DecryptingReadableByteChannel ch = null;
                    ch = FileUtil.vaultManager.getDecryptChannel(new File(vaultFilePath));
                    try {
                        ByteBuffer buffer = ByteBuffer.allocate(8);

                        buffer.clear();
                        ch.read(buffer);
                        buffer.flip();
                        // array() returns the whole 8-byte backing array whatever read filled;
                        // unfilled bytes stay zero.
                        b = buffer.array();
                    } finally {
                        ch.close();
                    }
                } else {
                    b = new byte[8];
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        inputStream.read(b, 0, 8);
                    }
                }
                // The header is compared as text, so any file starting with the three bytes "GIF"
                // counts.
                String hexString = new String(b, StandardCharsets.UTF_8);
                if (hexString.startsWith("GIF")) {
                    isGif = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For a file that does not exist, only the name is checked, and the suffix match is
            // case-sensitive, so "a.GIF" is not a GIF while "a.gif.thumb.encr.decr" is.
            String path = file.getName();

            if (path.endsWith(".gif")) {
                isGif = true;
            }else if(path.endsWith(".gif.encr.decr")){
                isGif = true;
            } else if (path.endsWith(".gif.thumb")) {
                isGif = true;
            }else if(path.endsWith(".gif.thumb.encr.decr")){
                isGif = true;
            }
        }
        return isGif;
    }


    /**
     * 根据图片的旋转角度得到旋转后的bitmap，没有旋转时返回null
     *
     * @param path 图片的uri
     * @return 旋转后的bitmap
     * @throws IOException
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri path) throws IOException {
        int degree = 0;
        int angle = 0;
        //获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
        ExifInterface exifInterface = null;
        // Above API 23 EXIF is read from the content stream, which works for content Uris.
        // Otherwise the Uri's path component is opened as a file path.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
            InputStream imageStream = context.getContentResolver().openInputStream(path);
            if(imageStream == null){
                return null;
            }
            try {
                ExifCompat.prepare();
                exifInterface = ExifReader.readExif(imageStream);
            } finally {
                imageStream.close();
            }
        } else {
            exifInterface = new ExifInterface(path.getPath());
        }
        // Only the three plain rotations map to an angle; flipped or transposed orientations count
        // as 0.
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90 -> angle = 90;
            case ExifInterface.ORIENTATION_ROTATE_180 -> angle = 180;
            case ExifInterface.ORIENTATION_ROTATE_270 -> angle = 270;

        }
        degree = angle;
        // Null means no rotation is needed, so callers decode the image themselves in that case.
        if (degree == 0) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // A second stream is opened because reading EXIF consumed the first one.
        InputStream inputStream = resolver.openInputStream(path);
        if(inputStream == null){
            return null;
        }
        Bitmap tmpBitmap = null;
        try {
            // The whole image is decoded at full resolution before rotating; rotateBitmap then
            // frees the unrotated copy.
            tmpBitmap = rotateBitmap(BitmapFactory.decodeStream(inputStream), degree);
        } finally {
            inputStream.close();
        }
        return tmpBitmap;
    }

    // 旋转bitmap，并回收原bitmap
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Callers pass a nonzero degree. For an identity transform, Bitmap.createBitmap may return
        // the source itself, and the recycle below would then recycle the result.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }


    public static Bitmap getVideoThumbnail(String filePath) {
            Bitmap bitmap = null;
            //中间缩略图,按照视频帧来取图片
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(filePath);
                // The no-argument form lets the platform pick a representative frame.
                bitmap = retriever.getFrameAtTime();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any failure or missing frame falls back to the default placeholder, so null is
            // returned only if that drawable cannot be loaded.
            if (bitmap == null) {
                bitmap = ImageUtil.getDefaultVideoThumbnail(AKApplication.appContext);
            }
            return bitmap;
    }

    public static Bitmap getDefaultVideoThumbnail(Context context) {
        // Always rendered at 640x480, whatever the drawable's own size.
        Drawable drawable = context.getDrawable(DrawableResources2.black_shape_bonchat);
        if (drawable == null) {
            return null;
        }
        return drawableToBitmap(drawable, 640, 480);
    }

    public static MediaBasicInfo getVideoBasicInfo(String srcPath) {
        // Any failure, including a non-numeric width or height, is logged and turns into a null
        // result. A missing mimetype is passed on as null.
        String retriever_mimetype = "";
        int retriever_width = 0;
        int retriever_height = 0;
        long fileSize = 0;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(srcPath);
            String vWidth = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String vHeight = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever_mimetype = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            //读取视频的宽、高
            String vRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Width and height are swapped for 90 or 270 degree rotation, as in compressVideo.
            int[] size = dealWhByRotation(vWidth,vHeight,vRotation);
            retriever_width = size[0];
            retriever_height = size[1];
            File file = new File(srcPath);
            fileSize = file.length();
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            return null;
        }
        return new MediaBasicInfo(fileSize, retriever_width, retriever_height, retriever_mimetype);
    }

    public static MediaBasicInfo getImageFileBasicInfo(String file) {
        // Never returns null: an empty path or a failure gives size 0, 0x0 and an empty mimetype.
        if (TextUtils.isEmpty(file)) {
            return new MediaBasicInfo(0, 0, 0, "");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        try {
            File image = new File(file);
            BitmapFactory.decodeFile(file, options);
            // Failed decoding leaves outWidth and outHeight at -1; Math.max turns that into 0.
            return new MediaBasicInfo(image.length(), Math.max(options.outWidth, 0),
                    Math.max(options.outHeight, 0), options.outMimeType == null ? "" : options.outMimeType);
        } catch (Exception exception) {
            Log.w(TAG, "getImageFileBasicInfo failed: " + exception.getMessage());
            return new MediaBasicInfo(0, 0, 0, "");
        }
    }

    //根据文件路径，宽度和高度得到图片的缩略图
    public static Bitmap getImageThumbnail(String filePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // 按宽高比例计算采样率，取较小的一个
        int widthRatio = Math.round(options.outWidth / width);
        int heightRatio = Math.round(options.outHeight / height);
        if (widthRatio >= heightRatio) {
            options.inSampleSize = heightRatio;
        } else {
            options.inSampleSize = widthRatio;
        }
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // OPTIONS_RECYCLE_INPUT frees the decoded bitmap, so only the center-cropped width x
        // height result is left. A null decode gives null.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static void getFileSrcFromUrl(String fileUrl,String key, long expectSize, int timeOutSeconds,
            FileTransferListener fileTransferListener,
            String localFilePath, String fileLocalName, boolean isTemp) {
        // The log key combines "image_util" and the message key; the download runs asynchronously
        // and reports through fileTransferListener.
        DownloadUtils.downloadToFileAsync(
                DownloadUtils.buildLogKey("image_util", key),
                key,
                localFilePath,
                null,
                fileLocalName,
                fileUrl,
                timeOutSeconds,
                fileTransferListener);
    }

    public static InputStream getInputStreamFromUrl(String urlString,int timeout) {
        InputStream inputStream = null;
        HttpURLConnection httpConn = null;
        Log.i(TAG,"getInputStreamFromUrl(...),download image url:" + urlString);
        try {
            URL url = new URL(urlString);
            httpConn = (HttpURLConnection) url.openConnection();
            // HttpURLConnection timeouts are in milliseconds and apply to both connect and read; 0
            // or less keeps the connection's defaults.
            if(timeout > 0) {
                httpConn.setConnectTimeout(timeout);
                httpConn.setReadTimeout(timeout);
            }
            // The caller owns the returned stream and must close it; the connection itself is not
            // disconnected here. An HTTP error status makes getInputStream throw IOException,
            // which is rethrown below.
            inputStream = httpConn.getInputStream();

        } catch (MalformedURLException e) {
            // inputStream is still null in every catch, because assigning it is the last step in
            // the try.
            closeStream(inputStream);
            throw new RuntimeException("MalformedURLException occurred. ", e);
        } catch (IOException e) {
            closeStream(inputStream);
            e.printStackTrace();
            throw new RuntimeException("IOException occurred. ", e);
        }catch (Exception e) {
            closeStream(inputStream);
            e.printStackTrace();
            throw new RuntimeException("Exception occurred. ", e);
        }
        return inputStream;
    }

    /**
     * Null is ignored, and a failing close is rethrown unchecked.
     */
    private static void closeStream(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        }
    }

    public static Bitmap getBitmapFromUrl(String url,int timeout) {
        InputStream in = getInputStreamFromUrl(url,timeout);
        // Network failures arrive as RuntimeException from getInputStreamFromUrl rather than as
        // null. A body that is not an image decodes to null.
        Bitmap bmp = BitmapFactory.decodeStream(in);
        closeStream(in);
        return bmp;
    }


    public static Bitmap getBitMapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Uses the resolver from AppContextHolder; any failure is printed and null is
            // returned.
            bitmap = MediaStore.Images.Media.getBitmap(AppContextHolder.get().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String generateGroupAvatarAbsolutePath(String name) {
        // No separator is added, so the name is appended directly to the cache path string.
        return FileUtil.getGlobalCachePath() + name;
    }

    /**
     * 通过文件头读取图片的真实mime类型
     *
     * @param file 图片文件
     * @return mime类型，读取失败时返回空字符串
     */
    public static String getRealExtension(File file) {
        // A null, missing or shorter than 12-byte file gives an empty string. A file the decoder
        // cannot identify gives null, because outMimeType is null then.
        if (file != null && file.exists() && file.length() >= 12L) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                String mimeType = options.outMimeType;
                Log.i(TAG, "getRealExtension:" + mimeType);
                return mimeType;
            } catch (Exception e) {
                Log.e(TAG, "Detect image type failed", e);
                return "";
            }
        }
        return "";
    }

    public static boolean isBmp(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File f = new File(filePath);
        // A missing file or a failed read gives false.
        if (f.exists()) {
            try {
                byte[] header = new byte[8];
                try (FileInputStream inputStream = new FileInputStream(f)) {
                    inputStream.read(header, 0, 8);
                }
                String hexString = StringUtils.bytesToHexString(header).toUpperCase();
                if (hexString.startsWith("474946")) {
                    return true;
                }
                return hexString.startsWith("424D");
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
                return false;
            }
        }
        return false;
    }

    public static boolean isImageFile(Attachment attachment) {
        if (attachment == null) {
            return false;
        }
        boolean hasThumbSize = !TextUtils.isEmpty(attachment.getThumbSize());
        // True only when both the thumbnail key and the thumbnail size are non-empty.
        return !TextUtils.isEmpty(attachment.getThumbKey()) & hasThumbSize;
    }

    /**
     * Fits the larger side to 150 and keeps the aspect ratio, truncating: 600x400 gives scale 0.25
     * and 150x100, 1000x333 gives 150x49, and 100x120 is kept.
     */
    public static int[] reSizeTo150(int width, int height) {
        double scale;
        if (width <= 150 && height <= 150) {
            scale = 1.0;
        } else {
            scale = 150.0 / Math.max(width, height);
        }
        return new int[]{(int) (width * scale), (int) (height * scale)};
    }

    public static int[] readBitmapSize(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.w(TAG, "file path is empty:" + filePath);
            return new int[]{0, 0};
        }
        Log.i(TAG, "start decode bitmap: " + filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            // Vault files are bounds-decoded from a decrypting stream, and the decrypted byte
            // array is used when no stream can be opened.
            if (FileUtil.isVaultPath(filePath)) {
                InputStream inputStream = readVaultImageStream(filePath);
                if (inputStream != null) {
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                } else {
                    byte[] data = readVaultImageDataBytes(filePath);
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                }
            } else {
                BitmapFactory.decodeFile(filePath, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "decode bitmap failed: " + e.getMessage());
            return new int[]{0, 0};
        }
        Log.i(TAG, "decoded bitmap width " + options.outWidth + ", height " + options.outHeight);
        // A file that cannot be decoded, or an empty byte array, leaves the values at -1, so
        // callers can get {-1, -1} as well as {0, 0}.
        return new int[]{options.outWidth, options.outHeight};
    }

    public static int readPictureDegree(String filePath) {
        int degree = 0;
        try {
            // Only IOException is caught; orientations other than the three rotations give 0.
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90;
                case ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180;
                case ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static ByteBuffer readVaultImageData(String filePath) {
        if (FileUtil.isVaultPath(filePath)) {
            // Only vault paths are read; any other path or a failure gives null.
            String vaultFilePath = FileUtil.vaultManager.getPath(filePath);
            try {
                File file = new File(vaultFilePath);
                try (DecryptingReadableByteChannel ch = FileUtil.vaultManager.getDecryptChannel(file)) {
                    // The buffer is sized from the stored file's length, and after flip,
                    // remaining() is the number of bytes read.
                    ByteBuffer buffer = ByteBuffer.allocate((int) file.length());
                    buffer.clear();
                    ch.read(buffer);
                    buffer.flip();
                    return buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static byte[] readVaultImageDataBytes(String filePath) {
        ByteBuffer buffer = readVaultImageData(filePath);
        // An empty array rather than null is returned on failure, so decodeByteArray gets length 0
        // instead of a null array.
        byte[] data = new byte[0];
        if (buffer != null) {
            int remaining = buffer.remaining();
            data = new byte[remaining];
            buffer.get(data, 0, remaining);
        }
        return data;
    }

    public static ByteBuffer readVaultImageDataForComplaint(String filePath) {
        // Selected by the "complainfiles" substring rather than by FileUtil.isVaultPath; only
        // IOException is caught.
        if (filePath.contains("complainfiles")) {
            String vaultFilePath = FileUtil.vaultManager.getPath(filePath);
            try {
                File file = new File(vaultFilePath);
                try (DecryptingReadableByteChannel ch = FileUtil.vaultManager.getDecryptChannel(file)) {
                    ByteBuffer buffer = ByteBuffer.allocate((int) file.length());
                    buffer.clear();
                    ch.read(buffer);
                    buffer.flip();
                    return buffer;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static InputStream readVaultImageStream(String filePath) {
        if (FileUtil.isVaultPath(filePath)) {
            String vaultFilePath = FileUtil.vaultManager.getPath(filePath);
            try {
                File file = new File(vaultFilePath);
                // The caller must close the stream; closing it also closes the decrypting channel.
                // Non-vault paths and failures give null.
                return Channels.newInputStream(FileUtil.vaultManager.getDecryptChannel(file));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static void saveFile(byte[] data, String filePath) {
        if (FileUtil.isVaultPath(filePath)) {
            String vaultFilePath = FileUtil.vaultManager.getPath(filePath);
            try {
                // The old vault file is deleted before writing, so a failed write leaves no stale
                // copy either.
                FileUtil.deleteFile(vaultFilePath);
                write(new File(vaultFilePath), data);
                System.out.println("save " + data.length + " bytes to vault file " + filePath);
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file is removed, so a caller's existence check sees the failure.
                FileUtil.deleteFile(vaultFilePath);
            }
            return;
        }
        try {
            // A path with no "/" makes substring throw; the general catch below swallows it and
            // nothing is written.
            String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(filePath);
            // FileOutputStream replaces any existing file rather than appending to it.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveImage(Bitmap bitmap, String filePath) {
        // This overload recycles the bitmap after saving, so the caller must not use it
        // afterwards.
        saveImage(bitmap, filePath, true);
    }

    public static void saveImage(Bitmap bitmap, String filePath, boolean recycle) {
        ImageCompressor.saveBitmapFile(bitmap, filePath);
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap scaleImage(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // Null in, null out. With scale 1 and 1, createBitmap may return the input itself rather
        // than a copy.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // 非jpeg/png/webp格式的图片使用Glide加载
    public static boolean useGlideToLoadImage(String filePath) {
        if (filePath == null) {
            return false;
        }
        // Any type other than the four listed counts, including the empty string and null returned
        // for unreadable files; a GIF or HEIC file gives true.
        String realExtension = getRealExtension(new File(filePath));
        return !"image/jpeg".equals(realExtension) && !"image/jpg".equals(realExtension)
                && !"image/png".equals(realExtension) && !"image/webp".equals(realExtension);
    }

    // 加密写入保险箱文件
    public static void write(File file, byte[] data) throws IOException {
        // A null array fails here, before any directory is created; a file without a parent
        // directory fails on getParentFile().
        Objects.requireNonNull(data);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        EncryptingWritableByteChannel ch = FileUtil.vaultManager.getEncryptWChannel(file);
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.put(data);
        buffer.flip();
        Log.i("vaulttest", "false**" + (ch == null));
        try {
            ch.write(buffer);
            buffer.clear();
        } finally {
            // The channel is closed in finally, so it is released even when write throws.
            ch.close();
        }
    }

    /**
     * Static synchronized, so calls are serialized on the class lock. An oversize bitmap is scaled
     * by the larger ratio so it covers the box: 2000x1000 into 500x500 gives scale 0.5 and
     * 1000x500. A smaller one is scaled by the smaller ratio: 200x100 into 500x500 gives scale 2.5
     * and 500x250.
     */
    public static synchronized Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        boolean oversize = bitmap.getWidth() > width || bitmap.getHeight() > height;
        float scaleWidth = (float) width / bitmap.getWidth();
        float scaleHeight = (float) height / bitmap.getHeight();
        float scale;
        if (oversize) {
            scale = Math.max(scaleWidth, scaleHeight);
        } else {
            scale = Math.min(scaleWidth, scaleHeight);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap zoomBitmapV2(Bitmap bitmap, int width, int height) {
        try {
            // Always fits inside the box by the smaller ratio: 2000x1000 into 500x500 gives scale
            // 0.25 and 500x250. Any exception, such as a null bitmap, returns null.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }
}

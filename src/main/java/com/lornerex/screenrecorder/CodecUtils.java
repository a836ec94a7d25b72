package com.lornerex.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the device's encoders and names their profile levels and colour formats for the log.
 */
public class CodecUtils {
    private static SparseArray<String> avcProfileNames;
    private static SparseArray<String> avcLevelNames;
    private static SparseArray<String> colorFormatNames;

    /**
     * Receives the encoders found by findEncodersByTypeAsync, on the main thread.
     */
    public interface Callback {
        void onResult(MediaCodecInfo[] encoders);
    }

    /**
     * Every encoder of the regular codec list that supports the given MIME type, in list order.
     */
    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        List<MediaCodecInfo> encoders = new ArrayList<>();
        for (MediaCodecInfo info : codecList.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    encoders.add(info);
                    break;
                }
            }
        }
        return encoders.toArray(new MediaCodecInfo[0]);
    }

    /**
     * Runs findEncodersByType on a worker thread and hands the result to the callback on the main
     * thread.
     */
    public static void findEncodersByTypeAsync(final String mimeType, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final MediaCodecInfo[] encoders = findEncodersByType(mimeType);
            handler.post(() -> callback.onResult(encoders));
        }).start();
    }

    /**
     * The AVC profile and level names joined with '-', e.g. "AVCProfileHigh-AVCLevel41"; a value
     * with no name shows as hex.
     */
    public static String profileLevelToString(MediaCodecInfo.CodecProfileLevel level) {
        if (avcProfileNames == null) {
            avcProfileNames = namesOf(MediaCodecInfo.CodecProfileLevel.class, "AVCProfile");
            avcLevelNames = namesOf(MediaCodecInfo.CodecProfileLevel.class, "AVCLevel");
        }
        return avcProfileNames.get(level.profile, "0x" + Integer.toHexString(level.profile))
                + '-' + avcLevelNames.get(level.level, "0x" + Integer.toHexString(level.level));
    }

    /**
     * The CodecCapabilities constant name of a colour format, e.g. "COLOR_FormatSurface"; a value
     * with no name shows as hex.
     */
    public static String colorFormatToString(int colorFormat) {
        if (colorFormatNames == null) {
            colorFormatNames = namesOf(MediaCodecInfo.CodecCapabilities.class, "COLOR_");
        }
        return colorFormatNames.get(colorFormat, "0x" + Integer.toHexString(colorFormat));
    }

    // Maps the values of the class's static int constants whose names start with prefix to those
    // names; the first name of a value is kept.
    private static SparseArray<String> namesOf(Class<?> cls, String prefix) {
        SparseArray<String> names = new SparseArray<>();
        for (Field field : cls.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class
                    && field.getName().startsWith(prefix)) {
                try {
                    int value = field.getInt(null);
                    if (names.indexOfKey(value) < 0) {
                        names.put(value, field.getName());
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return names;
    }
}

package ak.im.uitls.newtransform;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Kinds of content a forward carries, and why a forward failed.
 */
public final class NewTransformData {

    private NewTransformData() {
    }

    public enum AKCForwardContentType {
        AKCForwardContentType_Message,
        AKCForwardContentType_Card,
        AKCForwardContentType_ExportFile,
        AKCForwardContentType_ExportMyText,
        AKCForwardContentType_ImportFile,
        AKCForwardContentType_ImportWeb;

        /**
         * Built once at class load from values(), so it follows declaration order; reordering
         * constants changes it.
         */
        private static final EnumEntries<AKCForwardContentType> entries = EnumEntriesKt.enumEntries(values());

        @NotNull
        public static EnumEntries<AKCForwardContentType> getEntries() {
            return entries;
        }
    }

    public enum ForwardFailed {
        ForwardFailed_CanNotSent,
        ForwardFailed_FileErr;

        /**
         * Computed once at class load; every getEntries call returns this same object.
         */
        private static final EnumEntries<ForwardFailed> entries = EnumEntriesKt.enumEntries(values());

        @NotNull
        public static EnumEntries<ForwardFailed> getEntries() {
            return entries;
        }
    }
}

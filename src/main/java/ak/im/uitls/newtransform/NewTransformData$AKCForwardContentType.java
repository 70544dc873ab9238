package ak.im.uitls.newtransform;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum NewTransformData$AKCForwardContentType {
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
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries getEntries() {
        return entries;
    }
}

package ak.im.uitls.newtransform;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum NewTransformData$ForwardFailed {
    ForwardFailed_CanNotSent,
    ForwardFailed_FileErr;

    /**
     * Computed once at class load; every getEntries call returns this same object.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries getEntries() {
        return entries;
    }
}

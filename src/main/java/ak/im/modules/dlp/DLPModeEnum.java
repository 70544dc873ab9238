package ak.im.modules.dlp;

import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DLPModeEnum {
    VIEW_MODE,
    CONFIG_MODE;

    /**
     * Cached once, so getEntries() hands out this same list each time.
     */
    private static final enums.EnumEntryList entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static enums.EnumEntryList getEntries() {
        return entries;
    }
}

/*
 * Two modes for DLP pages, viewing or configuring, with a Kotlin EnumEntries list built once from
 * values().
 */
package ak.im.modules.dlp;

import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DLPModeEnum {
    VIEW_MODE,
    CONFIG_MODE;

    private static final kotlin.enums.EnumEntries<DLPModeEnum> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static kotlin.enums.EnumEntries<DLPModeEnum> getEntries() {
        return entries;
    }
}

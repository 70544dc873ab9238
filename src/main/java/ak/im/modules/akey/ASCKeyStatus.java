/*
 * Five binding states (bound or unbound, online or offline, plus BINDING_ONLINE_DIFF), with a
 * Kotlin EnumEntries list built once from values().
 */
package ak.im.modules.akey;

import org.jetbrains.annotations.NotNull;

public enum ASCKeyStatus {
    BINDING_ONLINE,
    BINDING_OFFLINE,
    UNBINDING_ONLINE,
    UNBINDING_OFFLINE,
    BINDING_ONLINE_DIFF;

    private static final kotlin.enums.EnumEntries<ASCKeyStatus> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    @NotNull
    public static kotlin.enums.EnumEntries<ASCKeyStatus> getEntries() {
        return entries;
    }
}

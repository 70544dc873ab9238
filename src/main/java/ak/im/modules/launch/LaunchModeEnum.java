package ak.im.modules.launch;

import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Four launch outcomes (auto login, has info, normal login, normal error), with a Kotlin
 * EnumEntries list built once from values().
 */
public enum LaunchModeEnum {
    AUTO_LOGIN,
    HAS_INFO,
    NORMAL_LOGIN,
    NORMAL_ERROR;

    private static final kotlin.enums.EnumEntries<LaunchModeEnum> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static kotlin.enums.EnumEntries<LaunchModeEnum> getEntries() {
        return entries;
    }
}

/*
 * Lists the outcomes of a one-key login token request, and caches the constants in an entries list
 * that getEntries exposes for Kotlin callers.
 */
package im.utils;

import org.jetbrains.annotations.NotNull;

public enum OneKeyLoginTokenStatus {
    START_AUTH_PAGE_SUCCESS, // 成功唤起授权页
    ENV_CHECK_SUCCESS, // 终端环境检查支持认证
    SUCCESS, // 获取token成功
    OTHER; // 其他失败返回

    private static final kotlin.enums.EnumEntries<OneKeyLoginTokenStatus> entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    @NotNull
    public static kotlin.enums.EnumEntries<OneKeyLoginTokenStatus> getEntries() {
        return entries;
    }
}

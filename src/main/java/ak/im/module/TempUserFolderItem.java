/*
 * Holds one folder's edit data: an id, a name, sets of included and excluded type codes, and add
 * and delete sets of session ids for included, excluded and pinned sessions. Each field may be
 * null, and every getter and setter passes the stored reference through without copying it. The
 * class has no logic of its own beyond these accessors.
 */
package ak.im.module;

import java.util.HashSet;

import org.jetbrains.annotations.Nullable;

public final class TempUserFolderItem {
    /**
     * Null and an empty set are separate states, and callers must handle both.
     */
    @Nullable
    private HashSet<String> addExcludedSession;
    @Nullable
    private HashSet<String> addIncludedSession;
    @Nullable
    private HashSet<String> addPinnedSession;
    @Nullable
    private HashSet<String> delExcludedSession;
    @Nullable
    private HashSet<String> delIncludedSession;
    @Nullable
    private HashSet<String> delPinnedSession;
    /**
     * Type codes are integers, while the session sets hold string ids.
     */
    @Nullable
    private HashSet<Integer> excludedTypes;
    /**
     * Nullable, like every other field; nothing here assigns an id by default.
     */
    @Nullable
    private String folderID;
    @Nullable
    private HashSet<Integer> includedTypes;
    @Nullable
    private String name;

    /**
     * Returns the stored set itself, so a caller's changes show up in this item.
     */
    @Nullable
    public final HashSet<String> getAddExcludedSession() {
        return addExcludedSession;
    }

    @Nullable
    public final HashSet<String> getAddIncludedSession() {
        return addIncludedSession;
    }

    @Nullable
    public final HashSet<String> getAddPinnedSession() {
        return addPinnedSession;
    }

    @Nullable
    public final HashSet<String> getDelExcludedSession() {
        return delExcludedSession;
    }

    @Nullable
    public final HashSet<String> getDelIncludedSession() {
        return delIncludedSession;
    }

    @Nullable
    public final HashSet<String> getDelPinnedSession() {
        return delPinnedSession;
    }

    @Nullable
    public final HashSet<Integer> getExcludedTypes() {
        return excludedTypes;
    }

    @Nullable
    public final String getFolderID() {
        return folderID;
    }

    @Nullable
    public final HashSet<Integer> getIncludedTypes() {
        return includedTypes;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    /**
     * Stores the given set by reference; changing it later also changes this item, and null clears
     * the field.
     */
    public final void setAddExcludedSession(@Nullable HashSet<String> addExcludedSession) {
        this.addExcludedSession = addExcludedSession;
    }

    public final void setAddIncludedSession(@Nullable HashSet<String> addIncludedSession) {
        this.addIncludedSession = addIncludedSession;
    }

    public final void setAddPinnedSession(@Nullable HashSet<String> addPinnedSession) {
        this.addPinnedSession = addPinnedSession;
    }

    public final void setDelExcludedSession(@Nullable HashSet<String> delExcludedSession) {
        this.delExcludedSession = delExcludedSession;
    }

    public final void setDelIncludedSession(@Nullable HashSet<String> delIncludedSession) {
        this.delIncludedSession = delIncludedSession;
    }

    public final void setDelPinnedSession(@Nullable HashSet<String> delPinnedSession) {
        this.delPinnedSession = delPinnedSession;
    }

    /**
     * Same reference rule as the session setters, here for integer type codes.
     */
    public final void setExcludedTypes(@Nullable HashSet<Integer> excludedTypes) {
        this.excludedTypes = excludedTypes;
    }

    public final void setFolderID(@Nullable String folderID) {
        this.folderID = folderID;
    }

    public final void setIncludedTypes(@Nullable HashSet<Integer> includedTypes) {
        this.includedTypes = includedTypes;
    }

    /**
     * The JetBrains annotation only documents that null is allowed; nothing here checks or rejects
     * it.
     */
    public final void setName(@Nullable String name) {
        this.name = name;
    }
}

/*
 * Static helpers that turn Java regex matchers into Kotlin match results, ranges and combined
 * option flags.
 */
package kotlin.text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class RegexUtilsKt {
    /**
     * `find(from)` resets the matcher and searches starting at that index; it returns null when no
     * further match exists.
     */
    static final kotlin.text.MatchResult findNextMatch(final Matcher matcher, final int from, final CharSequence charSequence) {
        if (!matcher.find(from)) {
            return null;
        }
        return new MatcherMatchResult(matcher, charSequence);
    }

    /**
     * ORs every flag value together; an empty iterable gives 0, and values 2 and 8 give 10.
     */
    static final int combineOptionFlags(Iterable<? extends FlagEnum> iterable) {
        int flags = 0;
        for (FlagEnum optionFlag : iterable) {
            flags |= optionFlag.getValue();
        }
        return flags;
    }

    /**
     * `until` yields an end-exclusive range, matching the exclusive end of `Matcher`; a group that
     * did not participate gives start and end -1, and so an empty range.
     */
    static final IntRange groupRange(MatchResult result, int groupIndex) {
        return RangesKt.until(result.start(groupIndex), result.end(groupIndex));
    }

    static final IntRange matchRange(MatchResult result) {
        return RangesKt.until(result.start(), result.end());
    }

    /**
     * `matches` succeeds only when the whole input matches, otherwise null is returned.
     */
    static final kotlin.text.MatchResult matchEntire(final Matcher matcher, final CharSequence charSequence) {
        if (!matcher.matches()) {
            return null;
        }
        return new MatcherMatchResult(matcher, charSequence);
    }
}

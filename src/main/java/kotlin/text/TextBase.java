package kotlin.text;

/**
 * The base that TextMatchBase extends; it has no members of its own either.
 */
public abstract class TextBase {
}

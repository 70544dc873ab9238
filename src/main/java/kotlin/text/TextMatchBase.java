/*
 * Empty abstract class extending `TextBase` that adds no members.
 */
package kotlin.text;

public abstract class TextMatchBase extends TextBase {
}

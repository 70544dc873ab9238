/*
 * Empty class with no members; only its type carries meaning.
 */
package app.event;

public class NetworkStateBase {
}

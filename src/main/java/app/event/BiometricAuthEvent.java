package app.event;

/**
 * Biometric unlock was switched off.
 */
public class BiometricAuthEvent {
}

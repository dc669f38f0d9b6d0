/*
 * Enum with three constants, AUTOMATIC, ENABLED and DISABLED, with no fields or methods.
 */
package app.mode;

public enum ActivationMode {
    AUTOMATIC,
    ENABLED,
    DISABLED
}

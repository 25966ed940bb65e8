/*
 * Stand-in for the Espressif provisioning library's message constants: the status a device answers.
 */
package espressif;

public final class Constants {
    public enum Status {
        Success, InvalidSecScheme, InvalidProto, TooManySessions, InvalidArgument, InternalError, CryptoError, InvalidSession, UNRECOGNIZED
    }
}

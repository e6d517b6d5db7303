/* Part of the stand-in for the app's own server: an answer other than success, {code, message}. */
package stubserver;

public class Refusal extends RuntimeException {
    /** The request's token is missing, unknown or expired. */
    public static final int SIGNED_OUT = -1;
    /** The request itself is refused (a wrong password, a missing field). */
    public static final int REFUSED = 0;

    final int code;

    public Refusal(int code, String message) {
        super(message);
        this.code = code;
    }

    public Refusal(String message) {
        this(REFUSED, message);
    }
}

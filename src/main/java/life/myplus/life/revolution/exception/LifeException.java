/*
 * Unchecked exception for app errors, built with or without a message.
 */
package life.myplus.life.revolution.exception;

public class LifeException extends RuntimeException {

    public LifeException() {
        super();
    }

    public LifeException(String message) {
        super(message);
    }
}

package life.myplus.life.revolution.data.dao;

import life.myplus.life.revolution.exception.LifeException;

/**
 * Exception that is thrown/raised when a key value is supplied for a database table column that already
 * exists in the table (this happens when a key column is marked with a unique constraint).
 */
@SuppressWarnings("serial")
public class DuplicateKeyException extends LifeException {
    /**
     * Both constructors only forward to LifeException; the no-argument one passes no message.
     */
    public DuplicateKeyException() { }
    public DuplicateKeyException(String msg) { super(msg); }
}

// Stand-in for xUtils 2 (com.lidroid.xutils), no registry serves it:
// the checked exception every DbUtils operation throws.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}

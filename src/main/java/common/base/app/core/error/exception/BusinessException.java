package common.base.app.core.error.exception;

/**
 * An error with a code: 1 a failed query or update, 2 no data found (未查询到数据).
 */
public class BusinessException extends RuntimeException {

    public final int code;

    public BusinessException(int code, String message) {
        super(message);
        this.code = code;
    }
}

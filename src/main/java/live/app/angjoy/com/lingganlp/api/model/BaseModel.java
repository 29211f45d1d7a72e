/*
 * Base of every response model here, carrying the server's status code and message; getResult is
 * only a second name for getCode, so the two always agree.
 */
package live.app.angjoy.com.lingganlp.api.model;

import java.io.Serializable;

/**
 * The {code, message} every server answer carries; code 1 is success.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public int getResult() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

package ak.im.module;

/**
 * Failure that carries a description to show the user ({@link #des}) and, optionally, an error
 * code. Without a code the code is -1.
 */
public class AKStrException extends RuntimeException {

    public String des;
    public int errorCode = -1;

    public AKStrException(String des) {
        super(des);
        this.des = des;
    }

    public AKStrException(String des, int errorCode) {
        super(des);
        this.des = des;
        this.errorCode = errorCode;
    }
}

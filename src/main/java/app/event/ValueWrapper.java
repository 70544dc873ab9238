/*
 * Wraps one string; the private constructor means instances come from getInstance, which creates a
 * new one on each call.
 */
package app.event;

public class ValueWrapper {
    public String value;
    private ValueWrapper(String value){
        this.value = value;
    }

    public static ValueWrapper getInstance(String value){
        return new ValueWrapper(value);
    }


}

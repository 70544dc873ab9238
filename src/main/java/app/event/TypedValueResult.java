/*
 * Holds three strings, type, value and result, reachable both through getters and setters and
 * through the public fields. Because the fields are public, the setters are not the only way to
 * change them.
 */
package app.event;

public class TypedValueResult {
    public String type;
    public String value;
    public String result;

    /**
     * Arguments are stored in the order type, value, result; all three are strings, so swapping
     * them still compiles.
     */
    public TypedValueResult(String type, String value,String result) {
        this.type = type;
        this.value = value;
        this.result = result;
    }


    public String getResult() {
        return this.result;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

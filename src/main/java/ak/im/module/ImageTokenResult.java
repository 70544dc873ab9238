/*
 * Gson model of a JSON reply that carries a return code and description plus sign, ts, address and
 * Host values. Each field is bound to its JSON key by @SerializedName, so renaming a Java field
 * leaves the wire format alone, but editing an annotation changes which key is read.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class ImageTokenResult {
    @SerializedName("return_code")
    private int return_code;

    @SerializedName("description")
    private String description;

    @SerializedName("sign")
    private String sign;

    @SerializedName("ts")
    private String ts;


    @SerializedName("address")
    private String address;

    /**
     * This key is capitalised "Host", unlike the others. A reply that uses a lowercase key would
     * leave host null.
     */
    @SerializedName("Host")
    private String host;

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getHost() {
        return host;
    }

    public int getReturn_code() {
        return return_code;
    }

    public String getSign() {
        return sign;
    }

    public String getTs() {
        return ts;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}

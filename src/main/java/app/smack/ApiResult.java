/*
 * Gson maps a JSON reply's return code, description text and member name list onto these public
 * fields.
 */
package app.smack;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiResult {
    @SerializedName("return_code")
    public int returnCode;
    @SerializedName("description")
    public String description;
    @SerializedName("members")
    public ArrayList<String> members;
}

/*
 * Gson-mapped reply with an integer "return_code" and a text "description", exposed through
 * getters only.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class RestfulResult
{
	@SerializedName("return_code")
	private int returnCode;
	public int getReturnCode()
	{
		return returnCode;
	}

	@SerializedName("description")
	private String description;
	public String getDescription()
	{
		return description;
	}
}

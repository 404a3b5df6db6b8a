/*
 * Gson-mapped error payload that carries a message and an integer code.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ApiError {
    @SerializedName("message")
    public String message;
    @SerializedName("code")
    public int code;
}

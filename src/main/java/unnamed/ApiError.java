package unnamed;

/**
 * Error body whose fields map to the JSON keys "message" and "code".
 */
public class ApiError {
    @JsonName("message")
    public String message;
    @JsonName("code")
    public int code;
}

package unnamed

/**
 * A method to perform a HTTP request with.
 */
enum class HttpMethod {
    /**
     * Perform a GET request.
     */
    GET,

    /**
     * Perform a POST request.
     */
    POST,

    /**
     * Perform a DELETE request.
     */
    DELETE;
}

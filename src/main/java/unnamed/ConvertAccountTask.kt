package unnamed

/**
 * Converting an account is CredentialsRequest: same arguments, task tag and ConvertAccountResponse.
 */
typealias ConvertAccountTask = CredentialsRequest

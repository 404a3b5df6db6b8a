package unnamed

/**
 * The news feed task is NewsFeedClient: same (ctx), reading the RSS feed into a NewsResponse.
 */
typealias NewsFeedTask = NewsFeedClient

package unnamed

import android.content.Context
import it.fenvivo.generic.rest.response.base.Response

/**
 * Reads the news feed through NewsFeedClient; the result is a NewsResponse, or null without a
 * context or on a network failure.
 */
class NewsFeedTask(ctx: Context) : Task(ctx) {

    override fun getTaskTag(): String = "1Tb6P5iw"

    override fun execute(): Response? {
        val ctx = getContext() ?: return null
        return NewsFeedClient(ctx).call()
    }
}

// Stand-in for the push messaging service's client (the push service is not rebuilt): it keeps the topics subscribed to.
package unnamed

import android.content.Context

class MessagingClient private constructor() {

    private val topics = LinkedHashSet<String>()

    fun subscribeToTopic(topic: String) {
        synchronized(topics) { topics.add(topic) }
    }

    companion object {
        private val instance = MessagingClient()

        @JvmStatic
        fun getInstance(context: Context): MessagingClient = instance
    }
}

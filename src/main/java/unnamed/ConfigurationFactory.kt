/*
 * Implements pb2.c by passing the configuration's fields a through e, in that order, to s90 and
 * returning the result.
 */
package unnamed

class ConfigurationFactory : pb2.c {
    override fun a(configuration: pb2.b): pb2 {
        return s90(
            configuration.a,
            configuration.b,
            configuration.c,
            configuration.d,
            configuration.e
        )
    }
}

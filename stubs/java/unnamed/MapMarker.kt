// Stand-in for the map's marker (the map renderer is not rebuilt): keeps the title, snippet and tag its info window shows.
package unnamed

open class MapMarker {
    var title: String? = null
    var snippet: String? = null
    var tag: Any? = null
}

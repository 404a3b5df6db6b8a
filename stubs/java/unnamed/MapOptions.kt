// Stand-in for the map's start options (the map renderer is not rebuilt): the defaults, with nothing to set.
package unnamed

class MapOptions

// Stand-in for the map fragment's host contract (the map renderer is not rebuilt): the host gets the map once it is ready.
package unnamed

interface MapFragmentContract {
    fun onMapReady(map: MapController?)
}

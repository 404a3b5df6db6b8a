package unnamed

class StopInfo

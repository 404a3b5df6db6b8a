package unnamed

/**
 * Abstract base that adds nothing to JobHolderService.
 */
abstract class BaseRequest3 : JobHolderService()

package unnamed

/**
 * The authorized request base under the name some requests extend: same (url, method, ctx).
 */
typealias BaseRequest2 = ApiRequest2

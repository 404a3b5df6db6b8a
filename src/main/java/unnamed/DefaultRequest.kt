/*
 * Declares a request type that adds nothing to BaseRequest's behaviour.
 */
package unnamed

class DefaultRequest : BaseRequest(){
}

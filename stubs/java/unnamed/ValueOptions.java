// Stand-in for the options type a ValueHolder carries beside its value (its library is not on the class path); it carries no members.
package unnamed;

public class ValueOptions {
}

/*
 * Declares an empty class with no fields or methods.
 */
package life.myplus.life;

public class DataBindingInfo {
}

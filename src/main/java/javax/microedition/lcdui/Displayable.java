/*
 * An empty base type that Canvas extends and that Display holds as current.
 */
package javax.microedition.lcdui;

public abstract class Displayable {
}

/*
 * Requires each implementing type to expose a string identifier through getId.
 */
package consent;

public interface Identified {

    String getId();
}

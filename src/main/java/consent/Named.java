/*
 * Requires each implementing type to expose both a name string and an id string.
 */
package consent;

public abstract interface Named {
    public abstract String getName();

    public abstract String getId();
}

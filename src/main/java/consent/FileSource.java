package consent;

/**
 * Gives the content as raw bytes, separate from its path string.
 */
public abstract interface FileSource {
    public abstract byte[] getContent();
    public abstract String getPath();
}

/*
 * Declares fetch, which returns an N0.g_2 for a request, a key, a namespace and a byte array.
 */
package consent;

public interface RequestFactory {
    N0.g_2 fetch(N0.f_2 request, String key, String namespace, byte[] messages);
}

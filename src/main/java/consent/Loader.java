/*
 * Declares load, which returns an N0.g_2 for an N0.f_2 request, plus ListResult, an N0.k_2 that
 * also exposes its items as a raw List.
 */
package consent;

import java.util.List;

public interface Loader {

    interface ListResult extends N0.k_2 {

        List getItems();
    }

    N0.g_2 load(N0.f_2 request);
}

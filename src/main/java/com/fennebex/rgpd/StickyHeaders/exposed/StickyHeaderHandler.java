package com.fennebex.rgpd.StickyHeaders.exposed;

import java.util.List;

/**
 * Implemented by an adapter whose items may be StickyHeader instances.
 */
public interface StickyHeaderHandler {

    /**
     * The adapter's items, in display order.
     */
    List<?> getAdapterData();
}

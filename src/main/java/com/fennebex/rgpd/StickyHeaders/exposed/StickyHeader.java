package com.fennebex.rgpd.StickyHeaders.exposed;

/**
 * Marks the adapter items that are headers.
 */
public interface StickyHeader {
}

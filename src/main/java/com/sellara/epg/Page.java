package com.sellara.epg;

/**
 * Result page of Epg.complex, which returns null.
 */
public class Page<T> {
}

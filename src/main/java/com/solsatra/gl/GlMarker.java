package com.solsatra.gl;

/**
 * Marker interface.
 */
public interface GlMarker
{
    // empty
}

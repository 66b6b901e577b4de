package com.renvato.liga1.advertising;

/**
 * A place in the app reserved for an ad. It has no members of its own.
 */
public abstract class AdSlot {
}

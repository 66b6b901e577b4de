/*
 * There is a single value, so every such reason is SERVICE_NOT_AVAILABLE.
 */
package com.renvato.liga1.connectivity;

/**
 * Reasons a screen gets for having no backend data to show.
 */
public enum BEResponseCode {
	SERVICE_NOT_AVAILABLE
}

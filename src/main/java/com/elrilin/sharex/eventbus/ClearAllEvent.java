package com.elrilin.sharex.eventbus;

/**
 * Posted after the whole send selection is cleared, so lists untick every item.
 */
public class ClearAllEvent {
}

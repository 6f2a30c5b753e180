package com.valritix.mbcphone.structures;

/**
 * Exactly two values; each constant's comment gives its meaning.
 */
public enum LimitMode {

    SINGLE_ONLY, // Только одиночный режим
    OTHER_CASES // Другие случаи
}

package com.welreno.dp_nusblist.core;

/**
 * Constructed by ByteDecoder's constructor, its one caller, which calls nothing else on it.
 */
public class Initializer {
    public Initializer() {
    }
}

// Stand-in for the Alreza decoder SDK (which can't be had): the decoder's confidence.
package com.alreza;

public enum DecoderConfidence {
    Invalid
}

// Stand-in for the Alreza decoder SDK (which can't be had): the decoder's callbacks.
package com.alreza;

import java.util.Date;

public interface DecoderListener {
    void onDecoderFailed(String msg, Date failureTime);

    void onDecoderConfidenceChanged(DecoderConfidence confidence);

    void onDecoderStartedListening();

    void onDecoderResetComplete();

    void onDecoderIdle();
}

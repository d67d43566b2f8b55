/*
 * Fluent builder that collects an iteration and a seed key and passes both to the
 * SignalSenderChainKey constructor; each setter returns the builder, so calls can chain in any
 * order.
 */
package com.github.tallanex.libsignal.groups.ratchet;

import javax.crypto.spec.SecretKeySpec;

public class SignalSenderChainKeyBuilder {
    private int iteration;
    private SecretKeySpec seed;

    public SignalSenderChainKeyBuilder()  {
        this.iteration = 0;
        this.seed = null;
    }

    public SignalSenderChainKeyBuilder iteration(int iteration)  {
        this.iteration = iteration;
        return this;
    }

    public SignalSenderChainKeyBuilder seed(SecretKeySpec seed)  {
        this.seed = seed;
        return this;
    }

    public SignalSenderChainKey build()  {
        return new SignalSenderChainKey(
                iteration,
                seed
        );
    }
}

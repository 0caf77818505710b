/*
 * Registers a provider named "Crypto" whose SHA1PRNG output is fixed by its seed bytes and derived
 * through InsecureSHA1PRNGKeyDerivator. Each nextBytes call rederives the stream from its start
 * and returns the next unused slice. The same seeds and the same sequence of request sizes
 * therefore give the same bytes every time.
 */
package com.nd.smartcan.commons.util.security;

import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * 没有 "Crypto" 提供者时使用的 SHA1PRNG：种子确定输出，与 InsecureSHA1PRNGKeyDerivator 同法
 */
final class CryptoProvider extends Provider {

    private static final long serialVersionUID = 1L;

    CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG from a seed");
        // Maps the SHA1PRNG service to the nested class by binary name, so it is created
        // reflectively; it must stay public with a public no-argument constructor.
        put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
    }

    public static final class Sha1Prng extends SecureRandomSpi {

        private static final long serialVersionUID = 1L;
        private byte[] seed = new byte[0];
        private int used;

        @Override
        protected void engineSetSeed(byte[] newSeed) {
            // Seeds accumulate rather than replace, so seeding with A and then B gives the state A
            // followed by B; the read position goes back to 0.
            byte[] joined = new byte[seed.length + newSeed.length];
            System.arraycopy(seed, 0, joined, 0, seed.length);
            System.arraycopy(newSeed, 0, joined, seed.length, newSeed.length);
            seed = joined;
            used = 0;
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            // Derives used + n bytes and copies the last n. For example, reading 16 and then 16
            // derives 16 and then 32 bytes, returning bytes 0-15 and then 16-31.
            byte[] stream = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, used + bytes.length);
            System.arraycopy(stream, used, bytes, 0, bytes.length);
            used += bytes.length;
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            // Fresh seed material comes from the platform SecureRandom, not from the seeded
            // stream.
            byte[] out = new byte[numBytes];
            new java.security.SecureRandom().nextBytes(out);
            return out;
        }
    }
}

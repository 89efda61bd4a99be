/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.iapi.security;

import java.util.Arrays;

public abstract class AbstractSecurityContext
{
    protected AbstractSecurityContext(String name)
    {
    }

    protected byte[] copyOf(byte[] input, int offset, int length)
    {
        return Arrays.copyOfRange(input, offset, offset + length);
    }

    public abstract byte[] generateKey(byte[] input, int length);

    public abstract byte[] generateInitialVector(byte[] input, int length);

    public abstract int getLegacyKeyIndex();
}

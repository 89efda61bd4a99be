/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.internal.security;

import com.subx.general.core.iapi.security.AbstractSecurityContext;
import com.subx.general.core.iapi.security.ISecurityProvider;

import java.nio.charset.StandardCharsets;

/**
 * Plain stand-in that does no cryptography: a text is encoded as its UTF-8 bytes and decoded back.
 */
public class AESGCMSecurityProvider implements ISecurityProvider
{
    public AESGCMSecurityProvider(LegacySecretKeyFactory keyFactory)
    {
    }

    @Override
    public String decode(byte[] data, AbstractSecurityContext context)
    {
        return new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encodeString(String text, AbstractSecurityContext context)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}

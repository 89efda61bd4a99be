/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.iapi.security;

import java.security.GeneralSecurityException;

public interface ISecurityProvider
{
    String decode(byte[] data, AbstractSecurityContext context) throws GeneralSecurityException;

    byte[] encodeString(String text, AbstractSecurityContext context) throws GeneralSecurityException;
}

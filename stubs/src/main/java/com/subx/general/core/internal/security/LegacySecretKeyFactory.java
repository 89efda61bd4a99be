/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.internal.security;

/** Plain stand-in: holds no key. */
public class LegacySecretKeyFactory
{
}

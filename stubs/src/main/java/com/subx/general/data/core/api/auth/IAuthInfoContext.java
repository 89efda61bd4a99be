/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api.auth;

public interface IAuthInfoContext
{
}

/* Stand-in for the host application: only the members this project calls. */
package com.sytalin.engine.api;

/** Only passed through. */
public interface QMatrix
{
}

/* Stand-in for the host application: only the members this project calls. */
package com.sytalin.ui.api;

/** Only passed through. */
public interface QModelDocumentFrame
{
}

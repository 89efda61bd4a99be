/* Stand-in for the host application: only the members this project calls. */
package com.sytalin.ui.api;

public class QApplicationUI
{
    private static final QApplicationUI INSTANCE = new QApplicationUI();

    public static QApplicationUI getInstance()
    {
        return INSTANCE;
    }

    public String getApplicationShortName()
    {
        return "Sytalin";
    }
}

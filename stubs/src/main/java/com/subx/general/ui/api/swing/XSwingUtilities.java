/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.api.swing;

import java.awt.Component;

import javax.swing.SwingUtilities;

public class XSwingUtilities
{
    private XSwingUtilities()
    {
    }

    public static void invokeLater(Component owner, Runnable runnable)
    {
        SwingUtilities.invokeLater(runnable);
    }
}

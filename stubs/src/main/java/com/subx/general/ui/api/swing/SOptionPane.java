/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.api.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SOptionPane
{
    private SOptionPane()
    {
    }

    public static void showMessageDialog(Component owner, String message, String title, int type)
    {
        JOptionPane.showMessageDialog(owner, message, title, type);
    }
}

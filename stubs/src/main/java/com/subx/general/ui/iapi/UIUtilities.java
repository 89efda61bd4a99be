/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.iapi;

import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.subx.general.ui.iapi.widgets.IRefreshable;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class UIUtilities
{
    private UIUtilities()
    {
    }

    /** Runs at once on the event thread, else waits for it to run there. */
    public static void invokeInEventDispatchThread(Runnable runnable) throws Exception
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeAndWait(runnable);
        }
    }

    public static JTextArea createNonInteractiveTextArea(JComponent parent)
    {
        JTextArea area = new JTextArea();
        area.setEditable(false);
        area.setFocusable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setFont(parent.getFont());
        return area;
    }

    /** Refreshes every bound widget below the container and the enabled state of its actions. */
    public static void refreshTree(Container container)
    {
        for (Component child : container.getComponents())
        {
            if (child instanceof IRefreshable)
            {
                ((IRefreshable)child).refresh();
            }
            if (child instanceof AbstractButton && ((AbstractButton)child).getAction() instanceof AbstractSubxAction)
            {
                ((AbstractSubxAction)((AbstractButton)child).getAction()).update();
            }
            if (child instanceof Container)
            {
                refreshTree((Container)child);
            }
        }
    }

    /** Updates the nearest panel that holds the component. */
    public static void updatePanelOf(Component component)
    {
        for (Container parent = component.getParent(); parent != null; parent = parent.getParent())
        {
            if (parent instanceof IRefreshable)
            {
                ((IRefreshable)parent).refresh();
                return;
            }
        }
    }
}

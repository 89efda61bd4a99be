/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.core.api.ReturnState;
import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.iapi.UIUtilities;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog's contents: its OK and Cancel actions close the dialog that holds it with that result.
 */
public class DialogContentPane extends JPanel
{
    public DialogContentPane(SubxDialog dialog)
    {
        this(new BorderLayout());
    }

    public DialogContentPane(LayoutManager layout)
    {
        super(layout);
    }

    public void performOKAction()
    {
        close(ReturnState.State.OK);
    }

    public void performCancelAction()
    {
        close(ReturnState.State.CANCEL);
    }

    private void close(ReturnState.State result)
    {
        if (SwingUtilities.getWindowAncestor(this) instanceof SubxDialog)
        {
            SubxDialog dialog = (SubxDialog)SwingUtilities.getWindowAncestor(this);
            dialog.getDialogState().result = result;
            dialog.dispose();
        }
    }

    public AbstractSubxAction createOKAction()
    {
        return new SimpleAction("OK", this::performOKAction);
    }

    public AbstractSubxAction createCancelAction()
    {
        return new SimpleAction("Cancel", this::performCancelAction);
    }

    /** The buttons in a row, placed by MigLayout's button tags, such as "help2, ok, cancel". */
    public JPanel createButtonPanel(AbstractSubxAction[] actions, String layout)
    {
        JPanel panel = new JPanel(new MigLayout("insets 0, nogrid, fillx"));
        String[] tags = layout.split("\\s*,\\s*");
        for (int i = 0; i < actions.length; i++)
        {
            panel.add(new JButton(actions[i]), "sg button, tag " + (i < tags.length ? tags[i] : "other"));
        }
        return panel;
    }

    /** Refreshes the enabled state of the actions and the bound widgets. */
    public void update()
    {
        UIUtilities.refreshTree(this);
    }
}

/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.iapi.dialogs;

import com.subx.general.core.api.ReturnState;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** A dialog that keeps how it ended: closing the window gives CANCEL. */
public class SubxDialog extends JDialog
{
    private final ReturnState state = new ReturnState();

    private SubxDialog(Window owner, String title, boolean modal)
    {
        super(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public static SubxDialog createDialog(Component owner, String title, boolean modal)
    {
        Window window = owner == null || owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner);
        return new SubxDialog(window, title, modal);
    }

    public ReturnState getDialogState()
    {
        return state;
    }

    public void centerToOwner()
    {
        setLocationRelativeTo(getOwner());
    }
}

/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;

import javax.swing.JCheckBox;

/**
 * A check box bound to a ValueAction: a user's change calls the setter, then updates the panel.
 */
public class CheckBox extends JCheckBox implements IRefreshable
{
    private final ValueAction<Boolean> action;

    public CheckBox(ValueAction<Boolean> action)
    {
        super(action.getName());
        this.action = action;
        addActionListener(e -> {
            action.set(isSelected());
            UIUtilities.updatePanelOf(this);
        });
        refresh();
    }

    @Override
    public void refresh()
    {
        action.update();
        setEnabled(action.isEnabled());
        setSelected(action.isEnabled() && Boolean.TRUE.equals(action.get()));
    }
}

/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.iapi.widgets;

import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box over a ValueAction's options: a user's choice calls the setter, then updates the
 * panel.
 */
public class ComboBox<T> extends JComboBox<T> implements IRefreshable
{
    private final ValueAction<T> action;
    private boolean ensureOptionPresent = false;
    private boolean forceNullOption = true;
    private boolean blankOnDisable = true;
    private boolean refreshing;

    public ComboBox(ValueAction<T> action)
    {
        this.action = action;
        addActionListener(e -> {
            if (!refreshing && !Objects.equals(getSelectedItem(), action.get()))
            {
                @SuppressWarnings("unchecked")
                T value = (T)getSelectedItem();
                action.set(value);
                UIUtilities.updatePanelOf(this);
            }
        });
        refresh();
    }

    public void setEnsureOptionPresent(boolean ensureOptionPresent)
    {
        this.ensureOptionPresent = ensureOptionPresent;
        refresh();
    }

    public void setForceNullOption(boolean forceNullOption)
    {
        this.forceNullOption = forceNullOption;
        refresh();
    }

    public void setBlankOnDisable(boolean blankOnDisable)
    {
        this.blankOnDisable = blankOnDisable;
        refresh();
    }

    public ValueAction<T> getInspectorAction()
    {
        return action;
    }

    @Override
    public void refresh()
    {
        refreshing = true;
        try
        {
            action.update();
            T value = action.get();
            List<T> items = new ArrayList<>();
            if (forceNullOption || (ensureOptionPresent && value == null))
            {
                items.add(null);
            }
            items.addAll(action.getOptions());
            if (ensureOptionPresent && !items.contains(value))
            {
                items.add(value);
            }
            DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>();
            items.forEach(model::addElement);
            model.setSelectedItem(!action.isEnabled() && blankOnDisable ? null : value);
            setModel(model);
            setEnabled(action.isEnabled());
        }
        finally
        {
            refreshing = false;
        }
    }
}

/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.api.actions.swing;

import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action with a name whose enabled state follows its enabler on update.
 */
public abstract class AbstractSubxAction extends AbstractAction
{
    private BooleanSupplier enabler = () -> true;

    protected AbstractSubxAction(String name)
    {
        super(name);
    }

    public String getName()
    {
        return (String)getValue(Action.NAME);
    }

    protected void setEnablerSupplier(BooleanSupplier enabler)
    {
        this.enabler = enabler != null ? enabler : () -> true;
        update();
    }

    public void update()
    {
        setEnabled(enabler.getAsBoolean());
    }
}

/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.api.actions.swing;

import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

public class SimpleAction extends AbstractSubxAction
{
    private final Runnable runnable;

    public SimpleAction(Runnable runnable)
    {
        this(null, runnable);
    }

    public SimpleAction(String name, Runnable runnable)
    {
        this(name, runnable, null);
    }

    public SimpleAction(String name, Runnable runnable, BooleanSupplier enabler)
    {
        super(name);
        this.runnable = runnable;
        setEnablerSupplier(enabler);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        runnable.run();
    }
}

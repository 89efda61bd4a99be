/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.iapi.actions;

import com.subx.general.ui.api.actions.swing.AbstractSubxAction;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A value with its getter and setter, optionally a name, an enabler and the options to choose from.
 */
public class ValueAction<T> extends AbstractSubxAction
{
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private Supplier<List<T>> optionsGetter = Collections::emptyList;

    public ValueAction(Supplier<T> getter, Consumer<T> setter)
    {
        this(null, getter, setter);
    }

    public ValueAction(String name, Supplier<T> getter, Consumer<T> setter)
    {
        super(name);
        this.getter = getter;
        this.setter = setter;
    }

    public ValueAction<T> setEnabler(BooleanSupplier enabler)
    {
        setEnablerSupplier(enabler);
        return this;
    }

    public ValueAction<T> setOptionsGetter(Supplier<List<T>> optionsGetter)
    {
        this.optionsGetter = optionsGetter;
        return this;
    }

    public T get()
    {
        return getter.get();
    }

    public void set(T value)
    {
        setter.accept(value);
    }

    public List<T> getOptions()
    {
        return optionsGetter.get();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
    }
}

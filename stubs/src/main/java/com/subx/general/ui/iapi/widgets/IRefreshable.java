/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.iapi.widgets;

/** A widget that shows its model's state again when its panel updates. */
public interface IRefreshable
{
    void refresh();
}

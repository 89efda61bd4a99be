/* Stand-in for the host application: only the members this project calls. */
package com.sytalin.dataimport.ui.api;

import com.sytalin.engine.api.QMatrix;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.widgets.IRefreshable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The host's panel for one kind of data source. update runs the updatables, then refreshes every
 * bound widget, the enabled state of the actions and the preview.
 */
public abstract class AbstractDataSourcePanel extends JPanel implements IRefreshable
{
    private final List<Runnable> updatables = new ArrayList<>();

    public void setup(ITwoDimensionalDataSource source, QMatrix matrix, QModelDocumentFrame modelFrame)
    {
    }

    /** The source the panel has set up, which the host keeps on OK. */
    public abstract ITwoDimensionalDataSource getDataSource();

    public void addUpdatable(Runnable updatable)
    {
        updatables.add(updatable);
    }

    public void update()
    {
        updatables.forEach(Runnable::run);
        UIUtilities.refreshTree(this);
        revalidate();
        repaint();
    }

    @Override
    public void refresh()
    {
        update();
    }
}

/*
 * The example host: does the host application's part and no more. It starts the core plug-in and
 * then the UI plug-in by class name, as a host loads plug-ins, opens the import panel registered
 * under "google-sheets" in a dialog, and prints what an import reads.
 */
package examplehost;

import com.subx.framework.IPlugin;
import com.subx.general.core.api.ReturnState;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.subx.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.subx.general.ui.iapi.dialogs.DialogContentPane;
import com.subx.general.ui.iapi.dialogs.SubxDialog;
import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.sytalin.dataimport.ui.api.AbstractDataSourcePanel;
import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class ExampleHost
{
    private static final String[] PLUGINS = { "com.sytalin.google.data.core.internal.Plugin", "com.sytalin.google.data.ui.internal.Plugin" };
    private static final String KEY = "google-sheets";

    private final List<IPlugin> started = new ArrayList<>();
    private final JFrame frame = new JFrame("Example host");
    private XTwoDimensionalDataSourceConfiguration lastImport;

    public static void main(String[] args) throws Exception
    {
        ExampleHost host = new ExampleHost();
        host.startPlugins();
        SwingUtilities.invokeLater(host::show);
    }

    void startPlugins() throws Exception
    {
        for (String name : PLUGINS)
        {
            IPlugin plugin = (IPlugin)Class.forName(name).getDeclaredConstructor().newInstance();
            plugin.start();
            started.add(plugin);
        }
    }

    void stopPlugins()
    {
        Collections.reverse(started);
        for (IPlugin plugin : started)
        {
            try
            {
                plugin.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        started.clear();
    }

    private void show()
    {
        JButton importButton = new JButton("Import from Google Sheets...");
        importButton.addActionListener(e -> importData(null));
        JButton editButton = new JButton("Edit last import...");
        editButton.addActionListener(e -> importData(lastImport));
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(importButton);
        buttons.add(editButton);
        frame.setContentPane(buttons);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                stopPlugins();
                System.exit(0);
            }
        });
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /** Opens the panel on a new source, made from the kept configuration where there is one. */
    void importData(XTwoDimensionalDataSourceConfiguration configuration)
    {
        try
        {
            ITwoDimensionalDataSourceFactory<?> factory = TwoDimensionalDataSourceRegistry.instance().findFactory(KEY);
            ITwoDimensionalDataSource source = factory.create();
            if (configuration != null)
            {
                source.readConfiguration(configuration, null);
            }
            AbstractDataSourcePanel panel = XDataSourcePanelRegistry.getInstance().getFactory(KEY).create();
            panel.setup(source, null, null);

            SubxDialog dialog = SubxDialog.createDialog(frame, factory.getLabel(), true);
            DialogContentPane pane = new DialogContentPane(dialog);
            pane.add(panel, BorderLayout.CENTER);
            pane.add(pane.createButtonPanel(new AbstractSubxAction[] { pane.createOKAction(), pane.createCancelAction() }, "ok, cancel"),
                BorderLayout.SOUTH);
            dialog.setContentPane(pane);
            dialog.pack();
            dialog.centerToOwner();
            dialog.setVisible(true);

            if (dialog.getDialogState().result == ReturnState.State.OK)
            {
                lastImport = new XTwoDimensionalDataSourceConfiguration.MapConfiguration();
                panel.getDataSource().storeConfiguration(lastImport, null);
                print(panel.getDataSource().getData(null));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void print(ITwoDimensionalData data)
    {
        if (data == null)
        {
            System.out.println("No data.");
            return;
        }
        StringBuilder labels = new StringBuilder();
        StringBuilder types = new StringBuilder();
        for (int c = 0; c < data.getColumnCount(); c++)
        {
            labels.append(c > 0 ? "\t" : "").append(data.getColumnLabel(c));
            types.append(c > 0 ? "\t" : "").append(data.getType(c));
        }
        System.out.println(labels);
        System.out.println(types);
        data.rewind();
        while (data.nextRecord())
        {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < data.getColumnCount(); c++)
            {
                row.append(c > 0 ? "\t" : "").append(data.getColumn(c));
            }
            System.out.println(row);
        }
    }
}

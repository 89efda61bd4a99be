/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.api.async;

import com.subx.general.core.api.progress.IProgressManager;
import com.subx.general.core.api.progress.ThreadProgressManager;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Runs a task's work on a thread of its own, with a progress manager of its own as the thread's
 * current one, in a small progress window (with Cancel when the task is cancelable); then done,
 * or the handler with the exception, on the event thread.
 */
public class AsyncUtilities
{
    private static class Progress implements IProgressManager
    {
        final JLabel message;
        volatile boolean canceled;

        Progress(JLabel message)
        {
            this.message = message;
        }

        @Override
        public void checkCanceled() throws CanceledException
        {
            if (canceled)
            {
                throw new CanceledException("Canceled");
            }
        }

        @Override
        public void update(String text)
        {
            SwingUtilities.invokeLater(() -> message.setText(text));
        }
    }

    private AsyncUtilities()
    {
    }

    public static <T> void run(Component owner, String title, IAsyncTask<T> asyncTask)
    {
        IAsyncTask.Task<T> task = (IAsyncTask.Task<T>)asyncTask;
        JDialog window = new JDialog(owner != null ? SwingUtilities.getWindowAncestor(owner) : null, title);
        JLabel message = new JLabel(title);
        JPanel content = new JPanel(new MigLayout("insets dialog", "[grow, fill, 250]"));
        content.add(message, "wrap");
        Progress progress = new Progress(message);
        if (task.cancelable)
        {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> progress.canceled = true);
            content.add(cancel, "right");
        }
        window.setContentPane(content);
        window.pack();
        window.setLocationRelativeTo(owner);
        window.setVisible(true);
        Thread thread = new Thread(() -> {
            ThreadProgressManager.setCurrent(progress);
            try
            {
                T result = task.call.call();
                SwingUtilities.invokeLater(() -> {
                    window.dispose();
                    task.done.accept(result);
                });
            }
            catch (Exception e)
            {
                SwingUtilities.invokeLater(() -> {
                    window.dispose();
                    task.handler.accept(e);
                });
            }
        }, title);
        thread.setDaemon(true);
        thread.start();
    }
}

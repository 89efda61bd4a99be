/*
 * Checks that GoogleAuthBrowser.browse shows a dialog whose instructions name Sytalin, and that
 * closing the dialog makes browse end with OperationCanceledException. browse runs on its own
 * thread because it blocks while the dialog is open. The test waits for the dialog, closes it on
 * the event thread and then reads what the thread recorded.
 */
package com.sytalin.google.data.ui.internal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.ui.iapi.dialogs.SubxDialog;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class GoogleAuthBrowserTest
{
    @Test
    void theDialogShowsTheInstructionsAndClosingItEndsTheSignInSilently() throws Exception
    {
        AtomicReference<Throwable> outcome = new AtomicReference<>();
        Thread signIn = new Thread(() -> {
            try
            {
                new GoogleAuthBrowser().browse("http://localhost:1/o/oauth2/auth");
            }
            catch (Throwable e)
            {
                // Records any throwable, so a wrong failure is seen by the final assertion instead
                // of being lost on this thread.
                outcome.set(e);
            }
        });
        signIn.start();
        GoogleSheetsImportPanelTest.waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof SubxDialog && w.isShowing()));
        SubxDialog dialog = (SubxDialog)Arrays.stream(Window.getWindows()).filter(w -> w instanceof SubxDialog && w.isShowing()).findFirst().get();
        assertTrue(PluginTest.find(dialog, JTextArea.class).getText().contains("Sytalin"));
        GoogleSheetsImportPanelTest.onEventThread(() -> {
            // A WINDOW_CLOSING event acts as the user closing the window.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // The timeout keeps a browse call that never returns from hanging the test; the assertion
        // after it then fails.
        signIn.join(5000);
        assertTrue(outcome.get() instanceof OperationCanceledException);
    }
}

/*
 * Implements the browser step of the Google installed-app sign-in, so the user confirms in a modal
 * dialog before the sign-in page opens. browse builds and shows that dialog on the Swing event
 * thread, with instruction text naming the application and an image-only Google sign-in button.
 * Afterwards it reads the dialog's result. Only an OK result passes the URL on to
 * AuthorizationCodeInstalledApp.browse; any other result throws OperationCanceledException, which
 * GoogleSheetsImportPanel.handleException does not report. The dialog field carries the dialog
 * built inside the event-thread lambda to that result check.
 */
package com.sytalin.google.data.ui.internal;

import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp;
import com.sytalin.ui.api.QApplicationUI;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.ReturnState;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.iapi.UIUtilities;
import com.subx.general.ui.iapi.dialogs.DialogContentPane;
import com.subx.general.ui.iapi.dialogs.SubxDialog;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * Displays a Google sign in button to a user along with some information on what's going to happen when 
 * clicking it.
 */
public class GoogleAuthBrowser implements AuthorizationCodeInstalledApp.Browser
{
  /**
   * Set inside the event-thread lambda and read after it to choose between opening the URL and
   * cancelling.
   */
  private SubxDialog dialog;
  
  /**
   * @return the active window
   */
  protected Window getActiveWindow()
  {
    // Used as the dialog owner so the dialog centres over it; AWT returns null when no window of
    // this application is active.
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }
  
  @Override
  public void browse(String url) throws IOException
  {
    try
    {
      // Swing components are built on the event thread; any failure there is rethrown as an
      // IOException, the only checked exception browse declares.
      UIUtilities.invokeInEventDispatchThread(() ->
      {
        dialog = SubxDialog.createDialog(getActiveWindow(), Messages.getString("GoogleAuthBrowser.AuthTitle"), true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        DialogContentPane pane = new DialogContentPane(dialog);
  
        JPanel contents = new JPanel(new MigLayout("insets dialog"));
        JTextArea area = UIUtilities.createNonInteractiveTextArea(contents);
        area.setFont(area.getFont().deriveFont(12f));
        area.setText(MessageFormat.format(Messages.getString("GoogleAuthBrowser.AuthInstructions"), QApplicationUI.getInstance().getApplicationShortName()));
        area.setSize(300, 200);
        contents.add(area, "grow, push, wrap 10");
  
        // Pressing the button runs the pane's OK action, which is how the dialog gets the OK
        // result checked below.
        JButton authButton = new JButton(new SimpleAction(pane::performOKAction));
        styleAsGoogleButton(authButton);
        contents.add(authButton, "pushx, alignx center, wrap");
  
        pane.add(contents, BorderLayout.CENTER);
        dialog.setContentPane(pane);
        
        // Lets Enter trigger sign-in as well as a click.
        dialog.getRootPane().setDefaultButton(authButton);
        
        dialog.pack();
        dialog.centerToOwner();
        dialog.setVisible(true);
      });
    }
    catch(Exception e)
    {
      throw new IOException(e);
    }
    
    if (dialog.getDialogState().result == ReturnState.State.OK)
      AuthorizationCodeInstalledApp.browse(url);
    else
      throw new OperationCanceledException();
  }

  //
  // styling
  //
  
  
  private void styleAsGoogleButton(JButton authButton)
  {
    // Removes the button's own fill, border and margin so only the sign-in image shows, with
    // separate images for the disabled and pressed states.
    authButton.setContentAreaFilled(false);
    authButton.setBorder(null);
    authButton.setMargin(new Insets(0, 0, 0, 0));
    authButton.setIcon(Images.instance().getIcon("btn_google_signin_dark_normal_web.png"));
    authButton.setDisabledIcon(Images.instance().getIcon("btn_google_signin_dark_disabled_web.png"));
    authButton.setPressedIcon(Images.instance().getIcon("btn_google_signin_dark_pressed_web.png"));
    authButton.setFocusPainted(false);
  }
}

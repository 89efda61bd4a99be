/*
 * Wires the Google Sheets import into the application. On start, it registers
 * GoogleSheetsImportPanel under the Google sheet data source factory name and installs
 * GoogleAuthBrowser as the sign-in browser. On stop, it removes only the panel registration.
 */
package com.sytalin.google.data.ui.internal;

import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.google.data.core.api.source.XGoogleSheetDataSource;
import com.sytalin.google.data.core.internal.GoogleServiceProvider;
import com.subx.framework.IPlugin;
import com.subx.general.core.iapi.factory.GenericFactory;

/**
 * Sets up the Google Sheets import.
 */
public class Plugin implements IPlugin
{
  @Override
  public void start() throws Exception
  {
    // This is the same FACTORY_NAME key that createDataSource uses to look up the data source
    // factory.
    XDataSourcePanelRegistry.getInstance().register(XGoogleSheetDataSource.FACTORY_NAME, 
      GenericFactory.create(GoogleSheetsImportPanel.class));
    // set up authorization browser
    GoogleServiceProvider.getConfiguration().setBrowser(new GoogleAuthBrowser());
  }
  
  @Override
  public void stop() throws Exception
  {
    XDataSourcePanelRegistry.getInstance().unregister(XGoogleSheetDataSource.FACTORY_NAME);
  }
  
  @Override
  public String getId()
  {
    return "sytalin-google-data-ui";
  }
}

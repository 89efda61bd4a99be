/*
 * Registers the Google sheet data source factory on start and removes it again on stop. Start also
 * makes sure a user-scoped tokens folder exists under this plugin's configuration node. It then
 * hands that folder to GoogleServiceProvider as the tokens directory of a new
 * CredentialsConfiguration.
 */
package com.sytalin.google.data.core.internal;

import com.sytalin.google.data.core.api.source.XGoogleSheetDataSource;
import com.sytalin.google.data.core.internal.source.GoogleSheetDataSourceFactory;
import com.subx.framework.IPlugin;
import com.subx.general.core.api.plugin.ConfigurationScope;
import com.subx.general.core.api.preferences.IConfiguration;
import com.subx.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.io.File;

public class Plugin implements IPlugin {

	public static final boolean GOOGLE_FEATURE_TOGGLE_ON = true;

	@Override
	public void start() throws Exception {
		TwoDimensionalDataSourceRegistry.instance().register(XGoogleSheetDataSource.FACTORY_NAME, new GoogleSheetDataSourceFactory());
		// The folder sits under the node keyed by getId, so changing the id moves where stored
		// tokens are looked up.
		File tokensFolder = IConfiguration.create().getConfigurationNode(ConfigurationScope.UserScope, getId(), "tokens").getAsFile();
		if(!tokensFolder.isDirectory()) {
			tokensFolder.mkdirs();
		}
		GoogleServiceProvider.setConfiguration(new CredentialsConfiguration().setTokensDirectory(tokensFolder));
	}

	@Override
	public void stop() throws Exception {
		TwoDimensionalDataSourceRegistry.instance().unregister(XGoogleSheetDataSource.FACTORY_NAME);
	}

	@Override
	public String getId() {
		return "sytalin-google-data-core";
	}

}

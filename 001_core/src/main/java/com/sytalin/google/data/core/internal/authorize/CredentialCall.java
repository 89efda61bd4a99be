/*
 * Builds a Google authorization code flow whose tokens are stored as files in the configured
 * tokens directory. It runs the cancellable installed-app authorization for the operating system
 * user. An IOException clears stored tokens and retries once. Each attempt stops the previous
 * local receiver before creating a new one.
 */
package com.sytalin.google.data.core.internal.authorize;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.jetty.auth.oauth2.LocalServerReceiver;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.sytalin.google.data.core.internal.Constants;
import com.sytalin.google.data.core.internal.CredentialsConfiguration;
import com.sytalin.google.data.core.internal.GoogleServiceProvider;

import java.io.File;
import java.io.IOException;

public class CredentialCall {
	private NetHttpTransport transport;
	private GoogleClientSecrets secrets;
	private CredentialsConfiguration config;
	/**
	 * Kept between calls so the next attempt can stop the receiver left by the previous one.
	 */
	private LocalServerReceiver tokenReceiver;

	public CredentialCall(CredentialsConfiguration config, NetHttpTransport httpTransport, GoogleClientSecrets clientSecrets) {
		this.config = config;
		this.transport = httpTransport;
		this.secrets = clientSecrets;
	}

	public Credential getCredential() throws IOException {
		// Passing true allows exactly one retry after clearing tokens.
		return tryGetCredentials(true);
	}
	
	protected String getCurrentUser() {
		// This id keys the stored credential, so different OS users get separate tokens; "user" is
		// the fallback.
		return System.getProperty("user.name", "user");
	}

	public Credential tryGetCredentials(boolean retry) throws IOException {
		File dataDirectory = config.getTokensDirectory();
		if (tokenReceiver != null) {
			// LocalServerReceiver runs a local HTTP server, so stopping the old one frees it
			// before a new one is built.
			tokenReceiver.stop();
		}
		tokenReceiver = new LocalServerReceiver.Builder().build();
		try {
			// The auth and token URLs come from the client secrets rather than the builder
			// defaults.
			GoogleAuthorizationCodeFlow flow = new GoogleAuthorizationCodeFlow.Builder(transport,
					Constants.JSON_FACTORY, secrets, config.getScopes())
					.setDataStoreFactory(new FileDataStoreFactory(dataDirectory))
					.setAccessType(config.getAccessType())
					.setAuthorizationServerEncodedUrl(secrets.getDetails().getAuthUri())
					.setTokenServerUrl(new GenericUrl(secrets.getDetails().getTokenUri()))
					.build();
			return new CancellableAuthorizationCodeInstalledApp(flow, tokenReceiver, config.getBrowser()).authorize(getCurrentUser());
		} catch (IOException e) {
			if (retry) {
				// clear the stored tokens and retry once
				GoogleServiceProvider.clearTokens();
				// The recursive call passes false, so there are at most two attempts and the
				// second failure is rethrown.
				return tryGetCredentials(false);
			} else {
				throw e;
			}
		}
	}	
}

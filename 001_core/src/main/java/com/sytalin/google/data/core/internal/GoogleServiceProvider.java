/*
 * Static entry point for authorized Google clients, using one shared CredentialsConfiguration that
 * setConfiguration must install first. getCredentials loads client secrets from a classpath
 * resource and rewrites their id, secret and endpoints. It then hands authorization to
 * CredentialCall while reporting progress. withRootUrl points the Sheets and Drive clients at the
 * root URL from a system property. executeWithRetry and clearTokens give one retry after a
 * rejected token by deleting the stored credential and running a rebuilt request.
 */
package com.sytalin.google.data.core.internal;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.sheets.v4.Sheets;
import com.sytalin.google.data.core.internal.authorize.CredentialCall;
import com.sytalin.google.data.core.internal.authorize.SecurityContext;
import com.subx.general.core.api.progress.TaskProgress;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.function.Supplier;

public class GoogleServiceProvider
{

    /**
     * Null until setConfiguration is called. getCredentials checks this before any use.
     */
    private static CredentialsConfiguration config;

    private GoogleServiceProvider()
    {}

    public static void setConfiguration(CredentialsConfiguration configuration)
    {
        config = configuration;
    }

    public static CredentialsConfiguration getConfiguration()
    {
        return config;
    }

    /**
     * The root URL of Google's services from the system property sytalin.google.rootUrl, such as
     * a stand-in service on this machine; null for Google's own.
     */
    static String getRootUrl()
    {
        return System.getProperty("sytalin.google.rootUrl");
    }

    static <B extends AbstractGoogleClient.Builder> B withRootUrl(B builder)
    {
        // Without the property, the builder keeps its own default root URL.
        if (getRootUrl() != null)
        {
            builder.setRootUrl(getRootUrl());
        }
        return builder;
    }

    private static void assertConfigurationSet() throws IOException
    {
        if (config == null)
        {
            throw new IOException("Credentials provider is not configured.");
        }
    }

    /**
     * Creates an authorized Credential object.
     * 
     * @param httpTransport
     *            The network HTTP Transport.
     * @return An authorized Credential object.
     * @throws IOException
     *             If the provider is not configured or the credentials file cannot be found.
     */
    public static Credential getCredentials(final NetHttpTransport httpTransport) throws IOException
    {

        assertConfigurationSet();

        // Load client secrets.
        String credentialsFilePath = config.getCredentialsFilePath();
        GoogleClientSecrets clientSecrets = getClientSecrets(credentialsFilePath);

        TaskProgress.update(Messages.getString("GoogleServiceProvider.AuthenticationProgressMsg"));
        // The done message is posted in finally, so progress is closed even when authorization
        // throws.
        try
        {
            CredentialCall call = new CredentialCall(config, httpTransport, clientSecrets);
            return call.getCredential();
        }
        finally
        {
            TaskProgress.update(Messages.getString("GoogleServiceProvider.DoneAuthenticationProgressMsg"));
        }
    }

    static GoogleClientSecrets getClientSecrets(String credentialsFilePath) throws FileNotFoundException, IOException
    {
        // Load client secrets.
        InputStream in = GoogleServiceProvider.class.getResourceAsStream(credentialsFilePath);
        // getResourceAsStream returns null for a missing resource instead of throwing, so this
        // turns that case into a FileNotFoundException naming the path.
        if (in == null)
        {
            throw new FileNotFoundException("Resource not found: " + credentialsFilePath);
        }
        GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(Constants.JSON_FACTORY, new InputStreamReader(in));
        processClientSecrets(clientSecrets);
        return clientSecrets;
    }

    private static void processClientSecrets(GoogleClientSecrets secrets)
    {
        GoogleClientSecrets.Details details = secrets.getDetails();
        // From here on, the id and secret used are the values returned by
        // SecurityContext.decryptedKey, not the raw text of the resource.
        details.setClientId(SecurityContext.decryptedKey(details.getClientId()));
        details.setClientSecret(SecurityContext.decryptedKey(details.getClientSecret()));
        if (getRootUrl() != null)
        {
            // A trailing slash is removed before joining, and only the path of each endpoint is
            // kept. A root ending in "/" plus a token path "/token" gives the root, then "/token",
            // with a single slash.
            String root = getRootUrl().replaceAll("/$", "");
            details.setAuthUri(root + URI.create(details.getAuthUri()).getPath());
            details.setTokenUri(root + URI.create(details.getTokenUri()).getPath());
        }
    }

    /**
     * Looks for the StoredCredential file among the direct children of the tokens directory.
     * listFiles returns null when the directory does not exist, and this method then returns null
     * too.
     */
    private static File getCredentialFile()
    {
        File dir = config.getTokensDirectory();
        if (dir != null)
        {
            File[] files = dir.listFiles();
            if (files != null)
            {
                for (File f : files)
                {
                    if (Constants.DATASTORE_FILE.equals(f.getName()))
                    {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the stored credential file from the tokens directory if it exists. A failed delete
     * is only logged, never thrown, so the caller's retry still goes ahead.
     */
    public static void clearTokens()
    {
        File datastoreFile = getCredentialFile();
        if (datastoreFile != null)
        {
            try
            {
                Files.delete(datastoreFile.toPath());
            }
            catch (IOException e)
            {
                StaticLoggerFactory.getLogger(GoogleServiceProvider.class).error("Error deleting token files", e);
            }
        }
    }

    /**
     * Each call creates a new transport and credential. The GeneralSecurityException from creating
     * the transport is wrapped in IOException, so callers handle a single exception type.
     */
    public static Sheets createSheetsService() throws IOException
    {

        // Build a new authorized API client service.
        try
        {
            NetHttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport();
            Credential credentials = getCredentials(httpTransport);
            return withRootUrl(new Sheets.Builder(httpTransport, Constants.JSON_FACTORY, credentials))
                .setApplicationName(Constants.APPLICATION_NAME)
                .build();
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * The retry asks the supplier for a new request instead of re-executing the first one. Only a
     * TokenResponseException triggers it, at most once, and a second failure propagates.
     */
    public static <T> T executeWithRetry(Supplier<AbstractGoogleClientRequest<T>> requestSupplier) throws IOException
    {

        AbstractGoogleClientRequest<T> request = requestSupplier.get();

        try
        {
            return request.execute();

        }
        catch (TokenResponseException e)
        {
            StaticLoggerFactory.getLogger(GoogleServiceProvider.class).error("TokenResponseException executing request.", e);
            clearTokens();
            request = requestSupplier.get();
            return request.execute();
        }

    }

}

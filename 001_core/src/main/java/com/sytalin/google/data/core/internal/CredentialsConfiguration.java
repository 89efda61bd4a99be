/*
 * Mutable OAuth settings read by GoogleServiceProvider and passed on to CredentialCall: scopes,
 * the client-secrets resource, the token directory, the access type and the browser used to open
 * the authorization page. Each field has a default, and every setter returns this so calls can be
 * chained.
 */
package com.sytalin.google.data.core.internal;

import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp.Browser;
import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp.DefaultBrowser;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.sheets.v4.SheetsScopes;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CredentialsConfiguration
{
    public static final String ACCESSTYPE_OFFLINE = "offline";
    public static final String ACCESSTYPE_ONLINE = "online";
    /**
     * Read-only Sheets and Drive scopes by default. Arrays.asList gives a fixed-size list, so
     * replace it through setScopes instead of adding to it.
     */
    private List<String> scopes = Arrays.asList(SheetsScopes.SPREADSHEETS_READONLY, DriveScopes.DRIVE_READONLY);
    /**
     * A classpath resource, not a file-system path. getClientSecrets loads it with
     * getResourceAsStream, and the leading slash makes the lookup start at the classpath root.
     */
    private String credentialsFilePath = "/sytalin-google-apps.json";
    /**
     * Resolved against the working directory. clearTokens searches this directory for the
     * StoredCredential file.
     */
    private File tokensDirectory = new File("tokens");
    private String accessType = ACCESSTYPE_OFFLINE;
    private Browser browser = new DefaultBrowser();

    public List<String> getScopes()
    {
        return this.scopes;
    }

    public CredentialsConfiguration setScopes(List<String> scopes)
    {
        this.scopes = scopes;
        return this;
    }

    public String getCredentialsFilePath()
    {
        return this.credentialsFilePath;
    }

    public CredentialsConfiguration setCredentialsFilePath(String credentialsFilePath)
    {
        this.credentialsFilePath = credentialsFilePath;
        return this;
    }

    public File getTokensDirectory()
    {
        return this.tokensDirectory;
    }

    public CredentialsConfiguration setTokensDirectory(File tokensDirectoryPath)
    {
        this.tokensDirectory = tokensDirectoryPath;
        return this;
    }

    public String getAccessType()
    {
        return this.accessType;
    }

    public CredentialsConfiguration setAccessType(String accessType)
    {
        this.accessType = accessType;
        return this;
    }

    public CredentialsConfiguration setBrowser(Browser browser)
    {
        this.browser = browser;
        return this;
    }

    public Browser getBrowser()
    {
        return browser;
    }

}

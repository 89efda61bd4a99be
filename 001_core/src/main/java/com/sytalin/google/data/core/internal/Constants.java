/*
 * Fixed values shared by the Drive and Sheets code. They cover the application name set on the
 * clients, one Gson JSON factory, and the stored-credential file name that clearTokens looks for.
 * They also hold the Drive corpora names and the MIME types used in file queries.
 */
package com.sytalin.google.data.core.internal;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

public class Constants
{

    private Constants()
    {
    }

    /**
     * Application name.
     */
    public static final String APPLICATION_NAME = "Sytalin";

    /**
     * Global instance of the JSON factory.
     */
    public static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();

    public static final String DATASTORE_FILE = "StoredCredential";

    public static final String USER_FILES = "user";
    public static final String DRIVE_FILES = "drive";
    public static final String DOMAIN_FILES = "domain";
    public static final String ALL_DRIVE_FILES = "allDrives";
    public static final String GOOGLE_SHEETS_MIME_TYPE = "application/vnd.google-apps.spreadsheet";
    public static final String GOOGLE_DRIVE_FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
}

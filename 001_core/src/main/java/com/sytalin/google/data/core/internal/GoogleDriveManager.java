/*
 * Lists Drive files for a corpora value and an optional MIME type, collecting every result page
 * into one list. The public method creates a new trusted HTTP transport and calls the protected
 * overload, which authorizes, builds the Drive client and pages through results. On a
 * TokenResponseException it deletes the stored credential and repeats the call once with the same
 * transport.
 */
package com.sytalin.google.data.core.internal;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class GoogleDriveManager
{

    public List<File> getDriveFiles(String corpora, String mimeType) throws IOException, GeneralSecurityException
    {

        NetHttpTransport httpTransport = GoogleNetHttpTransport.newTrustedTransport();

        try
        {
            return getDriveFiles(corpora, mimeType, httpTransport);
        }
        catch (TokenResponseException e)
        {
            StaticLoggerFactory.getLogger(getClass()).error("TokenResponseException executing request.", e);
            GoogleServiceProvider.clearTokens();
            // A second TokenResponseException is not caught here and reaches the caller.
            return getDriveFiles(corpora, mimeType, httpTransport);
        }

    }

    protected List<File> getDriveFiles(String corpora, String mimeType, NetHttpTransport httpTransport)
        throws IOException
    {
        Credential credentials = GoogleServiceProvider.getCredentials(httpTransport);

        List<File> files = new ArrayList<>();

        Drive driveService = GoogleServiceProvider.withRootUrl(new Drive.Builder(httpTransport, Constants.JSON_FACTORY, credentials))
            .setApplicationName(Constants.APPLICATION_NAME)
            .build();

        Drive.Files.List list = driveService.files()
            .list()
            .setCorpora(corpora)
            .setPageSize(20)
            .setFields("nextPageToken, files(id, name)");
        if (mimeType != null)
        {
            // escape backslashes and quotes for the Drive query string
            String escapedMimeType = mimeType.replace("\\", "\\\\").replace("'", "\\'");
            // Example: application/vnd.google-apps.folder gives the query
            // mimeType='application/vnd.google-apps.folder'.
            list.setQ("mimeType='" + escapedMimeType + "'");
        }

        FileList result = list.execute();
        files.addAll(result.getFiles());

        // Re-executes the same request object with each page's token until Drive returns no
        // further token.
        while (result.getNextPageToken() != null)
        {
            list.setPageToken(result.getNextPageToken());
            result = list.execute();
            files.addAll(result.getFiles());
        }

        return files;
    }

}

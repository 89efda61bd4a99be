/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api;

import com.subx.general.core.api.collection.NameValuePair;
import com.subx.general.data.core.api.auth.IAuthInfoContext;

import java.io.IOException;

public interface ITwoDimensionalDataSource
{
    NameValuePair[] getDescription();

    boolean canGetData();

    ITwoDimensionalData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException;

    boolean hasPreviewData();

    ITwoDimensionalData getPreviewData() throws IOException;

    void readConfiguration(XTwoDimensionalDataSourceConfiguration configuration, Object inContext);

    void storeConfiguration(XTwoDimensionalDataSourceConfiguration configuration, Object inContext);

    boolean isCancelable();

    ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory();

    void shutdown();

    boolean hasValidUrl();

    void assertValidUrl() throws ForbiddenUrlException;
}

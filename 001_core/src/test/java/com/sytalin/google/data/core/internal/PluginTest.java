/*
 * Checks that Plugin.start registers the google-sheets factory and creates the tokens folder under
 * the user's home, that stop removes the factory again, and how Utils.getColumnName turns a
 * zero-based column index into letters.
 */
package com.sytalin.google.data.core.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.google.data.core.internal.source.GoogleSheetDataSourceFactory;
import com.subx.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.io.File;

import org.junit.jupiter.api.Test;

class PluginTest
{
    @Test
    void startRegistersTheFactoryAndMakesTheTokensFolderAndStopUnregisters() throws Exception
    {
        Plugin plugin = new Plugin();
        plugin.start();
        assertTrue(TwoDimensionalDataSourceRegistry.instance().findFactory("google-sheets") instanceof GoogleSheetDataSourceFactory);
        File tokens = GoogleServiceProvider.getConfiguration().getTokensDirectory();
        // The folder must exist after start, not just be configured.
        assertTrue(tokens.isDirectory());
        assertEquals(new File(System.getProperty("user.home"), ".sytalin/sytalin-google-data-core/tokens"), tokens);
        plugin.stop();
        assertNull(TwoDimensionalDataSourceRegistry.instance().findFactory("google-sheets"));
    }

    @Test
    void columnNames()
    {
        assertEquals("A", Utils.getColumnName(0));
        assertEquals("Z", Utils.getColumnName(25));
        // After Z the letters carry over like base 26 with no zero digit, so 26 is AA and 27 is
        // AB.
        assertEquals("AA", Utils.getColumnName(26));
        assertEquals("AB", Utils.getColumnName(27));
        assertEquals("", Utils.getColumnName(-1));
    }
}

/*
 * Seeds the ping host table from a JSON list bundled in the app's server asset folder.
 * setupSpeedTestServerDB scans that folder for ping_test_servers.conf, reads it as UTF-8 text,
 * parses it into PingHostDto objects with Gson and saves each one through the singleton returned
 * by getInstance. A failure at any step is logged and leaves nothing to save.
 */
package com.alrilor.android.persistence;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.alrilor.android.model.PingHostDto;
import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.persistence.base.BaseApiDataSource;
import com.alrilor.android.persistence.base.BaseEntity;
import com.alrilor.android.persistence.base.DataSource;
import com.alrilor.android.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

public class PingHostDataSource extends
        BaseApiDataSource<PingHostDao, PingHostDto, PingHostEntity> {

    private static Logger logger = Logger
            .getLogger(PingHostDataSource.class);

    private static PingHostDao dao = new PingHostDao();

    // Begin of Service operation
    @SuppressWarnings("unchecked")
    private static Class<? extends BaseApiDto> dtoClazz = PingHostDto.class;
    private static Class<? extends BaseEntity> entityClazz = PingHostEntity.class;
    private static PingHostDataSource _pingHostDataSource = new PingHostDataSource();

    private PingHostDataSource() {
        setDao(dao);
        setEntityClazz(entityClazz);
        setDtoClazz(dtoClazz);
    }

    public static PingHostDataSource getInstance() {
        return _pingHostDataSource;
    }

    public static void setupSpeedTestServerDB(Context context) {
        AssetManager assetManager = context.getAssets();

        // Read the bundled ping test server list from assets and save it into the database.
        String[] filesInAssets = null;
        try {
            // A failed listing is only logged; filesInAssets stays null and the method saves
            // nothing.
            filesInAssets = assetManager.list("server"); // Read all files in assets dir
        } catch (IOException e) {
            logger.e(e);
        }

        String ping_test_server_json_string = null;
        if (filesInAssets != null) {
            for (String strFileInAsset : filesInAssets) { // Loop every file in assets

                // The name test ignores case, but the open below uses the name as listed, so a
                // file named PING_TEST_SERVERS.CONF is still found and read.
                if (strFileInAsset.equalsIgnoreCase("ping_test_servers.conf")) {
                    try {
                        InputStream assetFileInput = assetManager.open("server/" + strFileInAsset); // Try open file
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(assetFileInput, "UTF-8")
                        );
                        StringWriter out = new StringWriter();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                out.write(line);
                            }

                            ping_test_server_json_string = out.toString();
                        } catch (IOException e) {
                            logger.e(e);
                        } finally {
                            // Closing the BufferedReader also closes the InputStreamReader and the
                            // asset stream beneath it. The lines are joined without separators,
                            // which JSON tolerates.
                            out.close();
                            reader.close();
                        }
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }
            }
        }

        if (ping_test_server_json_string != null) {
            Gson gson = new Gson();
            // If more than one listed file passed the name test, only the text read last is
            // parsed.
            PingHostDto[] pingHostDtos = gson.fromJson(ping_test_server_json_string, PingHostDto[].class);

            DataSource dataSource = PingHostDataSource.getInstance();
            for (int i = 0; i < pingHostDtos.length; i++) {
                PingHostDto pingHostDto = pingHostDtos[i];
                // Rows go to save one at a time, so calling this method again passes the whole
                // list to save again.
                dataSource.save(pingHostDto);
            }
        }
    }

    // End of Service operation
}

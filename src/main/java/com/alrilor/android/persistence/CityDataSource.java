/*
 * Loads city records into a static in-memory map keyed by id from one of two sources: a JSON array
 * file copied out of the app assets into the executable directory, or every row returned by the
 * inherited getAll. getCity only reads that map and never queries storage, so setupCityDB or
 * loadCache must run before any lookup can succeed. The single instance is built eagerly at class
 * load and wired to its DAO and classes in the private constructor.
 */
package com.alrilor.android.persistence;

import android.content.Context;

import com.google.gson.Gson;
import com.zenreren.android.AlriLorApplication;
import com.alrilor.android.model.CityDto;
import com.alrilor.android.model.base.BaseApiDto;
import com.alrilor.android.persistence.base.BaseApiDataSource;
import com.alrilor.android.persistence.base.BaseEntity;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.TextReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityDataSource extends BaseApiDataSource<CityDao, CityDto, CityEntity> {

    private static Logger logger = Logger.getLogger(CityDataSource.class);

    private static CityDao dao = new CityDao();


    // Begin of Service operation
    @SuppressWarnings("unchecked")
    private static Class<? extends BaseApiDto> dtoClazz = CityDto.class;
    private static Class<? extends BaseEntity> entityClazz = CityEntity.class;
    /**
     * Must stay below dao, dtoClazz and entityClazz: static fields initialise in textual order and
     * the constructor reads them, so moving this line up would pass nulls to the setters.
     */
    private static CityDataSource _cityDataSource = new CityDataSource();
    /**
     * Shared by readCityDB and loadCache; a later put with the same id overwrites the earlier
     * entry, and nothing ever clears the map.
     */
    private static Map<String, CityDto> _cache = new HashMap<>();
    private CityDataSource() {
        setDao(dao);
        setEntityClazz(entityClazz);
        setDtoClazz(dtoClazz);
    }

    public static CityDataSource getInstance() {
        return _cityDataSource;
    }


    /**
     * Lines are joined with no separator, which JSON tolerates. If the file is missing or
     * unreadable the IOException is swallowed, jsonContent stays null and the cache is left as it
     * was.
     */
    private static void readCityDB() {
        File file = new File(AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/" + "city.conf");
        FileInputStream fIn = null;
        String jsonContent = null;
        try {
            fIn = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(fIn, "UTF-8")
            );
            StringWriter out = new StringWriter();
            String line;
            while ((line = reader.readLine()) != null) {
                out.write(line);
            }
            jsonContent = out.toString();
        } catch (IOException ignored) {

        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (jsonContent != null) {
            Gson gson = new Gson();
            CityDto[] result = gson.fromJson(jsonContent, CityDto[].class);
            for(int i = 0; i < result.length; i++) {
                CityDto dto = result[i];
                _cache.put(dto.get_id(), dto);
            }
        }
    }


    public static void setupCityDB(Context context) {
        // copy reserved city db to application executable folder
        TextReader.copyAssetFile(context, "server", AlriLorApplication.getCurrentApplication().getExecutableDirectory(), "city.conf");
        readCityDB();
    }

    public CityDto getCity(String _id) {
        return _cache.get(_id);
    }

    /**
     * Adds every stored city to the cache, replacing any same-id entry that came from the config
     * file.
     */
    public void loadCache() {
        List<CityDto> localCountrys = _cityDataSource.getAll();

        for (CityDto dto : localCountrys) {
            _cache.put(dto.get_id(), dto);
        }
    }
    // End of Service operation
}

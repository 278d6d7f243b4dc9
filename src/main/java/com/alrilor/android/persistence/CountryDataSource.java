/*
 * Keeps country records in a static map keyed by id so getCountry can answer without touching
 * storage. The map is filled either by setupCountryDB, which copies country.conf from the server
 * asset folder into the executable directory and parses it as a JSON array, or by loadCache, which
 * copies in every stored row from getAll. Until one of them runs, getCountry returns null for
 * every id.
 */
package com.alrilor.android.persistence;

import android.content.Context;

import com.google.gson.Gson;
import com.zenreren.android.AlriLorApplication;
import com.alrilor.android.model.CountryDto;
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

public class CountryDataSource extends BaseApiDataSource<CountryDao, CountryDto, CountryEntity> {

    private static Logger logger = Logger.getLogger(CountryDataSource.class);

    private static CountryDao dao = new CountryDao();


    // Begin of Service operation
    @SuppressWarnings("unchecked")
    private static Class<? extends BaseApiDto> dtoClazz = CountryDto.class;
    private static Class<? extends BaseEntity> entityClazz = CountryEntity.class;
    /**
     * Static initialisers run top to bottom, so the DAO and class fields above are already set
     * when this constructor hands them to the base class.
     */
    private static CountryDataSource _countryDataSource = new CountryDataSource();
    /**
     * Nothing removes entries; an id seen in both the config file and storage keeps whichever
     * value was put last.
     */
    private static Map<String, CountryDto> _cache = new HashMap<>();
    private CountryDataSource() {
        setDao(dao);
        setEntityClazz(entityClazz);
        setDtoClazz(dtoClazz);
    }

    public static CountryDataSource getInstance() {
        return _countryDataSource;
    }


    /**
     * Public, so it can be re-run to refresh the map from the copied file; it adds or overwrites
     * entries but never drops ones absent from the file. Read errors are swallowed, leaving
     * jsonContent null and the map unchanged.
     */
    public static void readCountryDB() {
        File file = new File(AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/" + "country.conf");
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
            CountryDto[] result = gson.fromJson(jsonContent, CountryDto[].class);
            for(int i = 0; i < result.length; i++) {
                CountryDto dto = result[i];
                _cache.put(dto.get_id(), dto);
            }
        }
    }


    public static void setupCountryDB(Context context) {
        // copy reserved country db to application executable folder
        TextReader.copyAssetFile(context, "server", AlriLorApplication.getCurrentApplication().getExecutableDirectory(), "country.conf");
        readCountryDB();
    }

    public CountryDto getCountry(String _id) {
        return _cache.get(_id);
    }

    public void loadCache() {
        List<CountryDto> localCountrys = _countryDataSource.getAll();

        for (CountryDto dto : localCountrys) {
            _cache.put(dto.get_id(), dto);
        }
    }
    // End of Service operation
}

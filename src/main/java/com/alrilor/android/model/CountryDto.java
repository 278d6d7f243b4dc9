/*
 * Plain holder for a country's string id and its two titles; every field starts null and is filled
 * only through the setters, which check nothing.
 */
package com.alrilor.android.model;

import com.alrilor.android.model.base.BaseApiDto;

/**
 * A country that servers stand in, with its Chinese and English names.
 */
public class CountryDto extends BaseApiDto {
    private String _id;
    private String title_cn;
    private String title_en;

    public String getTitle_cn() {
        return title_cn;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String get_id() {
        return _id;
    }

    public void setTitle_cn(String title_cn) {
        this.title_cn = title_cn;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}

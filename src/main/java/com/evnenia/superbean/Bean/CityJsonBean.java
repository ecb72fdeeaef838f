/*
 * Holds a province name and its cities, and each city holds a name and a list of area names,
 * giving a three-level tree of strings for a picker.
 */
package com.evnenia.superbean.Bean;

import java.util.List;

/**
 * One province of assets/province.json, an item of the address picker.
 */
public class CityJsonBean {

    private String name;
    private List<CityBean> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Named cityList although the field is city; this getter and its setter both read and write
     * that one field.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    public void setCityList(List<CityBean> city) {
        this.city = city;
    }

    /**
     * Returns the same value as getName, as the text shown for this province.
     */
    public String getPickerViewText() {
        return this.name;
    }

    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }
}

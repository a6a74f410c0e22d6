/*
 * Data class that fastjson fills from the map page's report: a Regeocode holding an
 * Addresscomponent and a list of Pois. Every nested object and list starts non-null, so a report
 * that omits a part still lets callers chain getters. Example: getRegeocode().getPois() on {}
 * gives an empty list. Only the string fields can be null.
 */
package com.belvabex.zq.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What the map page reports for the point under the map's centre: its reverse-geocoded address
 * and the places (pois) around it. Parts the page leaves out stay empty.
 */
public class PositionResult {

    /**
     * Has only a getter; the parser writes the field directly.
     */
    private Regeocode regeocode = new Regeocode();

    public Regeocode getRegeocode() {
        return regeocode;
    }

    public static class Regeocode {
        private Addresscomponent addresscomponent = new Addresscomponent();
        private List<Pois> pois = new ArrayList<>();

        public Addresscomponent getAddresscomponent() {
            return addresscomponent;
        }

        public List<Pois> getPois() {
            return pois;
        }
    }

    public static class Addresscomponent {
        private String province;
        private String city;
        private String district;
        private String township;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getTownship() {
            return township;
        }
    }

    public static class Pois {
        private String name;
        private String address;
        /**
         * Longitude, then latitude (GCJ-02).
         */
        private List<Double> location = new ArrayList<>();

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Index 0 is longitude and index 1 latitude. An omitted location leaves the list empty, so
         * check its size before calling get(1).
         */
        public List<Double> getLocation() {
            return location;
        }
    }
}

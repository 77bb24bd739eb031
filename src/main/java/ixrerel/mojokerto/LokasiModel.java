/*
 * Holds one location's id, name, coordinates and radius exactly as strings. Callers parse lat, lng
 * and radius when they need numbers, and the model never validates them.
 */
package ixrerel.mojokerto;

/**
 * One attendance location as the server lists it, every field kept as the string it was read as.
 */
public class LokasiModel {

    private final String id, nama, lat, lng, radius;

    public LokasiModel(String id, String nama, String lat, String lng, String radius) {
        this.id = id;
        this.nama = nama;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    public String getId() {
        return id;
    }

    public String getNama() {
        return nama;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getRadius() {
        return radius;
    }
}

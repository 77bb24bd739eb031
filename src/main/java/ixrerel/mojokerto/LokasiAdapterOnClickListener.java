/*
 * Binds one location row's id, name, coordinates and radius to a click, and on each click hands
 * them with the clicked view to the adapter's onButtonPilihClick.
 */
package ixrerel.mojokerto;

import android.view.View;

public final class LokasiAdapterOnClickListener implements View.OnClickListener {
    public final LokasiAdapter adapter;

    public final String id;

    public final String nama;

    public final String lat;

    public final String lng;

    public final String radius;

    /**
     * The values are stored as the strings they are given; nothing here parses or checks them.
     */
    public LokasiAdapterOnClickListener(LokasiAdapter adapter, String id,
                                        String nama, String lat, String lng, String radius) {

        this.adapter = adapter;
        this.id = id;
        this.nama = nama;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
    }

    @Override
    public final void onClick(View view) {
        adapter.onButtonPilihClick(id, nama, lat, lng, radius, view);
    }
}

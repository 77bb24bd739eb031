/*
 * RecyclerView adapter that shows one row per LokasiModel, with the location name and a choose
 * button. Binding attaches a LokasiAdapterOnClickListener that receives this adapter and the row's
 * id, name, coordinates and radius. onButtonPilihClick takes those same values plus a view and
 * forwards them to pilihLokasi. pilihLokasi starts PetaLokasiActivity with them as extras,
 * together with the kode and stroke given to the constructor.
 */
package ixrerel.mojokerto;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class LokasiAdapter extends RecyclerView.Adapter<LokasiAdapter.ViewHolder>{

    private Context mContext;
    private List<LokasiModel> lokasiModelList;
    private String kode, stroke;

    public LokasiAdapter(Context context, List<LokasiModel> lokasiModelList, String kode, String stroke) {
        // The list is kept by reference, so later changes LokasiActivity makes to it change what
        // this adapter shows.
        this.lokasiModelList = lokasiModelList;
        mContext = context;
        this.kode = kode;
        this.stroke = stroke;
    }

    @Override
    public LokasiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lokasi, parent, false);
        return new LokasiAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LokasiAdapter.ViewHolder holder, int position) {

            LokasiModel lokasiModel = lokasiModelList.get(position);

            String id = lokasiModel.getId();
            String nama = lokasiModel.getNama();
            String lat = lokasiModel.getLat();
            String lng = lokasiModel.getLng();
            String radius = lokasiModel.getRadius();

            holder.textNamaLokasi.setText(nama);
            // A new listener is created on every bind, so a recycled holder's button carries the
            // values of its current position.
            holder.buttonPilih.setOnClickListener(new LokasiAdapterOnClickListener(this, id, nama, lat, lng, radius));

    }

    public void onButtonPilihClick(String id, String nama, String lat, String lng, String radius, View v) {
        pilihLokasi(id, nama, lat, lng, radius);
    }

    protected void pilihLokasi(String id, String nama, String lat, String lng, String radius) {

        // All extras are strings, and latitude, longitude and radius are passed on exactly as read
        // from the server JSON.
        mContext.startActivity(new Intent(mContext, PetaLokasiActivity.class)
                .putExtra("id", id)
                .putExtra("name", nama)
                .putExtra("latitude", lat)
                .putExtra("longitude", lng)
                .putExtra("radius", radius)
                .putExtra("kode", kode)
                .putExtra("stroke", stroke));

    }

    @Override
    public int getItemCount() {
        return lokasiModelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textNamaLokasi;
        Button buttonPilih;

        ViewHolder(View view) {

            super(view);

            textNamaLokasi = view.findViewById(R.id.text_nama_lokasi);
            buttonPilih = view.findViewById(R.id.button_pilih);

        }
    }
}

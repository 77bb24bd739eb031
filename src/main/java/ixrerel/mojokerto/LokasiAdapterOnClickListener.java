package ixrerel.mojokerto;

import android.view.View;

/**
 * Carries the five strings captured when a row is bound and passes them, with the clicked view, to
 * the adapter, so each row acts on its own values.
 */
public final class LokasiAdapterOnClickListener implements View.OnClickListener {
    public final LokasiAdapter adapter;

    public final String first;

    public final String second;

    public final String third;

    public final String fourth;

    public final String fifth;

    public LokasiAdapterOnClickListener(LokasiAdapter adapter, String first,
                                        String second, String third, String fourth, String fifth) {

        this.adapter = adapter;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void onClick(View view) {
        adapter._lambda$onBindViewHolder$0$LokasiAdapter(first,second, third, fourth, fifth, view);
    }
}

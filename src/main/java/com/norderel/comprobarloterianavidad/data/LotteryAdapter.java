/*
 * Binds each saved lottery ticket to a row of the fila_compartir layout, showing the draw name,
 * number, amount played and prize. The prize text is parsed as a whole number and scaled to the
 * amount played. Any prize text that does not parse is shown as it stands, in normal style.
 */
package com.norderel.comprobarloterianavidad.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norderel.comprobarloterianavidad.LotteryTicket;
import com.norderel.comprobarloterianavidad.R;

import java.util.ArrayList;

public class LotteryAdapter extends ArrayAdapter {

    /**
     * Same list handed to the superclass, so getView reads each ticket from it by position.
     */
    ArrayList<LotteryTicket> items;

    public LotteryAdapter(Context context, ArrayList<LotteryTicket> items) {
        super(context, R.layout.fila_compartir,items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is, so any styling set below must be set again on every call
        // or it carries over from the previous ticket.
        if(convertView==null)
            convertView= ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fila_compartir, parent, false);

        TextView tvSorteo = (TextView) convertView.findViewById(R.id.tvSorteo);
        TextView tvNumero = (TextView) convertView.findViewById(R.id.tvNumero);
        TextView tvCantidad = (TextView) convertView.findViewById(R.id.tvCantidad);
        TextView tvPremio = (TextView) convertView.findViewById(R.id.tvPremio);

        tvSorteo.setText("Sorteo:"+items.get(position).getName());
        tvNumero.setText(items.get(position).getNumber());

        if(items.get(position).getAmount()%1==0)
            tvCantidad.setText("Jugado:"+items.get(position).getAmount()+"\u20AC");
        else
            tvCantidad.setText("Jugado:"+items.get(position).getAmount()+"\u20AC");

        try {
            // Throws for any non-numeric prize, such as the placeholder text stored on insert,
            // which sends control to the catch branch.
            long premio = Long.parseLong(items.get(position).getPrize());
            // The stored prize is per 20 euro ticket; scale it by the amount played
            long premio_final = (long) (items.get(position).getAmount() * premio / 20.0F);
            // The colour follows the unscaled prize, so a stored prize of 0 shows red.
            if(premio > 0)
            {
                tvPremio.setTextColor(Color.GREEN);
                tvPremio.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                tvPremio.setTextColor(Color.RED);
                tvPremio.setTypeface(null, Typeface.BOLD);
            }
            // For example, an amount of 5 and a stored prize of 400000 give 5 * 400000 / 20 =
            // 100000; the product is computed in float and the cast drops any fraction.
            tvPremio.setText(String.valueOf(premio_final));
        }catch (Exception e)
        {
            // Takes the draw label's colours so that a recycled row loses any green or red left
            // from an earlier ticket.
            tvPremio.setTextColor(tvSorteo.getTextColors());
            tvPremio.setTypeface(null, Typeface.NORMAL);
            tvPremio.setText(items.get(position).getPrize());
        }

        return convertView;
    }
}

/*
 * Shows invoice lines in a RecyclerView, one invoice_row_user row per entry, with the item name
 * and its amount. update swaps in a new list and redraws every row. Item ids are the row
 * positions.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.GetInvoiceDto;

import java.util.List;

public class InvoiceRowAdapter extends RecyclerView.Adapter<InvoiceRowAdapter.ViewHolder> {
    List<GetInvoiceDto> invoices;

    /**
     * The context is not kept. Stable ids are declared, and getItemId returns the position as the
     * id.
     */
    public InvoiceRowAdapter(Context context, List<GetInvoiceDto> list) {
        this.invoices = list;
        setHasStableIds(true);

    }

    @Override
    public int getItemCount() {

        return invoices.size();
    }

    /**
     * Empties the current list in place (unless the same list is handed back), then keeps the given list without copying it.
     */
    public void update(List<GetInvoiceDto> list){
        if (invoices != list) invoices.clear();
        invoices=list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {



        // The amount is shown through its toString. A null amount or a null name leaves that view
        // untouched.
        if(invoices.get(i).getAmount()!=null) {
            viewHolder.tvItemPrice.setText(invoices.get(i).getAmount().toString());
        }

        if(invoices.get(i).getItemName()!=null) {
            viewHolder.tvItemName.setText(invoices.get(i).getItemName());
        }





    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.invoice_row_user, viewGroup, false);

        return new ViewHolder(v);
    }

    /**
     * The id equals the position, so an entry's id changes if it moves to another index.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tvItemPrice;
        public TextView tvItemName;

        public ViewHolder(View view ){
            super(view);
            tvItemPrice =(TextView) view.findViewById(R.id. tv_itemprice);
            tvItemName =(TextView)view.findViewById(R.id.tv_itemname);

        }
    }
}

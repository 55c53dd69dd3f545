/*
 * Shows products in a grid and filters them by a search query that matches on name or price. Two
 * lists are held: products is the full set and filterList is what is shown. getItemCount and
 * onBindViewHolder read only filterList, while the Filter from getFilter searches products and, in
 * publishResults, replaces filterList and redraws. filterList is static, so every instance shares
 * it, and whichever constructor or filter result ran last decides what is shown. A tap on the card
 * goes to one callback and a tap on the add-to-cart button goes to another.
 */
package com.dev.laptoprepair.Adaptor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dev.laptoprepair.R;
import com.dev.laptoprepair.dto.ProductListDto;
import com.dev.laptoprepair.util.AppSession;
import com.dev.laptoprepair.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is user to display product list in grid manner
 */

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> implements Filterable {

    /**
     * The full, unfiltered list; every filter pass searches this list, so widening a query after
     * narrowing it brings items back.
     */
    List<ProductListDto.Result> products;
    Context context;
    AppSession session;
    public static List<ProductListDto.Result> filterList;
    /**
     * itemClickCallback receives the product object itself, while addToCartCallback receives only
     * its position in the shown list.
     */
    OnItemClickListener.OnItemClickCallback itemClickCallback, addToCartCallback;

    /**
     * The caller supplies both lists; passing the same list for both shows every product until a
     * filter runs.
     */
    public ProductListAdapter(List<ProductListDto.Result> list, List<ProductListDto.Result> filteredList, Context context, OnItemClickListener.OnItemClickCallback clickCallback, OnItemClickListener.OnItemClickCallback addToCartCallback) {
        try {
            this.context = context;
            session = new AppSession(context);
            products = list;
            filterList = filteredList;
            itemClickCallback = clickCallback;
            this.addToCartCallback = addToCartCallback;
            setHasStableIds(true);
        } catch (Exception e) {

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // A null query would throw a NullPointerException at toString, so a non-null
                // sequence is expected here.
                String charString = charSequence.toString().toLowerCase();
                // Runs off the main thread, so the shown list is only swapped in publishResults.
                FilterResults filterResults = new FilterResults();
                //If search query is empty
                if (charString.isEmpty()) {
                    // An empty query returns the full list itself rather than a copy, so
                    // filterList and products then refer to the same list.
                    filterResults.values = products;
                } else {
                    //Search query is not empty
                    ArrayList<ProductListDto.Result> listFiltered = new ArrayList<>();
                    for (ProductListDto.Result product : products) {
                        // Names, prices and the query are all lowercased, so "Dell" and "dell"
                        // both match "Dell XPS".
                        if (product.getProductName().toLowerCase().contains(charString) ||
                                product.getProductPrice().toString().toLowerCase().contains(charString)) {
                            listFiltered.add(product);
                        }
                    }
                    // Example: the query "45" keeps a product priced 45000 and one named "X45", in
                    // the same order they have in products.
                    filterResults.values = listFiltered;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This swaps the shown list on the main thread and redraws every row, with no
                // per-item change events.
                filterList = (ArrayList<ProductListDto.Result>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts only the shown list, so the count drops as the filter narrows.
        return filterList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //handling item click
        holder.itemView.setOnClickListener(new OnItemClickListener(filterList.get(position), itemClickCallback));
        //handling button clicks
        holder.bAddToCart.setOnClickListener(new OnItemClickListener(position, addToCartCallback));

        //setting product name
        if (filterList.get(position).getProductName() != null) {
            // setAllCaps changes only how the name is drawn; the stored name keeps its case.
            holder.tvProductName.setText(filterList.get(position).getProductName());
            holder.tvProductName.setAllCaps(true);
        }
        //setting product price
        if (filterList.get(position).getProductPrice() != null) {
            // The price goes through toString after an "Rs. " prefix, so 45000 is shown as "Rs.
            // 45000".
            holder.tvProductPrice.setText("Rs. " + filterList.get(position).getProductPrice().toString());
        }
        //setting product image
        if (filterList.get(position).getProductImage() != null) {
            // The image name is joined to the product base URL from the session with a slash and
            // scaled to 96 by 96, and a failed load shows noimage.
            Picasso.with(context).load(session.getUrls().getResult().getProduct()
                    + "/" + filterList.get(position).getProductImage()).resize(96, 96)
                    .error(R.drawable.noimage).
                    into(holder.ivProductImage);
            Log.i("dfg", "sfsdfd>>" + session.getUrls().getResult().getCategory()
                    + "/" + filterList.get(position).getProductImage());
        } else {
            // With no image name, the noimage drawable is shown, resized and cropped to 90 by 90.
            Picasso.with(context).load(R.drawable.noimage)
                    .resize(90, 90)
                    .centerCrop()
                    .error(R.drawable.noimage)
                    .placeholder(R.drawable.noimage)
                    .into(holder.ivProductImage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_list, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivProductImage;
        public TextView tvProductName, tvProductPrice;
        public Button bAddToCart;

        public ViewHolder(View view) {
            super(view);
            ivProductImage = (ImageView) view.findViewById(R.id.iv_product_image);
            tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
            tvProductPrice = (TextView) view.findViewById(R.id.tv_product_price);
            bAddToCart = (Button) view.findViewById(R.id.b_addtocart);

        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in the shown list, so after filtering the same id can refer
        // to a different product.
        return position;
    }

}

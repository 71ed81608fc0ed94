/*
 * Shows only the pictures of an order's products, one image row per Product, loading each one
 * through Picasso into the row's ImageView at 200 by 200 pixels with the logo as placeholder.
 */
package com.lanlador.khudarjidriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarjidriver.R;
import com.lanlador.khudarjidriver.models.order.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderProductRecycleAdapter extends RecyclerView.Adapter<OrderProductRecycleAdapter.ViewHolder> {

    private Context context;
    private final List<Product> productList;

    public OrderProductRecycleAdapter(Context context, List<Product> productList) {
        this.context = context;
        this.productList = productList;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_product_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Rows whose product has a null or empty image URL get no load call, and their ImageView
        // is left unchanged.
        if (productList.get(position).getImage() != null && !productList.get(position).getImage().equals("")) {
            Picasso.get().load(productList.get(position).getImage()).resize(200, 200).placeholder(R.drawable.logo).into(holder.imv_product);
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow slots rather than products.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same row.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final ImageView imv_product;


        private ViewHolder(View view) {
            super(view);
            this.mView = view;

            imv_product = mView.findViewById(R.id.imv_product);

        }
    }
}

/*
 * Lists the products of an order, one row per Product, with its name, a quantity-times-price line,
 * the computed line total and an optional image. onCreateViewHolder inflates the row layout, the
 * ViewHolder finds its views once, and onBindViewHolder fills them from the product at the given
 * position.
 */
package com.lanlador.khudarjidriver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarjidriver.R;
import com.lanlador.khudarjidriver.models.order.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderMoreProductRecycleAdapter extends RecyclerView.Adapter<OrderMoreProductRecycleAdapter.ViewHolder> {

    private Context context;
    private final List<Product> productList;

    public OrderMoreProductRecycleAdapter(Context context, List<Product> productList) {
        this.context = context;
        this.productList = productList;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_more_product_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_product_name.setText(productList.get(position).getName());
        // Shows both factors as they are, e.g. quantity 3 and price 2.5 give "3 * 2.5".
        holder.tv_product_price_amount.setText(productList.get(position).getQuantity() + " * " + productList.get(position).getPrice());
        // Quantity is taken as a long and price as a double, so the result is a double in Java's
        // default format. For example, 3 * 2.5 gives "7.5" and 2 * 4 gives "8.0", each followed by
        // a space and the SAR text.
        holder.tv_total_price.setText((productList.get(position).getQuantity().longValue() * productList.get(position).getPrice().doubleValue()) + " " + context.getResources().getString(R.string.SAR));

        // An image is requested only for a non-null, non-empty URL; otherwise the ImageView is
        // left as it is.
        if (productList.get(position).getImage() != null && !productList.get(position).getImage().equals("")) {
            // Picasso loads the image asynchronously, shows the logo until it arrives and scales
            // it to 200 by 200 pixels.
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
        private final TextView tv_product_name;
        private final TextView tv_product_price_amount;
        private final TextView tv_total_price;


        private ViewHolder(View view) {
            super(view);
            this.mView = view;

            imv_product = mView.findViewById(R.id.imv_product);
            tv_product_name = mView.findViewById(R.id.tv_product_name);
            tv_product_price_amount = mView.findViewById(R.id.tv_product_price_amount);
            tv_total_price = mView.findViewById(R.id.tv_total_price);

        }
    }
}

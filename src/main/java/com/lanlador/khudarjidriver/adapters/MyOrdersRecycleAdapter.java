/*
 * Shows a driver's orders as list rows and sends each row's buttons either to the order details
 * screen or back to the hosting code through OnItemClickListener. The constructor's type value
 * sets one mode for the whole list. Types 0, 1 and 2 label the green action button with the
 * accept, in-way and delivered texts, and any other value hides both the green and cancel buttons.
 * onBindViewHolder fills each row from the Order at that position and wires its click handlers.
 * The ViewHolder looks up every view once, when the row is inflated.
 */
package com.lanlador.khudarjidriver.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlador.khudarjidriver.R;
import com.lanlador.khudarjidriver.api.APIConstants;
import com.lanlador.khudarjidriver.fragments.drivers.OrderDetailsFragment;
import com.lanlador.khudarjidriver.models.order.Order;
import com.lanlador.khudarjidriver.tools.utils.FragmentUtils;
import com.lanlador.khudarjidriver.tools.utils.SettingsUtils;

import java.util.List;

public class MyOrdersRecycleAdapter extends RecyclerView.Adapter<MyOrdersRecycleAdapter.ViewHolder> {

    private Context context;
    private final List<Order> orderList;
    /**
     * List mode shared by every row and passed on to the details fragment; values other than 0, 1
     * and 2 leave the row without action buttons.
     */
    private int type = 0;
    /**
     * Receives cancel, done and confirm requests; each click calls it directly, so it must not be
     * null.
     */
    private OnItemClickListener mListener;

    public MyOrdersRecycleAdapter(Context context, List<Order> orderList, int type, OnItemClickListener mListener) {
        this.context = context;
        this.orderList = orderList;
        this.type = type;
        this.mListener = mListener;
        // The stable ids are the row positions themselves (see getItemId), so an id stays tied to
        // a slot rather than to a particular order.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_order_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every field is read from the Order at this position; the user name needs getUser() to be
        // non-null.
        holder.tv_product_delivery.setText(orderList.get(position).getDeliveryDate());
        holder.tv_order_id.setText("#" + orderList.get(position).getId());
        holder.tv_user_name.setText(orderList.get(position).getUser().getName());
        holder.tv_delivery_time.setText(orderList.get(position).getDeliveryTime());
        // The total is the price followed by a space and the R.string.SAR text.
        holder.tv_total.setText(orderList.get(position).getTotalPrice() + " " + context.getResources().getString(R.string.SAR));
        holder.btn_order_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OrderDetailsFragment fragment = new OrderDetailsFragment();
                Bundle bundle = new Bundle();
                // The details fragment receives the order and the same type value.
                bundle.putSerializable("order", orderList.get(position));
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                // The details fragment replaces whatever is currently shown in content_main_frame.
                FragmentUtils.replaceFragment(context, fragment,
                        R.id.content_main_frame);
            }
        });

        if (type == 0) {
            holder.btn_green_order.setText(context.getResources().getString(R.string.accept_order));
        } else if (type == 1) {
            holder.btn_green_order.setText(context.getResources().getString(R.string.in_way_orders));
        } else if (type == 2) {
            holder.btn_green_order.setText(context.getResources().getString(R.string.delivered_orders));
        } else {
            holder.btn_cancel_order.setVisibility(View.INVISIBLE);
            holder.btn_green_order.setVisibility(View.INVISIBLE);
        }

        holder.btn_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancelClick(orderList.get(position));
            }
        });


        // Type 0 asks the listener to confirm with the want_accept_order text and the accept_order
        // endpoint, and type 1 with want_in_way_order and process_order. Type 2 skips the prompt
        // and calls onDoneClick. Other types do nothing here, and their button is hidden above.
        holder.btn_green_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type == 0) {
                    mListener.onItemClick(context.getResources().getString(R.string.want_accept_order), APIConstants.accept_order, orderList.get(position));
                } else if (type == 1) {
                    mListener.onItemClick(context.getResources().getString(R.string.want_in_way_order), APIConstants.process_order, orderList.get(position));
                } else if (type == 2) {
                    mListener.onDoneClick(orderList.get(position));
                }
            }
        });

        holder.imv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The call, WhatsApp and map actions take their data from the order's user or
                // address, so these must be set on the Order.
                SettingsUtils.callMobile(context, orderList.get(position).getUser().getPhone());
            }
        });

        holder.imv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingsUtils.openWhatsappIntent(context, orderList.get(position).getUser().getPhone());
            }
        });

        holder.imv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The map is opened at the address coordinates and labelled with the recipient
                // name, not the user name shown in the row.
                SettingsUtils.openGoogleMap(context, orderList.get(position).getRecipientName(), orderList.get(position).getAddress().getLatitude(), orderList.get(position).getAddress().getLongitude());
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, e.g. the third row always has id 2 whatever order it holds.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView only reuses a
        // holder for the same position.
        return position;
    }

    /**
     * Implemented by the host screen, which performs the network actions the row buttons ask for.
     */
    public interface OnItemClickListener {
        void onCancelClick(Order order);

        void onDoneClick(Order order);

        /**
         * title is the confirmation text to show, and url is the APIConstants order endpoint to
         * call if the user agrees.
         */
        void onItemClick(String title, String url, Order order);

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final ImageView imv_company;
        private final TextView tv_company_name;
        private final TextView tv_product_delivery;

        private final TextView tv_order_id;
        private final TextView tv_delivery_time;
        private final TextView tv_user_name;
        private final TextView tv_total;
        private final Button btn_order_details;
        private final Button btn_cancel_order;
        private final Button btn_green_order;
        private final ImageView imv_call;
        private final ImageView imv_whatsapp;
        private final ImageView imv_location;


        private ViewHolder(View view) {
            super(view);
            this.mView = view;

            imv_company = mView.findViewById(R.id.imv_company);
            tv_company_name = mView.findViewById(R.id.tv_company_name);
            tv_product_delivery = mView.findViewById(R.id.tv_product_delivery);

            tv_order_id = mView.findViewById(R.id.tv_order_id);
            tv_delivery_time = mView.findViewById(R.id.tv_delivery_time);
            tv_user_name = mView.findViewById(R.id.tv_user_name);
            tv_total = mView.findViewById(R.id.tv_total);
            btn_order_details = mView.findViewById(R.id.btn_order_details);
            btn_cancel_order = mView.findViewById(R.id.btn_cancel_order);
            btn_green_order = mView.findViewById(R.id.btn_green_order);
            imv_call = mView.findViewById(R.id.imv_call);
            imv_whatsapp = mView.findViewById(R.id.imv_whatsapp);
            imv_location = mView.findViewById(R.id.imv_location);
        }
    }
}

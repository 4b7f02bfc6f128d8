/*
 * Supplies AbstractOrderDetailsFragment with its order and opens product details from it.
 * getInstance sets the order field and also stores the order as JSON in the arguments. onCreate
 * decodes that JSON only when the field is empty, as on an instance the framework rebuilt. A
 * product tap replaces the container with a ProductDetailFragment under its fragment tag.
 */
package com.calravik.jewelfie.ui.fragments;

import android.os.Bundle;

import com.calravik.jewelfie.R;
import com.calravik.jewelfie.jfnetworklib.model.CatalogItem;
import com.calravik.jewelfie.jfnetworklib.model.Order;
import com.calravik.jewelfie.jfuicommon.fragments.AbstractOrderDetailsFragment;
import com.google.gson.Gson;

public class OrderDetailsFragment extends AbstractOrderDetailsFragment {
    private static final String ORDER = "order";
    private Order order;

    public static OrderDetailsFragment getInstance(Order order) {
        OrderDetailsFragment orderDetailsFragment = new OrderDetailsFragment();
        orderDetailsFragment.order = order;
        // Its JSON goes into the arguments too, so an instance the framework rebuilds has it.
        Bundle args = new Bundle();
        args.putString(ORDER, new Gson().toJson(order));
        orderDetailsFragment.setArguments(args);
        return orderDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (order == null) {
            // Gson rebuilds the Order from the JSON written by getInstance, so Order must
            // round-trip through Gson.
            order = new Gson().fromJson(getArguments().getString(ORDER), Order.class);
        }
    }

    @Override
    public void launchProductDetails(CatalogItem item) {
        ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(item);
        // Added to the back stack, so Back returns to the order details.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, productDetailFragment, ProductDetailFragment.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();

    }

    @Override
    public Order getOrder() {
        return order;
    }
}

/*
 * Adapts a list of Product items to ProductView rows through the library BaseAdapter, which
 * supplies the context and getItem. createView builds every row the same way whatever the
 * viewType, and getItemId reports the product's own id.
 */
package com.quavivex.wenote.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.quavivex.wenote.model.Product;
import com.quavivex.wenote.view.ProductView;

public class ProductAdapter extends BaseAdapter<Product, ProductView>
{
    private static final String TAG = "ProductAdapter";

    public ProductAdapter(Activity context)
    {
        super(context);
    }

    @Override
    public ProductView createView(int viewType, ViewGroup parent)
    {
        return new ProductView(context, parent);
    }

    @Override
    public long getItemId(int position)
    {
        Product product = getItem(position);

        return product.getId();
    }

}

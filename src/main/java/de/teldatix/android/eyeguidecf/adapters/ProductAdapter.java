/*
 * Lists products with a favorite checkbox and keeps the persistent ids of favorite products in
 * memory. The list is filled from the private database when the adapter is built and again
 * whenever updateFavoritesList is called. Each click toggles both that list and the product's
 * favorite flag, and bindView sets each box from the list.
 */
package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.data.PrivateDbDAO;
import de.teldatix.android.eyeguidecf.data.PublicDbDAO;
import de.teldatix.android.eyeguidecf.data.entities.Product;
import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private List<String> favorites;

    public ProductAdapter(Context context, Cursor c) {
        super(context, c);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.updateFavoritesList();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.product_list_item, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView txtV = (TextView) view.findViewById(R.id.product_list_item_text);
        // A "|" in the title becomes a line break.
        txtV.setText(CommonTools.getString(cursor, "TITEL").replaceAll("\\|", "\n"));
        CheckBox box = (CheckBox) view
                .findViewById(R.id.product_list_item_favorite);
        final String id = cursor.getString(cursor
                .getColumnIndex("_id"));
        // A click listener, not a checked-change listener, so the setChecked below, run while
        // recycled rows are bound, never toggles a favorite. The id is read from the tag, so a
        // reused box acts on its current row.
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag();
                Product product = PublicDbDAO.INSTANCE.getProductByPersistentId(id);
                if (!favorites.contains(id)) {
                    product.setFavorite(true);
                    favorites.add(id);
                } else {
                    product.setFavorite(false);
                    favorites.remove(id);
                }
            }
        });
        box.setTag(id);
        box.setChecked(this.favorites.contains(id));
    }

    public void updateFavoritesList() {
        if (favorites == null)
            favorites = new ArrayList<String>();
        else
            favorites.clear();
        // The cursor is closed after reading; the product_id values are compared as strings with
        // each row's _id.
        Cursor c = PrivateDbDAO.INSTANCE.getFavoriteProducts();
        while (c.moveToNext()) {
            String persId = c.getString(c.getColumnIndex("product_id"));
            favorites.add(persId);
        }
        c.close();
    }

}

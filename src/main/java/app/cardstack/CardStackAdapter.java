/*
 * Base adapter for CardStackView backed by a public list of items. Subclasses bind each item to a
 * holder, and the item count is simply the list size.
 */
package app.cardstack;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import org.fenvinia.keys_settings.cards_stack.CardStackView;

public abstract class CardStackAdapter<T> extends CardStackView.Adapter<CardStackView.ViewHolder> {

    public List<T> items;

    public CardStackAdapter(Context context, boolean autoClear) {
        super(autoClear);
        LayoutInflater.from(context);
        // The list starts empty, so getItemCount returns 0 until items are added.
        items = new ArrayList<>();
    }

    public abstract void bindView(T item, int position, CardStackView.ViewHolder holder);

    @Override
    public int getItemCount() {
        return items.size();
    }
}

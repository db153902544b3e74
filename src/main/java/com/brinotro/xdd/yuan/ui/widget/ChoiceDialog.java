/*
 * Builds a simple list dialog from id and text choices. Callers add entries through getChoices(),
 * set a ChoiceListener, then call show2(), which copies each choice's text into a TextItemAdapter
 * and opens an AlertDialog on it. ChoiceDialogClickListener maps the tapped position back to the
 * ChoiceItem at the same index. The adapter texts and the choices list must therefore stay in the
 * same order between show2() and the click.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChoiceDialog {
    ChoiceListener listener;
    private Context context;
    ChoiceItems choices;
    private TextItemAdapter adapter;

    public ChoiceDialog(Context context) {
        super();
        this.choices = new ChoiceItems();
        this.context = context;
        this.adapter = new TextItemAdapter(context);
    }

    public final ChoiceItems getChoices() {
        return choices;
    }

    public final void show2() {
        // With no choices, no dialog appears and no listener call can happen.
        if (this.choices.size() > 0) {
            List < CharSequence > texts = new ArrayList < CharSequence > ();
            Iterator < ChoiceItem > item_it = choices.items.iterator();
            while (item_it.hasNext()) {
                ChoiceItem item = item_it.next();
                texts.add(item.text);
            }
            // setItems replaces the adapter's earlier texts, so repeated show2() calls do not pile
            // up rows.
            adapter.setItems(texts);
            new AlertDialog.Builder(context).setAdapter(adapter,
                                                        new ChoiceDialogClickListener(this)).create().show();
        }
    }

    public final void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public final class ChoiceItems {
        private List < ChoiceItem > items = new ArrayList < ChoiceItem > ();

        /**
         * strId is a string resource resolved right away through the outer dialog's context; id is
         * the caller's own value, later returned by getId().
         */
        public final void add(int id, int strId) {
            this.items.add(
                new ChoiceItem(id, context.getString(strId)));
        }

        public final void clear() {
            this.items.clear();
        }

        public final ChoiceItem get(int index) {
            return (((index < 0) || (index > items.size())) ? null : items.get(index));
        }

        /**
         * Returns 0 instead of throwing if the list were null; otherwise it is the number of added
         * choices.
         */
        public final int size() {
            int result;
            if (items == null) {
                result = 0;
            } else {
                result = items.size();
            }
            return result;
        }

        public ChoiceItems() {
            super();
        }
    }

    public static final class ChoiceItem {
        private int id;
        private int state;
        private int extra;
        private CharSequence text;

        public final int getId() {
            return this.id;
        }

        public ChoiceItem(int id, CharSequence text) {
            super();
            this.id = id;
            this.text = text;
            this.state = 0;
            this.extra = 0;
        }
    }

    /**
     * a public Listener when a item is clicked
     */
    public interface ChoiceListener {
        boolean onSelected(ChoiceItem item);
    }
}

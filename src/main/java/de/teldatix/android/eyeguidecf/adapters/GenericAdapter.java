package de.teldatix.android.eyeguidecf.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.eular2012.R;
import de.teldatix.android.eyeguidecf.views.helper.GenericListViewHolder;

/**
 * Base for lists built from the shared generic item layout. Subclasses supply the title, the info
 * text and the checkbox state for each row.
 */
public abstract class GenericAdapter extends CursorAdapter implements
        CompoundButton.OnCheckedChangeListener
{

    private final LayoutInflater inflater;

    public GenericAdapter(Context context, Cursor c)
    {
        super(context, c);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {

        final View newView = inflater
                .inflate(R.layout.genereic_list_item, null);
        newView.setTag(new GenericListViewHolder(newView));
        return newView;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        final String itemText = this.getItemText(cursor);
        final String infoText = this.getInfoText(cursor);
        final CheckState cState = this.getCheckState(cursor);
        boolean showFavorite = false;
        TextView textV = null;
        TextView infoV = null;
        CheckBox favCheck = null;

        // Views made by newView carry a GenericListViewHolder. Any other view has its labels
        // looked up by id.
        final Object tmpTag = view.getTag();
        if (tmpTag != null && tmpTag instanceof GenericListViewHolder)
        {
            GenericListViewHolder cTag = (GenericListViewHolder) tmpTag;

            textV = cTag.getTitleTV();
            infoV = cTag.getInfoTV();
        } else
        {
            textV = (TextView) view.findViewById(R.id.genereic_list_item_text);
            infoV = (TextView) view.findViewById(R.id.genereic_list_item_info);
        }
        favCheck = (CheckBox) view.findViewById(R.id.genereic_list_item_favorite);
        showFavorite = favCheck != null;

        // A null text hides the label with GONE, so it takes no space. Text is only set while the
        // label is visible.
        if (itemText == null)
        {
            textV.setVisibility(View.GONE);
        } else
        {
            textV.setVisibility(View.VISIBLE);
            textV.setText(itemText);
        }

        if (infoText == null)
        {
            infoV.setVisibility(View.GONE);
        } else
        {
            infoV.setVisibility(View.VISIBLE);
            infoV.setText(infoText);
        }

        if (showFavorite)
        {
            if (cState == null)
            {
                favCheck.setVisibility(View.GONE);
            } else
            {
                favCheck.setOnCheckedChangeListener(null);
                favCheck.setVisibility(View.VISIBLE);
                favCheck.setChecked(cState.check);
                favCheck.setTag(cState.tag);
                favCheck.setOnCheckedChangeListener(this);
            }
        }

    }

    /**
     * Passes the CheckState tag on, so subclasses identify the row by its tag rather than by its
     * position.
     */
    @Override
    public final void onCheckedChanged(CompoundButton chBox, boolean newState)
    {
        this.handleFavoriteCheck(chBox.getTag(), newState);
    }

    /**
     * Liefert den Text fuer das Listenelement.
     * <p>
     * Wird <code>null</code> zurückgeliefert wird das
     * Label nicht gezeichnet.
     *
     * @param cursor Aktuelle Cursor position.
     * @return String oder <code>null</code>.
     */
    protected abstract String getItemText(Cursor cursor);

    /**
     * Liefert den Info String fuer das Listenelement.
     * <p>
     * Wird <code>null</code> zurückgeliefert wird das
     * Label nicht gezeichnet.
     *
     * @param cursor Aktuelle Cursor position.
     * @return String oder <code>null</code>.
     */
    protected abstract String getInfoText(Cursor cursor);

    /**
     * Liefert den aktuelle Check-state fuer die CheckBox bzw. <code>null</code>
     * wenn keine CheckBox benoetigt wird.
     *
     * @param cursor Aktuelle Cursor position.
     * @return CheckState oder <code>null</code>.
     * @see #handleFavoriteCheck(Object, boolean)
     */
    protected abstract CheckState getCheckState(Cursor cursor);

    /**
     * Diese Methode wird ausgefuehrt wenn der
     * Check-state geaendert wurde.
     *
     * @param tag       Wert aus {@link CheckState#tag}
     * @param isChecked New check-state
     */
    protected abstract void handleFavoriteCheck(Object tag, boolean isChecked);

    /**
     * check is the state to show. tag is handed back unchanged to handleFavoriteCheck. The default
     * constructor gives unchecked with no tag.
     */
    protected final class CheckState
    {
        public boolean check;
        public Object tag;

        public CheckState()
        {
            this.check = false;
            this.tag = null;
        }

        public CheckState(boolean check, Object tag)
        {
            this.check = check;
            this.tag = tag;
        }
    }

}

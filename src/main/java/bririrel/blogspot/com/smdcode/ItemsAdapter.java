/*
 * Adapts a list of Items to rows inflated from R.layout.row, reusing recycled rows through a
 * ViewHolder kept in each row's tag. getView fills six text views from the item at the position,
 * then four column flags show or remove (GONE) the manufacturer, body, tsoklevka and parameters
 * text together with their surrounding line views. SetVisibleState changes those flags and
 * redraws. setSelected marks one position whose row gets SELECTED_COLOR while every other row gets
 * NO_SELECTED_COLOR.
 */
package bririrel.blogspot.com.smdcode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ItemsAdapter extends BaseAdapter {
    protected Context mContext;
    protected static final int SELECTED_COLOR = 0xff3366cc;
    protected static final int NO_SELECTED_COLOR = 0xff000000;
    private List<Items> mItems;
    private String mDBpath;
    private boolean mBodyColumn;
    private boolean mManufacturerColumn;
    private boolean mTsoklevkaColumn;
    private boolean mParametersColumn;
    /**
     * Defaults to 0, so the first row is highlighted until setSelected is called.
     */
    private int selectedPosition;
    
    public ItemsAdapter(Context context, List<Items> items, String dbpath, boolean body_column, 
    		boolean manufacturer_column, boolean tsoklevka_column, boolean parameters_column) {
        // The caller's list is held by reference, and getAllItems returns that same list.
        mItems = items;
        mContext = context;
        mDBpath = dbpath;
        mBodyColumn = body_column;
        mManufacturerColumn = manufacturer_column;
        mTsoklevkaColumn = tsoklevka_column;
        mParametersColumn = parameters_column;
    }
    
    /**
     * Replaces all four flags at once and calls notifyDataSetChanged so rows already on screen are
     * rebound with the new visibility.
     */
    public void SetVisibleState(boolean body_column, boolean manufacturer_column, boolean tsoklevka_column, boolean parameters_column){
    	mBodyColumn = body_column;
        mManufacturerColumn = manufacturer_column;
        mTsoklevkaColumn = tsoklevka_column;
        mParametersColumn = parameters_column;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // does not change.
        return position;
    }

    public List<Items> getAllItems() {
        return mItems;
    }
    
    /**
     * Caches one row's views so a recycled row is not searched with findViewById again; row keeps
     * the root view whose background marks the selection.
     */
    class ViewHolder {
        private View row;
        private TextView code;
        private TextView name;
        private TextView manufacturer;
        private TextView tsoklevka;
        private TextView body;
        private TextView parameters;
        private View manufacturer_line;
        private View body_line;
        private View tsoklevka_line;
        private View parameters_line;
    }

    /**
     * Inflates with attachToRoot false so the list adds the row itself, fills every holder field,
     * and stores the holder as the view's tag for getView to read back on reuse.
     */
    protected View createholder(ViewHolder holder, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.row, parent, false);
        holder.row   = v;
        holder.code = (TextView) v.findViewById(R.id.code_txtV);
        holder.name = (TextView) v.findViewById(R.id.name_txtV);
        holder.manufacturer = (TextView) v.findViewById(R.id.manufacturer_txtV);
        holder.tsoklevka = (TextView) v.findViewById(R.id.tsoklevka_txtV);
        holder.body = (TextView) v.findViewById(R.id.body_txtV);
        holder.parameters = (TextView) v.findViewById(R.id.parameters_txtV);
        
        holder.manufacturer_line = v.findViewById(R.id.linearLayout_manufacturer);
        holder.body_line = v.findViewById(R.id.linearLayout_body_txtV);
        holder.tsoklevka_line = v.findViewById(R.id.linearLayout_tsoklevka_txtV);
        holder.parameters_line = v.findViewById(R.id.linearLayout_parameters_txtV);
        
        v.setTag(holder);
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = null;
        // A null convertView means no row is free for reuse; otherwise the tag set by createholder
        // is that row's holder.
        if (convertView == null) {
            holder = new ViewHolder();
            v = createholder(holder, parent);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        holder.name.setText(mItems.get(position).Name);
        holder.code.setText(mItems.get(position).Code);
        holder.manufacturer.setText(mItems.get(position).Manufacturer);
        holder.tsoklevka.setText(mItems.get(position).Tsoklevka);
        holder.body.setText(mItems.get(position).Body);
        holder.parameters.setText(mItems.get(position).Parameters);
        
        // set visible state 
        setVisiblesState(holder);
        
        // Both colors are set on every bind because a recycled row keeps the background of the
        // position it last showed; visibility is reset above for the same reason.
        if (position == selectedPosition) 
        	holder.row.setBackgroundColor(SELECTED_COLOR);
        else
        	holder.row.setBackgroundColor(NO_SELECTED_COLOR);
        return v;
    }
    
    /**
     * Each flag governs a text view and its line container together; GONE also frees the space
     * they took, unlike INVISIBLE.
     */
    private void setVisiblesState(ViewHolder holder){
    	// body column
        if(!mBodyColumn) {
        	holder.body.setVisibility(View.GONE);
            holder.body_line.setVisibility(View.GONE);
        } else {
        	holder.body.setVisibility(View.VISIBLE);
            holder.body_line.setVisibility(View.VISIBLE);
        }

        // manufacturer column
        if(!mManufacturerColumn) {
        	holder.manufacturer.setVisibility(View.GONE);
            holder.manufacturer_line.setVisibility(View.GONE);
        } else {
        	holder.manufacturer.setVisibility(View.VISIBLE);
            holder.manufacturer_line.setVisibility(View.VISIBLE);
        }

        // tsoklevka column
        if(!mTsoklevkaColumn) {
        	holder.tsoklevka.setVisibility(View.GONE);
            holder.tsoklevka_line.setVisibility(View.GONE);
        } else {
        	holder.tsoklevka.setVisibility(View.VISIBLE);
            holder.tsoklevka_line.setVisibility(View.VISIBLE);
        }
        
        // parameters column
        if(!mParametersColumn) {
        	holder.parameters.setVisibility(View.GONE);
            holder.parameters_line.setVisibility(View.GONE);
        } else {
        	holder.parameters.setVisibility(View.VISIBLE);
            holder.parameters_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the position; the highlight moves when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelected(int position){
        this.selectedPosition = position;
    }
}

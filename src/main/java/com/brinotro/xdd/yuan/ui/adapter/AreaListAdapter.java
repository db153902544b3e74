/*
 * Supplies spinner rows for areas read from the local database, one area name per row. loadAreas
 * replaces the list with a query result: type 0 selects every area of that type whatever its
 * parent code, and any other type selects areas matching both the given parent code and the type.
 * Row views are reused through a holder in the view's tag, and positions outside the list show
 * empty text.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AreaDao;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.entity.Area;

import java.util.ArrayList;
import java.util.List;

public final class AreaListAdapter extends BaseAdapter {

    /**
     * Public and replaced wholesale by loadAreas, so a caller still holding the old reference sees
     * the old list, which has just been cleared.
     */
    public List<Area> areas = new ArrayList<Area>();

    public final void loadAreas(String pcode, int type) {
        if(areas != null) {
            areas.clear();
        }
        // For example loadAreas("11", 0) queries "type=?" with "0" and ignores "11", while
        // loadAreas("11", 1) queries "pcode=? and type=?" with "11" and "1".
        if(type == 0) {
            areas = AreaDao.queryListDetailed(Area.class, false, "type=?", new String[] {String.valueOf(type)}, null, null,  null, null);
        } else {
            areas = EntityDao.queryListDetailed(Area.class, false, "pcode=? and type=?", new String[] { String.valueOf(pcode), String.valueOf(type)} , null, null,  null, null);
        }
    }

    @Override
    public final int getCount() {
        return areas != null ? areas.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for any index at or past the count instead of throwing.
        return areas != null && position < getCount() ? areas.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    private static final class AreaViewHolder{
        public TextView nameView;
        private AreaViewHolder(){}
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AreaViewHolder holder = null;
        if(convertView == null) {
            // Passing the parent with attachToRoot false lets the parent's layout params apply
            // while the adapter view adds the row itself.
            convertView = LayoutInflater.from(XddApp.appContext).inflate(R.layout.setting_profile_spinner_item, parent, false);
            holder = new AreaViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_profile_spinner_area);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder)convertView.getTag();
        }
        // Out-of-range positions blank the text so a recycled row does not keep the previous
        // area's name.
        if(position >= 0 && position < areas.size() ) {
            holder.nameView.setText(areas.get(position).name);
        } else {
            holder.nameView.setText("");
        }
        return convertView;
    }

}

/*
 * Loads the bundled province and city list into the Area table once, on a background thread. When
 * the stored load timestamp is missing or not positive, run() empties the table, parses the JSON
 * asset, and inserts each province as a type 0 row with no parent. Each of that province's cities
 * goes in as a type 1 row whose pcode is the province code. The current time is then stored so
 * later runs skip the work. Any failure is rethrown as AppException 40000, and the asset stream is
 * closed either way.
 */
package com.brinotro.xdd.yuan.cache;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.Area;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.StreamUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AreaDataLoader extends InterruptibleThread {

    @Override
    public final void run() {
        InputStream pains = null;
        // The default of -1 makes a missing key count as never loaded, so a fresh install always
        // takes this branch.
        if (XddApp.preferences.getLong("com.brinotro.xdd.area_data.initial.timestamp", -1) <= 0) {
            try {
                // Clearing first means a rerun after an interrupted load starts from an empty
                // table instead of adding duplicate rows.
                XddApp.database.execSQL("delete from " + TableMapper.getTableName(Area.class));
                pains = XddApp.appContext.getAssets().open("area/areajson.json");
                String json = StreamUtil.readToString(pains);
                JSONObject root = new JSONObject(json);
                JSONArray provinces = root.optJSONArray("provinces");
                if (provinces != null) {
                    for (int i = 0; i < provinces.length(); i++) {
                        JSONObject province = provinces.optJSONObject(i);
                        // optString returns an empty string rather than throwing when a field is
                        // absent, so such entries are still inserted.
                        String pcode = province.optString("code");
                        String pname = province.optString("name");
                        {
                            Area area = new Area();
                            area.code = pcode;
                            area.name = pname;
                            area.type = 0;
                            area.pcode = null;
                            EntityDao.insert(area);
                        }
                        JSONArray cities = province.getJSONArray("sub");
                        if (cities != null) {
                            for (int j = 0; j < cities.length(); j++) {
                                JSONObject city = cities.optJSONObject(j);
                                String ccode = city.optString("code");
                                String cname = city.optString("name");
                                {
                                    Area area = new Area();
                                    area.code = ccode;
                                    area.name = cname;
                                    area.type = 1;
                                    area.pcode = pcode;
                                    EntityDao.insert(area);
                                }
                            }
                        }
                    }
                    // Written only after every row is inserted. If the provinces array is absent
                    // the timestamp stays unset and the next run tries again.
                    XddApp.preferences.edit().putLong("com.brinotro.xdd.area_data.initial.timestamp", System.currentTimeMillis()).commit();
                }
            } catch (Exception e) {
                throw new AppException(40000, e);
            } finally {
                StreamUtil.closeQuietly(pains);
            }
        }
    }
}

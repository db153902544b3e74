/*
 * Looks up the School stored under "PinyinSort.item" in the tapped list entry. If its id differs
 * from AccountDao's current school id, it runs a switch SchoolSyncRequest through TaskRunner with
 * a callback that holds this listener.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.util.Map;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * 点击学校 list 里的 item 时，若不是当前学校则发出切换学校的请求。
 */
final class SchoolSwitchItemClickListener implements AdapterView.OnItemClickListener {

    final SchoolSwitchActivity activity;

    SchoolSwitchItemClickListener(SchoolSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<?, ?> item = activity.adapter.getItemAt(position);
        School school = (School) item.get("PinyinSort.item");
        // An entry with no School under that key is ignored.
        if (school == null) {
            return;
        }
        // Tapping the current school sends nothing, but a null current id never equals the school
        // id, so in that case the request is sent.
        if (!school.id.equals(AccountDao.getCurrentSchoolId())) {
            SchoolSyncRequest request = SchoolSyncRequest.forSwitch(school.id);
            // The callback gets to the activity through this listener's activity field.
            TaskRunner.run(request, new SchoolSwitchResultCallback(this));

        }
    }
}

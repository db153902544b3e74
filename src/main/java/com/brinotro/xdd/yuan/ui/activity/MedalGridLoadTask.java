/*
 * Fills MedalGridActivity.medals in the background. Types 1, 2 and 3 fetch the medals of
 * classUserId, and type 4 fetches the public medals of studentId. Type 5 builds one entry per user
 * from the medalings of one medal, where the count is how many times that user received it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.MedalRequest;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Medal;
import com.brinotro.xdd.yuan.entity.Medaling;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the medals for the grid. The request depends on activity.type, and sortMedals runs after
 * every type.
 */
final class MedalGridLoadTask extends BackgroundTask {
    final MedalGridActivity activity;

    MedalGridLoadTask(MedalGridActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {

        MedalRequest request;
        // Types 1 to 3 send the same request here. The type only changes behaviour elsewhere, for
        // example the title bar's right button for type 2. A type outside 1 to 5 leaves medals as
        // they were.
        switch (activity.type) {
        case 1:
            request = MedalRequest.ofUserMedals(activity.classUserId);
            request.execute();
            activity.medals = request.getMedals();
            break;
        case 2:
            request = MedalRequest.ofUserMedals(activity.classUserId);
            request.execute();
            activity.medals = request.getMedals();
            break;
        case 3:
            request = MedalRequest.ofUserMedals(activity.classUserId);
            request.execute();
            activity.medals = request.getMedals();
            break;
        case 4:
            request = MedalRequest.ofUserMedalsPublic(activity.studentId);
            request.execute();
            activity.medals = request.getMedals();
            break;
        case 5:
            // Each Medaling counts as one award. They are grouped by userId, so medalings for
            // users A, B, A give A a count of 2 and B a count of 1.
            List<Medaling> medalings = MedalRequest.fetchMedalings(
                    activity.classUserId, activity.medalId);
            Map<String, Medal> medaleeMap = new HashMap<String, Medal>();
            for (Medaling medaling : medalings) {
                if (medaleeMap.containsKey(medaling.userId)) {
                    medaleeMap.get(medaling.userId).count++;
                }
                else {
                    Medal medal = new Medal();
                    User user = UserDao.getUser(medaling.userId);
                    // Users that UserDao cannot find are never put in the map, so each later
                    // medaling for them repeats the lookup and is skipped again.
                    if (user != null) {
                        // In this mode medal.id holds the user's id, not a medal id.
                        medal.id = user.id;
                        medal.name = user.getFullName();
                        medal.icon = user.icon;
                        medal.count = 1;
                        medaleeMap.put(medaling.userId, medal);
                    }
                }
            }
            // The list is rebuilt from the map values. HashMap order is unspecified, so the final
            // order comes from sortMedals.
            activity.medals = new ArrayList<Medal>();
            Set<String> keys = medaleeMap.keySet();
            for (String key : keys) {
                activity.medals.add(medaleeMap.get(key));
            }
            break;
        }

        activity.sortMedals();
    }
    
}

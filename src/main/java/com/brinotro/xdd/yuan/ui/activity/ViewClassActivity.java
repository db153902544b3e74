/*
 * Shows statistics for the class found through the user id in the launch extras, along with a list
 * of students built from userIds. Each onResume runs ViewClassLoadTask under a progress dialog and
 * passes the result to ViewClassResultCallback. showStats writes the counts and the sign-in and
 * visit rates, each rate measured against the student count. getDialogContext adds one row per
 * student id, with message and call buttons. Tapping a button opens a dialog listing the parents
 * who have a mobile number, and ViewClassChoiceListener handles the choice. Row building and the
 * click handler both write the shared dadMobile and momMobile fields.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassReportRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看班级统计
 */
public class ViewClassActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * Student ids shown by getDialogContext. Click handlers read this live list by position, so a
     * row's position must match its index here.
     */
    ArrayList<String> userIds = new ArrayList<String>();
    ClassEntity classEntity;
    TextView studentCountView;
    TextView messageCountView;
    TextView addMessageView;
    TextView commentCountView;
    TextView addCommentView;
    TextView totalRateView;
    TextView dailyRateView;
    TextView weekRateView;
    TextView monthRateView;
    LinearLayout noActiveContainer;
    /**
     * Scratch mobile numbers shared by row building and click handling. Each of them clears both
     * before looking up parents, so values never carry over from another student.
     */
    String dadMobile="";
    String momMobile="";
    
    private LinearLayout offlineContainer;

    /**
     * Each rate is shown as count(percent) against the student count. For example, 3 of 8 parents
     * signed in appears as 3(37.50%) in a locale that writes percentages that way.
     */
    final void showStats(ClassReportRequest.ClassStatistics stats) {
        int studentCount = stats.studentCount;
        studentCountView.setText("(" + stats.studentCount + ")");
        messageCountView.setText("" + stats.noteCount);
        addMessageView.setText("" + stats.newNoteCount);
        commentCountView.setText("" + stats.parentComments);
        addCommentView.setText("" + stats.newParentComments);
        totalRateView.setText(String.format("%d(%s)", Integer.valueOf(stats.kidOfParentsSignedIn),
                formatRate(stats.kidOfParentsSignedIn, studentCount)));
        dailyRateView.setText(String.format("%d(%s)", Integer.valueOf(stats.kidOfParentUv),
                formatRate(stats.kidOfParentUv, studentCount)));
        weekRateView.setText(String.format("%d(%s)", Integer.valueOf(stats.kidOfParentWeekUv),
                formatRate(stats.kidOfParentWeekUv, studentCount)));
        monthRateView.setText(String.format("%d(%s)", Integer.valueOf(stats.kidOfParentMonthUv),
                formatRate(stats.kidOfParentMonthUv, studentCount)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_class_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String parentId = bundle.getString("com.brinotro.xdd.yuan.String");
            // The extras carry a user id, not a class id; ClassDao resolves it to that user's
            // class, and its name becomes the title.
            classEntity = ClassDao.getClassByUserId(parentId);
        } else {
            finish();
            return;
        }
        pendingTitle = classEntity.name;
        TitleActionBar titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setActionListener(this);
        titleBar.configure(3, getString(R.string.common_back), titlePicId, pendingTitle, 0, null, 0);

        offlineContainer = (LinearLayout) findViewById(R.id.offline_student);

        studentCountView = (TextView) findViewById(R.id.total_student);
        messageCountView = (TextView) findViewById(R.id.total_message);
        addMessageView = (TextView) findViewById(R.id.add_message);
        commentCountView = (TextView) findViewById(R.id.total_comments);
        addCommentView = (TextView) findViewById(R.id.add_comments);
        totalRateView = (TextView) findViewById(R.id.total_rate);
        dailyRateView = (TextView) findViewById(R.id.daily_rate);
        weekRateView = (TextView) findViewById(R.id.week_rate);
        monthRateView = (TextView) findViewById(R.id.month_rate);
        noActiveContainer = (LinearLayout) findViewById(R.id.no_active_student);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics are reloaded on every resume, not only on creation, each time under a
        // progress dialog tied to the task.
        loadStats();
    }

    final void loadStats() {
        final TaskRunner.TaskHandle task = TaskRunner.run(new ViewClassLoadTask(this), new ViewClassResultCallback(this));
        showTaskDialog(R.string.processing_setting_info, task, true);
    }

    /**
     * Returns the ratio total/maxTotal as a percentage with exactly two fraction digits, using the
     * default locale's percent format. A zero maxTotal returns 0.00% directly instead of
     * formatting an infinite or NaN ratio.
     */
    static String formatRate(int total, int maxTotal) {
        if (maxTotal == 0) {
            return "0.00%";
        }
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(2);
        nf.setMinimumFractionDigits(2);
        double num = total / (double) maxTotal;
        return nf.format(num);
    }

    @Override
    public void onButtonClicked(int id) {
        if (id == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        }

    }

    private final class ViewHolder {
        private TextView nameView;
        private ImageView messageButton;
        private ImageView callButton;
        private View lineView;
    }
    
    static boolean isEmpty(String str){
        return str==null||str.length()<=0;
    }
    
    /**
     * Rebuilds the student rows from a snapshot of userIds after removing the old ones, so
     * repeated calls do not pile up rows. It is synchronized so that two rebuilds cannot
     * interleave on the container.
     */
    final synchronized void getDialogContext() {
        offlineContainer.removeAllViews();
        
        ArrayList<String> data = new ArrayList<String>(userIds);
        final int total = data.size();
        LayoutInflater mInflater = LayoutInflater.from(this);
        for(int i = 0; i < total; i++){
            dadMobile="";
            momMobile="";
            View convertView=mInflater.inflate(R.layout.view_activty_not_online_listitem, null, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.messageButton = (ImageView) convertView.findViewById(R.id.send_message);
            viewHolder.callButton = (ImageView) convertView.findViewById(R.id.call_phone);
            viewHolder.lineView = convertView.findViewById(R.id.view_line);
            if (viewHolder.nameView != null){
                // The last row hides its divider line.
                if (i == (total - 1)) {
                    viewHolder.lineView.setVisibility(View.GONE);
                }
                // A row with an empty id or an unknown user is still added, but with no name and
                // no button listeners.
                String userId=data.get(i);
                if (!isEmpty(userId)){
                    User user = UserDao.getUser(userId);
                    if (user != null) {
                        EmotionHelper.setEmoticonText(viewHolder.nameView, user.getFullName());
                        if (!isEmpty(user.dadUserId)) {
                            User dadUser = UserDao.getUser(user.dadUserId);
                            if (dadUser != null) {
                                dadMobile=dadUser.mobile;
                            }
                        }
                        if (!isEmpty(user.momUserId)) {
                            User momUser = UserDao.getUser(user.momUserId);
                            if (momUser != null) {
                                momMobile=momUser.mobile;
                            }
                        }
                        
                        // When neither parent has a mobile number, both buttons are greyed out and
                        // get no listener, so tapping them does nothing.
                        if (isEmpty(dadMobile)&&isEmpty(momMobile)){
                            viewHolder.messageButton.setBackgroundResource(R.drawable.common_message_button_gray);
                            viewHolder.callButton.setBackgroundResource(R.drawable.common_phone_button_gray);
                        }else{
                            // Action 3 means message and action 4 means call; each listener keeps
                            // the row index into userIds.
                            viewHolder.messageButton.setOnClickListener(new ActionClickListener(3, i));
                            viewHolder.callButton.setOnClickListener(new ActionClickListener(4, i));
                        }
                    }
                }
                offlineContainer.addView(convertView);
            }
        }
    }
    
    private final class ActionClickListener implements View.OnClickListener{
        
        /**
         * 3 for send message, 4 for phone call; any other value leaves the dialog without a title.
         */
        private int action;
        private int position;
        
        private ActionClickListener(int action,int position){
            this.action=action;
            this.position=position;
        }
        
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ViewClassActivity.this);
            if (this.action==3) {
                builder.setTitle(getString(R.string.view_parent_active_send_message));
            }else if (this.action==4) {
                builder.setTitle(getString(R.string.view_parent_active_call_phone));
            }
            // The index is checked against the live userIds list, not the snapshot the rows were
            // built from. An out-of-range index returns without showing the dialog.
            if (this.position<0||this.position>=ViewClassActivity.this.userIds.size()){
                return;
            } 
            String userId=ViewClassActivity.this.userIds.get(this.position);  
            User currentUser=UserDao.getUser(userId);
            if (currentUser!=null) {
                List<String> parentNames = new ArrayList<String>();
                dadMobile="";
                momMobile="";
                // Only parents with a non-empty mobile number are listed, dad first and then mom,
                // so the list holds zero to two names. Their numbers stay in dadMobile and
                // momMobile.
                if (!isEmpty(currentUser.dadUserId)) {
                    User dadUser = UserDao.getUser(currentUser.dadUserId);
                    if (dadUser != null) {
                        dadMobile=dadUser.mobile;
                        if (!isEmpty(dadMobile)) {
                            parentNames.add(dadUser.getFullName());
                        }
                    }
                }
                if (!isEmpty(currentUser.momUserId)) {
                    User momUser = UserDao.getUser(currentUser.momUserId);
                    if (momUser != null) {
                        momMobile=momUser.mobile;
                        if (!isEmpty(momMobile)) {
                            parentNames.add(momUser.getFullName());
                        }
                    }
                }
                ParentContactAdapter mAdapter = new ParentContactAdapter(parentNames);
                builder.setAdapter(mAdapter, new ViewClassChoiceListener(ViewClassActivity.this,parentNames,this.action)).setNegativeButton(getString(R.string.common_cancel), new ViewClassDismissListener(ViewClassActivity.this)).show();
            }
        }
    }

    /**
     * Feeds the parent names into the dialog list, one text row per name, and reuses a recycled
     * row view when one is passed in.
     */
    private final class ParentContactAdapter extends BaseAdapter {
        private List<String> items;

        public ParentContactAdapter(List<String> values) {
            this.items = values;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        /**
         * Out-of-range positions yield null instead of throwing, which leaves the row's text
         * empty.
         */
        private String getItemAt(int position) {
            if (position >= 0 && position < getCount()) {
                return this.items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ViewClassActivity.this).inflate(R.layout.simple_text_dialog_item, null);
            }
            TextView itemView = (TextView) convertView.findViewById(R.id.text);
            itemView.setText(getItemAt(position));
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }
    }
}

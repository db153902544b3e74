/*
 * Two-step kindergarten sign-up screen. First the user picks a province and city and enters a
 * school name. Then they enter a mobile number, a password and a six-digit verification code to
 * register. The step field chooses which layout is visible; the Back key and the title-bar back
 * button both return from the register step to the info step, or finish from the info step. The
 * pickers show whatever is in provinces, cityCodeMap and schools, and GeoLocateTask turns latitude
 * and longitude into the city and province fields. Code requests are throttled by a countdown that
 * countdownHandler ticks once a second under lock.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.AuthRequest;
import com.brinotro.xdd.yuan.api.ReverseGeocodeRequest;
import com.brinotro.xdd.yuan.api.SchoolQueryRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.util.AppLocationManager;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.views.GuidePopupView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditKindgergartenActivity extends BaseActivity implements View.OnClickListener, TitleActionBar.ButtonClickListener {

    /**
     * Guards countdown in updateCountdown. It is static, so every instance of this activity shares
     * it.
     */
    static final Object lock = new Object();

    ArrayList<String> provinces;

    Map<String, Map<String, String>> citiesByProvince;

    /**
     * Maps city name to city code. Its key set is the city picker's items, and both
     * refreshCityCode and the register request look names up in it.
     */
    Map<String, String> cityCodeMap;

    Map<String, String> regionMap;

    String province;

    String city;

    String region;

    String cityCode;

    ArrayList<String> schools;

    /**
     * 10000 lies outside the -90..90 range GeoLocateTask checks, so no reverse geocode runs until
     * a real latitude is stored.
     */
    float latitude = 10000.0F;

    float longitude = 10000.0F;

    GuidePopupView guidePopup;

    boolean locating;

    private LinearLayout registerLayout;

    private LinearLayout openingSchoolLayout;

    private Button nextButton;

    /**
     * Current step, either stepInfo (0) or stepRegister (1). It decides what the next button and
     * Back do.
     */
    private int step;

    private int stepInfo = 0;

    private int stepRegister = 1;

    TextView provinceView;

    TextView cityView;

    EditText schoolInput;

    private RelativeLayout schoolLayout;

    ImageView cleanSchoolButton;

    EditText mobileInput;

    EditText passwordInput;

    EditText codeInput;

    Button getCodeButton;

    /**
     * Seconds left before a code can be requested again; 0 or less means no countdown is running.
     */
    long countdown = -1;

    private AppLocationManager locator;
    
    private int minPasswordLength = 6;
    
    private int maxPasswordLength = 30;

    /**
     * Receives the delayed message 1 that startCountdown and updateCountdown post.
     */
    Handler countdownHandler = new EditKindergartenHandler(this);

    /**
     * Shows the clear button only while the field has focus and holds text; a focused empty field
     * keeps it GONE.
     */
    static void updateClearButton(EditText text, View view, boolean hasFocus) {
        view.setVisibility(hasFocus && text.getText() != null && text.getText().length() > 0
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks the displayed city up in cityCodeMap unless reset is true or the map is empty; in
     * those cases cityCode becomes null. A null cityCode blocks the info step's next button. A
     * load task is started in every case.
     */
    static void refreshCityCode(EditKindgergartenActivity activity, boolean reset) {
        String city = activity.cityView.getText().toString();
        if (activity.cityCodeMap != null && activity.cityCodeMap.size() > 0 && !reset) {
            activity.cityCode = activity.cityCodeMap.get(city);
        } else {
            activity.cityCode = null;
        }
        activity.addTask(TaskRunner.run(new EditKindergartenLoadTask(activity),
                new KindergartenCityListCallback(activity)));
    }

    static void startGeoLocate(EditKindgergartenActivity activity) {
        GeoLocateTask task = activity.new GeoLocateTask();
        // The task's own resultCallback is passed, so the result reaches the callback built with
        // this task.
        activity.addTask(TaskRunner.run(task, task.resultCallback));
    }

    static void startCountdown(EditKindgergartenActivity activity) {
        // A running countdown keeps its remaining value; otherwise it restarts at 60 seconds. The
        // first tick comes one second later.
        activity.countdown = activity.countdown <= 0L ? 60L : activity.countdown;
        activity.countdownHandler.sendEmptyMessageDelayed(1, 1000L);
    }

    // 验证码倒计时，每秒一次
    static void updateCountdown(EditKindgergartenActivity activity) {
        boolean finished;
        // Only the decrement is done under lock; the button is updated outside it. A tick at 60
        // leaves 59, shows 59 on a disabled button and queues the next tick. A tick that finds 0
        // restores the button and queues nothing, which ends the loop.
        synchronized (lock) {
            if (activity.countdown <= 0L) {
                finished = true;
            } else {
                activity.countdown -= 1L;
                finished = false;
            }
        }
        if (!finished) {
            activity.getCodeButton.setBackgroundResource(R.drawable.edit_kindergarten_register_vcode_bg);
            activity.getCodeButton.setEnabled(false);
            activity.getCodeButton.setText(activity.getString(R.string.security_bind_button_get_code_again_format,
                    Long.valueOf(activity.countdown)));
            activity.countdownHandler.sendEmptyMessageDelayed(1, 1000L);
        } else {
            activity.getCodeButton.setBackgroundResource(R.drawable.green_button_selector);
            activity.getCodeButton.setEnabled(true);
            activity.getCodeButton.setText(R.string.security_bind_button_get_code);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.edit_kindgergarten_layout);

        // The collections exist before any task starts, so pickers and lookups see empty
        // collections rather than null.
        this.provinces = new ArrayList<String>();
        this.citiesByProvince = new HashMap<String, Map<String, String>>();
        this.cityCodeMap = new HashMap<String, String>();
        this.regionMap = new HashMap<String, String>();
        this.guidePopup = new GuidePopupView(this);

        // Started with a null callback, so no result handler is attached here.
        this.addTask(TaskRunner.run(new KindergartenLoadDataTask(
                this), null));

        this.openingSchoolLayout = (LinearLayout) this.findViewById(R.id.opening_school);
        this.registerLayout = (LinearLayout) this.findViewById(R.id.ll_register);

        this.nextButton = (Button) this.findViewById(R.id.btn_next_step);
        // Puts the screen into the info step: title, visible layout and next-button text.
        this.getDialogContext();

        View currentProvince = this.findViewById(R.id.current_province);
        TextView currentProvinceLabel = (TextView) currentProvince
                .findViewById(R.id.current_province_label);
        currentProvinceLabel.setText(this
                .getString(R.string.edit_kindergarten_current_province)
                + ":");
        this.provinceView = (TextView) currentProvince
                .findViewById(R.id.current_province_content);
        currentProvince.setOnClickListener(this);

        View currentCity = this.findViewById(R.id.current_city);
        TextView currentCityLabel = (TextView) currentCity
                .findViewById(R.id.current_province_label);
        currentCityLabel.setText(this
                .getString(R.string.edit_kindergarten_current_city)
                + ":");
        this.cityView = (TextView) currentCity
                .findViewById(R.id.current_province_content);
        currentCity.setOnClickListener(this);

        TextView schoolLabel = (TextView) this
                .findViewById(R.id.choose_kindergarten);
        schoolLabel.setText(this
                .getString(R.string.edit_kindergarten_name)
                + ":");
        this.schoolInput = (EditText) this
                .findViewById(R.id.input_kindergarten);
        
        cleanSchoolButton = (ImageView)findViewById(R.id.clean_kindergarten_name);
        cleanSchoolButton.setOnClickListener(this);
        schoolInput.addTextChangedListener(
                new EmotionTextWatcher(this.schoolInput, new ClearButtonWatcher(schoolInput, cleanSchoolButton)));
        schoolInput.setOnFocusChangeListener(new CurrentCityFocusListener(this));
        
        this.schoolLayout = (RelativeLayout)this.findViewById(R.id.rl_choose_kindergarten);
        schoolLayout.setOnClickListener(this);

        this.mobileInput = (EditText) this
                .findViewById(R.id.input_mobile_number);
        ImageView cleanPhoneButton = (ImageView)findViewById(R.id.clean_mobile);
        cleanPhoneButton.setOnClickListener(this);
        mobileInput.addTextChangedListener(new EmotionTextWatcher(
                this.mobileInput, new ClearButtonWatcher(mobileInput,
                        cleanPhoneButton)));
        mobileInput.setOnFocusChangeListener(new KindergartenCityImageFocusListener(this, cleanPhoneButton));   

        this.passwordInput = (EditText) this
                .findViewById(R.id.input_set_password);
        ImageView cleanPassButton = (ImageView)findViewById(R.id.clean_pass);
        cleanPassButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(new EmotionTextWatcher(
                this.passwordInput, new ClearButtonWatcher(passwordInput,
                        cleanPassButton)));
        passwordInput.setOnFocusChangeListener(new KindergartenDistrictImageFocusListener(this, cleanPassButton));   

        this.codeInput = (EditText) this.findViewById(R.id.input_code);

        this.getCodeButton = (Button) this.findViewById(R.id.btn_get_code);
        this.getCodeButton.setOnClickListener(this);

        this.nextButton.setOnClickListener(this);

        // The screen opens on the info step.
        this.step = stepInfo;

        this.locator = AppLocationManager.getInstance();
        this.schools = new ArrayList<String>();
        // The location request runs behind a progress dialog. LocationListenerTask only asks the
        // locator; results arrive through its KindergartenLocationCallback.
        this.showTaskDialog(R.string.processing_location, TaskRunner.run(new LocationListenerTask(), null), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.current_province:
            // An empty list shows no dialog, so tapping before data arrives does nothing.
            if (this.provinces.size() > 0) {
                int size = this.provinces.size();
                String[] pros = this.provinces
                        .toArray(new String[size]);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        EditKindgergartenActivity.this);
                builder.setTitle(getString(R.string.edit_kindergarten_choose_province_text));
                builder.setItems(pros, new KindergartenProvinceClickListener(this, pros));
                builder.show();
            }
            break;
        case R.id.current_city:
            if (this.cityCodeMap != null && this.cityCodeMap.size() > 0) {

                int size = this.cityCodeMap.size();
                // Items come from the map's key set, so they appear in HashMap iteration order,
                // not sorted.
                String[] citys = this.cityCodeMap.keySet()
                        .toArray(new String[size]);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        EditKindgergartenActivity.this);
                builder.setTitle(getString(R.string.edit_kindergarten_choose_city_text));
                builder.setItems(citys, new KindergartenDistrictClickListener(this, citys));
                builder.show();
            }
            break;
        case R.id.rl_choose_kindergarten:
            if (this.schools.size() > 0) {
                int size = this.schools.size();
                String[] districts = this.schools
                        .toArray(new String[size]);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        EditKindgergartenActivity.this);
                builder.setTitle(getString(R.string.edit_kindergarten_choose_school_text));
                builder.setItems(districts, new KindergartenCityClickListener(this, districts));
                builder.show();
            }
            break;
        case R.id.clean_kindergarten_name:
            schoolInput.setText("");
            break;
        case R.id.clean_mobile:
            mobileInput.setText("");
            break;
        case R.id.clean_pass:
            passwordInput.setText("");
            break;
        case R.id.btn_get_code:
            // 判断手机号是否正确
            if (this.validateBindTarget(this.mobileInput, 2)) {
                String mobile = this.mobileInput.getText().toString();
                // 访问接口，获取验证码
                TaskRunner.TaskHandle task = TaskRunner.run(
                        SchoolQueryRequest.forVcode(mobile),
                        new KindergartenMobileCheckCallback(this, mobile));
                this.showTaskDialog(R.string.security_bind_processing,
                        task, true);
            }
            break;
        case R.id.btn_next_step:
            // 关闭软键盘
            try{
                // A NullPointerException while hiding the keyboard is reported and swallowed, so
                // the step logic below still runs.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                View currentFocus = getWindow().getDecorView();
                if (currentFocus != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }catch(NullPointerException e){
                ErrorReporter.reportThrowable(e);
            }
            if (this.step == stepInfo) {
                // 填写信息，注册
                boolean ok = this.schoolInput.getText().toString().length() > 0 ? true : false;
                ok = ok && this.cityCode != null && this.cityCode.length() > 0 ? true : false;
                if (!ok) {
                    this.showFieldError(
                            getString(R.string.edit_kindergarten_incomplete_information),
                            this.schoolInput);
                } else {
                    this.pendingTitle = getString(R.string.edit_kindergarten_register);
                    // Entering the register step clears its three fields, so input left from an
                    // earlier visit is not reused.
                    this.step = stepRegister;
                    updateTitleBar();
                    
                    this.registerLayout.setVisibility(View.VISIBLE);
                    this.openingSchoolLayout.setVisibility(View.GONE);
                    this.mobileInput.setText("");
                    this.passwordInput.setText("");
                    this.codeInput.setText("");
                    this.nextButton.setText(getString(R.string.edit_kindergarten_register));
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
                    imm.showSoftInput(mobileInput, InputMethodManager.SHOW_IMPLICIT);
                }
            } else if (this.step == stepRegister) {
                // 注册
                // 校验手机号
                if (this.validateBindTarget(this.mobileInput, 2)) {

                    // 校验密码
                    boolean ok = true;
                    String password = passwordInput.getText().toString();
                    // The password must be 6 to 30 characters inclusive; 5 or 31 characters shows
                    // the invalid-password error.
                    if (password.length() < minPasswordLength
                            || password.length() > maxPasswordLength) {
                        ok = false;
                        this.showFieldError(
                                this.getString(R.string.signin_alert_invalid_pwd),
                                this.passwordInput);
                    }

                    // 校验验证码
                    if (ok) {
                        String code = this.codeInput.getText().toString();
                        // Exactly six characters pass. An empty code gets the enter-code message;
                        // any other length gets the invalid-code message.
                        if (code.length() == 6) {
                            ok = true;
                        } else {
                            ok = false;
                            if (code.length() == 0) {
                                this.showFieldError(
                                        this.getString(R.string.security_bind_input_code),
                                        this.codeInput);
                            } else {
                                this.showFieldError(
                                        this.getString(R.string
                                                .security_bind_mobile_invalid_code),
                                        this.codeInput);
                            }
                        }

                        // 注册
                        if (ok) {
                            String mobile = mobileInput.getText().toString();
                            String pass = passwordInput.getText().toString();
                            String vcode = codeInput.getText().toString();
                            String school = schoolInput.getText().toString();
                            String city = cityView.getText().toString();
                            // Recomputed locally from the visible city text. With an empty
                            // cityCodeMap it stays the empty string; an unlisted name gives null.
                            String cityCode = "";
                            if(cityCodeMap != null && cityCodeMap.size() > 0){
                                cityCode = cityCodeMap.get(city);
                            }
                            
                            // The tips popup with the mobile number and password is shown before
                            // the register request starts, not after it completes.
                            this.guidePopup
                            .show(
                                    getString(
                                            R.string.edit_kindergarten_tips_messages, 
                                            mobile, pass),
                                            getString(
                                                    R.string.common_sure), 
                                                    new EditKindergartenHomeClickListener(this));
                            
                            TaskRunner.TaskHandle task = TaskRunner.run(
                                    AuthRequest.register(mobile, pass, vcode, cityCode, school), 
                                    new KindergartenMobileBindCallback(this, mobile));
                            this.showTaskDialog(R.string.edit_kindergarten_registering, task, true);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Toggles a clear icon on each text change by whether the field has text; unlike
     * updateClearButton, it ignores focus.
     */
    private final class ClearButtonWatcher implements TextWatcher {
        
        private EditText input;
        private ImageView clearButton;
        
        public ClearButtonWatcher(EditText input, ImageView clearButton){
            this.input = input;
            this.clearButton = clearButton;
        }
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            clearButton.setVisibility(input.getText() != null && input.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }};

    final class LocationListenerTask extends BackgroundTask {
        final EditKindgergartenActivity activity = EditKindgergartenActivity.this;
        AppLocationManager.LocationCallback locationCallback = new KindergartenLocationCallback(this);

        @Override
        public final void execute() throws Exception {
            locator.requestLocation(locationCallback);
        }
    }

    final class GeoLocateTask extends BackgroundTask {
        final EditKindgergartenActivity activity = EditKindgergartenActivity.this;
        private ReverseGeocodeRequest geoLocator;

        public TaskRunner.TaskCallback resultCallback = new KindergartenSaveCallback(this);

        public GeoLocateTask() {
        }

        @Override
        public final void execute() throws Exception {
            // Only a latitude within -90..90 builds a request. With the initial 10000 it is
            // skipped and the null check returns without touching city or province. Longitude is
            // not range-checked.
            if ((latitude <= 90) && (latitude >= -90.0F)) {
                this.geoLocator = ReverseGeocodeRequest.forLocation(longitude,
                        latitude);
            }

            if (this.geoLocator == null) {
                return;
            }
            // A one-second pause, then checkCancelled runs before the request executes.
            Thread.sleep(1000L);
            
            checkCancelled();

            // A request that is already closed is not executed, but its province and city are
            // still read below.
            if (!this.geoLocator.isClosed())
                this.geoLocator.execute();

            // Written from the background thread, the way the pickers fill them: city holds the
            // province's name and province the city's.
            city = this.geoLocator.getProvince();
            province = this.geoLocator.getCity();
        }
    }

    /**
     * Redraws the title bar with pendingTitle and a back label, and rebinds this activity as its
     * listener. Both step changes call it.
     */
    void updateTitleBar() {
        TitleActionBar titleActionBarView = ((TitleActionBar) findViewById(R.id.common_title));
        titleActionBarView.configure(
                3, 
                getString(R.string.common_back), 
                0, pendingTitle, 0, null, 0);
        
        titleActionBarView.setActionListener(this);        
        
    }

    private void getDialogContext() {
        this.pendingTitle = getString(R.string.edit_kindergarten_information);
        updateTitleBar();
        
        this.registerLayout.setVisibility(View.GONE);
        this.openingSchoolLayout.setVisibility(View.VISIBLE);
        this.nextButton.setText(getString(R.string.common_next));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu goes to the default handling. Every other key is consumed and returns true, but
        // only Back acts: from the register step it returns to the info step, otherwise it
        // finishes.
        boolean ok = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ok = super.onKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.step == stepRegister) {
                    this.step = stepInfo;
                    this.getDialogContext();
                } else {
                    this.finish();
                }
            }

            ok = true;
        }

        return ok;
    }

    @Override
    public final void onButtonClicked(final int target) {
        // Only the left target is handled; it behaves like the Back key.
        switch (TitleActionBar.ClickTarget.values()[target - 1]) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:{
                if (this.step == stepRegister) {
                    this.step = stepInfo;
                    this.getDialogContext();
                } else {
                    this.finish();
                }
                break;
            }
        }
    }

}

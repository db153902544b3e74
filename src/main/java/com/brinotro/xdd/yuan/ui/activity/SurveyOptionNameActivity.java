/*
 * Lets the user edit the name of one survey option and hands the result back to the activity that
 * started it. The current name and the option's index arrive as intent extras. The title bar's
 * right button is disabled while the field is empty; a watcher enables it again as text appears
 * and warns when the text reaches 16 characters. Each resume schedules a delayed keyboard task,
 * and pause cancels it. The right button returns the text and the same index under the keys they
 * arrived in, while the left button returns RESULT_CANCELED.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.Timer;

/**
 * 编辑调查选项名称
 * 
 */
public class SurveyOptionNameActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    private TitleActionBar titleBar;
    EditText nameInput;
    /**
     * Position of the option being edited. It is read from the extras and echoed back in the
     * result so the caller can tell which option the name belongs to.
     */
    private int optionIndex;
    private Timer timer;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.survey_option_name_activity);
        // BaseActivity sets this flag when the layout could not be set, and the views looked up
        // below would not exist then.
        if (contentViewFailed) {
            return;
        }

        Bundle args = getIntent().getExtras();
        // Without extras there is no option to edit, so the screen closes at once.
        if (args == null) {
            finish();
            return;
        }
        String name;

        name = args.getString("com.brinotro.xdd.yuan.String");
        optionIndex = args.getInt("com.brinotro.xdd.yuan.Int");

        pendingTitle = getString(R.string.survey_option_name);
        titleBar = (TitleActionBar) findViewById(R.id.survey_option_name_title);
        titleBar.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.common_ok));
        titleBar.setActionListener(this);

        nameInput = (EditText) findViewById(R.id.survey_option_name);
        // The OK button's starting state follows the same rule as NameWatcher: it is enabled only
        // for a non-empty name.
        if (name != null && name.length() > 0) {
            EmotionHelper.setEmoticonText(nameInput, name);
            titleBar.setRightEnabled(true);
        } else {
            nameInput.setText("");
            titleBar.setRightEnabled(false);
        }
        // NameWatcher is wrapped in an EmotionTextWatcher that is given the same EditText.
        nameInput.addTextChangedListener(new EmotionTextWatcher(nameInput, new NameWatcher(this)));

        findViewById(R.id.keyboard_overlay).setOnTouchListener(new SurveyOptionNameTouchListener(this));
    }

    private final class NameWatcher implements TextWatcher {
        SurveyOptionNameActivity activity;

        public NameWatcher(SurveyOptionNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            String value = s.toString();
            if (value != null && value.length() > 0) {
                SurveyOptionNameActivity.this.titleBar.setRightEnabled(true);
                // The toast fires on every change while the length is 16 or more: once when the
                // 16th character is typed, and again on each later edit that leaves it at 16 or
                // above.
                if (value.length() >= 16) {
                    Toast toast = Toast.makeText(activity, R.string.common_input_reach_limit, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                }
            } else {
                SurveyOptionNameActivity.this.titleBar.setRightEnabled(false);
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A cancelled Timer cannot take new tasks, so a fresh one is made on every resume; the
        // keyboard task runs 200 ms later.
        timer = new Timer();
        timer.schedule(new SurveyOptionNameShowKeyboardTask(this), 200);
    }

    @Override
    protected void onPause() {
        // Cancelling here stops the delayed keyboard task from running once the screen is no
        // longer in the foreground.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    @Override
    public final void onButtonClicked(int whichButton) {
        String name;
        if (whichButton == TitleActionBar.ClickTarget.TARGET_LEFT) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (whichButton == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            // The result reuses the input extra keys, so the caller reads the name and index the
            // same way it wrote them.
            Intent data = new Intent();
            name = nameInput.getText().toString();
            data.putExtra("com.brinotro.xdd.yuan.String", name);
            data.putExtra("com.brinotro.xdd.yuan.Int", optionIndex);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}

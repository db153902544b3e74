/*
 * Edits one block of text. The title, brief, hint, starting text and maximum length come from
 * extras, and a saved state overrides them when the activity is recreated. A length filter caps
 * the input, and a watcher shows a toast once the limit is reached. The title bar's save action
 * returns the current text through saveAndFinish. Back checks for unsaved edits: if the starting
 * text was non-empty and has changed, confirmation dialog 10 is shown before leaving. The Enter
 * key is handled by inserting a newline instead of passing the key on.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * Edits a block of text. On save it returns the text under "com.brinotro.xdd.yuan.String" with
 * RESULT_OK.
 */
public class MultilineEditorActivity extends BaseActivity {
    EditText editor;
    private TextView briefView;

    /**
     * inputText keeps the starting text that onBackPressed compares against. newInputText holds
     * in-progress text carried across recreation.
     */
    private String title3;
    private String brief;
    private String hint;
    private String inputText;
    private String newInputText;
    /**
     * Defaults to 500. It serves both as the filter cap and as the toast threshold.
     */
    private int maxLength;

    /**
     * Returns the current text even if it is unchanged, or "" when the editor has no Editable.
     */
    void saveAndFinish() {
        String text = getEditorText();
        Intent intent = new Intent();
        intent.putExtra("com.brinotro.xdd.yuan.String", text);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiline_editor_activity);
        if (contentViewFailed) {
            return;
        }

        Bundle unpackExtras = getIntent().getExtras();
        if (unpackExtras == null) {
            throw new RuntimeException("");
        }

        title3 = unpackExtras.getString("com.brinotro.xdddev.multiline_editor_activity.extras.title_text");
        brief = unpackExtras.getString("com.brinotro.xdddev.multiline_editor_activity.extras.brief_text");
        hint = unpackExtras.getString("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text");
        inputText = unpackExtras.getString("com.brinotro.xdddev.multiline_editor_activity.extras.input_text");
        // Defaults to 500 when the caller passes no limit.
        maxLength = unpackExtras.getInt("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length", 500);
        // On recreation every value is read again from the saved bundle; for a string key missing
        // from the bundle the field becomes null.
        if (savedInstanceState != null) {
            newInputText = savedInstanceState
                    .getString("com.brinotro.xdddev.multiline_editor_activity.extras.input_text_new");
            title3 = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.title_text");
            brief = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.brief_text");
            hint = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text");
            inputText = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.input_text");
            maxLength = savedInstanceState
                    .getInt("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length", 500);
        }
        TitleActionBar actionBar = (TitleActionBar) findViewById(R.id.title_bar);
        actionBar.configure(1, getString(R.string.common_back), 0, title3, 0,
                getString(R.string.common_save), 0);
        actionBar.setActionListener(new MultilineTitleBarListener(this));

        briefView = (TextView) findViewById(R.id.multiline_brief);
        briefView.setText(brief);

        editor = (EditText) findViewById(R.id.multiline_editor);
        editor.setHint(hint);
        // LengthFilter keeps only what fits. Example: with a limit of 500, pasting 600 characters
        // into an empty editor keeps the first 500.
        InputFilter.LengthFilter lengthfilter = new InputFilter.LengthFilter(maxLength);
        // setFilters replaces any filters already on the view, so this length cap is the only one.
        editor.setFilters(new InputFilter[] {
            lengthfilter
        });
        // Saved edits win over the starting text, so a recreated screen shows what the user had
        // typed rather than the original.
        if (newInputText != null && newInputText.length() > 0) {
            EmotionHelper.setEmoticonText(editor, newInputText);
        } else if (inputText != null && inputText.length() > 0) {
            EmotionHelper.setEmoticonText(editor, inputText);
        }

        // The length watcher is handed to EmotionTextWatcher along with the editor instead of
        // being added directly.
        editor.addTextChangedListener(new EmotionTextWatcher(editor, new LengthLimitWatcher(this)));
    }

    private final class LengthLimitWatcher implements TextWatcher {
        MultilineEditorActivity activity;

        public LengthLimitWatcher(MultilineEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text != null && text.length() > 0) {
                // The filter stops the text at maxLength, so this fires when the length reaches
                // exactly the limit. It fires again on each later change that leaves the length
                // there. Example: with a limit of 500, typing the 500th character shows the toast.
                // Empty text never triggers it.
                if (text.length() >= maxLength) {
                    Toast toast = Toast.makeText(activity, R.string.common_input_reach_limit, Toast.LENGTH_LONG);
                    // Centred on screen and shifted 100 pixels upward.
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                }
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current text is saved under its own key, apart from inputText. That way the back
        // check still compares against the original starting text after recreation.
        outState.putString("com.brinotro.xdddev.multiline_editor_activity.extras.input_text_new", getEditorText());
        outState.putString("com.brinotro.xdddev.multiline_editor_activity.extras.title_text", title3);
        outState.putString("com.brinotro.xdddev.multiline_editor_activity.extras.brief_text", brief);
        outState.putString("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text", hint);
        outState.putString("com.brinotro.xdddev.multiline_editor_activity.extras.input_text", inputText);
        outState.putInt("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length", maxLength);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already read the same bundle, so these assignments refresh the
        // fields but leave the editor's text alone.
        newInputText = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.input_text_new");
        title3 = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.title_text");
        brief = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.brief_text");
        hint = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text");
        inputText = savedInstanceState.getString("com.brinotro.xdddev.multiline_editor_activity.extras.input_text");
        maxLength = savedInstanceState.getInt("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length", 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter is consumed here, and insertNewline adds the line break.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            insertNewline(editor);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    final String getEditorText() {
        Editable editable = editor.getText();
        return editable != null ? editable.toString() : "";
    }

    @Override
    public void onBackPressed() {
        String editorText = getEditorText();

        // Example: start text "abc" and editor "abcd" shows dialog 10, while editor "abc" cancels
        // and leaves. With a null or empty start text, back leaves with no confirmation even if
        // text was typed.
        if (inputText != null && inputText.length() > 0) {
            if (!editorText.equals(inputText)) {
                try {
                    // showDialog calls onCreateDialog(10) the first time. If it throws, the
                    // exception is ignored and the screen stays open.
                    showDialog(10);
                } catch (Exception ignore) {

                }
            } else {
                setResult(Activity.RESULT_CANCELED);
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only id 10, the leave confirmation, is built here; its OK and Cancel listeners are separate
     * classes holding this activity. Any other id is passed to the superclass.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 10:
                dialog = new AlertDialog.Builder(this).setMessage(R.string.common_multiline_editor_leave_confirmation)
                        .setPositiveButton(R.string.common_ok, new ExitEditorDialogListener(this))
                        .setNegativeButton(R.string.common_cancel, new MultilineExitCancelListener(this)).create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

}

/*
 * Lets the user edit a Profile's on-screen gamepad. The editable settings are its style, size,
 * button and direction layouts, background color, chain emit flag, and the key bound to each pad
 * button. onCreate takes the profile from the intent, or clones the manager's current profile,
 * then builds a Done/Cancel action bar. drawGamePad then inflates a preview of the pad into
 * content_keypad. Tapping a pad button, or pushing the joystick, stores the target in buttonId and
 * opens SelectKeyDialogFragment; the chosen line is handled by onKeySelected, which writes the key
 * text and code into the profile and onto the button label. Radio group changes edit the same
 * profile object and most of them redraw the preview, while only Done passes the profile to
 * ProfileManager for saving.
 */
package com.dallenia.falswf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dallenia.util.JoystickView;

/**
 * Implements OnKeySelectedListener so the key picker's result can be handled in onKeySelected.
 * Every edit lands in the profile field, which is not handed on for saving until Done is tapped.
 */
public class EditProfileActivity extends AppCompatActivity implements SelectKeyDialogFragment.OnKeySelectedListener {

    /**
     * Resource id of the pad button whose key is being chosen. It is set by a click or a joystick
     * move just before the picker opens, and onKeySelected reads it to decide which label and
     * which profile key to update. As a single field it remembers only the latest request.
     */
    private int buttonId;

    /**
     * Root views of the two inflated preview halves. They are null until the first drawGamePad,
     * and each later redraw removes the old one from content_keypad before replacing it.
     */
    LinearLayout gamepadDirection = null;
    LinearLayout gamepadKeyboard = null;
    Button buttonup;
    Button buttondown;
    Button buttonleft;
    Button buttonright;
    Button buttona;
    Button buttonb;
    Button buttonc;
    Button buttonx;
    Button buttony;
    Button buttonz;

    /**
     * Turns a joystick push in the preview into a key-picking request for the matching d-pad slot,
     * so the joystick layout edits the same up, down, left and right keys in the profile as the
     * d-pad.
     */
    JoystickView.OnJoystickMoveListener onJoystickMoveListener = new JoystickView.OnJoystickMoveListener() {
        @Override
        public void onValueChanged(int action, int angle, int power, int direction) {

            Log.d("Falcon", "onJoystickMoveListener.onValueChanged action=" + action +", angle=" + angle + ", power=" + power + ", direction=" + direction);

            // Map the joystick direction to the d-pad button it stands for
            switch (direction) {
                // Only the direction values 3, 7, 5 and 1 are mapped, to up, down, left and right.
                // Any other value returns before a dialog is shown, so a push reporting 2 does
                // nothing.
                case 3:
                    buttonId = R.id.buttonup;
                    break;
                case 7:
                    buttonId = R.id.buttondown;
                    break;
                case 5:
                    buttonId = R.id.buttonleft;
                    break;
                case 1:
                    buttonId = R.id.buttonright;
                    break;
                default:
                    return;
            }

            // A new dialog is created each time under the tag keyboardDialog; its result is routed
            // by the buttonId just assigned.
            SelectKeyDialogFragment dialog = new SelectKeyDialogFragment();
            dialog.show(getSupportFragmentManager(), "keyboardDialog");
        }
    };

    /**
     * Looks the button up under parentView rather than in the whole activity, and skips ids the
     * current layout lacks. Layouts that omit some buttons can therefore be initialised with the
     * full list of ids without error.
     */
    private void setButtonText(final View parentView, int button_res_id, String text) {
        Button button = (Button) parentView.findViewById(button_res_id);
        if (button != null) {
            button.setText(text);
        }
    }


    /**
     * Shared by every d-pad and action button: the clicked view's id becomes buttonId, then the
     * key picker opens.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            buttonId = v.getId();
            SelectKeyDialogFragment dialog = new SelectKeyDialogFragment();
            dialog.show(getSupportFragmentManager(), "keyboardDialog");
        }
    };

    /**
     * Uses the same null-tolerant lookup as setButtonText, attaching the given click listener only
     * when the button exists in parentView.
     */
    private void initButtonWithOnClickListener(final View parentView, int button_res_id, View.OnClickListener onClickListener) {
        Button button = (Button) parentView.findViewById(button_res_id);
        if (button != null) {
            button.setOnClickListener(onClickListener);
        }
    }

    /**
     * Called only for the joystick direction layout. It assumes that layout contains
     * R.id.joystick, because the lookup result is used without a null check.
     */
    private void initGamepadDirectionJoystick() {
        JoystickView joystickView = (JoystickView) gamepadDirection.findViewById(R.id.joystick);
        joystickView.setOnJoystickMoveListener(onJoystickMoveListener, 250L);
    }

    /**
     * Wires the four d-pad buttons and labels them from the profile. A label shows the stored key
     * text only when its code is above zero, so a cleared slot (code 0) shows an empty button even
     * if old text is still stored.
     */
    private void initGamepadDirectionDpad(){
        initButtonWithOnClickListener(gamepadDirection, R.id.buttonleft, buttonOnClickListener);
        initButtonWithOnClickListener(gamepadDirection, R.id.buttonup, buttonOnClickListener);
        initButtonWithOnClickListener(gamepadDirection, R.id.buttondown, buttonOnClickListener);
        initButtonWithOnClickListener(gamepadDirection, R.id.buttonright, buttonOnClickListener);
        this.setButtonText(gamepadDirection, R.id.buttonleft, profile.getKey_left_code() > 0 ? profile.getKey_left() : "");
        this.setButtonText(gamepadDirection, R.id.buttonright, profile.getKey_right_code() > 0 ? profile.getKey_right() : "");
        this.setButtonText(gamepadDirection, R.id.buttonup, profile.getKey_up_code() > 0 ? profile.getKey_up() : "");
        this.setButtonText(gamepadDirection, R.id.buttondown, profile.getKey_down_code() > 0 ? profile.getKey_down() : "");
    }

    /**
     * Applies the same wiring and labelling to the action buttons a, b, c, x, y, z, d and e; the
     * helpers skip ids missing from the chosen button layout.
     */
    private void initGamepadButton() {
        initButtonWithOnClickListener(gamepadKeyboard, R.id.buttona, buttonOnClickListener);
        initButtonWithOnClickListener(gamepadKeyboard, R.id.buttonb, buttonOnClickListener);
        initButtonWithOnClickListener(gamepadKeyboard, R.id.buttonc, buttonOnClickListener);
        initButtonWithOnClickListener(gamepadKeyboard, R.id.buttonx, buttonOnClickListener);
        initButtonWithOnClickListener(gamepadKeyboard, R.id.buttony, buttonOnClickListener);
        initButtonWithOnClickListener(gamepadKeyboard, R.id.buttonz, buttonOnClickListener);
        this.setButtonText(gamepadKeyboard, R.id.buttona, profile.getKey_a_code() > 0 ? profile.getKey_a() : "");
        this.setButtonText(gamepadKeyboard, R.id.buttonb, profile.getKey_b_code() > 0 ? profile.getKey_b() : "");
        this.setButtonText(gamepadKeyboard, R.id.buttonc, profile.getKey_c_code() > 0 ? profile.getKey_c() : "");
        this.setButtonText(gamepadKeyboard, R.id.buttonx, profile.getKey_x_code() > 0 ? profile.getKey_x() : "");
        this.setButtonText(gamepadKeyboard, R.id.buttony, profile.getKey_y_code() > 0 ? profile.getKey_y() : "");
        this.setButtonText(gamepadKeyboard, R.id.buttonz, profile.getKey_z_code() > 0 ? profile.getKey_z() : "");
        initButtonWithOnClickListener(gamepadKeyboard, R.id.buttond, buttonOnClickListener);
        this.setButtonText(gamepadKeyboard, R.id.buttond, profile.getKey_d_code() > 0 ? profile.getKey_d() : "");
        initButtonWithOnClickListener(gamepadKeyboard, R.id.buttone, buttonOnClickListener);
        this.setButtonText(gamepadKeyboard, R.id.buttone, profile.getKey_e_code() > 0 ? profile.getKey_e() : "");
    }

    /**
     * Rebuilds the preview from the profile's current style and layouts. It must run after
     * setContentView, and again after any setting that changes the look. GameControllerBar maps
     * each style-and-layout pair to a layout resource id.
     */
    private void drawGamePad() {
        // Inflates with the action bar's themed context, the same context onCreate uses for the
        // custom action bar view.
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        int gamepad_style = profile.getGamepad_style();
        int gamepad_button_layout = profile.getGamepad_button_layout();
        int gamepad_direction_layout = profile.getGamepad_direction_layout();

        int gamepad_keybutton_layout_resid = GameControllerBar.getGamePad_button_layout_resid(gamepad_style, gamepad_button_layout);
        int gamepad_direction_layout_resid = GameControllerBar.getGamePad_direction_layout_resid(gamepad_style, gamepad_direction_layout);

        content_keypad = (RelativeLayout) findViewById(R.id.content_keypad);

        // Removing the previous view before adding the new one keeps repeated redraws from
        // stacking copies inside content_keypad.
        if (gamepadDirection != null) {
            content_keypad.removeView(gamepadDirection);
        }
        // Inflated with a null parent, so explicit WRAP_CONTENT RelativeLayout params are set here
        // before the view is added.
        gamepadDirection = (LinearLayout) inflater.inflate(gamepad_direction_layout_resid, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        gamepadDirection.setLayoutParams(layoutParams);

        content_keypad.addView(gamepadDirection);


        if (gamepadKeyboard != null) {
            content_keypad.removeView(gamepadKeyboard);
        }

        gamepadKeyboard = (LinearLayout) inflater.inflate(gamepad_keybutton_layout_resid, null);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the key panel to the right of the direction panel with a 50 pixel left margin.
        // The rule refers to the id of the direction layout's root view.
        layoutParams1.addRule(RelativeLayout.RIGHT_OF, gamepadDirection.getId());
        layoutParams1.leftMargin = 50;
        gamepadKeyboard.setLayoutParams(layoutParams1);

        content_keypad.addView(gamepadKeyboard);


        // Only the d-pad and joystick layouts get click or move handling. For any other direction
        // layout value, such as GAMEPAD_DIRECTION_LAYOUT_41, the direction half is shown but not
        // wired.
        if (gamepad_direction_layout == Profile.GAMEPAD_DIRECTION_LAYOUT_DPAD) {
            initGamepadDirectionDpad();
        } else if (gamepad_direction_layout == Profile.GAMEPAD_DIRECTION_LAYOUT_JOYSTICK){
            initGamepadDirectionJoystick();
        }

        initGamepadButton();

        // Asks both newly added views to redraw.
        gamepadKeyboard.invalidate();
        gamepadDirection.invalidate();
    }

    /**
     * Stores the picker's line on the button in buttonId. "CLEAR", or any line without " - ",
     * leaves keyText empty and the code string "0", which unbinds the slot. Otherwise the part
     * before " - " is the key name and the rest is its code.
     */
    @Override
    public void onKeySelected(String line) {
        String keyText = "";
        String keyCode_string = "0";

        if (line.compareTo("CLEAR") != 0){
            // For "L_SHIFT - 59", indexOf returns 7, so keyText becomes "L_SHIFT" and
            // keyCode_string starts at 7 + 3 = 10, giving "59". The chain below then shortens the
            // name to "LS".
            if (line.indexOf(" - ") != -1) {
                keyText = line.substring(0, line.indexOf(" - "));
                keyCode_string = line.substring( line.indexOf(" - ") + 3 );
                // Long key names are cut to two letters to fit the small buttons. Names not
                // listed, such as single characters, are kept as they are, and UP maps to itself.
                if (keyText.compareTo("SPACE") == 0){
                    keyText = "SP";
                }else if (keyText.compareTo("ENTER") == 0){
                    keyText = "ET";
                }else if (keyText.compareTo("LEFT") == 0) {
                    keyText = "LF";
                }else if (keyText.compareTo("RIGHT") == 0) {
                    keyText = "RT";
                }else if (keyText.compareTo("UP") == 0) {
                    keyText = "UP";
                }else if (keyText.compareTo("DOWN") == 0) {
                    keyText = "DN";
                }else if (keyText.compareTo("TAB") == 0) {
                    keyText = "TB";
                }else if (keyText.compareTo("L_SHIFT") == 0) {
                    keyText = "LS";
                }else if (keyText.compareTo("R_SHIFT") == 0) {
                    keyText = "RS";
                }else if (keyText.compareTo("L_ALT") == 0) {
                    keyText = "LA";
                }else if (keyText.compareTo("R_ALT") == 0) {
                    keyText = "RA";
                }else if (keyText.compareTo("L_CTRL") == 0) {
                    keyText = "LC";
                }else if (keyText.compareTo("R_CTRL") == 0) {
                    keyText = "RC";
                }
            }
        }

        // Searches the whole activity for the button. The label is set from keyText directly,
        // without the code > 0 check used when drawing.
        Button btn = (Button) findViewById(buttonId);
        btn.setText(keyText);

        // Each button id updates its own text and code pair in the profile. The code string must
        // be a plain decimal integer, or parseInt throws NumberFormatException. An id matching no
        // case changes only the label.
        switch(buttonId) {
            case R.id.buttonup:
                profile.setKey_up(keyText);
                profile.setKey_up_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttonleft:
                profile.setKey_left(keyText);
                profile.setKey_left_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttonright:
                profile.setKey_right(keyText);
                profile.setKey_right_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttondown:
                profile.setKey_down(keyText);
                profile.setKey_down_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttona:
                profile.setKey_a(keyText);
                profile.setKey_a_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttonb:
                profile.setKey_b(keyText);
                profile.setKey_b_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttonc:
                profile.setKey_c(keyText);
                profile.setKey_c_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttonx:
                profile.setKey_x(keyText);
                profile.setKey_x_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttony:
                profile.setKey_y(keyText);
                profile.setKey_y_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttonz:
                profile.setKey_z(keyText);
                profile.setKey_z_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttond:
                profile.setKey_d(keyText);
                profile.setKey_d_code(Integer.parseInt(keyCode_string));
                break;
            case R.id.buttone:
                profile.setKey_e(keyText);
                profile.setKey_e_code(Integer.parseInt(keyCode_string));
                break;
        }


    }
    /**
     * Working copy edited by every listener. It reaches ProfileManager only through Done, and
     * Cancel finishes without calling saveGamepadKeycode.
     */
    Profile profile;

    /**
     * Container for the preview; drawGamePad looks it up again on each call.
     */
    RelativeLayout content_keypad;

    /**
     * Order matters here. The profile must exist before the action bar handlers and drawGamePad
     * read it, and setContentView must come before drawGamePad and the findViewById calls. Each
     * RadioGroup is checked before its listener is attached, so the initial selection does not
     * trigger a redraw or the premium dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A profile passed as the serializable extra "profile" takes priority. Otherwise the
        // result of clone() on the manager's current profile is edited, a different object from
        // the one the manager returned.
        profile = (Profile) getIntent().getSerializableExtra("profile");
        if (profile == null){
            try {
                profile = (Profile)ProfileManager.getInstance().getCurrentProfile().clone();
            }catch (CloneNotSupportedException ex){
                ex.printStackTrace();
            }
        }
        // Logs the profile's JSON form at error level.
        Log.e("EditProfileActivity", profile.encodeJSON());

        LayoutInflater inflator = (LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View customActionBarView = inflator.inflate(
                R.layout.actionbar_custom_view_done_cancel, null);


        customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done hands the edited profile to saveGamepadKeycode, reports RESULT_OK to the
                // caller and closes.
                ProfileManager.getInstance().saveGamepadKeycode(profile);
                EditProfileActivity.this.setResult(RESULT_OK);
                EditProfileActivity.this.finish();
            }
        });

        customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_CANCELED and closes without saving anything from this
                // screen.
                EditProfileActivity.this.setResult(RESULT_CANCELED);
                EditProfileActivity.this.finish();
            }
        });


        ActionBar actionBar = getSupportActionBar();

        // The first argument holds the options to turn on and the second is the mask: the custom
        // view is shown, while home and title are turned off.
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);

        // The custom Done/Cancel view fills the whole action bar.
        actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));


        setContentView(R.layout.edit_profile_activity);

        drawGamePad();


        // Each settings group follows the same pattern: map the stored constant to a radio id and
        // check it, then attach a listener that maps ids back to constants. A stored value with no
        // matching case leaves no radio checked.
        RadioGroup radiogroup_gamepad_size = (RadioGroup) findViewById(R.id.radiogroup_gamepad_size);
        switch (profile.getGamepad_size()) {
            case Profile.GAMEPAD_SIZE_150: radiogroup_gamepad_size.check(R.id.radio_gamepad_size_150);break;
            case Profile.GAMEPAD_SIZE_130: radiogroup_gamepad_size.check(R.id.radio_gamepad_size_130);break;
            case Profile.GAMEPAD_SIZE_110: radiogroup_gamepad_size.check(R.id.radio_gamepad_size_110);break;
            case Profile.GAMEPAD_SIZE_100: radiogroup_gamepad_size.check(R.id.radio_gamepad_size_100);break;
            case Profile.GAMEPAD_SIZE_90: radiogroup_gamepad_size.check(R.id.radio_gamepad_size_90);break;
            case Profile.GAMEPAD_SIZE_70: radiogroup_gamepad_size.check(R.id.radio_gamepad_size_70);break;
            case Profile.GAMEPAD_SIZE_50: radiogroup_gamepad_size.check(R.id.radio_gamepad_size_50);break;
        }
        // A size change updates the profile and redraws the preview.
        radiogroup_gamepad_size.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_gamepad_size_150: profile.setGamepad_size(Profile.GAMEPAD_SIZE_150);break;
                    case R.id.radio_gamepad_size_130: profile.setGamepad_size(Profile.GAMEPAD_SIZE_130);break;
                    case R.id.radio_gamepad_size_110: profile.setGamepad_size(Profile.GAMEPAD_SIZE_110);break;
                    case R.id.radio_gamepad_size_100: profile.setGamepad_size(Profile.GAMEPAD_SIZE_100);break;
                    case R.id.radio_gamepad_size_90 : profile.setGamepad_size(Profile.GAMEPAD_SIZE_90);break;
                    case R.id.radio_gamepad_size_70 : profile.setGamepad_size(Profile.GAMEPAD_SIZE_70);break;
                    case R.id.radio_gamepad_size_50 : profile.setGamepad_size(Profile.GAMEPAD_SIZE_50);break;
                }
                drawGamePad();

            }
        });


        RadioGroup radiogroup_gamepad_style = (RadioGroup) findViewById(R.id.radiogroup_gamepad_style);
        switch (profile.getGamepad_style()) {
            case Profile.GAMEPAD_STYLE_COLORFUL: radiogroup_gamepad_style.check(R.id.radio_gamepad_style_colorful);break;
            case Profile.GAMEPAD_STYLE_CRYSTAL: radiogroup_gamepad_style.check(R.id.radio_gamepad_style_crystal);break;
            case Profile.GAMEPAD_STYLE_WHITE: radiogroup_gamepad_style.check(R.id.radio_gamepad_style_white);break;
            case Profile.GAMEPAD_STYLE_RED: radiogroup_gamepad_style.check(R.id.radio_gamepad_style_red);break;
        }
        radiogroup_gamepad_style.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Style is a premium setting. When BrowserActivity has a live instance that is not
                // premium, the purchase dialog appears and the profile keeps its old style. With
                // no instance at all, the change is allowed.
                if (BrowserActivity._instance != null && !BrowserActivity._instance.isPremium()){
                    showPurchasePremiumFeatureDialog();
                }else {
                    switch (checkedId) {
                        case R.id.radio_gamepad_style_colorful:
                            profile.setGamepad_style(Profile.GAMEPAD_STYLE_COLORFUL);
                            break;
                        case R.id.radio_gamepad_style_crystal:
                            profile.setGamepad_style(Profile.GAMEPAD_STYLE_CRYSTAL);
                            break;
                        case R.id.radio_gamepad_style_white:
                            profile.setGamepad_style(Profile.GAMEPAD_STYLE_WHITE);
                            break;
                        case R.id.radio_gamepad_style_red:
                            profile.setGamepad_style(Profile.GAMEPAD_STYLE_RED);
                            break;
                    }
                    drawGamePad();
                }
            }
        });

        RadioGroup radiogroup_background_color = (RadioGroup) findViewById(R.id.radiogroup_background_color);
        Log.d("Falcon", "profile.getSwf_background_color=" + profile.getSwf_background_color() );
        // The logged value is matched against the three background constants.
        switch (profile.getSwf_background_color()) {
            case Profile.SWF_BACKGROUND_COLOR_TRANPARENT: radiogroup_background_color.check(R.id.radio_background_color_transparent);break;
            case Profile.SWF_BACKGROUND_COLOR_WHITE: radiogroup_background_color.check(R.id.radio_background_color_white);break;
            case Profile.SWF_BACKGROUND_COLOR_BLACK: radiogroup_background_color.check(R.id.radio_background_color_black);break;
        }
        radiogroup_background_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A background color change only updates the profile; the preview is not rebuilt.
                switch (checkedId) {
                    case R.id.radio_background_color_transparent: profile.setSwf_background_color(Profile.SWF_BACKGROUND_COLOR_TRANPARENT);break;
                    case R.id.radio_background_color_white: profile.setSwf_background_color(Profile.SWF_BACKGROUND_COLOR_WHITE);break;
                    case R.id.radio_background_color_black: profile.setSwf_background_color(Profile.SWF_BACKGROUND_COLOR_BLACK);break;
                }

            }
        });





        RadioGroup radiogroup_gamepad_button_layout = (RadioGroup) findViewById(R.id.radiogroup_gamepad_button_layout);
        switch (profile.getGamepad_button_layout()) {
            case Profile.GAMEPAD_BUTTON_LAYOUT_23: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_23);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_32: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_32);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_22: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_22);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_12: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_12);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_21: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_21);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_14: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_14);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_41: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_41);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_16: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_16);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_61: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_61);break;
            case Profile.GAMEPAD_BUTTON_LAYOUT_24: radiogroup_gamepad_button_layout.check(R.id.radio_gamepad_button_layout_24);break;
        }
        // Every button layout choice triggers a redraw, so the preview shows the new set of
        // buttons, which drawGamePad labels from the profile.
        radiogroup_gamepad_button_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_gamepad_button_layout_23: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_23); break;
                    case R.id.radio_gamepad_button_layout_24: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_24); break;
                    case R.id.radio_gamepad_button_layout_32: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_32); break;
                    case R.id.radio_gamepad_button_layout_22: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_22); break;
                    case R.id.radio_gamepad_button_layout_12: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_12); break;
                    case R.id.radio_gamepad_button_layout_21: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_21); break;
                    case R.id.radio_gamepad_button_layout_14: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_14); break;
                    case R.id.radio_gamepad_button_layout_41: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_41); break;
                    case R.id.radio_gamepad_button_layout_16: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_16); break;
                    case R.id.radio_gamepad_button_layout_61: profile.setGamepad_button_layout(Profile.GAMEPAD_BUTTON_LAYOUT_61); break;
                }
                drawGamePad();
            }
        });


        RadioGroup radiogroup_gamepad_direction_layout = (RadioGroup) findViewById(R.id.radiogroup_gamepad_direction_layout);
        switch (profile.getGamepad_direction_layout()) {
            case Profile.GAMEPAD_DIRECTION_LAYOUT_DPAD: radiogroup_gamepad_direction_layout.check(R.id.radio_gamepad_direction_layout_dpad);break;
            case Profile.GAMEPAD_DIRECTION_LAYOUT_JOYSTICK: radiogroup_gamepad_direction_layout.check(R.id.radio_gamepad_direction_layout_joystick);break;
            case Profile.GAMEPAD_DIRECTION_LAYOUT_41: radiogroup_gamepad_direction_layout.check(R.id.radio_gamepad_direction_layout_41);break;
        }
        // A direction layout change triggers a redraw, which also switches between d-pad wiring
        // and joystick wiring.
        radiogroup_gamepad_direction_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_gamepad_direction_layout_dpad: profile.setGamepad_direction_layout(Profile.GAMEPAD_DIRECTION_LAYOUT_DPAD); break;
                    case R.id.radio_gamepad_direction_layout_joystick: profile.setGamepad_direction_layout(Profile.GAMEPAD_DIRECTION_LAYOUT_JOYSTICK); break;
                    case R.id.radio_gamepad_direction_layout_41: profile.setGamepad_direction_layout(Profile.GAMEPAD_DIRECTION_LAYOUT_41); break;
                }

                drawGamePad();
            }
        });



        RadioGroup radiogroup_chain_emitt = (RadioGroup) findViewById(R.id.radiogroup_chain_emitt);
        // Chain emit is stored as a boolean, so exactly one of the two radios starts checked.
        if (profile.isChainEmittEnabled()) {
            radiogroup_chain_emitt.check(R.id.radio_chain_emitt_enabled);
        }else {
            radiogroup_chain_emitt.check(R.id.radio_chain_emitt_disabled);
        }
        radiogroup_chain_emitt.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Gated like the style group: when the premium check blocks the change, the flag
                // in the profile is left as it was.
                if (BrowserActivity._instance != null && !BrowserActivity._instance.isPremium()){
                    showPurchasePremiumFeatureDialog();
                }else {
                    switch (checkedId) {
                        case R.id.radio_chain_emitt_disabled:
                            profile.setChainEmittEnabled(false);
                            break;
                        case R.id.radio_chain_emitt_enabled:
                            profile.setChainEmittEnabled(true);
                            break;
                    }
                }
            }
        });

    }


    /**
     * Shows a non-cancelable prompt, so it can be closed only with one of its two buttons. The
     * positive button calls buyPremium on BrowserActivity's static instance, which both callers
     * here check for null before showing this dialog.
     */
    public void showPurchasePremiumFeatureDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(R.string.premium_feature_title);

        // set dialog message
        alertDialogBuilder
                .setMessage(R.string.premium_feature_purchase_message)
                .setCancelable(false)
                .setPositiveButton(R.string.premium_feature_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        BrowserActivity._instance.buyPremium();
                    }
                })
                .setNegativeButton(R.string.premium_feature_later,new DialogInterface.OnClickListener() {
                    // The negative button only cancels the dialog, leaving the profile and the
                    // premium state untouched.
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

}

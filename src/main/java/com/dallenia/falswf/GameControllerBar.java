/*
 * Builds an on-screen gamepad and a zoom/move popup over a game shown in a web view, and turns
 * touches on them into key events sent to that web view. Key codes, gamepad style, size, zoom and
 * offsets all come from ProfileManager's current profile, so a profile change shows up only after
 * initWithProfile or updateWebView runs. The two gamepad panels live in mainLayout, and their
 * visibility is the shown/hidden state that toggleGamePad, getGamePadHeight and enterFullscreen
 * read. The constructor must run after the activity's layout is set and its web view exists,
 * because the views are looked up once there without null checks.
 */
package com.dallenia.falswf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dallenia.util.JoystickView;

import dolphin.webkit.WebView;

/**
 * Contains the toolbar buttons [Zoom], [GamePad], [Open...], [Fullscreen], [Edit], the zoom/move popup and the on-screen gamepad.
 */
public class GameControllerBar {	
	/**
	 * Parent of both gamepad panels and, in fullscreen, of the web view. It is also the anchor the
	 * popup is shown against.
	 */
	private FrameLayout					mainLayout;
	
	private ImageButton 				zoomButton;	
	private ImageButton 				gamePadButton;	
	private ImageButton 				openButton;	
	private ImageButton 			fullscreenButtonToolsbar;		
	private ImageButton 			editButton;


	/**
	 * Created once in createAjustGameView. The zoom toolbar button shows or hides it.
	 */
	private PopupWindow 				mPopupWindow;
	/**
	 * Looked up from popupView. The zoomgame layout must contain all nine ids, because click
	 * listeners are set on them without null checks.
	 */
	private ImageButton	moveupButton, movedownButton, moveleftButton, moverightButton, 
		zoominButton, zoomoutButton, fullscreenButton, landscapeButton, portwaitButton;
	/**
	 * Recreated by every createGamepadView call. The direction panel's visibility is read as
	 * "gamepad shown" elsewhere in this class.
	 */
	private LinearLayout	gamepadDirection, gamepadKeyboard;
	
	private WebView						mWebView;
	private Activity					mContext;
	
	/**
	 * True while the web view sits in mainLayout instead of content_frame. It keeps
	 * enterFullscreen and exitFullscreen from moving the view twice.
	 */
	private boolean						mFullScreen;
	/**
	 * The same object as mContext, cast once. Construction fails with ClassCastException if the
	 * activity is not a BrowserActivity.
	 */
	private BrowserActivity				browserActivity;
	
	/**
	 * The inflated zoomgame layout, used as the popup's content.
	 */
	View popupView;

	/**
	 * Needs the activity's content view already set, because every toolbar button is dereferenced
	 * right after lookup. The web view reference is copied from the activity once, so it must be
	 * assigned before this runs.
	 */
	public GameControllerBar(Activity ctx) {
		mContext = ctx;
		browserActivity = (BrowserActivity)ctx;
		mWebView = browserActivity.mWebView;
		
		mainLayout = (FrameLayout) mContext.findViewById(R.id.main_layout);
		zoomButton = (ImageButton) mContext.findViewById(R.id.zoomButton);
		gamePadButton = (ImageButton) mContext.findViewById(R.id.gamepadButton);
		openButton = (ImageButton) mContext.findViewById(R.id.swfButton);
		fullscreenButtonToolsbar = (ImageButton) mContext.findViewById(R.id.fullscreenButtonToolsbar);
		editButton = (ImageButton) mContext.findViewById(R.id.editButton);

		// The gamepad panels are built before the popup, and both before any listener can fire, so
		// the handlers below always find their views.
		createGamepadView();
		createAjustGameView();
		
		zoomButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupView == null) createGamepadView();
				
				// The content view is set again on each click, then the popup toggles: a showing
				// popup is dismissed, otherwise it appears at the bottom-left of mainLayout, 10 px
				// up.
				if (mPopupWindow != null) {
					mPopupWindow.setContentView(popupView);
				    if(mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					} else {
						mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.LEFT, 0, 10);
					}
				}
			}
		});
		
		gamePadButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				toggleGamePad();
			}
		});
		
		openButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// lastAction is stored before checkReadPermissions is called, so the value is
				// already in place whatever that call does next.
				browserActivity.lastAction = 2;
				browserActivity.checkReadPermissions();
			}
		});

		fullscreenButtonToolsbar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the same premium check as the popup's fullscreen button.
				enterFullscreen();
			}
		});		
		
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The request code identifies the profile editor's result when it comes back to
					// the activity.
					mContext.startActivityForResult(new Intent(mContext, EditProfileActivity.class), BrowserActivity.REQUEST_EDIT_PROFILE);
			}
		});		
	}
	
	/**
	 * Joystick direction whose keys are currently held, in the 0–8 numbering of
	 * sendKeyEventForJoystick. 0 means no key is held. Only onJoystickMoveListener reads and
	 * writes it.
	 */
	int joypad_last_direction = 0; // clear
	/**
	 * Shows or hides both panels together, using the direction panel's visibility as the current
	 * state, and records the choice in the profile. When shown, the key panel is placed at the
	 * rectangle stored in the profile.
	 */
	public void toggleGamePad() {
		Log.d("Falcon", "gamepadButton clicked");
		if (gamepadDirection.getVisibility() == View.GONE) {
			gamepadDirection.setVisibility(View.VISIBLE);
			gamepadKeyboard.setVisibility(View.VISIBLE);
			ProfileManager.getInstance().showGamePad();
			gamepadKeyboard.layout(ProfileManager.getInstance().getCurrentProfile().getGamepad_keyboard_pos_left(),
					ProfileManager.getInstance().getCurrentProfile().getGamepad_keyboard_pos_top(),
					ProfileManager.getInstance().getCurrentProfile().getGamepad_keyboard_pos_right(),
					ProfileManager.getInstance().getCurrentProfile().getGamepad_keyboard_pos_bottom());

		} else {
			gamepadDirection.setVisibility(View.GONE);
			gamepadKeyboard.setVisibility(View.GONE);
			ProfileManager.getInstance().hidenGamePad();
		}			
		// getGamePadHeight depends on the visibility just changed, so the web view is resized
		// after every toggle.
		updateWebView();
	}
	/**
	 * Picks the direction-panel layout resource for a style and a direction layout. An unknown
	 * style falls back to the color set, and an unknown direction layout falls back to that
	 * style's dpad. For example, STYLE_RED with JOYSTICK gives game_pad_direction_red_joystick,
	 * and STYLE_RED with an unknown layout gives game_pad_direction_red.
	 */
	public static int getGamePad_direction_layout_resid(int gamepad_style, int gamepad_direction_layout){
		int gamepad_direction_layout_resid;
		switch (gamepad_style) {
		case Profile.GAMEPAD_STYLE_CRYSTAL:
			switch (gamepad_direction_layout) {
			case Profile.GAMEPAD_DIRECTION_LAYOUT_DPAD:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_crystal;
				break;
			case Profile.GAMEPAD_DIRECTION_LAYOUT_JOYSTICK:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_crystal_joystick;
				break;
			default:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_crystal;
				break;
			}			
			break;
		case Profile.GAMEPAD_STYLE_WHITE:
			switch (gamepad_direction_layout) {
			case Profile.GAMEPAD_DIRECTION_LAYOUT_DPAD:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_white;
				break;
			case Profile.GAMEPAD_DIRECTION_LAYOUT_JOYSTICK:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_white_joystick;
				break;
			default:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_white;
				break;
			}			
			break;			
		case Profile.GAMEPAD_STYLE_RED:
			switch (gamepad_direction_layout) {
			case Profile.GAMEPAD_DIRECTION_LAYOUT_DPAD:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_red;
				break;
			case Profile.GAMEPAD_DIRECTION_LAYOUT_JOYSTICK:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_red_joystick;
				break;
			default:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_red;
				break;
			}			
			break;	
		default:
			switch (gamepad_direction_layout) {
			case Profile.GAMEPAD_DIRECTION_LAYOUT_DPAD:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_color;
				break;
			case Profile.GAMEPAD_DIRECTION_LAYOUT_JOYSTICK:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_color_joystick;
				break;
			default:
				gamepad_direction_layout_resid = R.layout.game_pad_direction_color;
				break;
			}			
			break;			
		}							
		return gamepad_direction_layout_resid;
	}

	/**
	 * Picks the key-panel layout resource for a style and one of ten button layouts, using the
	 * same fallbacks as the direction method. An unknown style uses the color set, and an unknown
	 * button layout uses that style's _23 variant. For example, STYLE_WHITE with LAYOUT_41 gives
	 * game_pad_keybutton_white_41, and STYLE_WHITE with an unknown layout gives
	 * game_pad_keybutton_white_23.
	 */
	public static int getGamePad_button_layout_resid(int gamepad_style, int gamepad_button_layout){
		int gamepad_keybutton_layout_resid;
		switch (gamepad_style) {
		case Profile.GAMEPAD_STYLE_CRYSTAL:
			switch (gamepad_button_layout) {
			case Profile.GAMEPAD_BUTTON_LAYOUT_23:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_23;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_32:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_32;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_22:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_22;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_12:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_12;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_21:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_21;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_14:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_14;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_41:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_41;
				break;				
			case Profile.GAMEPAD_BUTTON_LAYOUT_16:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_16;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_61:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_61;
				break;				
			case Profile.GAMEPAD_BUTTON_LAYOUT_24:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_24;
				break;				
			default:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_crystal_23;
				break;
			}			
			break;
		case Profile.GAMEPAD_STYLE_WHITE:
			switch (gamepad_button_layout) {
			case Profile.GAMEPAD_BUTTON_LAYOUT_23:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_23;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_32:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_32;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_22:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_22;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_12:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_12;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_21:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_21;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_14:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_14;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_41:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_41;
				break;				
			case Profile.GAMEPAD_BUTTON_LAYOUT_16:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_16;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_61:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_61;
				break;				
			case Profile.GAMEPAD_BUTTON_LAYOUT_24:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_24;
				break;				
			default:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_white_23;
				break;
			}			
			break;
		case Profile.GAMEPAD_STYLE_RED:
			switch (gamepad_button_layout) {
			case Profile.GAMEPAD_BUTTON_LAYOUT_23:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_23;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_32:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_32;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_22:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_22;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_12:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_12;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_21:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_21;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_14:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_14;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_41:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_41;
				break;				
			case Profile.GAMEPAD_BUTTON_LAYOUT_16:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_16;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_61:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_61;
				break;				
			case Profile.GAMEPAD_BUTTON_LAYOUT_24:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_24;
				break;				
			default:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_red_23;
				break;
			}			
			break;
		default:
			switch (gamepad_button_layout) {
			case Profile.GAMEPAD_BUTTON_LAYOUT_23:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_23;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_32:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_32;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_22:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_22;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_12:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_12;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_21:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_21;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_14:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_14;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_41:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_41;
				break;				
			case Profile.GAMEPAD_BUTTON_LAYOUT_16:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_16;
				break;
			case Profile.GAMEPAD_BUTTON_LAYOUT_61:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_61;
				break;				
			case Profile.GAMEPAD_BUTTON_LAYOUT_24:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_24;
				break;				
			default:
				gamepad_keybutton_layout_resid = R.layout.game_pad_keybutton_color_23;
				break;
			}			
			break;			
		}				
		return gamepad_keybutton_layout_resid;
	}
	
	/**
	 * If the inflated layout has no button with that id, nothing happens. This lets the same calls
	 * run against any key layout.
	 */
	private void setButtonText(View parentView, int button_res_id, String text){
		Button button = (Button)parentView.findViewById(button_res_id);
		if(button != null) button.setText(text);
	}
	
	/**
	 * Skips ids that the given panel does not contain, in the same way as setButtonText.
	 */
	private void initButtonWithOnTouchListener(View parentView, int button_res_id, View.OnTouchListener onTouchListener){
		Button button = (Button)parentView.findViewById(button_res_id);
		if(button != null) button.setOnTouchListener(onTouchListener);			
	}

	// Drag handles of the gamepads
	// dX, dY / kX, kY : offsets between the touch point and the margins of the direction pad / key pad
	float dX;	float dY;
	float kX;	float kY;
	/**
	 * Drags the direction panel while the finger is on its menu_move_left handle. ACTION_DOWN
	 * stores the gap between the finger and the panel's margins, so the panel does not jump under
	 * the finger. Margins are counted from the bottom because the panel uses LEFT|BOTTOM gravity.
	 * Example with heightPixels 1000 (container 950): the margins are left 0, bottom 90, and DOWN
	 * comes at raw (100, 800), giving dX −100 and dY −60. A MOVE to (150, 700) then gives left 50
	 * and bottom 190.
	 */
	View.OnTouchListener dragDirectionOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			// Returning false for any other view leaves its touch events to its own handling.
			if(view.getId() != R.id.menu_move_left) return false;
			
			LinearLayout layout = gamepadDirection;
			int action = event.getAction();
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();			
			// The 50 px cancels out between DOWN and MOVE, so it shifts nothing during a drag as
			// long as both events use the same value.
			int container_height = metrics.heightPixels - 50;
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)layout.getLayoutParams();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					dX = p.leftMargin - event.getRawX();
					dY = p.bottomMargin - (container_height - event.getRawY());
					break;
				case MotionEvent.ACTION_MOVE:
					float margin_left = event.getRawX() + dX;
					float margin_bottom = container_height - event.getRawY() + dY;
					p.leftMargin = (int)margin_left;
					p.bottomMargin = (int)margin_bottom;
					layout.setLayoutParams(p);
					break;
				// UP and other actions return false. The panel keeps the margins from the last
				// MOVE, and this listener does not save them to the profile.
				default:
					return false;
			}
			return true;
		}
	};
	/**
	 * Same drag logic as dragDirectionOnTouchListener, but for the key panel, its menu_move_right
	 * handle and the separate kX/kY offsets. Because the offsets are separate, the two panels can
	 * be dragged without disturbing each other.
	 */
	View.OnTouchListener dragKeypadOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			if(view.getId() != R.id.menu_move_right) return false;
			
			LinearLayout layout = gamepadKeyboard;
			int action = event.getAction();
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();			
			int container_height = metrics.heightPixels - 50;
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)layout.getLayoutParams();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					kX = p.leftMargin - event.getRawX();
					kY = p.bottomMargin - (container_height - event.getRawY());
					break;
				case MotionEvent.ACTION_MOVE:
					float margin_left = event.getRawX() + kX;
					float margin_bottom = container_height - event.getRawY() + kY;
					p.leftMargin = (int)margin_left;
					p.bottomMargin = (int)margin_bottom;
					layout.setLayoutParams(p);
					break;
				default:
					return false;
			}
			return true;
		}
	};	

	/**
	 * Key sets in the order {up, down, left, right}, where 1 means the key is held. Diagonals hold
	 * two keys, for example up-right = up + right.
	 */
	int[] direction_key_set_clear = {0, 0, 0, 0};
	int[] direction_key_set_up = {1, 0, 0, 0};
	int[] direction_key_set_up_right = {1, 0, 0, 1};
	int[] direction_key_set_right = {0, 0, 0, 1};
	int[] direction_key_set_up_left = {1, 0, 1, 0};
	int[] direction_key_set_left = {0, 0, 1, 0};
	int[] direction_key_set_down = {0, 1, 0, 0};
	int[] direction_key_set_down_left = {0, 1, 1, 0};
	int[] direction_key_set_down_right = {0, 1, 0, 1};

	/**
	 * Direction 0 is none. 1 is right, and the numbering goes counter-clockwise in 45° steps up to
	 * 8 (down-right), matching the tables in sendKeyEventForJoystick. Angle and power are not
	 * used.
	 */
	JoystickView.OnJoystickMoveListener onJoystickMoveListener = new JoystickView.OnJoystickMoveListener() {
        public void onValueChanged(int action, int angle, int power, int direction) {
        	// ACTION_UP releases every key of the last direction. ACTION_DOWN presses the new
        	// direction starting from nothing held. ACTION_MOVE only sends when the direction
        	// actually changed, so repeated reports of the same direction do not retrigger keys.
        	// joypad_last_direction must always mirror the keys currently held.
        	if(action == MotionEvent.ACTION_UP){
        		sendKeyEventForJoystick(joypad_last_direction, 0);
        		joypad_last_direction = 0;
        	} else if (action == MotionEvent.ACTION_DOWN) {
        		sendKeyEventForJoystick(0, direction);
        		joypad_last_direction = direction;
        	} else if (action == MotionEvent.ACTION_MOVE) {
        		if(direction != joypad_last_direction) {       			
        			sendKeyEventForJoystick(joypad_last_direction, direction);
        			joypad_last_direction = direction;        			
        		}
        	}        	
        }
	};
	
	/**
	 * Wires both drag handles and the joystick. The joystick layout must contain R.id.joystick,
	 * because the lookup result is used without a null check.
	 */
	private void initGamepadDirectionJoystick(){
		initButtonWithOnTouchListener(gamepadDirection, R.id.menu_move_left, dragDirectionOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.menu_move_right, dragKeypadOnTouchListener);

        JoystickView joystickView = (JoystickView)gamepadDirection.findViewById(R.id.joystick);
        joystickView.setOnJoystickMoveListener(onJoystickMoveListener, 250L);
	}	
		
	/**
	 * Sends one key event for a single axis direction: 1 is right, 3 up, 5 left and 7 down. Any
	 * other number, or a profile key code of 0 (unmapped), sends nothing. The call is still
	 * logged.
	 */
	private void sendKeyEventForDirection(int direction, int keyEvent) {

		int keyCode = 0;
		switch (direction) {
		case 1:				
			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_right_code();
			break;
		case 3:				
			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_up_code();
			break;
		case 5:				
			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_left_code();
			break;
		case 7:				
			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_down_code();
			break;
		default:
			break;
		}

		if (keyCode != 0) {
			mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
		}
		Log.d("Falcon", "sendKeyEventForDirection direction=" + direction + ", keyEvent=" + keyEvent);
	}
	
	/**
	 * Moves from one joystick direction to another by comparing their key sets axis by axis. Only
	 * keys that change are pressed or released, in the order up, down, left, right. Example from 2
	 * (up-right {1,0,0,1}) to 4 (up-left {1,0,1,0}): up and down are unchanged, left goes +1 and
	 * is pressed, right goes −1 and is released, and up stays held throughout. Values outside 0–8
	 * count as no keys held.
	 */
	private void sendKeyEventForJoystick(int from_direction, int to_direction){
		Log.d("Falcon", "sendKeyEventForJoystick from_direction=" + from_direction + ", to_direction=" + to_direction);
		
		int[] from_direction_key_set;
		switch (from_direction) {
		case 0:				
			from_direction_key_set = direction_key_set_clear;
			break;
		case 1:				
			from_direction_key_set = direction_key_set_right;
			break;
		case 2:				
			from_direction_key_set = direction_key_set_up_right;
			break;
		case 3:				
			from_direction_key_set = direction_key_set_up;
			break;
		case 4:				
			from_direction_key_set = direction_key_set_up_left;
			break;
		case 5:				
			from_direction_key_set = direction_key_set_left;
			break;
		case 6:				
			from_direction_key_set = direction_key_set_down_left;
			break;
		case 7:				
			from_direction_key_set = direction_key_set_down;
			break;
		case 8:				
			from_direction_key_set = direction_key_set_down_right;
			break;
		default:
			from_direction_key_set = direction_key_set_clear;
			break;
		}

		int[] to_direction_key_set;
		switch (to_direction) {
		case 0:				
			to_direction_key_set = direction_key_set_clear;
			break;
		case 1:				
			to_direction_key_set = direction_key_set_right;
			break;
		case 2:				
			to_direction_key_set = direction_key_set_up_right;
			break;
		case 3:				
			to_direction_key_set = direction_key_set_up;
			break;
		case 4:				
			to_direction_key_set = direction_key_set_up_left;
			break;
		case 5:				
			to_direction_key_set = direction_key_set_left;
			break;
		case 6:				
			to_direction_key_set = direction_key_set_down_left;
			break;
		case 7:				
			to_direction_key_set = direction_key_set_down;
			break;
		case 8:				
			to_direction_key_set = direction_key_set_down_right;
			break;
		default:
			to_direction_key_set = direction_key_set_clear;
			break;
		}
		
		// directions: 3 = up, 7 = down, 5 = left, 1 = right
		int diff = to_direction_key_set[0] - from_direction_key_set[0];
		// A diff of +1 means the key is newly held, so it is pressed. −1 means it was let go, so
		// it is released. 0 sends nothing.
		if ( diff == 1 ) sendKeyEventForDirection(3, KeyEvent.ACTION_DOWN);
		if ( diff == -1) sendKeyEventForDirection(3, KeyEvent.ACTION_UP);

		diff = to_direction_key_set[1] - from_direction_key_set[1];
		if ( diff == 1 ) sendKeyEventForDirection(7, KeyEvent.ACTION_DOWN);
		if ( diff == -1) sendKeyEventForDirection(7, KeyEvent.ACTION_UP);

		diff = to_direction_key_set[2] - from_direction_key_set[2];
		if ( diff == 1 ) sendKeyEventForDirection(5, KeyEvent.ACTION_DOWN);
		if ( diff == -1) sendKeyEventForDirection(5, KeyEvent.ACTION_UP);

		diff = to_direction_key_set[3] - from_direction_key_set[3];
		if ( diff == 1 ) sendKeyEventForDirection(1, KeyEvent.ACTION_DOWN);
		if ( diff == -1) sendKeyEventForDirection(1, KeyEvent.ACTION_UP);
	}
	
	/**
	 * Besides the two drag handles, all eight dpad buttons, diagonals included, share
	 * keyOnTouchListener. It tells them apart by view id.
	 */
	private void initGamepadDirectionDpad(){
		initButtonWithOnTouchListener(gamepadDirection, R.id.menu_move_left, dragDirectionOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.menu_move_right, dragKeypadOnTouchListener);
		initButtonWithOnTouchListener(gamepadDirection, R.id.buttonleft, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadDirection, R.id.buttonup, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadDirection, R.id.buttondown, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadDirection, R.id.buttonright, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadDirection, R.id.buttonleftup, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadDirection, R.id.buttonleftdown, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadDirection, R.id.buttonrightup, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadDirection, R.id.buttonrightdown, keyOnTouchListener);
	}

	/**
	 * All eight action buttons share keyOnTouchListener. Their labels come from the profile, and a
	 * button whose key code is not positive is left blank.
	 */
	private void initGamepadButton(){
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.buttona, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.buttonb, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.buttonc, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.buttonx, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.buttony, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.buttonz, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.buttond, keyOnTouchListener);
		initButtonWithOnTouchListener(gamepadKeyboard, R.id.buttone, keyOnTouchListener);
		
		Profile current = ProfileManager.getInstance().getCurrentProfile();
		setButtonText(gamepadKeyboard, R.id.buttona, current.getKey_a_code() > 0 ?  current.getKey_a() : "");
		setButtonText(gamepadKeyboard, R.id.buttonb, current.getKey_b_code() > 0 ?  current.getKey_b() : "");
		setButtonText(gamepadKeyboard, R.id.buttonc, current.getKey_c_code() > 0 ?  current.getKey_c() : "");
		setButtonText(gamepadKeyboard, R.id.buttonx, current.getKey_x_code() > 0 ?  current.getKey_x() : "");
		setButtonText(gamepadKeyboard, R.id.buttony, current.getKey_y_code() > 0 ?  current.getKey_y() : "");
		setButtonText(gamepadKeyboard, R.id.buttonz, current.getKey_z_code() > 0 ?  current.getKey_z() : "");
		setButtonText(gamepadKeyboard, R.id.buttond, current.getKey_d_code() > 0 ?  current.getKey_d() : "");
		setButtonText(gamepadKeyboard, R.id.buttone, current.getKey_e_code() > 0 ?  current.getKey_e() : "");
	}
		
	// -------- Gamepad View Init --------
	private void createGamepadView(){
		// Inflates new direction and key panels from the current profile's style and layouts,
		// sizes and places them above the banner area, wires their listeners and restores the
		// saved visibility. Each call adds new views to mainLayout, so any caller rebuilding the
		// panels must remove the old ones first, as resetGamepad does.
		Log.d("Falcon", "createGamepadView");
		Profile currentProfile = ProfileManager.getInstance().getCurrentProfile();
			
		int gamepad_style = currentProfile.getGamepad_style();
		int gamepad_button_layout = currentProfile.getGamepad_button_layout();
		int gamepad_direction_layout = currentProfile.getGamepad_direction_layout();		
		int game_pad_keybutton_layout = getGamePad_button_layout_resid(gamepad_style, gamepad_button_layout);
		int game_pad_direction_layout = getGamePad_direction_layout_resid(gamepad_style, gamepad_direction_layout);
		
        // The scale is applied through setScaleX/Y, which changes only how the panels are drawn,
        // around their center. Margins and measured sizes stay unscaled. Any size value not listed
        // maps to 1.0.
        float scale_x = 1;
        float scale_y = 1;
        switch (currentProfile.getGamepad_size()){
		case Profile.GAMEPAD_SIZE_150:
	        scale_x = 1.5f;
	        scale_y = 1.5f;
			break;
		case Profile.GAMEPAD_SIZE_130:
	        scale_x = 1.3f;
	        scale_y = 1.3f;
			break;
		case Profile.GAMEPAD_SIZE_110:
	        scale_x = 1.1f;
	        scale_y = 1.1f;
			break;
		case Profile.GAMEPAD_SIZE_100:
	        scale_x = 1.0f;
	        scale_y = 1.0f;
			break;
		case Profile.GAMEPAD_SIZE_90:
	        scale_x = 0.9f;
	        scale_y = 0.9f;
			break;
		case Profile.GAMEPAD_SIZE_70:
	        scale_x = 0.7f;
	        scale_y = 0.7f;
			break;
		case Profile.GAMEPAD_SIZE_50:
	        scale_x = 0.5f;
	        scale_y = 0.5f;
			break;
		default:
	        scale_x = 1.0f;
	        scale_y = 1.0f;
			break;
        }
		

    	DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
		// Both panels start with their bottom margin equal to the banner height, so they sit above
		// the banner.
		int adHeight = getBannerAdHeight();
        int container_width = metrics.widthPixels;									

		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		// direction gamepad init
		gamepadDirection = (LinearLayout)inflater.inflate(game_pad_direction_layout, null);
    	// Because the panel was inflated without a parent, the layout root's own layout parameters
    	// are not applied, so they are built here.
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);		
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.bottomMargin = adHeight;
        layoutParams.leftMargin = 0;
        gamepadDirection.setLayoutParams(layoutParams);
        gamepadDirection.setScaleX(scale_x);
        gamepadDirection.setScaleY(scale_y);
        mainLayout.addView(gamepadDirection);
		
		// keys gamepad init
		gamepadKeyboard = (LinearLayout)inflater.inflate(game_pad_keybutton_layout, null);
    	FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);		
        layoutParams1.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams1.bottomMargin = adHeight;
        // Pins the key panel to the right edge using a fixed 192 dp width. Example: a screen 1080
        // px wide at 480 dpi gives a width of 576 px and a left margin of 504.
        layoutParams1.leftMargin = container_width - getGamePadWidth();
        gamepadKeyboard.setLayoutParams(layoutParams1);
        gamepadKeyboard.setScaleX(scale_x);
        gamepadKeyboard.setScaleY(scale_y);
        mainLayout.addView(gamepadKeyboard);	
		
		// 0 = dpad, 1 = joystick
		switch (currentProfile.getGamepad_direction_layout()) {
		// For any direction layout value other than these two, the direction panel and both drag
		// handles get no listeners.
		case Profile.GAMEPAD_DIRECTION_LAYOUT_DPAD:
			initGamepadDirectionDpad();
			break;
		case Profile.GAMEPAD_DIRECTION_LAYOUT_JOYSTICK:
			initGamepadDirectionJoystick();
			break;
		default:
			break;
		}
		
		// Runs for every direction layout, so the action buttons are always wired.
		initGamepadButton();

		// restore last gamepad status
		if (currentProfile.isGamepad()) {
			gamepadDirection.setVisibility(View.VISIBLE);
			gamepadKeyboard.setVisibility(View.VISIBLE);
		} else {
			gamepadDirection.setVisibility(View.GONE);
			gamepadKeyboard.setVisibility(View.GONE);
		}
		
	}

	/**
	 * A fixed width that ignores the profile's scale and the button layout. It is used only to
	 * place the key panel.
	 */
	private int getGamePadWidth(){
		return dp2px(192);
	}		
	/**
	 * Divides by densityDpi/160 and rounds. Example: 1920 px at 480 dpi gives 640 dp.
	 */
	private int px2dp(int pxValue){
		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;		
		return Math.round(pxValue * 160f / density);
	}
	
	/**
	 * Multiplies by densityDpi/160 and rounds. Example: 50 dp at 480 dpi gives 150 px.
	 */
	private int dp2px(int dpValue){
		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		int density = metrics.densityDpi;		
		return Math.round(dpValue * density / 160f);
	}
	
	/**
	 * Premium users get 0. Otherwise the height is chosen from the current screen height in dp: up
	 * to 400 gives 32 dp, up to 720 gives 50 dp, and above that 90 dp. Example: 1920 px at 480 dpi
	 * is 640 dp, so the result is 50 dp = 150 px. Because the current height is used, the result
	 * changes with orientation.
	 */
	private int getBannerAdHeight(){
		if(browserActivity != null && browserActivity.isPremium()) return 0;
		
		int adHeight;		
		DisplayMetrics metrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int size = px2dp(metrics.heightPixels);
		if(size <= 400) adHeight = dp2px(32); 
		else if(size <= 720) adHeight = dp2px(50); 
		else adHeight = dp2px(90); 
		return adHeight;
	}
	/**
	 * Always 0, so it takes nothing from updateWebView's height budget.
	 */
	public int getStatusBarHeight() {
		return 0;
	}

	/**
	 * A fixed 50 dp reserved for the toolbar in updateWebView.
	 */
	public int getGameControllerBarHeight(){
		return dp2px(50);
	}
	
	/**
	 * Space reserved below the game for the gamepad. It is 0 when the panels are hidden or the
	 * screen is landscape (height < width), and 180 dp otherwise. gamepadDirection is not
	 * null-checked, so this must not run before createGamepadView.
	 */
	private int getGamePadHeight(){
		if(gamepadDirection.getVisibility() == View.GONE) return 0;
		
    	DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if(metrics.heightPixels < metrics.widthPixels){
        	return 0;
        }
        return dp2px(180);
	}
	
	/**
	 * Sizes and places the web view from the profile. The usable height is the screen height minus
	 * banner, status bar, gamepad and toolbar. zoom is a percentage of that height and of the full
	 * width, and the result is centered and then shifted by the profile offsets. Example for
	 * portrait 1080×1920 at 480 dpi, non-premium, gamepad shown: 1920−150−0−540−150 = 1080 usable
	 * height. At zoom 80 this gives an 864×864 view with top 108+top and left 108+left. A zoom
	 * above 100 gives negative centering margins.
	 */
	public void updateWebView(){
		if(mContext == null || mWebView == null) return;

    	DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
    	int adHeight = getBannerAdHeight();
    	int statusBarHeight = getStatusBarHeight();
    	int gamePadHeight = getGamePadHeight();
    	int gameControllerHeight = getGameControllerBarHeight();
		Profile currentProfile = ProfileManager.getInstance().getCurrentProfile();
		// Returns before touching the view when there is no profile. The heights above have
		// already been computed by then.
		if(currentProfile == null) return;
		
		int zoom = currentProfile.getZoom();
		int offset_y = currentProfile.getTop();
		int offset_x = currentProfile.getLeft();
		int screenHeight = metrics.heightPixels - adHeight - statusBarHeight - gamePadHeight - gameControllerHeight;
		int screenWidth = metrics.widthPixels;
		int height = screenHeight * zoom / 100;
		int width = screenWidth * zoom / 100;
		int top_margin = (screenHeight - height) / 2 + offset_y;
		int left_margin = (screenWidth - width) / 2 + offset_x;
		Log.d("Falcon", "updateWebView():"
			+",metrics.heightPixels =" + metrics.heightPixels
			+",adHeight = " + adHeight
			+",gamePadHeight = " + gamePadHeight
			+",statusBarHeight = " + statusBarHeight
			+",gameControllerHeight = " + gameControllerHeight
			+",screenHeight = " + screenHeight
			+",zoom = " + zoom
			+",height = " + height
			+",offset_y = " + offset_y
			+",top_margin = " + top_margin
		);
		
		// Replaces whatever parameters the web view had, including the MATCH_PARENT ones set by
		// enterFullscreen. No gravity is set, so FrameLayout positions it from the top-left using
		// these margins.
		FrameLayout.LayoutParams newViewParams = new FrameLayout.LayoutParams(width, height);
		newViewParams.topMargin = top_margin;
		newViewParams.leftMargin = left_margin;
        mWebView.viewImpl().setLayoutParams(newViewParams);		
        mWebView.viewImpl().requestLayout();
		mWebView.viewImpl().invalidate();
	}

	/**
	 * Builds the zoom/move popup once. Each move and zoom button changes the profile through
	 * ProfileManager and then calls updateWebView, so the change is visible immediately. The two
	 * orientation buttons save the choice and request that orientation, without calling
	 * updateWebView themselves.
	 */
	private void createAjustGameView(){
		// create PopupWindow object
		mPopupWindow = new PopupWindow(mContext);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		// create Popup View
		popupView = inflater.inflate(R.layout.zoomgame, null);
		// WRAP_CONTENT lets the popup take the size of the zoomgame layout.
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		movedownButton = (ImageButton)popupView.findViewById(R.id.movedownButton);
		moveleftButton = (ImageButton)popupView.findViewById(R.id.moveleftButton);
		moveupButton = (ImageButton)popupView.findViewById(R.id.moveupButton);
		moverightButton = (ImageButton)popupView.findViewById(R.id.moverightButton);
		zoominButton = (ImageButton)popupView.findViewById(R.id.zoominButton);
		zoomoutButton = (ImageButton)popupView.findViewById(R.id.zoomoutButton);
		fullscreenButton = (ImageButton)popupView.findViewById(R.id.fullscreenButton);
		landscapeButton = (ImageButton)popupView.findViewById(R.id.landscapeButton);
		portwaitButton = (ImageButton)popupView.findViewById(R.id.portwaitButton);

		movedownButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the updateWebView call would leave the view at its old place until some
				// other call re-lays it.
				ProfileManager.getInstance().moveDown();
				updateWebView();
			}
		});
		moveleftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileManager.getInstance().moveLeft();
				updateWebView();
			}
		});
		moveupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileManager.getInstance().moveTop();
				updateWebView();
			}
		});
		moverightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileManager.getInstance().moveRight();
				updateWebView();
			}
		});

		zoominButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileManager.getInstance().zoomIn();
				updateWebView();
			}
		});
		zoomoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileManager.getInstance().zoomOut();
				updateWebView();
			}
		});

		fullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enterFullscreen();
			}
		});	
		
		portwaitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is saved to the profile before the orientation request, so it is
				// already stored when the activity reacts to the rotation.
				ProfileManager.getInstance().setPortwait();
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});		
		
		landscapeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileManager.getInstance().setLandscape();
				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});					
	}
	
	// Sends the profile's key codes for touches on the dpad and key buttons
	public static final int CHAIN_EMITT_INTERVAL = 100;
    /**
     * On ACTION_DOWN it presses the profile key or keys mapped to the touched button, and on
     * ACTION_UP it releases them. Diagonal dpad buttons send two keys with the same action. For
     * action buttons with chain emit enabled in the profile, DOWN also starts a ChainEmittThread
     * and UP stops it. It always returns false, so the button's own touch handling, such as its
     * pressed state, still runs.
     */
    private View.OnTouchListener keyOnTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int keyCode;
			int keyEvent;
			Profile currentProfile = ProfileManager.getInstance().getCurrentProfile();
			
            switch (event.getAction()) {            
            case MotionEvent.ACTION_DOWN:
                keyEvent = KeyEvent.ACTION_DOWN;
    			// Any running thread is interrupted before a new one starts, so a new press
    			// replaces rather than adds to the repetition. Only the eight action buttons
    			// qualify.
    			if(currentProfile != null && currentProfile.isChainEmittEnabled()) {    				
                    if (isKeyNeedChainEmitt(v)){
                    	if(chainEmittThread != null && chainEmittThread.isAlive()){
                    		chainEmittThread.interrupt();
                    	}
                    	chainEmittThread = new ChainEmittThread();
                    	chainEmittThread.start();
                    }
    			}
                break;
            case MotionEvent.ACTION_UP:
                keyEvent = KeyEvent.ACTION_UP;
                // The thread is dropped on release so the next press starts a new one.
                if(currentProfile != null && currentProfile.isChainEmittEnabled()
            		&& chainEmittThread != null && isKeyNeedChainEmitt(v)){
            		chainEmittThread.interrupt();
            		chainEmittThread = null;
                }
                break;
            // Any other action, such as ACTION_MOVE, sends nothing and keeps no state.
            default:
            	return false;
            }
                        
            // A key code of 0 means the key is unmapped and is never dispatched. For diagonals the
            // second key code overwrites the first.
            keyCode = 0;
            switch (v.getId()) {
    		// Left is sent before up, for both press and release.
    		case R.id.buttonleftup:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_left_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_up_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
            	break;
    		case R.id.buttonup:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_up_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
            	break;
    		case R.id.buttonrightup:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_right_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_up_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
            	break;
    		case R.id.buttonleft:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_left_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
            	break;
    		case R.id.buttonright:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_right_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
            	break;
    		case R.id.buttonleftdown:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_left_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_down_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
            	break;
    		case R.id.buttondown:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_down_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
            	break;
    		case R.id.buttonrightdown:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_right_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_down_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}
            	break;
    		case R.id.buttona:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_a_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}            	
                break;
    		case R.id.buttonb:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_b_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}            	
                break;
    		case R.id.buttonc:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_c_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}            	
                break;
    		case R.id.buttonx:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_x_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}            	
                break;
    		case R.id.buttony:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_y_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}            	
                break;
    		case R.id.buttonz:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_z_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}            	
                break;
    		case R.id.buttond:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_d_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}            	
                break;
    		case R.id.buttone:
    			keyCode = ProfileManager.getInstance().getCurrentProfile().getKey_e_code();
    			if (keyCode != 0) {
    				mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, keyCode));
    			}            	
                break;
    		default:
    			break;
            }
            // Set after dispatch, on the UI thread. The thread started at DOWN reads it only
            // inside runnables posted to that same thread, which run after this listener returns,
            // so they see the code of the button just pressed.
            chainEmittKeyCode = keyCode;
            
			// Not consuming the event keeps the button receiving the rest of the gesture through
			// its own handling, including the ACTION_UP that releases the key.
			return false;
		}               
    };

	/**
	 * The key being repeated. It is written by keyOnTouchListener and read by ChainEmittThread's
	 * posted runnables, both on the UI thread.
	 */
	private int					chainEmittKeyCode = 0;
	private boolean				chainEmittEnable = true;
    /**
     * The one repeat thread this class keeps track of. It is null when no action button is being
     * held.
     */
    private ChainEmittThread	chainEmittThread = null;
	// Repeatedly alternates key down/up events for the held key until interrupted
	private class ChainEmittThread extends Thread{
		/**
		 * Starts at ACTION_UP, because the first DOWN was already sent by keyOnTouchListener. The
		 * repetition therefore continues up, down, up and so on. Only the posted runnables change
		 * it, each flipping it after a dispatch.
		 */
		int					keyEvent = KeyEvent.ACTION_UP;
		public void run(){
			// The loop ends either when the interrupt flag is seen here or when the interrupt
			// arrives during sleep.
			while(!Thread.interrupted()){ 
				// Posting through a view keeps dispatchKeyEvent on the UI thread rather than on
				// this worker.
				gamepadKeyboard.post(new Runnable(){ 
					public void run() { 
						if(chainEmittKeyCode != 0) {
							Log.d("Falcon", "ChainEmittThread chainEmittKeyCode=" + chainEmittKeyCode);
							mWebView.viewImpl().dispatchKeyEvent(new KeyEvent(keyEvent, chainEmittKeyCode));
							if(keyEvent == KeyEvent.ACTION_DOWN) keyEvent = KeyEvent.ACTION_UP;
							else keyEvent = KeyEvent.ACTION_DOWN;
						}
					}
				}); 
				try {
					// A 50 ms pause gives up to 20 events a second, that is 10 press/release
					// pairs.
					sleep(50L);
	 			} 
				catch (InterruptedException e) {
					break;
				}
			}
		}
	}

    /**
     * Only the eight action buttons repeat. Direction buttons are never chain-emitted, even with
     * the profile option enabled.
     */
    private boolean isKeyNeedChainEmitt(View v){
	    switch (v.getId()) {
	    case R.id.buttona:
	    case R.id.buttonb:
	    case R.id.buttonc:
	    case R.id.buttonx:
	    case R.id.buttony:
	    case R.id.buttonz:
	    case R.id.buttond:
	    case R.id.buttone:
		    return true;
	    }
	    return false;
    }
    
	/**
	 * The gamepad is rebuilt first because updateWebView reads the new panels' visibility to
	 * reserve space for them.
	 */
	public void initWithProfile(){
		resetGamepad();
		updateWebView();
	}
	
	//for add/remove gamepad
	public void resetGamepad(){
		// The old panels must be removed first, because createGamepadView always adds new ones.
		// Otherwise the stale panels and their listeners would remain in mainLayout. The popup is
		// not rebuilt.
		if(gamepadDirection != null) mainLayout.removeView(gamepadDirection);
		if(gamepadKeyboard != null) mainLayout.removeView(gamepadKeyboard);
		
		createGamepadView();	
	}

	public boolean isFullScreen(){
		return mFullScreen;
	}
	
	/**
	 * Non-premium users get the purchase dialog and nothing changes. Otherwise the web view moves
	 * from content_frame into mainLayout at full size. Visible gamepad panels are raised above it
	 * so they can still be touched.
	 */
	public void enterFullscreen(){
		if(!browserActivity.isPremium() ){
			browserActivity.showPurchasePremiumFeatureDialog();
			return;
		}
		
		if(!mFullScreen){
			mFullScreen = true;
			ProfileManager.getInstance().setFullscreen(true);
			FrameLayout fl = (FrameLayout)mContext.findViewById(R.id.content_frame);
			// A view can have only one parent, so it must leave content_frame before being added
			// to mainLayout, or addView throws IllegalStateException.
			fl.removeView(mWebView.viewImpl());

			mainLayout.addView(mWebView.viewImpl(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

			if(gamepadDirection.getVisibility() == View.VISIBLE) gamepadDirection.bringToFront(); 
			if(gamepadKeyboard.getVisibility() == View.VISIBLE) gamepadKeyboard.bringToFront();
						
			Toast.makeText(mContext, R.string.toast_exit_fullscreen, Toast.LENGTH_LONG).show();			
		}
	}
	
	/**
	 * Moves the web view back into content_frame with MATCH_PARENT parameters. The zoom-based size
	 * comes back only when updateWebView runs again.
	 */
	public void exitFullscreen(){
		if(mFullScreen){
			mFullScreen = false;
			ProfileManager.getInstance().setFullscreen(false);
			mainLayout.removeView(mWebView.viewImpl());
			FrameLayout fl = (FrameLayout)mContext.findViewById(R.id.content_frame);
			fl.addView(mWebView.viewImpl(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
	}

}

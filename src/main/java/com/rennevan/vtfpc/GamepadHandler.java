/*
 * Polls the arrow keys, the top-row digit keys, the KeyMap action keys and one controller button
 * each time it is called, and turns changes into Hardware button updates. For every input it
 * compares the held flag stored in InputHandler with the live Slick reading and acts only when
 * they differ. As a result, Hardware.SetButton gets one true on the press and one false on the
 * release, not a call every frame. The flags are the same fields KeyboardHandler writes, so the
 * two handlers share press state. Digits 1, 3, 7 and 9 drive two direction buttons at once to form
 * diagonals, while 2, 4, 6 and 8 drive one.
 */
package com.rennevan.vtfpc;

import org.newdawn.slick.Input;

public class GamepadHandler {

    /**
     * Controller index passed to Input.isButtonPressed in the attack release check; 0 selects the
     * first controller Slick lists.
     */
    public static int     sControllerIndex = 0;
    public static int CONTROLLER_ATTACK = 0;//0
    public static int CONTROLLER_INV = 1;//1
    public static int CONTROLLER_DIAG = 2;//2
    public static int CONTROLLER_ROTATE = 3;
    
    /**
     * Each block follows one pattern. If the flag says held and the key now reads up, clear the
     * flag and send false. If the flag says up and the key reads down, set it and send true.
     * Otherwise do nothing. Example: a key held across three calls and released before the fourth
     * gives SetButton(true) on call one, nothing on calls two and three, and SetButton(false) on
     * call four. The input argument must be non-null, since every block calls methods on it.
     */
    public static void processButtons( Input input ) {
        
        // Arrow keys map one to one onto the four direction buttons.
        if ( InputHandler.STATE_DPAD_DOWN ) {
            if ( !input.isKeyDown( Input.KEY_DOWN ) ) {
                InputHandler.STATE_DPAD_DOWN = false;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_DOWN ) ) {
                InputHandler.STATE_DPAD_DOWN = true;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, true );
            }
        }
        
        if ( InputHandler.STATE_DPAD_UP ) {
            if ( !input.isKeyDown( Input.KEY_UP ) ) {
                InputHandler.STATE_DPAD_UP = false;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_UP ) ) {
                InputHandler.STATE_DPAD_UP = true;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, true );
            }
        }
            
        if ( InputHandler.STATE_DPAD_LEFT ) {
            if ( !input.isKeyDown( Input.KEY_LEFT ) ) {
                InputHandler.STATE_DPAD_LEFT = false;
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_LEFT ) ) {
                InputHandler.STATE_DPAD_LEFT = true;
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, true );
            }
        }
        
        if ( InputHandler.STATE_DPAD_RIGHT) {
            if ( !input.isKeyDown( Input.KEY_RIGHT ) ) {
                InputHandler.STATE_DPAD_RIGHT = false;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_RIGHT ) ) {
                InputHandler.STATE_DPAD_RIGHT = true;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }
                
        if ( InputHandler.STATE_DPAD_RIGHT) {
            if ( !input.isKeyDown( Input.KEY_RIGHT ) ) {
                InputHandler.STATE_DPAD_RIGHT = false;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_RIGHT ) ) {
                InputHandler.STATE_DPAD_RIGHT = true;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }
        
        // Digit 1 presses DOWN and LEFT together so a single key gives a diagonal, and its release
        // clears the same pair.
        if ( InputHandler.STATE_1 ) {
            if ( !input.isKeyDown( Input.KEY_1 ) ) {
                InputHandler.STATE_1 = false;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, false );
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_1 ) ) {
                InputHandler.STATE_1 = true;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, true );
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, true );
            }
        }

        // Digit 2 drives DOWN alone, the same button the down arrow uses.
        if ( InputHandler.STATE_2 ) {
            if ( !input.isKeyDown( Input.KEY_2 ) ) {
                InputHandler.STATE_2 = false;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_2 ) ) {
                InputHandler.STATE_2 = true;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, true );
            }
        }

        // Digit 3 pairs DOWN with RIGHT, following the numpad layout where 1-2-3 is the bottom
        // row.
        if ( InputHandler.STATE_3 ) {
            if ( !input.isKeyDown( Input.KEY_3 ) ) {
                InputHandler.STATE_3 = false;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, false );
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_3 ) ) {
                InputHandler.STATE_3 = true;
                Hardware.SetButton( Hardware.DS_DOWN_BUTTON, true );
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }

        // Digits 4 and 6 drive LEFT and RIGHT alone, the middle row of the numpad layout.
        if ( InputHandler.STATE_4 ) {
            if ( !input.isKeyDown( Input.KEY_4 ) ) {
                InputHandler.STATE_4 = false;
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_4 ) ) {
                InputHandler.STATE_4 = true;
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, true );
            }
        }

        if ( InputHandler.STATE_6 ) {
            if ( !input.isKeyDown( Input.KEY_6 ) ) {
                InputHandler.STATE_6 = false;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_6 ) ) {
                InputHandler.STATE_6 = true;
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }

        // Digits 7 and 9 pair UP with LEFT or RIGHT, mirroring 1 and 3 on the top row of the
        // layout.
        if ( InputHandler.STATE_7 ) {
            if ( !input.isKeyDown( Input.KEY_7 ) ) {
                InputHandler.STATE_7 = false;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, false );
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_7 ) ) {
                InputHandler.STATE_7 = true;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, true );
                Hardware.SetButton( Hardware.DS_LEFT_BUTTON, true );
            }
        }

        if ( InputHandler.STATE_8 ) {
            if ( !input.isKeyDown( Input.KEY_8 ) ) {
                InputHandler.STATE_8 = false;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_8 ) ) {
                InputHandler.STATE_8 = true;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, true );
            }
        }

        if ( InputHandler.STATE_9 ) {
            if ( !input.isKeyDown( Input.KEY_9 ) ) {
                InputHandler.STATE_9 = false;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, false );
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( Input.KEY_9 ) ) {
                InputHandler.STATE_9 = true;
                Hardware.SetButton( Hardware.DS_UP_BUTTON, true );
                Hardware.SetButton( Hardware.DS_RIGHT_BUTTON, true );
            }
        }
        
        
        // Releasing attack also clears GameStatePlayingAnim.sConfirming. Attack stays down while
        // either the key or the controller button is held.
        if ( InputHandler.STATE_A ) {
            if ( !input.isKeyDown( KeyMap.KEY_ATTACK.mKey.mKeycode) && !input.isButtonPressed( ControllerButtonMap.CONTROLLERBTN_ATTACK.mContBtn.mBtnIndex  , sControllerIndex) ) {
                InputHandler.STATE_A = false;
                Hardware.SetButton( Hardware.DS_A_BUTTON, false );
                GameStatePlayingAnim.sConfirming = false;
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_ATTACK.mKey.mKeycode) ) {
                InputHandler.STATE_A = true;
                Hardware.SetButton( Hardware.DS_A_BUTTON, true );
            }
        }
        
        // The inventory key drives DS_B_BUTTON from the keyboard only; no controller button is
        // checked for it.
        if ( InputHandler.STATE_B ) {
            if ( !input.isKeyDown( KeyMap.KEY_INV.mKey.mKeycode) ) {
                InputHandler.STATE_B = false;
                Hardware.SetButton( Hardware.DS_B_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_INV.mKey.mKeycode) ) {
                InputHandler.STATE_B = true;
                Hardware.SetButton( Hardware.DS_B_BUTTON, true );
            }
        }
        
        // The diagonal-restrict key is routed to DS_R_BUTTON, not to any direction button.
        if ( InputHandler.STATE_D ) {
            if ( !input.isKeyDown( KeyMap.KEY_DIAG.mKey.mKeycode) ) {
                InputHandler.STATE_D = false;
                Hardware.SetButton( Hardware.DS_R_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_DIAG.mKey.mKeycode)) {
                InputHandler.STATE_D = true;
                Hardware.SetButton( Hardware.DS_R_BUTTON, true );
            }
        }
        
        // The map toggles on release, not on press. Pressing only sets STATE_M, and
        // GameTest.toggleMap runs once when the key is let go, so holding the key never repeats
        // the toggle.
        if ( InputHandler.STATE_M ) {
            if ( !input.isKeyDown( KeyMap.KEY_TOGGLEMAP.mKey.mKeycode)) {
                InputHandler.STATE_M = false;
                GameTest.toggleMap();
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_TOGGLEMAP.mKey.mKeycode)) {
                InputHandler.STATE_M = true;
            }
        }
        
        // The fire key is sent as DS_L_BUTTON.
        if ( InputHandler.STATE_F ) {
            if ( !input.isKeyDown( KeyMap.KEY_FIRE.mKey.mKeycode)) {
                InputHandler.STATE_F = false;
                Hardware.SetButton( Hardware.DS_L_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_FIRE.mKey.mKeycode )) {
                InputHandler.STATE_F = true;
                Hardware.SetButton( Hardware.DS_L_BUTTON, true );
            }
        } 

        // The rotate key is sent as DS_Y_BUTTON.
        if ( InputHandler.STATE_R ) {
            if ( !input.isKeyDown( KeyMap.KEY_ROTATE.mKey.mKeycode)) {
                InputHandler.STATE_R = false;
                Hardware.SetButton( Hardware.DS_Y_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_ROTATE.mKey.mKeycode)) {
                InputHandler.STATE_R = true;
                Hardware.SetButton( Hardware.DS_Y_BUTTON, true );
            }
        } 
        
        // Dash writes Hardware.mDashOn directly instead of calling SetButton, so dash is on
        // exactly while the key is held.
        if ( InputHandler.STATE_G ) {
            if ( !input.isKeyDown( KeyMap.KEY_DASH.mKey.mKeycode)) {
                InputHandler.STATE_G = false;
                Hardware.mDashOn = false;
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_DASH.mKey.mKeycode)) {
                InputHandler.STATE_G = true;
                Hardware.mDashOn = true;
            }
        } 

        // The revert key is sent as DS_X_BUTTON; this is the last input checked on each call.
        if ( InputHandler.STATE_X ) {
            if ( !input.isKeyDown( KeyMap.KEY_REVERT.mKey.mKeycode)) {
                InputHandler.STATE_X = false;
                Hardware.SetButton( Hardware.DS_X_BUTTON, false );
            }
        } else { 
            if ( input.isKeyDown( KeyMap.KEY_REVERT.mKey.mKeycode )) {
                InputHandler.STATE_X = true;
                Hardware.SetButton( Hardware.DS_X_BUTTON, true );
            }
        }


    }
    
}

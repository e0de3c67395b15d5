/*
 * Stand-in for the Cocos2d-x engine's activity. The engine (its GL view and native game) is not
 * rebuilt here: this is a plain Activity that hands its context to Cocos2dxHelper, as the engine
 * does, so the game's AppActivity can start and run its Java side.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}

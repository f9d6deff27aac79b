/*
 * Stand-in for the Cocos2d-x engine's game activity (the engine is not rebuilt here). It gives the
 * game a surface view and one GL thread: runOnGLThread queues work on that thread in order, as the
 * engine does with its renderer's thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

    private static final ExecutorService glThread =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "GLThread"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(new Cocos2dxGLSurfaceView(this));
        setContentView(frame);
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}

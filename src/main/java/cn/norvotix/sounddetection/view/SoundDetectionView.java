/*
 * SurfaceView that plots TakePhotoActivity's noise history as a line over a scaled background.
 * surfaceCreated starts a RenderRunnable thread, which redraws until surfaceDestroyed clears
 * running and joins it. saveScreenshot reuses drawWaveform on an offscreen bitmap and writes it as
 * a PNG. Sizes are computed once in the constructor from AppConfig's screen size and
 * BaseActivity's status bar height. A touch down toggles pause unless sharing is open.
 */
package cn.norvotix.sounddetection.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.norvotix.sounddetection.BaseActivity;
import cn.norvotix.sounddetection.R;
import cn.norvotix.sounddetection.TakePhotoActivity;
import cn.norvotix.sounddetection.image.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SoundDetectionView extends SurfaceView implements
        SurfaceHolder.Callback {
    /**
     * GUI Stuff
     */
    private Bitmap background;

    /**
     * Package-private because the render thread reads it and sets anti-aliasing on every frame.
     */
    Paint paint;
    private float graphHeight;
    private float originX;
    private float barStep;
    private float barWidth;

    SurfaceHolder surfaceHolder;

    /**
     * Volatile, so the render thread sees the stop written by surfaceDestroyed.
     */
    public volatile boolean running = true;

    private Thread renderThread;

    private Bitmap renderBitmap;

    private float gapWidth;
    /**
     * The top of the level scale; a level of 200 plots at y = 0.
     */
    private final int maxLevel = 200;

    private float strokeWidth = 4f;

    public SoundDetectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // Drawn above the window with a transparent format, so areas cleared each frame show what
        // lies beneath.
        this.setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        originX = 0;
        // The vertical extent of the plot. With a screen height of 1920 and a status bar of 60:
        // 1860 * 0.4 * 9 / 14 ≈ 478.
        graphHeight = (AppConfig.screenHeight - BaseActivity.statusBarHeight) * 0.4f * 9f / 14f;
        barWidth = (AppConfig.screenWidth - 2 * originX) / 24f;
        gapWidth = graphHeight / 10f;
        // The 216 segments drawn (24 × 9) span the full width. For example, width 1080 gives
        // barWidth 45 and barStep 5, and 216 × 5 = 1080.
        barStep = barWidth / 9;

        // Screens 480 pixels wide or narrower get thinner lines.
        if (AppConfig.screenWidth <= 480) {
            strokeWidth = 1.5f;
        }
    }

    public final void saveScreenshot() {
        // The screenshot is written only if the directory exists or mkdirs succeeds.
        File dir = new File(AppConfig.savePath);
        boolean success = dir.exists();
        if (!success) {
            success = dir.mkdirs();
        }

        if (success) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawWaveform(canvas);

            // savePath is joined directly to the file name, so it must end in a separator. Each
            // call overwrites the same file.
            File file = new File(AppConfig.savePath + "surface.png");

            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (FileNotFoundException e) {
                Log.e("Panel", "FileNotFoundException", e);
            } catch (IOException e) {
                Log.e("Panel", "IOEception", e);
            }
        }
    }

    protected final void drawWaveform(Canvas canvas) {
        // The background is rescaled to the view's size and allocated again on every call, which
        // includes every frame.
        int wBitmap = background.getWidth();
        int hBitmap = background.getHeight();

        int wCanvas = getWidth();
        int hCanvas = getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(((float) wCanvas) / wBitmap, ((float) hCanvas)
                / hBitmap);

        renderBitmap = Bitmap.createBitmap(background, 0, 0, wBitmap, hBitmap,
                matrix, true);
        try {
            canvas.drawBitmap(renderBitmap, 0, 0, paint);
        } catch (Exception e) {
        }

        // Draw NoiseLevel
        paint.setColor(Color.rgb(0, 137, 253));
        paint.setStrokeWidth(strokeWidth);
        // Because index i + 1 goes up to 216, noiseHistory needs at least 217 entries.
        for (int i = 0; i < 216; i++) {
            // One segment per 500 units of elapsedTime. For example, elapsedTime 3200 gives
            // timePassed 6, so segments 0 through 5 are drawn.
            int timePassed = (int) TakePhotoActivity.elapsedTime / 500;
            // A negative next entry is filled with the current level, carrying the line forward
            // across gaps while timePassed is between 1 and 216.
            if (timePassed > 0 && timePassed < 217
                    && TakePhotoActivity.noiseHistory[i + 1] < 0)
                TakePhotoActivity.noiseHistory[i + 1] = TakePhotoActivity.noiseHistory[i];
            if (timePassed > i) {
                // y = graphHeight * (200 - level) / 200. Level 200 is at the top, level 0 at
                // graphHeight, and level 100 halfway.
                canvas.drawLine(originX + i * barStep,
                        graphHeight
                                * (maxLevel - TakePhotoActivity.noiseHistory[i])
                                / maxLevel,
                        originX + (i + 1) * barStep, graphHeight
                                * (maxLevel - TakePhotoActivity.noiseHistory[i + 1])
                                / maxLevel, paint);
            }
        }
    }

    /**
     * Returns true for every event, so the view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                if (!TakePhotoActivity.isShareOpen) {
                    TakePhotoActivity.togglePause();
                }
                break;

        }

        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts a fresh render thread for each new surface; surfaceDestroyed waited for the
        // previous one to end.
        running = true;
        renderThread = new Thread(new RenderRunnable(this));
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop ends after its current frame, and join waits for that frame before the surface
        // is released.
        running = false;
        // The surface must not be drawn on once this returns.
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Render loop for SoundDetectionView. While running is set, it locks the surface, clears it to
 * transparent, draws the waveform and posts the frame, with no delay between frames.
 */
package cn.norvotix.sounddetection.view;

import android.graphics.Canvas;
import android.graphics.PorterDuff;

final class RenderRunnable
        implements Runnable {
    final SoundDetectionView view;


    RenderRunnable(SoundDetectionView soundDetectionView) {
        view = soundDetectionView;
    }

    @Override
    public final void run() {
        while (view.running) {
            Canvas canvas = view.surfaceHolder.lockCanvas(null);
            view.paint.setAntiAlias(true);
            try {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                view.drawWaveform(canvas);
            } catch (Exception e) {
            } finally {
                // If lockCanvas returns null, drawing throws inside the empty catch and nothing is
                // posted.
                if (canvas != null) {
                    view.surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}

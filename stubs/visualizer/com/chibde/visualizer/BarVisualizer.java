// Stand-in for the bar visualizer library, which no registry serves: see the class comment.
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the bar visualizer library, which no registry serves: draws density bars in the
 * given colour from the player's audio, captured through android.media.audiofx.Visualizer.
 */
public class BarVisualizer extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density = 50;
    private byte[] bytes;
    private Visualizer visualizer;

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * Captures the waveform of the player's audio session and redraws on each capture.
     */
    public void setPlayer(MediaPlayer mediaPlayer) {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                bytes = waveform;
                postInvalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length == 0) {
            return;
        }
        int bars = (int) density;
        float barWidth = getWidth() / density;
        paint.setStrokeWidth(barWidth * 0.8f);
        for (int i = 0; i < bars; i++) {
            // Waveform bytes are unsigned 8-bit samples centred on 128.
            int sample = (bytes[i * bytes.length / bars] & 0xff) - 128;
            float top = getHeight() - getHeight() * Math.abs(sample) / 128f;
            float x = i * barWidth + barWidth / 2;
            canvas.drawLine(x, getHeight(), x, top, paint);
        }
    }
}

/*
 * Models one on-screen ghost: a glowing, mood-colored circle bitmap with a lifetime, a pulsing
 * alpha and an optional scale drift. The constructor reads sizes from app resources, stamps the
 * spawn time, renders the bitmap and starts animators that drive setAlpha and setPoint by
 * reflection through the "alpha" and "point" property names. Callers poll updateLifetime, which
 * fades alpha in the final second and reports expiry, and draw with getAlpha, getBitmap and
 * scaleX/scaleY.
 */
package com.pelvevel.doghostsexist;

import android.animation.ObjectAnimator;
import android.animation.PointFEvaluator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import gcm.RandomUtil;

import timber.log.Timber;

public class Ghost {
  /**
   * Shared by all ghosts for mood, lifetime, pulse delay and scale-drift choices.
   */
  private static final Random random = new Random();
  private final Bitmap bitmap;
  private final Mood mood;
  /**
   * Radius of the ghost circle.
   */
  private final int bodyRadius;
  private final int bodySize;
  private final long spawnTime;
  private final long lifetimeMillis;
  private ObjectAnimator alphaAnimator;
  private float alpha = 1.f;
  private PointF scale;
  private String tag;

  public Ghost() {
    this("", randomMood(), randomLifetime());
  }

  public Ghost(String tag, Mood mood, long lifetimeMillis) {
    this.tag = tag;
    this.mood = mood;
    this.lifetimeMillis = lifetimeMillis;
    Timber.tag("CRR").d("ghost life time = %d", lifetimeMillis);

    Resources res = App.Companion.getInstance().getResources();
    bodyRadius = res.getDimensionPixelOffset(R.dimen.ghost_body_radius);
    bodySize = res.getDimensionPixelSize(R.dimen.ghost_body_size);
    spawnTime = System.currentTimeMillis();
    scale = RandomUtil.randomPoint(1.f);
    bitmap = renderBitmap(bodySize, bodyRadius, mood);

    // Animate / pulsate alpha
    alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
    alphaAnimator.setDuration(2500);
    alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
    alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    alphaAnimator.setInterpolator(new DecelerateInterpolator());
    // Offsets each ghost's pulse start by up to 600 ms so ghosts created together do not pulse in
    // step.
    alphaAnimator.setStartDelay((long) (random.nextFloat() * 600));
    alphaAnimator.start();

    // Animate scale
    if (random.nextBoolean()) {
      PointF startValue = scale;
      PointF endValue = RandomUtil.randomPoint(1.f);
      ObjectAnimator animator = ObjectAnimator.ofObject(this, "point", new PointFEvaluator(),
              startValue, endValue);
      // Runs one second short of the lifetime, so the drift ends as the final-second fade begins;
      // a 60000 ms life gives a 59000 ms drift.
      animator.setDuration((long) (lifetimeMillis - 1000f));
      animator.start();
    }
  }

  private static Mood randomMood() {
    return Mood.MOODS.get(random.nextInt(Mood.MOODS.size()));
  }

  /**
   * Draws a circle of the given radius into a diameter-square bitmap, then composites it onto a
   * larger canvas: a blurred copy of its alpha mask in the mood color forms the glow, and the
   * solid circle is redrawn over it at alpha 150.
   */
  private static Bitmap renderBitmap(int diameter, int radius, Mood mood) {
    int color = 0;
    switch (mood) {
      case HAPPY:
        color = Color.argb(255, 227, 226, 203);
        break;
      case NEUTRAL:
        color = Color.argb(255, 7, 15, 13);
        break;
      case MAD:
        color = Color.argb(255, 209, 9, 23);
        break;
    }

    // Render the ghost
    Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(color);
    paint.setAntiAlias(true);
    paint.setDither(true);
    canvas.drawCircle(diameter / 2f, diameter / 2f, radius, paint);

    // Render the glow
    Bitmap alpha = bitmap.extractAlpha();
    int glowRadius = radius / 2;

    // Grows each side by radius/2 and offsets both draws by glowRadius so the circle stays
    // centered: with diameter 100 and radius 40 the result is 140 by 140, drawn at 20,20, centered
    // at 70,70.
    Bitmap glow = Bitmap.createBitmap(bitmap.getWidth() + radius,
            bitmap.getHeight() + radius, Bitmap.Config.ARGB_8888);
    Canvas glowCanvas = new Canvas(glow);
    Paint glowPaint = new Paint();
    glowPaint.setColor(color);
    glowPaint.setMaskFilter(new BlurMaskFilter(glowRadius, BlurMaskFilter.Blur.NORMAL));
    glowCanvas.drawBitmap(alpha, glowRadius, glowRadius, glowPaint);
    glowPaint.setMaskFilter(null);
    glowPaint.setAlpha(150);
    glowCanvas.drawBitmap(bitmap, glowRadius, glowRadius, glowPaint);
    return glow;
  }

  private static long randomLifetime() {
    // One uniform draw picks a bucket: below 0.5 gives a 60 s base, up to 0.6 a 45 s base, up to
    // 0.9 a 120 s base, else 180 s, each plus a RandomUtil.nextLong offset with the given bound.
    float r = random.nextFloat();
    long duration;

    if (r < .5f) {
      // 50%
      duration = 60000 + RandomUtil.nextLong(random, 60000);
    } else if (r < .6f) {
      // 10%
      duration = 45000 + RandomUtil.nextLong(random, 15000);
    } else if (r < .9f) {
      // 30%
      duration = 120000 + RandomUtil.nextLong(random, 60000);
    } else {
      // 10%
      duration = 180000 + RandomUtil.nextLong(random, 60000);
    }

    return duration;
  }

  /**
   * Each call inside the last second multiplies alpha by the remaining fraction, so the fade
   * compounds: calls at 800 ms and 400 ms left turn alpha 1 into 0.8, then 0.32. Returns true once
   * the lifetime has fully elapsed.
   */
  public boolean updateLifetime() {
    // get time remaining
    long timeRemainingMillis = getRemainingLife();
    // 1 second of time remaining
    if (timeRemainingMillis <= 1000f) {
      // Fade out
      alpha *= timeRemainingMillis / 1000.f;
      // Stop the pulsing alpha animation
      alphaAnimator.cancel();
    }
    return timeRemainingMillis <= 0;
  }

  public long getRemainingLife() {
    long currentTime = System.currentTimeMillis();
    return (spawnTime + lifetimeMillis) - currentTime;
  }

  /**
   * Combines this ghost's own scale with a caller-supplied factor; scale.x 0.8 with factor 2 gives
   * 1.6.
   */
  public float scaleX(float monsterScale) {
    return scale.x * monsterScale;
  }

  public float scaleY(float monsterScale) {
    return scale.y * monsterScale;
  }

  public float getAlpha() {
    return alpha;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public Mood getMood() {
    return mood;
  }

  @Keep  // Proguard exempt
  public void setAlpha(float a) {
    alpha = a;
  }

  public void setPoint(PointF point) {
    scale = point;
  }

  public enum Mood {
    HAPPY,
    NEUTRAL,
    MAD;

    /**
     * Unmodifiable list of all moods in declaration order, indexed by randomMood.
     */
    public static List<Mood> MOODS;

    static {
      MOODS = Collections.unmodifiableList(Arrays.asList(values()));
    }
  }
}

/*
 * Keeps the app-wide list of live ghosts and animates a cps value toward a target derived from
 * their moods. Ghosts arrive from AddGhostCommand events on the bus or from a once-per-second tick
 * that spawns a random ghost after a randomly scheduled delay, and leave when getGhosts prunes
 * expired ones. Removals, start and each tick call animateToTarget, which retargets the shared cps
 * animator; start and stop attach and detach the tick.
 */
package com.pelvevel.doghostsexist;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.Keep;

import commands.NecromancerCommand;

import gcm.RandomUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import events.Analytics;
import bus.EventBus;

import com.squareup.otto.Subscribe;

import timber.log.Timber;

public enum GhostKeeper {
  INST;

  private final ArrayList<Ghost> ghosts = new ArrayList<>();  // TODO experiment w/ SparseArrays

  private final TimeInterpolator[] interpolators = new TimeInterpolator[3];
  /**
   * Created with the Looper of the thread that first touches INST, so tickTask runs on that
   * thread.
   */
  private final Handler handler = new Handler();
  private final Random random = new Random();
  private ObjectAnimator animator;
  private float cps;
  private float currentTarget;
  private long nextSpawnTime;
  private int spawnCounter;

  GhostKeeper() {
    interpolators[0] = new AccelerateInterpolator();
    interpolators[1] = new DecelerateInterpolator();
    interpolators[2] = new OvershootInterpolator();
    spawnCounter = random.nextInt(10);
    scheduleNextSpawn();

    // Subscribe
    EventBus.INST.getBus().register(this);
  }

  private void addGhost(Ghost ghost) {
    ghosts.add(ghost);
    Analytics.track(Analytics.GHOST_ADDED);
  }

  @Subscribe
  public void onNecromancerCommand(NecromancerCommand command) {
    if (command instanceof NecromancerCommand.AddGhostCommand) {
      NecromancerCommand.AddGhostCommand add = (NecromancerCommand.AddGhostCommand) command;
      addGhost(new Ghost(add.getName(), add.getMood(), add.getLifeSpan()));
    }

  }

  public void start() {
    handler.post(tickTask);
    animateToTarget(false);
  }

  public void stop() {
    handler.removeCallbacks(tickTask);
    cancelAnimator();
  }

  private Runnable tickTask = new Runnable() {
    @Override
    public void run() {
      animateToTarget(true);

      // Re-posts itself before spawning, so the one-second cadence continues until stop removes
      // it.
      handler.postDelayed(this, 1000);
      if (System.currentTimeMillis() >= nextSpawnTime) {
        scheduleNextSpawn();
        spawnGhost();
      }
    }
  };

  private TimeInterpolator getInterpolator() {
    return interpolators[random.nextInt(interpolators.length)];
  }

  private void spawnGhost() {
    addGhost(new Ghost());
  }

  /**
   * Picks a delay from four weighted buckets with bases of 60 s, 0, 180 s and 240 s plus a
   * RandomUtil.nextLong offset, and stores the absolute deadline that tickTask compares against.
   */
  private void scheduleNextSpawn() {
    long delay;
    float r = random.nextFloat();

    if (r < .2f) {
      // 20%
      delay = 60000 + RandomUtil.nextLong(random, 60000);
    } else if (r < .8f) {
      // 60%
      delay = RandomUtil.nextLong(random, 60000);
    } else if (r < .9f) {
      // 10%
      delay = 180000 + RandomUtil.nextLong(random, 60000);
    } else {
      // 10%
      delay = 240000 + RandomUtil.nextLong(random, 60000);
    }

    Timber.tag("CRR").d("next spawn time = %d", delay);

    nextSpawnTime = System.currentTimeMillis() + delay;
  }

  private void cancelAnimator() {
    if (animator != null) {
      animator.cancel();
    }
  }

  /**
   * Prunes expired ghosts as a side effect, retargeting cps after each removal, and returns the
   * live list itself rather than a copy. GHOSTS_CLEARED is tracked on every call that finds the
   * list empty, not only the call that empties it.
   */
  public List<Ghost> getGhosts() {
    // For ghosts who have met their lifetime already
    Iterator<Ghost> iterator = ghosts.iterator();
    while (iterator.hasNext()) {
      boolean remove = iterator.next().updateLifetime();
      if (remove) {
        iterator.remove();
        animateToTarget(false);
      }
    }

    // Send analytics if all ghosts are depleted
    if (ghosts.isEmpty()) {
      Analytics.track(Analytics.GHOSTS_CLEARED);
    }

    return ghosts;
  }

  /**
   * Each HAPPY ghost adds about 0.637, NEUTRAL 0.955 and MAD 1.273; the target is 0.3 plus that
   * sum plus a jitter from RandomUtil.lerp between -0.075 and 0.075. One HAPPY and one MAD ghost
   * give a target near 2.21.
   */
  public void animateToTarget(boolean rndSpawning) {
    // Gather all ghosts, and target the CPS that matches their total "mood".
    float m = 0;
    for (Ghost ghost : ghosts) {
      switch (ghost.getMood()) {
        case HAPPY:
          m += 1.2733333f * .5;
          break;
        case NEUTRAL:
          m += 1.2733333f * .75;
          break;
        case MAD:
          m += 1.2733333f;
          break;
      }
    }

    // Ensure the next target won't be the same
    float nextTarget;
    do {
      nextTarget = 0.3f + m + RandomUtil.lerp(-0.075f, 0.075f, random.nextFloat());
    } while (nextTarget == currentTarget);

    // A running animator is reused from the current cps: a tick (rndSpawning) jumps there at once
    // with zero duration, while other calls keep its existing duration and ease with the
    // decelerate interpolator.
    if (isAnimating()) {
      animator.cancel();
      animator.setFloatValues(cps, nextTarget);

      if (rndSpawning) {
        // Update the animation immediately to reflect the cps tick
        animator.setDuration(0);
        animator.setInterpolator(null);
      } else {
        // Ease towards the new target
        animator.setInterpolator(interpolators[1]);
      }
    } else {
      cancelAnimator();

      // Start a new animation
      // Given a single value, ObjectAnimator reads the start value through getCPS.
      animator = ObjectAnimator.ofFloat(this, "CPS", nextTarget);
      // 950 ms lets the ease finish just before the next one-second tick.
      animator.setDuration(950);
      animator.setInterpolator(interpolators[1]);
    }
    animator.start();
    // Recorded after starting so the next call's do-while can avoid repeating it.
    currentTarget = nextTarget;
  }

  private boolean isAnimating() {
    return animator != null && animator.isRunning();
  }

  public float getCPS() {
    return cps;
  }

  @Keep  // Proguard exempt
  public void setCPS(float v) {
    this.cps = v;
  }

  public boolean hasGhosts() {
    return !ghosts.isEmpty();
  }
}

/*
 * Subscribes to the event bus at construction and appends a timestamped, direction-tagged entry
 * for each NecromancerCommand received and each GhostSyncManager.ResponseEvent sent, formatting
 * time as h:mm:ss a, e.g. 3:07:05 PM. After each append it posts an UpdateNotifier so subscribers
 * can re-read entries through snapshot.
 */
package com.pelvevel.doghostsexist;

import android.annotation.SuppressLint;
import android.util.Pair;

import commands.NecromancerCommand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import bus.EventBus;

import com.squareup.otto.Subscribe;

/**
 * Accumulates a "log" of the commands received and events sent during a single app session.
 */
public enum MessageLog {
  INST;

  @SuppressLint("SimpleDateFormat") private final SimpleDateFormat timeFormat =
      new SimpleDateFormat("h:mm:ss a");
  private final ArrayList<Pair<Direction, String>> entries;

  MessageLog() {
    EventBus.INST.getBus().register(this);

    entries = new ArrayList<>();
  }

  @Subscribe
  public void onNecromancerCommand(NecromancerCommand command) {
    String time = timeFormat.format(Calendar.getInstance().getTime());
    String message = command.toString();

    entries.add(new Pair<>(Direction.RECEIVED, time + " | " + message));
    UpdateNotifier.postUpdate();
  }

  @Subscribe
  public void onSendGCMEvent(GhostSyncManager.ResponseEvent event) {
    String message = timeFormat.format(Calendar.getInstance().getTime()) + " | " + event.payload;

    entries.add(new Pair<>(Direction.SENT, message));
    UpdateNotifier.postUpdate();
  }

  /**
   * Returns a copy of the list so later appends do not change what the caller holds; the pairs
   * themselves are shared.
   */
  public ArrayList<Pair<Direction, String>> snapshot() {
    return new ArrayList<>(entries);
  }

  public enum Direction {
    SENT,
    RECEIVED
  }

  public static class UpdateNotifier {
    public static void postUpdate() {
      // The notifier carries no data; its type alone signals that entries changed.
      EventBus.INST.getBus().post(new UpdateNotifier());
    }
  }
}

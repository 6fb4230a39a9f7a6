package app.config;

import android.content.Context;

/**
 * A service's settings: the context it runs in, its name and its count.
 */
public final class ServiceConfig {
  public final Context context;

  public final String name;

  public final int count;

  public ServiceConfig(Context context, String name, int count) {
    this.context = context;
    this.name = name;
    this.count = count;
  }
}

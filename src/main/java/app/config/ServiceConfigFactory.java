/*
 * Builds ServiceConfig objects through Dagger's Factory contract. Each get call resolves the
 * context, name and count from their three providers and hands them to newServiceConfig, so every
 * get returns a new ServiceConfig; the Integer count is unboxed to int there, and a null count
 * would throw NullPointerException.
 */
package app.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceConfigFactory implements Factory<ServiceConfig> {
  private final Provider<Context> contextProvider;

  private final Provider<String> nameProvider;

  private final Provider<Integer> countProvider;

  public ServiceConfigFactory(Provider<Context> contextProvider, Provider<String> nameProvider,
      Provider<Integer> countProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.countProvider = countProvider;
  }

  @Override
  public ServiceConfig get() {
    return newServiceConfig(contextProvider.get(), nameProvider.get(), countProvider.get());
  }

  /**
   * Static equivalent of the constructor; it stores the providers without calling them.
   */
  public static ServiceConfigFactory create(Provider<Context> contextProvider,
      Provider<String> nameProvider, Provider<Integer> countProvider) {
    return new ServiceConfigFactory(contextProvider, nameProvider, countProvider);
  }

  public static ServiceConfig newServiceConfig(Context context, String name, int count) {
    return new ServiceConfig(context, name, count);
  }
}

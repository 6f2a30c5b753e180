package storage.events;

import android.content.Context;

/**
 * Dependency factory that yields the database name for the Context supplied by the provider.
 */
public final class DatabaseNameFactory implements e4.b_2<String> {
  private final l9.a_2<Context> contextProvider;

  public DatabaseNameFactory(l9.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static DatabaseNameFactory create(l9.a_2<Context> contextProvider) {
    return new DatabaseNameFactory(contextProvider);
  }

  public static String provideDatabaseName(Context context) {
    return e4.d_2.c(
        ContextUtils.getDatabaseName(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    // The Context is fetched from the provider again on every call.
    return provideDatabaseName(contextProvider.get());
  }
}
